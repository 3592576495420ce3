package de.lanteto.android.debug;

import android.os.Bundle;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.activities.base.BaseActivity;

/**
 * Screen that shows the string passed in the launching intent's "dumpText" extra in the dumpText
 * view of its layout.
 */
public class DumpActivity extends BaseActivity {  
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dump_activity);
        
        Bundle extras = getIntent().getExtras();
        
        String text = extras != null ? extras.getString("dumpText") : null;
        // With no extras or no such string, the view keeps whatever text the layout gives it.
        if (text != null) {
            TextView dumpText = (TextView) findViewById(R.id.dumpText);
            dumpText.setText(extras.getString("dumpText"));
        }
    }
}
