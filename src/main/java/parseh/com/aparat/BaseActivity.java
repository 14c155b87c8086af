package parseh.com.aparat;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toolbar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;

import java.io.IOException;

import parseh.com.aparat.model.SavePosition;

import retrofit2.Response;

/**
 * Base of every screen: the toolbar with the options menu, its title, and the saved scroll offset
 * of the list screens.
 */
public class BaseActivity extends Activity {

    public Context context = this;

    /**
     * Makes the screen's toolbar the action bar, which shows the options menu.
     */
    public void menu() {
        setActionBar((Toolbar) findViewById(R.id.toolbar));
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
     * Saves the list's scroll offset under this screen and index (on leaving the screen).
     */
    public void saveScroll(RecyclerView recyclerView, String index) {
        new SavePosition().addItem(this, recyclerView.computeVerticalScrollOffset(), index);
    }

    /**
     * Scrolls the list back to the offset saved under this screen and index, once it is laid out.
     */
    public void restoreScroll(final RecyclerView recyclerView, final String index) {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollBy(0, new SavePosition().getPositionScrollY(BaseActivity.this, index)
                        - recyclerView.computeVerticalScrollOffset());
            }
        });
    }

    /**
     * The "message" of a refused call's JSON error body, as the server words it.
     */
    public String serverMessage(Response<?> response) {
        try {
            return new JsonParser().parse(response.errorBody().string()).getAsJsonObject().get("message").getAsString();
        } catch (IOException e) {
            return e.toString();
        }
    }
}
