/*
 * About screen that shows the version string and company text, plus three labeled links that each
 * open a portal URL through an ACTION_VIEW intent. The link targets are looked up from
 * Customizer's portal links when a link is clicked, not when the screen is built. A close button
 * finishes the activity.
 */
package de.lanteto.android.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.activities.base.BaseActivity;
import de.lanteto.android.customizer.Customizer;
import de.lanteto.android.utils.Utils;
import de.lanteto.android.views.CustomButton;

public class Info extends BaseActivity {

    private TextView mTextVersion;
    private TextView mTextLink1;
    private TextView mTextLink2;
    private TextView mTextLink3;
    private TextView mTextCompany;

    public Info() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before the findViewById calls, which search this layout for the text views.
        setContentView(R.layout.info_activity);

        setTitle(getString(R.string.lantetoInfoTitle));

        // initialize view elements
        mTextVersion = (TextView) findViewById(R.id.tvInfoVersion);
        // The three link views show fixed string resources; which page each one opens is decided
        // only in its click listener.
        mTextLink1 = (TextView) findViewById(R.id.tvInfoLink1);
        mTextLink2 = (TextView) findViewById(R.id.tvInfoLink2);
        mTextLink3 = (TextView) findViewById(R.id.tvInfoLink3);
        mTextCompany = (TextView ) findViewById( R.id.tvInfoCompany );

        // put fetched values into view elements

        // version number
        mTextVersion.setText(Utils.getVersionInfoString(this));

        // initialize web links
        mTextLink1.setText(R.string.infoPrivacy);

        mTextLink1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The URL is fetched and parsed on every click, so a changed portal link takes
                // effect without recreating the screen; startActivity throws
                // ActivityNotFoundException if no app handles ACTION_VIEW for it.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Customizer.getPortalLinks().getPrivacyLink()));
                startActivity(i);
            }

        });

        mTextLink2.setText(R.string.infoTermsOfService);

        mTextLink2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Customizer.getPortalLinks().getTermOfServiceLink()));
                startActivity(i);
            }

        });

        mTextLink3.setText(R.string.infoImprint);

        mTextLink3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Customizer.getPortalLinks().getImprintLink()));
                startActivity(i);
            }

        });
        
        mTextCompany.setText( R.string.infoCompany );

        // initialize button action
        CustomButton closeButton = (CustomButton) findViewById(R.id.closeButton);

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing removes this screen and returns to whatever activity started it.
                finish();
            }
        });
    }
}
