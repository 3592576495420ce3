/*
 * Full-screen version of the caller display, opened by PhoneNumberSolver after a call with the
 * matched entry and the caller number as extras. It fills the same layout as the toast, shows its
 * button bar, and offers closing, dialing the number, and opening the entry in the configured
 * detail activity.
 */
package de.lanteto.android.inversmonitor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.activities.base.BaseActivity;
import de.lanteto.android.customizer.Customizer;
import de.lanteto.android.database.DatabaseManager;
import de.lanteto.android.result.SearchResultDataItem;
import de.lanteto.android.startup.StartUp;

public class ReverseMonitorActivity extends BaseActivity implements View.OnClickListener
{

    private Button              mCloseButton;
    private Button              mDetailButton;
    private Button              mCallButton;
    private SearchResultDataItem mSearchResultDataItem;
    private String              mCallerNumber;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reverse_monitor);

        // The extras use the keys PhoneNumberSolver writes: the entry under the class simple name
        // and the number under "number". Without extras the entry stays null and the message keeps
        // the text from the layout.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            mSearchResultDataItem = (SearchResultDataItem) extras.getParcelable(SearchResultDataItem.class
                    .getSimpleName());
            mCallerNumber = extras.getString("number");
        }

        TextView message = (TextView) findViewById(R.id.message);
        message.setGravity(Gravity.CENTER);
        if (mSearchResultDataItem != null)
        {
            message.setText(mSearchResultDataItem.name.displayName + "\n"
                    + mSearchResultDataItem.address.getAddressString(false));
        }

        TextView number = (TextView) findViewById(R.id.number);
        number.setGravity(Gravity.CENTER);
        number.setText(mCallerNumber);

        if (Customizer.getReverseMonitorPoweredByText(this) != null)
        {
            ((TextView) findViewById(R.id.poweredBy)).setText(Customizer.getReverseMonitorPoweredByText(this));
        }

        // Only this activity shows the button bar, not the toast built from the same layout.
        findViewById(R.id.buttonBar).setVisibility(View.VISIBLE);

        mCallButton = (Button) findViewById(R.id.callButton);
        mCallButton.setOnClickListener(this);

        mCloseButton = (Button) findViewById(R.id.closeButton);
        mCloseButton.setOnClickListener(this);

        mDetailButton = (Button) findViewById(R.id.detailButton);
        mDetailButton.setOnClickListener(this);

        // called to trigger the general startup routine
        StartUp.requestStartUp(this);
    }

    @Override
    public void onClick(View v)
    {
        if (v.equals(mCloseButton))
        {
            finish();
        }
        else if (v.equals(mCallButton))
        {
            // Prefers the number of the call and falls back to the entry's primary phone number
            // only when it is missing.
            String number = mCallerNumber;
            if (number == null)
            {
                number = mSearchResultDataItem.getPrimaryPhoneNumber().displayText;
            }

            if (number != null)
            {
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            // The activity closes after the call button whether or not a number was found.
            finish();
        }
        else if (v.equals(mDetailButton))
        {
            // The detail activity is started only once the database manager reports it is
            // initialized, through this listener.
            DatabaseManager.getInstance(ReverseMonitorActivity.this).init(new DatabaseManager.OnDatabaseManagerInitializedListener()
            {

                @Override
                public void onDatabaseInitialized()
                {
                    // Skips opening the details if the user left with home or back while the
                    // database was initializing.
                    if (!getOnHomeButtonPressed() && !getOnBackPressed())
                    {
                        Intent intent = new Intent();
                        // The target class name comes from Customizer, and the widget origin flag
                        // is passed along as true.
                        intent.setClassName(ReverseMonitorActivity.this, Customizer.getDetailActivityClassName());
                        intent.putExtra(SearchResultDataItem.class.getSimpleName(), mSearchResultDataItem);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("intentFlagWidgetOrigin", true);
                        startActivity(intent);
                    }
                }
            });
        }
    }
}
