/*
 * Backs a RecyclerView with a JSON array of chat messages and reveals them gradually: only the
 * first shownCount entries count as items. An entry's is_align selects view type 1 (the right
 * layout) for "1" and type 0 (the left layout) otherwise. buildViewHolder inflates the layout for
 * that type, and bindMessage writes the message into the matching TextView. For example, with five
 * messages and shownCount 1, one item shows; setShownCount(3) makes it three, and a later
 * setShownCount(6) is ignored, so the count stays 3.
 */
package talvatra.gfstories.com.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import talvatra.gfstories.com.R;
import talvatra.gfstories.com.RoomConversationActivity;

import org.json.JSONArray;
import org.json.JSONException;

public class MessageAdapter extends RecyclerView.Adapter {
    JSONArray messages;
    Activity activity;
    int shownCount = 1;
    String message, align;

    public MessageAdapter(RoomConversationActivity roomConversationActivity, JSONArray messages) {
        this.messages = messages;
        this.activity = roomConversationActivity;
    }

    @Override
    public int getItemCount() {
        // The count is the shownCount field, which starts at 1, capped at messages.length().
        // setShownCount raises it to reveal more messages.
        return Math.min(getShownCount(), messages.length());
    }

    @Override
    public int getItemViewType(int position) {
        try {
            // optString gives "" for a missing is_align, so that entry goes to the left.
            align = messages.getJSONObject(position).optString("is_align");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int type = 0;
        // Any other value, including "0" or the empty string, counts as the left side.
        if (align.equals("1"))
            type = 1;
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
       bindMessage((MessageViewHolder) holder, position);
    }

    /**
     * optString gives "" for a missing message, and the early return then leaves the holder's text
     * view as it was.
     */
    public void bindMessage(MessageViewHolder holder, int position){
        try {
            message = messages.getJSONObject(position).optString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(message.length() == 0)return;
        TextView t;
        // The type is recomputed from the same entry, so it matches the layout buildViewHolder
        // inflated for this holder.
        switch (getItemViewType(position)) {
            case 1:
                t = holder.rightText;
                break;
            case 0:
                t = holder.leftText;
                break;
            default:
                return;
        }
        t.setText(message);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public MessageViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        int layoutRes;
        switch (viewType) {
            case 1:
                layoutRes = R.layout.display_msg_right;
                break;
            case 0:
                layoutRes = R.layout.display_msg_left;
                break;
            default:
                // getItemViewType returns only 0 or 1, so this branch is not reached from
                // onCreateViewHolder.
                layoutRes = 0;
        }
        View v = LayoutInflater.from(activity).inflate(layoutRes, parent, false);
        return new MessageViewHolder(v);
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView leftText, rightText;

        public MessageViewHolder(View view) {
            super(view);
            leftText = (TextView)view.findViewById(R.id.tv_msg_left);
            rightText = (TextView)view.findViewById(R.id.tv_msg_right);
        }
    }

    // Sets how many messages are shown, up to the number available
    public void setShownCount(int shownCount) {
        // Values above the array length are ignored. Nothing here notifies the RecyclerView, so a
        // new count shows only after it is told the data changed.
        if (this.messages != null && shownCount <= this.messages.length()) {
            this.shownCount = shownCount;
        }
    }

    public int getShownCount() {
        return shownCount;
    }
}
