/*
 * Builds WebViewActivity and ShowImageActivity from hand-made intents and checks what each shows.
 * With toolbarVisible_value false, the page hides its toolbar and loads the given URL. The image
 * viewer draws the file served under the server's files path in its PhotoView and takes the title
 * from the intent.
 */
package parseh.com.aparat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.github.chrisbanes.photoview.PhotoView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WebViewAndImageTest extends AppTest {

    @Test
    public void pageWithoutToolbarHidesIt() {
        Intent intent = new Intent(app, WebViewActivity.class)
                .putExtra("webViewUrl_value", "https://media-portal.example/help")
                .putExtra("webViewTitle_value", "راهنما")
                .putExtra("toolbarVisible_value", false);
        // The extras are read when setup() creates the activity, so they must already be in the
        // intent given to buildActivity.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(View.GONE, page.findViewById(R.id.toolbar).getVisibility());
        assertEquals("https://media-portal.example/help", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void imageViewerShowsTheServedImage() throws Exception {
        Intent intent = new Intent(app, ShowImageActivity.class)
                .putExtra("path_value", api.baseUrl + "files/thumb.png")
                .putExtra("title_value", "تصویر درس");
        ShowImageActivity image = Robolectric.buildActivity(ShowImageActivity.class, intent).setup().get();
        PhotoView photo = image.findViewById(R.id.photo_view);
        // The image arrives from the server after setup returns, so the drawable is polled for;
        // assertNotNull then fails plainly if it never came.
        waitFor(() -> photo.getDrawable() != null);
        assertNotNull(photo.getDrawable());
        assertEquals("تصویر درس", image.getTitle());
    }
}
