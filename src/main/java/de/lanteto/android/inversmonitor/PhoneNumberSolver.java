/*
 * Shows who is calling during an incoming call by looking the number up through a reverse search
 * and displaying the outcome in a custom toast. ServiceAutoStarter drives it: onIncomingCall
 * resets state, shows a suppressed or solving message and starts the query, whose listener
 * replaces the message with the first matching entry. A timer re-shows the toast every second for
 * about 30 seconds, since a short toast would otherwise vanish. onEnd stops the timer, toast and
 * query and, if a match was found, opens ReverseMonitorActivity. All state is static and shared by
 * the single instance, so one call is tracked at a time.
 */
package de.lanteto.android.inversmonitor;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import de.lanteto.android.R;
import de.lanteto.android.customizer.Customizer;
import de.lanteto.android.net.SearchQuery;
import de.lanteto.android.result.SearchResult;
import de.lanteto.android.result.SearchResultDataItem;
import de.lanteto.android.result.SearchResultItem;
import de.lanteto.android.result.SearchResultParser;
import de.lanteto.android.search.BaseSearch;
import de.lanteto.android.search.InversSearch;
import de.lanteto.android.utils.Preferences;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public final class PhoneNumberSolver
{
    private static PhoneNumberSolver            mInstance;
    /**
     * Set by the first getInstance call only; later calls with another context keep this one.
     */
    private static Context                      mContext;
    private static Toast                        mToast;
    private static String                       mCurrentNumber;
    private static SearchQuery                  mServerQueryReverse;
    private static SearchResultDataItem         mSearchResultDataItem;
    private static long                         mIncomingCallTimestamp;
    private static Timer                        mTimer;

    private PhoneNumberSolver(Context context)
    {
        mContext = context;
    }

    public static PhoneNumberSolver getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new PhoneNumberSolver(context);
        }
        return mInstance;
    }

    private void showMessage(String text)
    {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The same layout ReverseMonitorActivity fills; here it is shown inside the toast.
        View view = inflater.inflate(R.layout.reverse_monitor, null);

        TextView number = (TextView) view.findViewById(R.id.number);
        // A null or empty number hides the number line instead of showing a blank one.
        if (mCurrentNumber != null && mCurrentNumber.length() > 0)
        {
            number.setGravity(Gravity.CENTER);
            number.setText(mCurrentNumber);
        }
        else
        {
            number.setVisibility(View.GONE);
        }

        TextView message = (TextView) view.findViewById(R.id.message);
        message.setGravity(Gravity.CENTER);
        message.setText(text);

        if (Customizer.getReverseMonitorPoweredByText(mContext) != null)
        {
            ((TextView) view.findViewById(R.id.poweredBy)).setText(Customizer.getReverseMonitorPoweredByText(mContext));
        }

        // show the view as toast
        mToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        mToast.setDuration(Toast.LENGTH_SHORT);
        // mToast must already exist, so showMessage only works after onIncomingCall has created
        // the toast.
        mToast.setView(view);
        mToast.show();
    }

    /**
     * Runs every 1000 ms; each run shows the toast again, and once more than 30000 ms have passed
     * since mIncomingCallTimestamp it cancels both the timer and the toast. Example: a call
     * arriving at time t stays on screen until the first run after t plus 30 seconds, about 30
     * runs.
     */
    class UpdateTimeTask extends TimerTask
    {
        @Override
        public void run()
        {
            if (mToast != null)
            {
                mToast.show();
            }

            if (mIncomingCallTimestamp + 30000 < System.currentTimeMillis())
            {
                if (mTimer != null)
                {
                    // purge drops cancelled tasks from the timer queue; a cancelled Timer cannot
                    // schedule again, which is why onIncomingCall creates a fresh one.
                    mTimer.cancel();
                    mTimer.purge();
                }
                if (mToast != null)
                {
                    mToast.cancel();
                }
            }
        }
    }

    private void startSearch()
    {
        mServerQueryReverse = new SearchQuery(mContext, new InversSearch(mCurrentNumber));
        // The reverse query gives up after 10000 ms, well inside the 30 second display window.
        mServerQueryReverse.setTimeout(10000);
        mServerQueryReverse.setOnSearchQueryFinishedListener(createSearchQueryListener());
        mServerQueryReverse.start();
    }

    private SearchQuery.OnSearchQueryFinishedListener createSearchQueryListener()
    {
        return new SearchQuery.OnSearchQueryFinishedListener()
        {

            @Override
            public void onSearchQueryFinished(BaseSearch query, JSONObject serverResult)
            {
                // Only a first item that is an entry is shown and kept for onEnd. Any other result leaves
                // the "solving" text on screen.
                if (serverResult.has("error"))
                {
                    showMessage(mContext.getString(R.string.ReverseMonitorErrorMessage));
                }
                else
                {
                    SearchResult result = new SearchResult(mContext);
                    if (SearchResultParser.parseResult(serverResult, result) > 0)
                    {
                        SearchResultItem item = result.getItem(0);
                        if (item.getItemType() == SearchResultItem.SEARCH_RESULT_ITEM_ENTRY)
                        {
                            // Kept so that onEnd can pass the entry on to ReverseMonitorActivity.
                            mSearchResultDataItem = ((SearchResultDataItem) item);
                            showMessage(mSearchResultDataItem.name.displayName + "\n" + mSearchResultDataItem.address.getAddressString(false));
                        }
                    }
                }

            }

            // A failed query leaves the solving message showing until the toast times out.
            @Override
            public void onSearchQueryError(BaseSearch query, int statusCode)
            {

            }
        };
    }

    public void onEnd()
    {
        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer.purge();
        }
        if (mToast != null)
        {
            mToast.cancel();
        }
        // A query still running is cancelled so its listener does not show a message after the
        // call ended.
        if (mServerQueryReverse != null && mServerQueryReverse.isAlive())
        {
            mServerQueryReverse.cancelQuery();
        }
        if (mSearchResultDataItem != null)
        {
            // The setting counts as true when it was never stored.
            if (Preferences.getInstance(mContext).getBoolean("callMonitorActivityOnCallEnd", true))
            {
                Intent intent = new Intent();
                intent.setClass(mContext, ReverseMonitorActivity.class);
                intent.putExtra(SearchResultDataItem.class.getSimpleName(), mSearchResultDataItem);
                intent.putExtra("number", mCurrentNumber);
                // Needed because the context may not be an activity, and starting an activity from
                // a non-activity context requires a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
            // Cleared so a repeated end event does not open the activity a second time.
            mSearchResultDataItem = null;
        }
    }

    public void onOffHook()
    {

    }

    public void onIncomingCall(String number)
    {
        // Drops the previous call's match so onEnd cannot show stale data for this call.
        mSearchResultDataItem = null;
        mCurrentNumber = number;
        mToast = new Toast(mContext);
        // A timer left from an earlier call is stopped before being replaced; otherwise it would
        // keep re-showing the old toast.
        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer.purge();
        }
        mTimer = new Timer();

        mIncomingCallTimestamp = System.currentTimeMillis();

        if (mCurrentNumber == null || mCurrentNumber.length() == 0)
        {
            showMessage(mContext.getString(R.string.ReverseMonitorNumberSuppressed));
        }
        else
        {
            showMessage(mContext.getString(R.string.ReverseMonitorIsSolving));
            startSearch();
        }

        // First run after one second, then every second.
        mTimer.schedule(new UpdateTimeTask(), 1000, 1000);
    }
}
