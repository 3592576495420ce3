package de.lanteto.android.net;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import de.lanteto.android.R;
import de.lanteto.android.search.BaseSearch;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.ReleaseInfo;
import de.lanteto.android.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchQuery extends Thread {
    private static String LOG_TAG = SearchQuery.class.getSimpleName();

    public final static int CONNECTION_USE_HTTP = 0;

    public final static int CONNECTION_USE_HTTPS = 1;

    private Context mContext;

    private BaseSearch mSearch;

    private volatile boolean mIsQueryCanceled = false;

    private int mTimeout;

    private String mSorting = null;

    public static final int ERROR_PREPARE_CONNECTION = 1;

    public static final int ERROR_OPEN_CONNECTION = 2;

    public static final int ERROR_CLOSE_CONNECTION = 3;

    public static final int ERROR_READ_CONNECTION = 4;

    public static final int ERROR_WRITE_CONNECTION = 5;

    public static final int ERROR_ILLEGAL_METHOD = 6;

    public static final int ERROR_ILLEGAL_ENCODING = 7;

    public static final int ERROR_HTTP_RESPONSE = 8;

    public static final int ERROR_BAD_DATA = 9;

    public static final int ERROR_AUTH_TOKEN = 10;

    protected OnSearchQueryFinishedListener mOnSearchQueryFinishedListener = null;

    public interface OnSearchQueryFinishedListener {
        void onSearchQueryError(BaseSearch query, int errorType);

        void onSearchQueryFinished(BaseSearch query, JSONObject result);
    }

    public SearchQuery(Context context, BaseSearch search) {
        mContext = context;
        mSearch = search;
    }

    public static String generateSearchQueryConnectionErrorMessage(Context context, int errorType) {
        String returnstring;
        returnstring = context.getString(R.string.GeneralErrorMessage);
        switch (errorType) {
        case SearchQuery.ERROR_OPEN_CONNECTION:
        case SearchQuery.ERROR_PREPARE_CONNECTION:
            returnstring = context.getResources().getString(R.string.serverConnectionExceptionContent);
            break;
        }
        return returnstring;
    }

    /**
     * @return the JSONObject that represents the client configuration
     */
    private JSONObject getClientObject() {
        JSONObject clientObj = Utils.getClientObject(mContext);

        try {
            // add location
            Location appLocation = ((LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (appLocation == null) {
                appLocation = ((LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            // check if using the last known location worked
            // if yes add this to json object
            if (appLocation != null) {
                clientObj.put("geoX", "" + appLocation.getLongitude());
                clientObj.put("geoY", "" + appLocation.getLatitude());
            }
        } catch (Exception e) {
            // do nothing at this point
        }

        LogWrapper.d(LOG_TAG, "Pclient object: " + clientObj.toString());
        return clientObj;
    }

    private String getUrl(int connectionProtocol) {
        switch (ReleaseInfo.getInstance(mContext).getServer()) {
            // staging server
            case 1:
                if (connectionProtocol == CONNECTION_USE_HTTPS) {
                    return "https://api-staging.search-service.example/mobile/de/";
                } else {
                    return "http://api-staging.search-service.example/mobile/de/";
                }
            // integration server
            case 2:
                if (connectionProtocol == CONNECTION_USE_HTTPS) {
                    return "https://api-int.search-service.example/mobile/de/";
                } else {
                    return "http://api-int.search-service.example/mobile/de/";
                }
            default:
                // use live server for all devices as default
                if (connectionProtocol == CONNECTION_USE_HTTPS) {
                    return "https://api.search-service.example/mobile/de/";
                } else {
                    return "http://api.search-service.example/mobile/de/";
                }
        }
    }

    public void cancelQuery() {
        mIsQueryCanceled = true;
    }

    private String handleResponse(HttpURLConnection connection) {
        final int readBufferSize = 4096;
        String data = null;
        // read data
        InputStream in = null;
        ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
        try {
            in = connection.getInputStream();
            byte[] buff = new byte[readBufferSize];
            int bytesRead;
            while ((bytesRead = in.read(buff, 0, readBufferSize)) != -1) {
                byteArray.write(buff, 0, bytesRead);
            }
            data = new String(byteArray.toByteArray(), "UTF-8");
            LogWrapper.d(LOG_TAG, "Response: " + data);
        } catch (IOException e) {
            // !!! nothing to do here
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            try {
                byteArray.close();
            } catch (IOException e) {
            }
        }
        return data;
    }

    private int initializeConnection(HttpURLConnection connection) {
        int errorCode = 0;

        // set timeout
        if (mTimeout > 0) {
            connection.setReadTimeout(mTimeout);
        }
        connection.setDoInput(true);
        connection.setDoOutput(true);

        JSONObject postData = mSearch.getQueryParameter();

        OutputStream out = null;

        try {
            postData.put("auth", Utils.generateAuthToken());
            postData.put("client", getClientObject());
            if (mSorting != null) {
                postData.put("sort", mSorting);
            }
        } catch (JSONException e) {
        }

        // the auth token is left out of the log
        Object authToken = postData.remove("auth");
        LogWrapper.d(LOG_TAG, "Postdata for request: " + postData.toString());
        try {
            postData.put("auth", authToken);
        } catch (JSONException e) {
        }

        // Get the length and convert the post to byte[]
        byte[] data = null;
        try {
            data = ("query=" + HttpHelper.urlEncode(postData.toString())).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogWrapper.d(LOG_TAG, "Unable to prepare post data. Exception: " + e);
            errorCode = SearchQuery.ERROR_ILLEGAL_ENCODING;
        }

        // check if we can try to connect
        if (errorCode == 0 && data != null) {
            // open connection
            try {
                connection.connect();
            } catch (IOException e) {
                LogWrapper.d(LOG_TAG, "Unable to open connection. Exception: " + e);
                errorCode = SearchQuery.ERROR_PREPARE_CONNECTION;
            }

            // write data
            if (errorCode == 0) {

                try {
                    // get an output stream object and write to it
                    out = connection.getOutputStream();
                    out.write(data);
                    // send data
                    out.flush();

                } catch (IOException e) {
                    LogWrapper.d(LOG_TAG, "Unable to write post data. Exception: " + e);
                    errorCode = SearchQuery.ERROR_WRITE_CONNECTION;
                    // close connection
                    connection.disconnect();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ex) {
                            // !!! nothing to do here
                        }
                    }
                }
            }

        }
        return errorCode;
    }

    private void onQueryFailure(final int errorType) {
        // only execute callback if needed
        if (mOnSearchQueryFinishedListener != null) {
            // check if context is an Activity that runs on the UI Thread
            if (mContext instanceof Activity) {
                // execute error listener on the UI Thread
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mOnSearchQueryFinishedListener.onSearchQueryError(mSearch, errorType);
                    }
                });
            } else {
                mOnSearchQueryFinishedListener.onSearchQueryError(mSearch, errorType);
            }
        }
    }

    private void onQuerySuccess(final JSONObject response) {
        // only execute callback if needed
        if (mOnSearchQueryFinishedListener != null) {
            // check if context is an Activity that runs on the UI Thread
            if (mContext instanceof Activity) {
                // execute success listener on the UI Thread
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mOnSearchQueryFinishedListener.onSearchQueryFinished(mSearch, response);
                    }
                });
            } else {
                mOnSearchQueryFinishedListener.onSearchQueryFinished(mSearch, response);
            }
        }
    }

    public OnSearchQueryFinishedListener getOnSearchQueryFinishedListener() {
        return mOnSearchQueryFinishedListener;
    }

    @Override
    public void run() {
        int errorCode = 0;
        HttpURLConnection connection = null;
        String data = null;

        int maxNumberOfTries = 1;
        do {
            errorCode = 0;
            connection = null;

        // open connection
        try {
            // for https switch
            if (mSearch.getConnectionProtocol() == CONNECTION_USE_HTTPS) {
                HttpsURLConnection use_https_connection = (HttpsURLConnection) new URL(getUrl(mSearch.getConnectionProtocol())).openConnection();
                connection = use_https_connection;
            } else {
                connection = (HttpURLConnection) new URL(getUrl(mSearch.getConnectionProtocol())).openConnection();
            }

            LogWrapper.d(LOG_TAG, "Using: " + connection.getURL().toString());
        } catch (MalformedURLException e) {
            LogWrapper.d(LOG_TAG, "Bad URL " + e);
            errorCode = SearchQuery.ERROR_PREPARE_CONNECTION;
        } catch (IOException e) {
            LogWrapper.d(LOG_TAG, "IOException preparing connection. " + e);
            errorCode = SearchQuery.ERROR_PREPARE_CONNECTION;
        }

        data = null;

        if (errorCode == 0 && connection != null) {
            errorCode = initializeConnection(connection);

            // start connection
            if (errorCode == 0) {
                int responseCode = 0;
                try {
                    responseCode = connection.getResponseCode();
                } catch (IOException e) {
                    // response code 200 if OK
                    LogWrapper.d(LOG_TAG, "Unable to start connection. Exception: " + e);
                    errorCode = SearchQuery.ERROR_OPEN_CONNECTION;
                }

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // everything is good so far
                    // read the data that was written back to the output stream
                    data = handleResponse(connection);
                    if (data == null) {
                        errorCode = SearchQuery.ERROR_READ_CONNECTION;
                    }
                } else if (errorCode == 0) {
                    LogWrapper.d(LOG_TAG, "Bad http response code: " + responseCode);
                    errorCode = SearchQuery.ERROR_HTTP_RESPONSE;
                }
            }
        }
        if (mIsQueryCanceled) {
            // no need to do something if Activity was killed
            // just return and exit the thread
            if (connection != null) {
                connection.disconnect();
            }
            return;
        }

        // convert data from a string containing json to a JSON object
        if (errorCode == 0 && data != null) {
            JSONObject json = null;
            int error_code = 0;

            try {
                json = new JSONObject(data);
                if (json.has("error")) {

                    error_code = json.getJSONObject("error").getInt("code");
                    LogWrapper.d(LOG_TAG, "found error code in response: " + error_code);
                }
            } catch (JSONException e) {
                // we have an invalid json object here
            }

            if (json == null) {
                LogWrapper.d(LOG_TAG, "Response is not a valid JSON");
                connection.disconnect();
                onQueryFailure(SearchQuery.ERROR_BAD_DATA);
                return;
            } else {
                // check for incorrect auth token
                if (error_code == 40101) {
                    if (maxNumberOfTries <= 0) {
                        connection.disconnect();
                        onQueryFailure(SearchQuery.ERROR_AUTH_TOKEN);
                        return;
                    } else {
                        // store challenge
                        String challenge = null;
                        try {
                            challenge = json.getJSONObject("statistics").getString("challenge");
                        } catch (JSONException e) {
                            // ignore error here; we try to disconnect and set a onQuery failure
                        }
                        // if we have a challenge from the server we go for a retry
                        // otherwise we assume there went something else wrong and try to fail gracefully
                        if (challenge != null) {
                            Utils.setAuthToken(challenge, mContext);
                            connection.disconnect();
                        } else {
                            connection.disconnect();
                            onQueryFailure(SearchQuery.ERROR_AUTH_TOKEN);
                            return;
                        }
                    }
                } else {
                    // check if there is a new authtoken
                    // this applies to every server response
                    String challenge = null;
                    try {
                        challenge = json.getJSONObject("statistics").getString("challenge");
                    } catch (JSONException e) {
                        // we just ignore the error here, because there is no challenge value
                    }
                    if (challenge != null) {
                        Utils.setAuthToken(challenge, mContext);
                    }
                    // disconnect the connection, so we don't run into any timeouts issues with the platform
                    connection.disconnect();
                    onQuerySuccess(json);
                    return;
                }
            }
        } else {
            // disconnect the connection, so we don't run into any timeouts issues with the platform
            if (connection != null) {
                connection.disconnect();
            }
            onQueryFailure(errorCode);
            return;
        }

        --maxNumberOfTries;
        } while (maxNumberOfTries >= 0);
    }

    public void setOnSearchQueryFinishedListener(OnSearchQueryFinishedListener onSearchQueryFinishedListener) {
        mOnSearchQueryFinishedListener = onSearchQueryFinishedListener;
    }

    public void setSorting(String sorting) {
        mSorting = sorting;
    }

    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }
}
