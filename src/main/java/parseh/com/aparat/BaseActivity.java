package parseh.com.aparat;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toolbar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;

import java.io.IOException;

import parseh.com.aparat.model.SavePosition;

import retrofit2.Response;

/**
 * Base of every screen: the toolbar with the options menu, its title, and the list screens' rows
 * with their saved scroll offset.
 */
public class BaseActivity extends Activity {

    public Context context = this;

    private RecyclerView list;
    private String listIndex;

    /**
     * Makes the screen's toolbar the action bar, which shows the options menu.
     */
    public void menu() {
        setActionBar(findViewById(R.id.toolbar));
    }

    /**
     * The screen's title, which the toolbar shows.
     */
    public void viewTitlesActivity(String title) {
        setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        new MenuSelect(this, item);
        return true;
    }

    /**
     * Shows the adapter's rows in the screen's recyclerView. Their scroll offset is kept through
     * SavePosition under this screen and index: saved on leaving, restored on return.
     */
    public void showList(RecyclerView.Adapter<?> adapter, String index) {
        list = findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        listIndex = index;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (list == null)
            return;
        list.post(new Runnable() {
            @Override
            public void run() {
                // rows may have changed meanwhile, such as a film's downloaded mark
                list.getAdapter().notifyDataSetChanged();
                list.scrollBy(0, new SavePosition().getPositionScrollY(BaseActivity.this, listIndex) - list.computeVerticalScrollOffset());
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (list != null)
            new SavePosition().addItem(this, list.computeVerticalScrollOffset(), listIndex);
    }

    /**
     * The "message" of a refused call's JSON error body, as the server words it.
     */
    public String serverMessage(Response<?> response) {
        try {
            return new JsonParser().parse(response.errorBody().string()).getAsJsonObject().get("message").getAsString();
        } catch (IOException | RuntimeException e) {
            // a body that is not JSON with a message
            return e.toString();
        }
    }
}
