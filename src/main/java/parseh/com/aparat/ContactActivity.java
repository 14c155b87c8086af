package parseh.com.aparat;

import android.os.Bundle;

/**
 * Shows the institute's contact details, which the layout takes from the strings.
 */
public class ContactActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        menu();
        viewTitlesActivity(getString(R.string.contact_title));
    }
}
