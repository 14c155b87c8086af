/*
 * Carries out an options-menu choice. The two-argument constructor acts on the item at once: it
 * opens the home screen, the about page or the contact screen, shows the version toast, or logs
 * out. The one-argument constructor only stores the context, so logoutClick can be called
 * directly. Logout sends Globals.token to the server asynchronously; on success it deletes the
 * saved token, drops the cached film and PDF lists and restarts the app.
 */
package parseh.com.aparat;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.Toast;

import parseh.com.aparat.model.Logout;
import parseh.com.aparat.webService.APIInterface;
import parseh.com.aparat.webService.APIclient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MenuSelect {

    /**
     * Holds the intent last started by the constructor; it stays null for the version item, the
     * logout item and unmatched items.
     */
    public Intent intent;
    Context context;

    public MenuSelect(Context context) {
        this.context = context;
    }

    public MenuSelect(Context context, MenuItem item) {
        this.context = context;

        switch (item.getItemId()) {
            case R.id.menuitem1: {
                intent = new Intent(context, MainActivity.class);
                context.startActivity(intent);

                break;
            }

            case R.id.menuitem3: {
                // about

                intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("webViewUrl_value", "https://media-portal.example/about/");
                intent.putExtra("webViewTitle_value", context.getResources().getString(R.string.about_title));
                intent.putExtra("toolbarVisible_value", true);
                context.startActivity(intent);

                break;
            }
            case R.id.menuitem4: {
                //contact us

                intent = new Intent(context, ContactActivity.class);
                context.startActivity(intent);

                break;
            }
            case R.id.menuitem5: {
                // Shows SplashActivity.versionName, which keeps its initial value until the splash
                // screen's delayed task sets it.
                Toast.makeText(context,
                        "نسخه برنامه: " + SplashActivity.versionName, Toast.LENGTH_SHORT).show();

                break;
            }

            case R.id.menuitem6: {
                logoutClick();
                break;
            }
        }
    }

    public void logoutClick() {

        APIInterface apiInterface = APIclient.getClient().create(APIInterface.class);
        Call<Logout> call = apiInterface.logout(Globals.token);
        call.enqueue(new Callback<Logout>() {
            @Override
            public void onResponse(Call<Logout> call, Response<Logout> response) {
                if (response.isSuccessful()) {

                    //clear savedToken
                    context.getSharedPreferences(Globals.MyPref, Context.MODE_PRIVATE).edit().remove(Globals.savedToken).commit();

                    Globals.packagesFilmList = null;
                    Globals.packagesPdfList = null;

                    //recreate app
                    restartApp();
                } else {
                    Toast.makeText(context, "4- ارتباط با سرور برقرار نشد.", Toast.LENGTH_LONG).show();
                }
            }

            public void restartApp() {
                // makeRestartActivityTask builds an intent that clears the task and starts the
                // launcher activity, and exiting the process right after resets all static
                // Globals.
                Intent mStartActivity = Intent.makeRestartActivityTask(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent());
                context.startActivity(mStartActivity);
                Runtime.getRuntime().exit(0);
            }

            @Override
            public void onFailure(Call<Logout> call, Throwable t) {
                // The toast shows the exception's text.
                Toast.makeText(context, t.toString(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
