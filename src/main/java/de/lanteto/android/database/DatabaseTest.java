/*
 * Worker thread that gets a DatabaseManager for the debug activity and hands it the manager's city
 * and trade suggestion dumps to display. It keeps the activity both as the context for the manager
 * and as the sink for the text.
 */
package de.lanteto.android.database;

import de.lanteto.android.utils.LogWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DatabaseTest extends Thread {
    private static final String LOG_TAG = DatabaseTest.class.getSimpleName();
    private static int TEST_ENTRY_COUNT = 300;
    private static int HISTORY_ITEM_COUNT = 15;
   
    private DatabaseManager mManager;
    private DatabaseDebug mActivity;
        
    /**
     * Only stores the activity; nothing is queried until start runs run on a separate thread.
     */
    public DatabaseTest(DatabaseDebug activity) {
        mActivity = activity;
    }
    
    private void moveDb() {
        File folder = new File("/data/data/de.lanteto.android/databases/test_lanteto4android.db");
        
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        
        try {
            inStream = new FileInputStream(folder);
            outStream = new FileOutputStream("/mnt/sdcard/db_dump.db");
            
            int data;
            while ((data = inStream.read()) != -1) {
                outStream.write(data);
            }
            
            outStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException e) {
                // nothing to do here
            }
        }
        
    }
    
    
    /**
     * Runs on the worker thread, so the database reads stay off the UI thread. Each addText posts
     * in call order, so the city dump appears above the trade dump.
     */
    public void run() {
        LogWrapper.d(LOG_TAG, "Starting database test");        
        // The activity is passed as the context the manager is obtained with; mManager is assigned
        // here, not in the constructor.
        mManager = DatabaseManager.getInstance(mActivity);
        
        // Both dumps are built on this thread, and only the finished strings go to the UI thread.
        mActivity.addText(mManager.dumpCitySuggests());
        mActivity.addText(mManager.dumpTradeSuggests());
    }
}
