/*
 * Shows a branded start screen while DatabaseManager initialises, then opens the Lanteto activity
 * and finishes this one, unless home or back was pressed meanwhile.
 */
package de.lanteto.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import de.lanteto.android.Lanteto;
import de.lanteto.android.R;
import de.lanteto.android.activities.base.BaseActivity;
import de.lanteto.android.customizer.Customizer;
import de.lanteto.android.database.DatabaseManager;

/**
 * Shows a splash image while the database is initialized, then starts the main activity.
 **/
public class StartActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start);

        setBgColor(getResources().getColor(Customizer.getStartActivityBackgroundColorResourceId()));

        ImageView iv = (ImageView) findViewById(R.id.logo);

        iv.setImageResource(Customizer.getStartActivityBrandImageResourceId());

        // Taken before init starts so the callback can measure how long initialisation took.
        final long startTime = System.currentTimeMillis();
        DatabaseManager.getInstance(StartActivity.this).init(new DatabaseManager.OnDatabaseManagerInitializedListener() {

            @Override
            public void onDatabaseInitialized() {
                long duration = System.currentTimeMillis() - startTime;
                // Keeps the screen up for at least one second; if init finishes after 300 ms, the
                // callback sleeps 700 ms on the thread that calls it.
                if (duration < 1000) {
                    // show the splash screen for at least 1 second
                    try {
                        Thread.sleep(1000 - duration);
                    } catch (InterruptedException e) {
                    }
                }
                // Skips the launch if the user pressed home or back during the wait.
                if (getOnHomeButtonPressed()==false && getOnBackPressed()==false) {
                    Intent intent = new Intent();
                    intent.setClass(StartActivity.this, Lanteto.class);
                    startActivity(intent);
                    StartActivity.this.finish();
                }
            }

        });
    }
    
}
