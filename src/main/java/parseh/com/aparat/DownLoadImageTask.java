package parseh.com.aparat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the image at the given URL and puts it into the ImageView it was made with, unless the
 * view's tag names another URL by then. An image that can't be had leaves the view as it was.
 */
public class DownLoadImageTask extends AsyncTask<String, Void, Bitmap> {

    private ImageView imageView;
    private String url;

    public DownLoadImageTask(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        url = urls[0];
        try (InputStream in = new URL(urls[0]).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null && url.equals(imageView.getTag()))
            imageView.setImageBitmap(bitmap);
    }
}
