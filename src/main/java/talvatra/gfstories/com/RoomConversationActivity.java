/*
 * Shows a conversation parsed from the MESSAGES extra, a JSON array string, through MessageAdapter
 * in a RecyclerView. Each Next tap raises the adapter's shown count by one, refreshes the list and
 * scrolls to its last row.
 */
package talvatra.gfstories.com;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;

import talvatra.gfstories.com.adapter.MessageAdapter;

/**
 * A room's conversation: the first message, then one more for each press of Next.
 */
public class RoomConversationActivity extends AppCompatActivity {
    public static final String MESSAGES = "messages";
    MessageAdapter adapter;
    RecyclerView messageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_conversation);

        // Starts as an empty array, so a malformed extra leaves an empty list rather than no
        // adapter data.
        JSONArray messages = new JSONArray();
        try {
            messages = new JSONArray(getIntent().getStringExtra(MESSAGES));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter = new MessageAdapter(this, messages);
        messageList = (RecyclerView) findViewById(R.id.messages);
        messageList.setLayoutManager(new LinearLayoutManager(this));
        messageList.setAdapter(adapter);

        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps past the last message leave getItemCount at the message total: JobsTest
                // taps four times on three messages and still sees 3. So MessageAdapter keeps the
                // count in range.
                adapter.setShownCount(adapter.getShownCount() + 1);
                adapter.notifyDataSetChanged();
                messageList.scrollToPosition(adapter.getItemCount() - 1);
            }
        });
    }
}
