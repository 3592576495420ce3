package de.lanteto.android.net;

import android.content.Context;

import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.ReleaseInfo;

import java.util.Hashtable;

/**
 * Helper class to provide difference source path for task in debug and release.
 *
 */
public final class UrlManager {

    private static final String LOG_TAG = UrlManager.class.getSimpleName();

    public static final String DEFAULT = "default"; //$NON-NLS-1$
    public static final String CMD_WEBTRENDS = "webtrends"; //$NON-NLS-1$
    public static final String CMD_LIVE_CONTENT = "livecontent"; //$NON-NLS-1$
    public static final String CMD_RATINGS = "ratings"; //$NON-NLS-1$
    public static final String CMD_TOP_RATING = "topRatings"; //$NON-NLS-1$
    public static final String CMD_SAVE_RATING = "saveRating"; //$NON-NLS-1$
    public static final String CMD_DETAIL = "detail"; //$NON-NLS-1$
    public static final String CMD_RESPONSE = "response"; //$NON-NLS-1$
    public static final String CMD_SEARCH = "search"; //$NON-NLS-1$
    public static final String CMD_DEALOMIO = "deals"; //$NON-NLS-1$
    public static final String CMD_LIVECONTENTIMAGELIST = "livecontentimagelist"; //$NON-NLS-1$
    public static final String CMD_GET_ICONS = "getIcons"; //$NON-NLS-1$
    public static final String CMD_OVERRIDE_URLS = "getOverrideUrls"; //$NON-NLS-1$
    public static final String CMD_GET_QUICKSEARCHS = "getQuickSearchs"; //$NON-NLS-1$
    public static final String CMD_ROA = "roa"; //$NON-NLS-1$
    public static final String CMD_REGISTER = "register"; //$NON-NLS-1$
    public static final String CMD_LOGIN = "login"; //$NON-NLS-1$
    public static final String CMD_START_UP = "startup"; //$NON-NLS-1$

    public static final String ACTION_SYNC_PHONEBOOK = "sync_phonebook"; //$NON-NLS-1$
    public static final String ACTION_SYNC_PUSH_ENTRIES = "sync_push_entries"; //$NON-NLS-1$

    private static final Hashtable<String, String> SCRIPT_PATHS_LIVE;
    private static final Hashtable<String, String> SCRIPT_PATHS_RELEASE;

    private static UrlManager mInstance = null;

    private Context mApplicationContext;

    static {
        SCRIPT_PATHS_LIVE = new Hashtable<String, String>();
        SCRIPT_PATHS_RELEASE = new Hashtable<String, String>();
    }

    private UrlManager(Context context) {
        mApplicationContext = context.getApplicationContext();

        SCRIPT_PATHS_LIVE.clear();
        SCRIPT_PATHS_LIVE.put(DEFAULT, "http://webservice.search-service.example/mobile/de/5.1/index.php"); //$NON-NLS-1$
        SCRIPT_PATHS_LIVE.put(ACTION_SYNC_PHONEBOOK, "http://webservice.search-service.example/de/1.0/SyncPhonebook.php"); //$NON-NLS-1$
        SCRIPT_PATHS_LIVE.put(ACTION_SYNC_PUSH_ENTRIES, "http://webservice.search-service.example/de/1.0/SyncPushEntries.php"); //$NON-NLS-1$

        SCRIPT_PATHS_RELEASE.clear();
        SCRIPT_PATHS_RELEASE.put(DEFAULT, "http://webservice.release.dev-service.example/mobile/de/5.1/index.php"); //$NON-NLS-1$
        SCRIPT_PATHS_RELEASE.put(ACTION_SYNC_PHONEBOOK, "http://webservice.release.dev-service.example/de/1.0/SyncPhonebook.php"); //$NON-NLS-1$
        SCRIPT_PATHS_RELEASE.put(ACTION_SYNC_PUSH_ENTRIES, "http://webservice.release.dev-service.example/de/1.0/SyncPushEntries.php"); //$NON-NLS-1$
    }

    /**
     * Returns the single instance of the UrlManager.
     *
     * @param context
     *            The {@link Context} of application
     * @return Returns the instance of the UrlManager
     */
    public static UrlManager getInstance(final Context context) {
        if (mInstance == null) {
            mInstance = new UrlManager(context);
        }

        return mInstance;
    }

    /**
     * Returns the path for a given command or action. Commands and Actions are String constants of e.g. {@link UrlManager#DEFAULT},
     * {@link UrlManager#ACTION_SYNC_PHONEBOOK} or {@link UrlManager#ACTION_SYNC_PUSH_ENTRIES}.
     *
     * @param commandOrAction
     *            String constant of a command or action
     * @return The path defined for the given command or action. The returned path depends on the current setting for live vs development
     *         webservice endpoints. Returns null, if no valid path was found
     */
    public String getScriptPathForCommandOrAction(final String commandOrAction) {
        Hashtable<String, String> sourceMap = null;
        switch (ReleaseInfo.getInstance(mApplicationContext).getServer()) {
            // live server
            case 0:
                sourceMap = SCRIPT_PATHS_LIVE;
                break;
            // release server
            case 1:
                sourceMap = SCRIPT_PATHS_RELEASE;
                break;
            default:
                LogWrapper.d(LOG_TAG, "Cannot choose script. Set LIVE seeting to default."); //$NON-NLS-1$
                sourceMap = SCRIPT_PATHS_LIVE;
                break;
        }

        String returnPath = null;
        if (sourceMap.containsKey(commandOrAction)) {
            returnPath = sourceMap.get(commandOrAction);
            LogWrapper.d(LOG_TAG, "Url for command " + commandOrAction + " has Value: " + returnPath); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (sourceMap.containsKey(DEFAULT)) {
            returnPath = sourceMap.get(DEFAULT);
            LogWrapper.d(LOG_TAG, "Url for command DEFAULT has Value: " + returnPath); //$NON-NLS-1$
        } else {
            LogWrapper.e(LOG_TAG, "No default defined"); //$NON-NLS-1$
        }

        return returnPath;
    }

} // UrlManager
