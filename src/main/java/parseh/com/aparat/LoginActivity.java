/*
 * Collects the two fields on a tap, checks them locally, then sends a single enqueued loginCall.
 * On success the callback fills Globals, writes the same values to the MyPref preferences, and
 * passes remote and serial on to CheckActivity. On a refusal it toasts the server's message; on a
 * network failure it toasts the exception and also shows an internet-status dialog. Globals.token
 * must be set before CheckActivity starts, because that screen's calls send it.
 */
package parseh.com.aparat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import parseh.com.aparat.model.Data;
import parseh.com.aparat.model.User;
import parseh.com.aparat.webService.APIInterface;
import parseh.com.aparat.webService.APIclient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Login screen. Mobile and password go to the login service; on success the profile and token are
 * saved and the device check follows, as on a start with a saved token.
 */
public class LoginActivity extends BaseActivity {

    private EditText mobile;
    private EditText password;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mobile = findViewById(R.id.mobile);
        password = findViewById(R.id.password);
        progressBar = findViewById(R.id.progressbar);

        // login_hide is set when a saved session was refused, so the first-start welcome is hidden.
        if (getIntent().getBooleanExtra("login_hide", false))
            findViewById(R.id.welcome).setVisibility(View.GONE);

        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the mobile is trimmed; the password is sent exactly as typed, so spaces in
                // it count.
                login(mobile.getText().toString().trim(), password.getText().toString());
            }
        });
    }

    /**
     * An empty field shows a message and sends nothing. A refused login shows the server's message.
     */
    private void login(final String mobileValue, final String passwordValue) {
        // The mobile is checked after its trim, so a mobile of only spaces counts as empty and
        // nothing is sent.
        if (mobileValue.isEmpty() || passwordValue.isEmpty()) {
            Toast.makeText(context, getString(R.string.login_empty), Toast.LENGTH_LONG).show();
            return;
        }
        // Both callbacks hide the spinner again as their first step.
        progressBar.setVisibility(View.VISIBLE);

        APIInterface apiInterface = APIclient.getClient().create(APIInterface.class);
        Call<User> call = apiInterface.loginCall(mobileValue, passwordValue);
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    // data carries the profile, the token, and the two values the device check
                    // needs.
                    Data data = response.body().data;

                    Globals.name = data.first_name;
                    Globals.lastname = data.last_name;
                    // type is kept as its string form, since the saved profile holds strings only.
                    Globals.type = String.valueOf(data.type);
                    // Mobile and password are the values that were sent, not ones taken from the
                    // response.
                    Globals.mobile = mobileValue;
                    Globals.password = passwordValue;
                    Globals.token = data.api_token;
                    // fieldNumber stays in memory only: the saved profile below has no key for it.
                    Globals.fieldNumber = data.field;

                    // commit writes synchronously, so the saved token is on storage before the
                    // device check starts.
                    getSharedPreferences(Globals.MyPref, MODE_PRIVATE).edit()
                            .putString(Globals.savedName, Globals.name)
                            .putString(Globals.savedLastname, Globals.lastname)
                            .putString(Globals.savedType, Globals.type)
                            .putString(Globals.savedMobile, Globals.mobile)
                            .putString(Globals.savedPassword, Globals.password)
                            .putString(Globals.savedToken, Globals.token)
                            .commit();

                    // CheckActivity reads these two extras by the same names; renaming one side
                    // breaks the check.
                    Intent intent = new Intent(context, CheckActivity.class);
                    intent.putExtra("remoteValue", data.remote);
                    intent.putExtra("system_serial_1_value", data.system_serial_1);
                    startActivity(intent);
                } else {
                    // serverMessage gives the body's JSON "message", or the exception text when
                    // the body is not that shape.
                    Toast.makeText(context, serverMessage(response), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), t.toString(), Toast.LENGTH_LONG).show();
                // Built with no listeners, so either button just closes the dialog.
                new Alert(LoginActivity.this, getString(R.string.CheckTheInternetStatus_title), getString(R.string.CheckTheInternetStatus_message), getString(R.string.CheckTheInternetStatus_okButton), getString(R.string.CheckTheInternetStatus_cancelButton));
            }
        });
    }
}
