/*
 * Shows the story categories in a grid that CategoryAdapter builds from the categories string
 * array and the drawables in images. A tapped cell starts RoomlistActivity with the cell's
 * position as the CATEGORY extra.
 */
package talvatra.gfstories.com;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import talvatra.gfstories.com.adapter.CategoryAdapter;

/**
 * The story categories; a tapped one opens its rooms in RoomlistActivity.
 */
public class MainActivity extends AppCompatActivity {
    Integer[] images = {R.drawable.category_love, R.drawable.category_friends, R.drawable.category_mystery};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        GridView categoryGrid = (GridView) findViewById(R.id.categories);
        categoryGrid.setAdapter(new CategoryAdapter(this, getResources().getStringArray(R.array.categories), images));
        categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long row) {
                Intent intent = new Intent(MainActivity.this, RoomlistActivity.class);
                // RoomlistActivity uses this position as the index of the category's room array in
                // rooms.json. So the order of R.array.categories and of images has to follow that
                // file's order, for example position 2 for Mystery.
                intent.putExtra(RoomlistActivity.CATEGORY, position);
                startActivity(intent);
            }
        });
    }
}
