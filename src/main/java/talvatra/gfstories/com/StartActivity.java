/*
 * Shows a grid of other apps read from a remote catalog, plus a native ad and buttons that open
 * the main screen or rate this app. onCreate sets up the views and a preferences file, sends
 * first-run users to the privacy policy screen, binds an AppListAdapter to the shared apps list,
 * requests the ad and calls loadApps. loadApps parses the catalog cached in preferences when it
 * was saved on the same calendar day, and otherwise calls fetchApps. The fetch response stores the
 * catalog with today's date, rebuilds apps and refreshes the grid. Tapping an app opens its store
 * page, and icons load through the VolleySingleton image loader.
 */
package talvatra.gfstories.com;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.google.firebase.iid.FirebaseInstanceId;

import talvatra.gfstories.com.util.AppSettings;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends AppCompatActivity {

    /**
     * Base of the catalog request; fetchApps appends four encoded path segments to it and then
     * ".json" to the whole string.
     */
    public static String apiUrl = "https://api.appcatalog.example/admin/api/getAllApplications/";
    public static String contactEmail = "apps@publisher.example";
    /**
     * Preference keys: dateKey holds the formatted day of the last successful fetch and appDataKey
     * the raw "apps" array text. The two are written together in fetchApps and cleared together
     * when the cached text fails to parse.
     */
    public static String dateKey = "date";
    public static String appDataKey = "appData";
    AppSettings settings;
    GridView appGrid;
    ProgressBar loader;
    Button startButton, rateButton;
    Intent intent;
    String appId = "", appVersion = "";
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    String cachedJson, selectedPackage;
    NativeAd nativeAd;
    RequestQueue requestQueue;
    /**
     * The adapter holds this same list instance, and both load paths add to it or clear it in
     * place, so assigning a new list here would leave the grid showing the old one.
     */
    private List<AppItem> apps = new ArrayList<AppItem>();

    private AppListAdapter adapter;

    /**
     * Process-wide holder of a request queue and an image loader built on it; the grid adapter
     * uses it only to load app icons.
     */
    public static class VolleySingleton {
        private static VolleySingleton instance;
        private RequestQueue requestQueue;
        private ImageLoader imageLoader;
        /**
         * Static and set by the constructor, which runs only on the first getInstance call, so
         * contexts passed on later calls are ignored; getRequestQueue reads it for the cache
         * directory.
         */
        private static Context context;

        private VolleySingleton(Context ctx) {
            context = ctx;
            // The queue has to exist before the ImageLoader that sends its requests through it is
            // built.
            requestQueue = getRequestQueue();

            imageLoader = new ImageLoader(requestQueue,
                    new ImageLoader.ImageCache() {
                        // LruCache's default sizeOf counts each entry as 1, so this keeps at most
                        // 20 bitmaps and the 21st evicts the least recently used one.
                        private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

                        @Override
                        public Bitmap getBitmap(String url) {
                            return cache.get(url);
                        }

                        @Override
                        public void putBitmap(String url, Bitmap bitmap) {
                            cache.put(url, bitmap);
                        }
                    });
        }


        /**
         * Synchronized so that two threads making the first call still build only one instance.
         */
        public static synchronized VolleySingleton getInstance(Context context) {

            if (instance == null) {
                instance = new VolleySingleton(context);
            }

            return instance;
        }

        public RequestQueue getRequestQueue() {
            if (requestQueue == null) {
                // 10 * 1024 * 1024 = 10,485,760 bytes of disk cache kept in the app's cache
                // directory.
                DiskBasedCache cache = new DiskBasedCache(context.getCacheDir(), 10 * 1024 * 1024);
                BasicNetwork network = new BasicNetwork(new HurlStack());
                requestQueue = new RequestQueue(cache, network);
                // A RequestQueue built with its constructor does not dispatch anything until
                // start() is called; Volley.newRequestQueue, used in onCreate, starts its queue
                // itself.
                requestQueue.start();
            }
            return requestQueue;
        }

        public ImageLoader getImageLoader() {
            return imageLoader;
        }
    }

    private void loadApps() {
        String storedDate = prefs.getString(dateKey, null);
        // The default date-only format gives the same string all day, so the cache lasts until the
        // calendar day (or the locale's date format) changes and the strings stop matching.
        String currentDate = DateFormat.getDateInstance().format(new Date());
        if(storedDate != null && storedDate.equals(currentDate)){
            // The spinner is hidden before parsing; if a fetch follows, its listeners hide it
            // again.
            loader.setVisibility(View.GONE);
            cachedJson = prefs.getString(appDataKey, null);
            try {
                // Each entry needs an "Application" object with name, icon and package_name. A
                // missing one makes getJSONObject or getString throw and lands in the catch below.
                JSONArray jsonArray = new JSONArray(cachedJson);
                for(int i=0; i<jsonArray.length(); i++){
                    JSONObject appCat = jsonArray.getJSONObject(i);
                    // An empty entry stops the parsing and triggers one fetch, whose catalog then
                    // replaces the entries parsed so far.
                    if(appCat.length() > 0){
                        JSONObject jsonObject = appCat.getJSONObject("Application");
                        if(jsonObject.length() > 0){
                            AppItem appItem = new AppItem();
                            appItem.setName(jsonObject.getString("name"));
                            appItem.setIconUrl(jsonObject.getString("icon"));
                            appItem.setPackageName(jsonObject.getString("package_name"));
                            apps.add(appItem);
                        }else{
                            fetchApps();
                            break;
                        }
                    }else{
                        fetchApps();
                        break;
                    }
                }
            } catch (JSONException e) {
                // Clearing both keys makes storedDate null, so the next loadApps call fetches.
                // This call sends no request and keeps any entries added before the failure.
                prefsEditor.putString(appDataKey,null);
                prefsEditor.putString(dateKey,null);
                prefsEditor.commit();
            }
        }else{
            fetchApps();
        }

    }

    private void fetchApps() {
        // Segments are the app id, the contact address, the Firebase instance ID and the device
        // id, in that order. Because ".json" is added to the built string, it ends up on the
        // device-id segment.
        final Uri apiUri = Uri.parse(apiUrl).buildUpon()
                .appendPath(Uri.encode(settings.getAppId()))
                .appendPath(Uri.encode(contactEmail))
                .appendPath(Uri.encode(FirebaseInstanceId.getInstance().getId()))
                .appendPath(Uri.encode(settings.getDeviceId()))
                .build();
        // Volley delivers both listeners on the main thread, so they update the views and the apps
        // list directly.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,apiUri.toString()+".json",
                null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        loader.setVisibility(View.GONE);
                        try {
                            JSONArray jsonMain = response.getJSONArray("apps");
                            String currentDate = DateFormat.getDateInstance().format(new Date());
                            // The array is cached before its entries are parsed. A malformed entry
                            // is therefore stored as well, and the next same-day launch fails its
                            // cached parse and clears the keys.
                            prefsEditor.putString(appDataKey,jsonMain.toString());
                            prefsEditor.putString(dateKey,currentDate);
                            prefsEditor.commit();
                            // Clearing first drops any entries the cached path added before it
                            // called fetchApps, so the grid does not show them twice.
                            apps.clear();
                            for (int i = 0; i < jsonMain.length(); i++) {
                                JSONObject appCat = jsonMain.getJSONObject(i);
                                JSONObject jsonObject = appCat.getJSONObject("Application");
                                AppItem appItem = new AppItem();
                                appItem.setName(jsonObject.getString("name"));
                                appItem.setIconUrl(jsonObject.getString("icon"));
                                appItem.setPackageName(jsonObject.getString("package_name"));
                                apps.add(appItem);
                            }
                        } catch (JSONException e) {
                            // On a parse failure, entries read before it stay in the list and the
                            // adapter is still notified below.
                            e.printStackTrace();
                        }
                        adapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request only hides the spinner; the grid keeps whatever the
                        // cached path had added.
                        loader.setVisibility(View.GONE);

                    }
                });
        // Adding request to request queue
        requestQueue.add(jsonObjReq);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_start);

        settings = new AppSettings(StartActivity.this);
        appGrid = (GridView) findViewById(R.id.app_list);
        loader = (ProgressBar) findViewById(R.id.app_loader);
        startButton = (Button) findViewById(R.id.start);
        rateButton = (Button) findViewById(R.id.rate);
        appId = settings.getAppId();
        appVersion = settings.getAppVersion();

        // Preferences file is named after the app id.
        prefs = getSharedPreferences(settings.getAppId(), MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // The key defaults to true when absent, and no code in this class writes it. finish() only
        // schedules closing, so the rest of onCreate still runs after the policy screen is
        // launched.
        if(prefs.getBoolean("isFirstRun", true))
        {
            Intent intent = new Intent(getApplicationContext(), PrivacyPolicyActivity.class);
            startActivity(intent);
            finish();
        }

        // A queue separate from VolleySingleton's, used only for the catalog request and stopped
        // in onDestroy.
        requestQueue = Volley.newRequestQueue(this);



        // The adapter is bound before loadApps so that entries added by the cached path share the
        // list the grid reads, and fetchApps' callback has an adapter to notify.
        adapter = new AppListAdapter(StartActivity.this, apps);
        appGrid.setAdapter(adapter);


        nativeAd = new NativeAd(StartActivity.this, getString(R.string.start_native));
        // Set an AdListener for the NativeAd.
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // An ad invalidated before this callback runs is not rendered.
                if (ad.isAdInvalidated()) {
                    return;
                }
                // Renders the ad as a fixed-height template and appends it; each onAdLoaded call
                // adds another view to the container.
                View adView = NativeAdView.render(getApplicationContext(), nativeAd, NativeAdView.Type.HEIGHT_120);
                // Add the AdView to the native ad UI container.
                LinearLayout nativeUIContainer = (LinearLayout) findViewById(R.id.start_native);
                nativeUIContainer.addView(adView);
            }

            // Load failures are ignored, and the ad container stays empty.
            @Override
            public void onError(Ad ad, AdError error) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }

        });

        nativeAd.loadAd();

        loadApps();

        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long row) {

                // The position indexes apps directly because the adapter is backed by this same
                // list.
                AppItem selectedApp = apps.get(position);

                selectedPackage = selectedApp.getPackageName();
                // org.json's getString turns a JSON null into the text "null", so both checks skip
                // entries without a usable package.
                if (selectedPackage.equals("") || selectedPackage.equals("null")) {
                    return;
                } else {
                    Uri marketUri = Uri.parse("market://details?id=" + selectedPackage);
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                    // Opens the store in its own task and document and keeps it out of the history
                    // stack.
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        startActivity(marketIntent);
                    } catch (ActivityNotFoundException anfe) {
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + selectedPackage));
                        startActivity(webIntent);
                    }
                }
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(StartActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settings.rateApp();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the activity's own queue is stopped; the VolleySingleton queue and its image loader
        // keep running.
        requestQueue.stop();
    }

    /**
     * Plain holder for one catalog entry; its fields are null until the setters run, and both load
     * paths set all three.
     */
    public class AppItem {

        private String name;
        private String iconUrl;
        private String packageName;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

    }

    /**
     * Binds each AppItem to a row showing its icon and name; items refers to the activity's apps
     * list, not a copy.
     */
    public class AppListAdapter extends BaseAdapter {
        private Activity context;
        private LayoutInflater inflater;
        private List<AppItem> items;
        ImageLoader imageLoader;

        public AppListAdapter(Activity context, List<AppItem> items) {
            this.context = context;
            this.items = items;
            // The application context is passed, so the static singleton stores it rather than
            // this activity.
            this.imageLoader = VolleySingleton.getInstance(context.getApplicationContext()).getImageLoader();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int location) {
            return items.get(location);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift whenever the list is cleared or reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (inflater == null)
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A non-null convertView is an earlier row of the same layout; the steps below
            // overwrite both its icon and its title.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.app_list, null);

            // Re-fetches the loader if it was never set, which the constructor normally does
            // already.
            if (imageLoader == null)
                imageLoader = VolleySingleton.getInstance(context.getApplicationContext()).getImageLoader();
            NetworkImageView thumbNail = (NetworkImageView) convertView
                    .findViewById(R.id.thumbnail);
            TextView title = (TextView) convertView.findViewById(R.id.title);

            // getting app data for the row
            AppItem app = items.get(position);

            // thumbnail
            thumbNail.setImageUrl(app.getIconUrl(), imageLoader);

            // title
            title.setText(app.getName());

            return convertView;
        }

    }

}
