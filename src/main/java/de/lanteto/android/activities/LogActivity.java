/*
 * Builds one text block from LantetoLog's entry stack, one line per entry formatted as "ident -
 * text", and shows it in a text view. A quit button, routed through the activity's own onClick,
 * closes the screen.
 */
package de.lanteto.android.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.activities.base.BaseActivity;
import de.lanteto.android.utils.LantetoLog;

import java.util.Vector;

public class LogActivity extends BaseActivity implements View.OnClickListener {

    private Button mLogQuitButton;

    public LogActivity() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate( savedInstanceState );

        setContentView( R.layout.log );

        Vector<LantetoLog.Entry> logStack = LantetoLog.getInstance().getLogStack( null );

        String output = "";

        // Every entry adds a line ending in "\n", so two entries give "a - x\nb - y\n" with a
        // trailing newline; an empty stack leaves the text view empty.
        for( int i = 0; i < logStack.size(); i++ ) {
            output += logStack.elementAt( i ).ident + " - " + logStack.elementAt( i ).text + "\n";
        }

        TextView logTextView = (TextView) findViewById( R.id.logText );
        logTextView.setText( output );

        mLogQuitButton = (Button) findViewById( R.id.logQuitButton );
        mLogQuitButton.setOnClickListener( this );
    }

    @Override
    public final void onClick(View v) {
        // The quit button is the only view registered with this listener.
        if( v.equals( mLogQuitButton ) ) {
            finish();
        }
    }
}
