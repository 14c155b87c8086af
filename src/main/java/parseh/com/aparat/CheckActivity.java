/*
 * Reads the two extras set by LoginActivity, picks one of four outcomes, and chains at most two
 * enqueued API calls: storeSerial, then setInformationDevice, then MainActivity. Every refusal or
 * network failure ends in showMessage, which leaves the user on this screen with no retry. Both
 * calls send Globals.androidUniqueId and Globals.token, so those must be filled before this screen
 * opens.
 */
package parseh.com.aparat;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import parseh.com.aparat.model.StoreHistory;
import parseh.com.aparat.model.StoreSerial;
import parseh.com.aparat.webService.APIInterface;
import parseh.com.aparat.webService.APIclient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Device check after login, or after a start with a saved token. The account must be usable away
 * from the institute's own systems (remoteValue 1) and bound to this device: an empty serial is
 * stored as this device's, another device's serial is refused. Then the device details are
 * recorded and the home screen opens.
 */
public class CheckActivity extends BaseActivity {

    private TextView message;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check);

        message = findViewById(R.id.message);
        progressBar = findViewById(R.id.progressbar);

        // A missing remoteValue defaults to 0 and is therefore refused, like any value other than
        // 1.
        int remote = getIntent().getIntExtra("remoteValue", 0);
        String serial = getIntent().getStringExtra("system_serial_1_value");

        // Remote access is checked before the serial, so an account with remote 0 is refused even
        // on its own device. Example: remote 1 with a null serial goes to storeSerial; remote 1
        // with a serial equal to this device's id skips it and goes straight to
        // setInformationDevice.
        if (remote != 1)
            showMessage(getString(R.string.check_remote));
        else if (serial == null || serial.isEmpty())
            storeSerial();
        else if (serial.equals(Globals.androidUniqueId))
            setInformationDevice();
        else
            showMessage(getString(R.string.check_other_device));
    }

    /**
     * Every unsuccessful path ends here; the spinner is hidden so the screen stops looking busy.
     */
    private void showMessage(String text) {
        progressBar.setVisibility(View.GONE);
        message.setText(text);
    }

    private void storeSerial() {
        APIInterface apiInterface = APIclient.getClient().create(APIInterface.class);
        // Only when the server accepts the binding does the flow move on to setInformationDevice;
        // a refusal shows the server's own wording.
        Call<StoreSerial> call = apiInterface.storeSerial(Globals.androidUniqueId, Globals.token);
        call.enqueue(new Callback<StoreSerial>() {
            @Override
            public void onResponse(Call<StoreSerial> call, Response<StoreSerial> response) {
                if (response.isSuccessful())
                    setInformationDevice();
                else
                    showMessage(serverMessage(response));
            }

            @Override
            public void onFailure(Call<StoreSerial> call, Throwable t) {
                // A call that never got an answer shows the internet-status text instead of a
                // server message.
                showMessage(getString(R.string.CheckTheInternetStatus_message));
            }
        });
    }

    private void setInformationDevice() {
        APIInterface apiInterface = APIclient.getClient().create(APIInterface.class);
        // The constant 1 and Build.MODEL are sent as they are, along with the device id and token.
        Call<StoreHistory> call = apiInterface.setInformationDevice(1, Build.MODEL, Globals.androidUniqueId, Globals.token);
        call.enqueue(new Callback<StoreHistory>() {
            @Override
            public void onResponse(Call<StoreHistory> call, Response<StoreHistory> response) {
                // MainActivity is started without finishing this screen, so Back returns here.
                if (response.isSuccessful())
                    startActivity(new Intent(context, MainActivity.class));
                else
                    showMessage(serverMessage(response));
            }

            @Override
            public void onFailure(Call<StoreHistory> call, Throwable t) {
                showMessage(getString(R.string.CheckTheInternetStatus_message));
            }
        });
    }
}
