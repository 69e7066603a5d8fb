/*
 * Drives each screen through Robolectric as a user would, against a fresh CatalogServer per test
 * that serves stubs/catalog; StartActivity.apiUrl is pointed at it and the server is stopped
 * afterwards. Helpers seed the app's SharedPreferences, launch activities to the resumed state,
 * read row texts and pop the intents an activity started. waitFor pumps the main looper until a
 * condition holds, so work posted back to the main thread can land before assertions run.
 */
package talvatra.gfstories.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import catalog.CatalogServer;

import java.nio.file.Paths;
import java.text.DateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import talvatra.gfstories.com.adapter.RoomListAdapter;

/** The nine jobs, each run as a user runs it, against the stubs' catalog server. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    CatalogServer server;

    @Before
    public void startServer() throws Exception {
        // CatalogServer binds port 0, so each test gets its own loopback port and URL.
        server = new CatalogServer(Paths.get("stubs/catalog"));
        // apiUrl is static and keeps its value between tests in the same JVM, so every test resets
        // it to its own server.
        StartActivity.apiUrl = server.apiUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static SharedPreferences prefs() {
        // Named after the package id, which is what AppSettings.getAppId returns, so these are the
        // preferences that StartActivity and PrivacyPolicyActivity read and write.
        return RuntimeEnvironment.getApplication().getSharedPreferences("talvatra.gfstories.com", Context.MODE_PRIVATE);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms of real time for up to 10 seconds, idling the paused main looper by 20
        // ms each round so posted and delayed tasks run. It fails with "timed out" once the
        // deadline passes with the condition still false.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // views and listeners exist when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A launch after the privacy policy was accepted. */
    static StartActivity start() {
        // Without this flag StartActivity finishes and redirects to PrivacyPolicyActivity, as the
        // first test checks.
        prefs().edit().putBoolean("isFirstRun", false).commit();
        return launch(StartActivity.class, null);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static Intent next(Activity activity) {
        // Pops one recorded started intent, or returns null when none is left, so a second call
        // doesn't see the same intent again.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsPrivacyPolicyUntilAccepted() {
        StartActivity first = launch(StartActivity.class, null);
        // No preferences are written yet, so isFirstRun is treated as true and StartActivity
        // finishes after redirecting.
        assertTrue(first.isFinishing());
        Intent policyIntent = next(first);
        assertEquals(PrivacyPolicyActivity.class.getName(), policyIntent.getComponent().getClassName());

        PrivacyPolicyActivity policy = launch(PrivacyPolicyActivity.class, policyIntent);
        policy.findViewById(R.id.accept).performClick();
        // The default here is true, so reading false proves the accept button wrote the flag.
        assertFalse(prefs().getBoolean("isFirstRun", true));
        Intent startIntent = next(policy);
        assertEquals(StartActivity.class.getName(), startIntent.getComponent().getClassName());
        // With the policy accepted, StartActivity now stays open instead of redirecting again.
        assertFalse(launch(StartActivity.class, startIntent).isFinishing());
    }

    @Test
    public void catalogIsFetchedThenCachedForTheDay() throws Exception {
        // Starting and then stopping a server yields a URL whose port no longer listens, so this
        // first fetch fails.
        CatalogServer down = new CatalogServer(Paths.get("stubs/catalog"));
        StartActivity.apiUrl = down.apiUrl();
        down.stop();
        StartActivity offline = start();
        waitFor(() -> offline.findViewById(R.id.app_loader).getVisibility() == View.GONE);
        // Offline with no cache, the loader still hides and the grid ends up with no entries.
        assertEquals(0, ((AdapterView<?>) offline.findViewById(R.id.app_list)).getCount());

        StartActivity.apiUrl = server.apiUrl();
        StartActivity online = start();
        AdapterView<?> grid = online.findViewById(R.id.app_list);
        // Three cells, one for each entry the catalog stub serves.
        waitFor(() -> grid.getChildCount() == 3);
        assertEquals("Word Puzzle", text(grid.getChildAt(0), R.id.title));
        assertEquals("Daily Quotes", text(grid.getChildAt(1), R.id.title));
        assertEquals(View.GONE, online.findViewById(R.id.app_loader).getVisibility());
        // requests counts only answered catalog calls, so 1 means the offline launch added nothing
        // and this launch fetched once.
        assertEquals(1, server.requests.get());

        StartActivity cached = start();
        AdapterView<?> cachedGrid = cached.findViewById(R.id.app_list);
        waitFor(() -> cachedGrid.getChildCount() == 3);
        assertEquals("Word Puzzle", text(cachedGrid.getChildAt(0), R.id.title));
        // Still 1: a second launch on the same day used the cached catalog without fetching.
        assertEquals(1, server.requests.get());

        // Today's cache with empty entries: one fetch, whose catalog replaces the cached one.
        prefs().edit().putString("date", DateFormat.getDateInstance().format(new Date()))
                .putString("appData", "[{\"Application\":{\"name\":\"Old\",\"icon\":\"\",\"package_name\":\"\"}},{},{}]").commit();
        AdapterView<?> refreshed = start().findViewById(R.id.app_list);
        waitFor(() -> refreshed.getCount() > 1);
        assertEquals(3, refreshed.getCount());
        assertEquals(2, server.requests.get());
    }

    @Test
    public void catalogEntryOpensItsStorePageUnlessItHasNoPackage() throws Exception {
        StartActivity start = start();
        AdapterView<?> grid = start.findViewById(R.id.app_list);
        waitFor(() -> grid.getCount() == 3);

        // performItemClick(view, position, id) calls the grid's item listener directly; position 0
        // is the entry whose package is com.publisher.wordpuzzle.
        grid.performItemClick(null, 0, 0);
        Intent market = next(start);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.publisher.wordpuzzle", market.getDataString());

        grid.performItemClick(null, 2, 2);
        // Entry 2 is served with a null package, so its click starts nothing and no intent is
        // recorded.
        assertNull(next(start));
    }

    @Test
    public void startScreenHoldsTheNativeAd() {
        LinearLayout container = start().findViewById(R.id.start_native);
        // The stub NativeAd reports a load as soon as loadAd is called, so its placeholder view is
        // already in the container after setup.
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void rateOpensThisAppsStorePage() {
        StartActivity start = start();
        start.findViewById(R.id.rate).performClick();
        // The market URI carries the package name that AppSettings.getAppId returns.
        assertEquals("market://details?id=talvatra.gfstories.com", next(start).getDataString());
    }

    @Test
    public void startButtonOpensCategories() {
        StartActivity start = start();
        start.findViewById(R.id.start).performClick();
        assertEquals(MainActivity.class.getName(), next(start).getComponent().getClassName());
    }

    @Test
    public void categoriesShowAndOpenTheirRooms() throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        AdapterView<?> grid = main.findViewById(R.id.categories);
        // Also waits for the third cell's drawable, so the check covers image binding and not only
        // the cell count.
        waitFor(() -> grid.getChildCount() == 3 && ((ImageView) grid.getChildAt(2).findViewById(R.id.image)).getDrawable() != null);
        assertEquals("Love", text(grid.getChildAt(0), R.id.tv_category));
        assertEquals("Mystery", text(grid.getChildAt(2), R.id.tv_category));

        grid.performItemClick(null, 2, 2);
        Intent rooms = next(main);
        assertEquals(RoomlistActivity.class.getName(), rooms.getComponent().getClassName());
        // The extra is the grid position, here 2 for Mystery.
        assertEquals(2, rooms.getIntExtra(RoomlistActivity.CATEGORY, -1));
    }

    @Test
    public void roomsShowAndOpenTheirConversation() throws Exception {
        // Category 2 selects the third inner array of assets/rooms.json.
        Intent intent = new Intent().putExtra(RoomlistActivity.CATEGORY, 2);
        RoomlistActivity roomlist = launch(RoomlistActivity.class, intent);
        AdapterView<?> list = roomlist.findViewById(R.id.rooms);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("The Locked Door", text(list.getChildAt(0), R.id.tv_title));
        assertEquals("Noises upstairs", text(list.getChildAt(0), R.id.tv_message));
        assertEquals("U", text(list.getChildAt(1), R.id.tv_firstletter));
        // An adapter built directly on a room with an empty title checks that the first-letter
        // view then shows an empty string.
        View untitled = new RoomListAdapter(roomlist, new JSONArray("[{\"title\":\"\",\"message\":\"Hi\"}]")).getView(0, null, list);
        assertEquals("", text(untitled, R.id.tv_firstletter));

        list.performItemClick(null, 1, 1);
        Intent conversation = next(roomlist);
        assertEquals(RoomConversationActivity.class.getName(), conversation.getComponent().getClassName());
        // The extra is JSON text, parsed here to read the tapped room's second message.
        JSONArray messages = new JSONArray(conversation.getStringExtra(RoomConversationActivity.MESSAGES));
        assertEquals("Who is this?", messages.getJSONObject(1).getString("message"));
    }

    @Test
    public void nextRevealsOneMessageAtATimeOnItsSide() throws Exception {
        // is_align picks the side: "1" is expected on the right, while "0" and other values such
        // as "2" are expected on the left.
        String messages = "[{\"message\":\"Hi\",\"is_align\":\"1\"},{\"message\":\"Who?\",\"is_align\":\"0\"},"
                + "{\"message\":\"Me\",\"is_align\":\"2\"}]";
        Intent intent = new Intent().putExtra(RoomConversationActivity.MESSAGES, messages);
        RoomConversationActivity conversation = launch(RoomConversationActivity.class, intent);
        RecyclerView list = conversation.findViewById(R.id.messages);
        // Only the first message is shown at launch.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Hi", text(list.getChildAt(0), R.id.tv_msg_right));

        View next = conversation.findViewById(R.id.next);
        next.performClick();
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Who?", text(list.getChildAt(1), R.id.tv_msg_left));
        next.performClick();
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("Me", text(list.getChildAt(2), R.id.tv_msg_left));

        next.performClick();
        // A fixed idle replaces waitFor here because nothing new should appear: a fourth tap on
        // three messages keeps both the item count and the rows at three.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(3, list.getChildCount());

        // An empty message array followed by a Next tap still shows no rows.
        RoomConversationActivity empty = launch(RoomConversationActivity.class, new Intent().putExtra(RoomConversationActivity.MESSAGES, "[]"));
        empty.findViewById(R.id.next).performClick();
        assertEquals(0, ((RecyclerView) empty.findViewById(R.id.messages)).getChildCount());
    }
}
