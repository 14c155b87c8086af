/*
 * Runs at start-up: it records the device's ANDROID_ID, forces the Persian locale, plays a sound
 * after one second, and after two seconds asks the server about updates. With no new version,
 * checkSavedVariable copies saved profile fields into Globals. It then fetches user details and
 * opens CheckActivity, or opens LoginActivity when no token is stored. With a new version an Alert
 * offers the download link, and declining continues only when the old version is not forced;
 * otherwise the app closes.
 */
package parseh.com.aparat;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.Locale;

import parseh.com.aparat.model.Data;
import parseh.com.aparat.model.Version;
import parseh.com.aparat.model.VersionData;
import parseh.com.aparat.model.VersionNew;
import parseh.com.aparat.model.VersionOld;
import parseh.com.aparat.webService.APIInterface;
import parseh.com.aparat.webService.APIclient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends BaseActivity {

    /**
     * Read by MenuSelect's version toast; it changes from its initial value only when the
     * two-second task runs.
     */
    public static String versionName = "0.0.0";

    private ProgressBar progressBar;
    private MediaPlayer splashSound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        progressBar = findViewById(R.id.progressbar);

        progressBar.setVisibility(View.VISIBLE);

        // get android's unique ID
        Globals.androidUniqueId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID).toLowerCase();

        // A Handler made without a looper argument uses the current thread's looper, the main
        // thread here, so both delayed tasks run on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Create a MediaPlayer object with the audio file
                splashSound = MediaPlayer.create(SplashActivity.this, R.raw.sound);
                splashSound.start();
                // The player releases itself once playback finishes.
                splashSound.setOnCompletionListener(MediaPlayer::release);
            }
        }, 1000);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The request is asynchronous, so versionName is set right after it is sent,
                // before any reply arrives.
                updateVersion(1);
                versionName = "0.0.1";
            }
        }, 2000);

        // Runs synchronously in onCreate, before either delayed task fires.
        setLocale(new Locale("fa", "ir")); // apply fa language
    }

    private void checkSavedVariable() {

        SharedPreferences pref = getSharedPreferences(Globals.MyPref, MODE_PRIVATE);

        // Each profile field gets its stored value, or "" when the key is absent; for example,
        // with no saved mobile Globals.mobile becomes "".
        if (pref.contains(Globals.savedName))
            Globals.name = pref.getString(Globals.savedName, null);
        else Globals.name = "";
        if (pref.contains(Globals.savedLastname))
            Globals.lastname = pref.getString(Globals.savedLastname, null);
        else Globals.lastname = "";
        if (pref.contains(Globals.savedPassword))
            Globals.password = pref.getString(Globals.savedPassword, null);
        else Globals.password = "";
        if (pref.contains(Globals.savedType))
            Globals.type = pref.getString(Globals.savedType, null);
        else Globals.type = "";
        if (pref.contains(Globals.savedMobile))
            Globals.mobile = pref.getString(Globals.savedMobile, null);
        else Globals.mobile = "";
        // Only a stored token leads on to the server; without one the user goes straight to login.
        if (pref.contains(Globals.savedToken)) {
            Globals.token = pref.getString(Globals.savedToken, null);

            getUserDetails();

        } else {
            // The splash screen is not finished here, so it stays beneath the login screen.
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    private void getUserDetails() {
        APIInterface apiInterface = APIclient.getClient().create(APIInterface.class);
        Call<Data> call = apiInterface.getUserDetails(Globals.token);
        call.enqueue(new Callback<Data>() {
            @Override
            public void onResponse(Call<Data> call, Response<Data> response) {

                if (response.isSuccessful()) {

                    Data data = response.body();

                    //get profile
                    Globals.fieldNumber = data.field;

                    // The server's remote and system_serial_1 values travel to CheckActivity as
                    // extras.
                    Intent intent = new Intent(context, CheckActivity.class);
                    intent.putExtra("remoteValue", data.remote);
                    intent.putExtra("system_serial_1_value", data.system_serial_1);
                    startActivity(intent);

                } else {
                    // a body that is not JSON with a message is an error like the others
                    if (serverMessage(response).equals("Unauthenticated.")) {
                        // A rejected token sends the user to login with login_hide set; any other
                        // error only shows a toast and leaves the splash screen showing.
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.putExtra("login_hide", true);
                        startActivity(intent);
                    } else
                        Toast.makeText(context, getString(R.string.error_connect_profile_type), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<Data> call, Throwable t) {
                // Shows the exception text, then an Alert asking to check the internet, with no
                // actions passed for its buttons, so start-up stops here.
                Toast.makeText(getApplicationContext(), t.toString(), Toast.LENGTH_LONG).show();

                new Alert(SplashActivity.this, getResources().getString(R.string.CheckTheInternetStatus_title), getResources().getString(R.string.CheckTheInternetStatus_message), getResources().getString(R.string.CheckTheInternetStatus_okButton), getResources().getString(R.string.CheckTheInternetStatus_cancelButton));
            }
        });
    }

    /**
     * API 17 and up use setLocale, while older versions assign the locale field. API 24 and up go
     * through createConfigurationContext, whose resources' configuration the screen's resources
     * then take; older versions use updateConfiguration directly.
     */
    private void setLocale(Locale locale) {

        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Resources configured = getApplicationContext().createConfigurationContext(config).getResources();
            resources.updateConfiguration(configured.getConfiguration(), configured.getDisplayMetrics());
        } else {
            resources.updateConfiguration(config, displayMetrics);
        }
    }

    private void updateVersion(int type) {
        //connect webservice
        APIInterface apiInterface = APIclient.getClient().create(APIInterface.class);
        Call<Version> call = apiInterface.versionUpdate(type);
        call.enqueue(new Callback<Version>() {
            @Override
            public void onResponse(Call<Version> call, Response<Version> response) {
                if (response.isSuccessful()) {

                    // data.new_version decides the path: null means no update is offered, and
                    // start-up continues at once.
                    VersionData data = response.body().data;
                    if (data.new_version == null) {
                        checkSavedVariable();
                    } else {
                        final VersionNew versionProperties = data.new_version;
                        final VersionOld versionOldProperties = data.old_version;

                        //to show information
                        new Alert(SplashActivity.this, getResources().getString(R.string.updateMessage_title_text), versionProperties.message, getResources().getString(R.string.updateMessage_buttonYES_text), getResources().getString(R.string.updateMessage_buttonNO_text), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The link opens through ACTION_VIEW, so the system picks an app
                                // that can handle it, and the splash screen stays behind it.
                                Uri uri = Uri.parse(versionProperties.link);
                                Intent intent = new Intent();
                                intent.setData(uri);
                                intent.setAction(Intent.ACTION_VIEW);
                                startActivity(intent);
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // force 0 on the old version lets the user continue without
                                // updating; any other value closes the app.
                                if (versionOldProperties.force == 0) {
                                    checkSavedVariable();
                                } else
                                    statusClickedDialog(0);
                            }
                        });
                    }
                } else {
                    // A reply other than success shows a toast and goes no further, leaving the
                    // splash screen in place.
                    Toast.makeText(getApplicationContext(), getString(R.string.error_connect_version), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<Version> call, Throwable t) {
                // Same internet-status Alert as in getUserDetails, with no button actions, so
                // start-up stops here.
                new Alert(SplashActivity.this, getResources().getString(R.string.CheckTheInternetStatus_title), getResources().getString(R.string.CheckTheInternetStatus_message), getResources().getString(R.string.CheckTheInternetStatus_okButton), getResources().getString(R.string.CheckTheInternetStatus_cancelButton));
            }
        });
    }

    /**
     * Called with 0 when a forced update is declined: the app goes no further and closes.
     */
    private void statusClickedDialog(int status) {
        finishAffinity();
    }
}
