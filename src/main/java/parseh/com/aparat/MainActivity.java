/*
 * Runs the home screen. On creation it animates the logo and four buttons, and buttonClicked
 * routes a tapped view's id to one of four actions: the film packages list, an about web page, a
 * QR scanner or the exit confirmation. A scan returns through onActivityResult, which accepts only
 * contents holding the movie link prefix. It then stores the "_"-separated ids after "/movie=" in
 * Globals.QRCodeSplit, sets Globals.barcodeMode, and opens the package list when
 * Globals.packagesFilmList is not loaded yet, otherwise the scan result screen. A static instance,
 * set in onCreate and cleared in onDestroy, is exposed through getInstance.
 */
package parseh.com.aparat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class MainActivity extends BaseActivity {

    /**
     * Field initializers run on the activity object itself, so context is this activity; the cast
     * to Activity in scannedBarcode relies on that.
     */
    Context context = this;

    // create an instance variable for our activity
    private static MainActivity instance;

    /**
     * Shared by the button cases; each case replaces it before starting an activity.
     */
    Intent myIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Set our instance to "this"
        instance = MainActivity.this;

        // Each creation of the home screen puts back the app-name title and clears barcodeMode;
        // only a valid scan in onActivityResult sets barcodeMode to true again.
        Globals.titlesGlobals = getResources().getString(R.string.app_name);

        //scan mode
        Globals.barcodeMode = false;

        LinearLayout logo = findViewById(R.id.logo_main);

        LinearLayout button1 = findViewById(R.id.button_main_1);
        LinearLayout button3 = findViewById(R.id.button_main_3);
        LinearLayout button4 = findViewById(R.id.button_main_4);
        LinearLayout button5 = findViewById(R.id.button_main_5);

        Animation animFallUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.item_animation_fall_up);
        AnimationUtils.loadAnimation(getApplicationContext(), R.anim.item_animation_fall_down);
        Animation SlideRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right);
        Animation SlideLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_left);

        logo.startAnimation(animFallUp);
        // The buttons alternate slide directions, left, right, left, right, while the logo falls
        // up.
        button1.startAnimation(SlideLeft);
        button3.startAnimation(SlideRight);
        button4.startAnimation(SlideLeft);
        button5.startAnimation(SlideRight);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // reset the instance variable to null when the activity is destroyed
        instance = null;
    }

    @Override
    public void onBackPressed() {

        backButtonHandler();  // ask before exit
    }

    /**
     * Get the instance of our activity
     */
    public static MainActivity getInstance() {
        return instance;
    }

    public void buttonClicked(View v) {

        //click effect
        Animation fadeIn = new AlphaAnimation(1, 0.5f);
        // A new AlphaAnimation dims the tapped view to half opacity as click feedback before the
        // action runs.
        v.startAnimation(fadeIn);

        // Stays empty only when the id matches none of the four cases, and then the toast at the
        // end reports a button with no action here.
        String state = "";

        switch (v.getId()) {
            case R.id.button_main_1: {
                // PackagesFilm button enable
                myIntent = new Intent(context, FilmPackagesActivity.class);
                this.startActivity(myIntent);

                state = "PackagesFilmActivity";
                break;
            }
            case R.id.button_main_3: {
                // about
                myIntent = new Intent(context, WebViewActivity.class);
                myIntent.putExtra("webViewUrl_value", "https://media-portal.example/about");
                myIntent.putExtra("webViewTitle_value", getResources().getString(R.string.about_title));
                myIntent.putExtra("toolbarVisible_value", true);
                this.startActivity(myIntent);

                state = "About";
                break;
            }
            case R.id.button_main_4: {
                //barcode button enable
                scannedBarcode();

                state = "ScanBarcodeActivity";
                break;
            }
            case R.id.button_main_5: {
                //exit
                backButtonHandler();

                state = "Exit";
                break;
            }
        }

        if (state.equals(""))
            Toast.makeText(context, getResources().getString(R.string.text_other_activity), Toast.LENGTH_LONG).show();
    }

    private void scannedBarcode() {
        // The cast holds because context is this activity.
        IntentIntegrator intentIntegrator = new IntentIntegrator((Activity) context);
        intentIntegrator.setPrompt("Scan a QR Code");
        intentIntegrator.setBeepEnabled(false);
        intentIntegrator.setOrientationLocked(false);
        intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        // Request code 101 is the value onActivityResult checks before reading scan contents.
        startActivityForResult(intentIntegrator.createScanIntent(), 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The library decodes the reply with its own REQUEST_CODE, and a null result means the
        // returned intent carried no scan; the 101 check below ties the result to the scan started
        // here.
        IntentResult result = IntentIntegrator.parseActivityResult(IntentIntegrator.REQUEST_CODE, resultCode, data);

        if (result != null) {
            if (requestCode == 101) {
                // Null contents mean the scanner closed without reading a code.
                if (result.getContents() == null) {
                    Toast.makeText(getBaseContext(), "Cancelled", Toast.LENGTH_SHORT).show();
                } else {
                    // expected format: <base url>/movie=<packageId>_<movieId>
                    if (result.getContents().indexOf("https://media-portal.example/movie=") != -1){
                        // The prefix check above guarantees "/movie=" occurs, so the array has at
                        // least two parts, and a limit of -1 keeps trailing empty strings. For
                        // ".../movie=3_12" the second part is "3_12", which the "_" split turns
                        // into {"3", "12"}.
                        String[] resultSplit = result.getContents().split("/movie=", -1);
                        if (resultSplit[1].indexOf("_") != -1){

                            //split to array
                            Globals.QRCodeSplit = resultSplit[1].split("_", -1);
                            Globals.barcodeMode = true;
                            Intent intent;
                            // Without a loaded package list the result screen has nothing to
                            // search, so the package list opens first with barcodeMode_key set;
                            // otherwise the result screen reads Globals.QRCodeSplit directly.
                            if (Globals.packagesFilmList == null){
                                intent = new Intent(context, FilmPackagesActivity.class);
                                intent.putExtra("barcodeMode_key", true);
                            } else
                                intent = new Intent(context, ScannedBarcodeResultActivity.class);
                            startActivity(intent);

                        } else
                            Toast.makeText(context, "بارکد خوانده شده معتبر نیست.", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(context, "بارکد خوانده شده معتبر نیست.", Toast.LENGTH_SHORT).show();

                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void backButtonHandler() {

        // Confirmation dialog with an action for the yes button and none for the no button.
        new Alert(MainActivity.this, getResources().getString(R.string.exitMessage_title), getResources().getString(R.string.exitMessage_text), getResources().getString(R.string.exitMessage_buttonYES_text), getResources().getString(R.string.exitMessage_buttonNO_text), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity finishes this activity and those below it in the task with the
                // same affinity, and System.exit then ends the process, so no static Globals state
                // survives.
                MainActivity.this.finishAffinity();
                System.exit(0);
            }
        }, null);
    }
}
