/*
 * Reads assets/rooms.json whole and takes the inner array at the CATEGORY extra's index, 0 when
 * the extra is absent, as this category's rooms. It lists them through RoomListAdapter and starts
 * RoomConversationActivity with the tapped room's messages array as JSON text.
 */
package talvatra.gfstories.com;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;

import talvatra.gfstories.com.adapter.RoomListAdapter;

/**
 * The rooms of one category, read from assets/rooms.json (an array of rooms per category); a tapped
 * room's messages open in RoomConversationActivity.
 */
public class RoomlistActivity extends AppCompatActivity {
    public static final String CATEGORY = "category";
    /**
     * Stays an empty array when the asset can't be read or parsed, or when the index is out of
     * range because getJSONArray throws. The list then shows no rooms.
     */
    JSONArray rooms = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roomlist);

        try (InputStream in = getAssets().open("rooms.json"); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // file as one token.
            rooms = new JSONArray(scanner.useDelimiter("\\A").next())
                    .getJSONArray(getIntent().getIntExtra(CATEGORY, 0));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        ListView roomList = (ListView) findViewById(R.id.rooms);
        roomList.setAdapter(new RoomListAdapter(this, rooms));
        roomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long row) {
                Intent intent = new Intent(RoomlistActivity.this, RoomConversationActivity.class);
                // Sent as the array's JSON text, which RoomConversationActivity parses back into a
                // JSONArray.
                intent.putExtra(RoomConversationActivity.MESSAGES, rooms.optJSONObject(position).optJSONArray("messages").toString());
                startActivity(intent);
            }
        });
    }
}
