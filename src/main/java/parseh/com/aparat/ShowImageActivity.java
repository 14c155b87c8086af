/*
 * Shows one image full screen with zoom: Glide loads the intent's path_value URL into a PhotoView,
 * and title_value becomes the toolbar title.
 */
package parseh.com.aparat;

import android.os.Bundle;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

public class ShowImageActivity extends BaseActivity {

    Bundle extras = null;
    String imagePath = "";
    String titleActivity = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);

        //set menu
        menu();

        extras = getIntent().getExtras();
        // With no extras the title is never set and Glide is given the initial imagePath.
        if (extras != null) {
            //imagePath is URL
            imagePath = extras.getString("path_value");
            titleActivity = extras.getString("title_value");
            viewTitlesActivity(titleActivity);
        }

        PhotoView photoView = findViewById(R.id.photo_view);

        Glide.with(this)
                .load(imagePath)
                .into(photoView);
    }

    @Override
    public void onBackPressed() {
        // Back keeps the default behaviour of finishing this screen.
        super.onBackPressed();
    }

    //event for back button touch
    public void backButtonHandler() {

    }
}
