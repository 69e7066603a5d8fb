/*
 * Fills a ListView with one row per entry of a JSON array of rooms. Each row shows the room's
 * title and message, plus the title's first character over a circular avatar filled with a solid
 * color. getView reuses inflated rows through a RoomViewHolder kept in the view tag, reads the
 * entry at the row's position and writes all four views. The row count is the array length, and
 * getItem and getItemId both return the position.
 */
package talvatra.gfstories.com.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Random;

import talvatra.gfstories.com.R;
import talvatra.gfstories.com.RoomlistActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomListAdapter extends BaseAdapter {
    /**
     * Held by reference, so getCount reads the array's current length on every call.
     */
    JSONArray rooms;
    Activity activity;
    String title, message, firstLetter;

    public RoomListAdapter(RoomlistActivity roomlistActivity, JSONArray rooms) {
        this.activity = roomlistActivity;
        this.rooms = rooms;
    }

    @Override
    public int getCount() {
        return rooms.length();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        RoomViewHolder viewholder;
        if (convertView == null) {
            LayoutInflater inflator = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflator.inflate(R.layout.room_list_item, null);
            viewholder = new RoomViewHolder(convertView);
            convertView.setTag(viewholder);
        } else {
            viewholder = (RoomViewHolder) convertView.getTag();
        }

        // Title, message and letter are fields, so an entry that is not an object shows the
        // previous row's values. A missing title or message shows as empty.
        try {
            JSONObject obj = rooms.getJSONObject(i);
            title = obj.optString("title");
            message = obj.optString("message");
            // min(1, length) keeps substring in range: "Lobby" gives "L" and an empty title gives
            // "".
            firstLetter = title.substring(0, Math.min(1, title.length()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A new Random on each call, and nextInt(255) gives 0 to 254 per channel, so a row's
        // avatar color changes every time it is rebound, such as when it scrolls back into view.
        Random rnd = new Random();
        ColorDrawable colorDrawable = new ColorDrawable(Color.rgb(rnd.nextInt(255), rnd.nextInt(255), rnd.nextInt(255)));

        viewholder.titleView.setText(title);
        viewholder.avatarView.setImageDrawable(colorDrawable);
        viewholder.messageView.setText(message);
        viewholder.firstLetterView.setText(firstLetter);

        return convertView;
    }

    private class RoomViewHolder {
        TextView titleView;
        TextView messageView;
        CircleImageView avatarView;
        TextView firstLetterView;

        /**
         * The four lookups run once per inflated row, and recycled rows reuse them.
         */
        public RoomViewHolder(View view) {
            messageView = (TextView) view.findViewById(R.id.tv_message);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            avatarView = (CircleImageView) view.findViewById(R.id.iv_imag);
            firstLetterView = (TextView) view.findViewById(R.id.tv_firstletter);
        }
    }
}
