/*
 * Fills a list or grid with one row per category. Each row pairs the title at an index of names
 * with the drawable resource id at the same index of images, and Glide loads that id into the
 * row's image. The row count comes from names alone, so images must be at least as long or getView
 * throws ArrayIndexOutOfBoundsException. Inflated rows keep a CategoryViewHolder in their tag, so
 * recycled rows skip the view lookups.
 */
package talvatra.gfstories.com.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import talvatra.gfstories.com.MainActivity;
import talvatra.gfstories.com.R;

public class CategoryAdapter extends BaseAdapter {
    String currentName;
    String[] names = new String[0];
    Activity activity;
    int currentImage;
    Integer[] images = new Integer[0];

    public CategoryAdapter(MainActivity mainActivity, String[] names,Integer[] images) {
        this.activity = mainActivity;
        this.names = names;
        this.images = images;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int i) {
        // getItem returns the position itself, not a name or image, so callers index the arrays on
        // their own.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        CategoryViewHolder viewholder;
        if (convertView == null) {
            LayoutInflater inflator = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflator.inflate(R.layout.category_list_item, null);
            viewholder = new CategoryViewHolder(convertView);
            convertView.setTag(viewholder);
        } else {
            viewholder = (CategoryViewHolder) convertView.getTag();
        }

        // currentName and currentImage are fields, overwritten on every call, and they hold the
        // last bound row's values.
        currentName = names[i];
        currentImage = images[i];
        viewholder.titleView.setText(currentName);

        Glide.with(activity)
                .load(currentImage)
                .into(viewholder.imageView);

        return convertView;
    }

    private class CategoryViewHolder {
        TextView titleView;
        ImageView imageView;

        public CategoryViewHolder(View convertView) {
            titleView = (TextView) convertView.findViewById(R.id.tv_category);
            imageView = (ImageView) convertView.findViewById(R.id.image);
        }
    }
}
