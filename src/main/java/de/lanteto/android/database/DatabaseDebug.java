/*
 * Debug screen that shows a growing vertical list of text lines in a scroll view and starts a
 * DatabaseTest worker thread, which reports back through addText. The layout and its ll container
 * are built before the worker starts, so every later addText call has a container to append to.
 */
package de.lanteto.android.database;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

public class DatabaseDebug extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the test thread starts, because addText writes into ll, which only
        // exists after createLayout.
        setContentView(createLayout());

        DatabaseTest dbTest = new DatabaseTest(this);
        dbTest.start();
    }
    
    LinearLayout ll;
    
    private View createLayout() {
        ScrollView sv = new ScrollView(this);
        
        ll = new LinearLayout(this);
        
        LayoutParams llP = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        ll.setLayoutParams(llP);
        ll.setOrientation(LinearLayout.VERTICAL);
        
        sv.addView(ll);
        return sv;
    }
    
    public void addText(final String text) {
        // addText is called from the worker thread, and views may only be changed on the UI
        // thread, so the work is posted there; each call appends one new TextView below the
        // earlier ones.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView tv = new TextView(DatabaseDebug.this);
                tv.setText(text);
                
                ll.addView(tv);
                ll.invalidate();
            }
        });
    }
}
