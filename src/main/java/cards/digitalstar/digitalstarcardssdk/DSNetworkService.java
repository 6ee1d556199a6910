/*
 * Sends the SDK's HTTP requests and turns each outcome into a GetClusterDataResponse handed to a
 * Callback. Public entry points build a URL and a query from DSConstants and DSToken. They then go
 * through either a blocking wrapper (getJSON or postJSON, which waits on a one-thread executor) or
 * an AsyncTask wrapper (getJSONAsync or postJSONAsync). Both paths end in _getJSON or _postJSON,
 * which add the shared headers, read the body and record failures in two static strings. A null
 * body plus whichever string is set decides between a server error and a connection error, while
 * an empty body means empty data. init must run before any request because the headers read the
 * stored Context and Locale.
 */
package cards.digitalstar.digitalstarcardssdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * Keeps a lazily created single instance only to hold the Context and Locale; all request methods
 * are static and reach that state through getInstance.
 */
class DSNetworkService
{
    private static DSNetworkService m_instance = null;
    private Context m_context;
    private Locale m_locale;
    /**
     * Error text shared by every request on every thread; setConnectionError and setServerError
     * each clear the other, so after either runs at most one is non-empty, and callers test
     * m_lastServerError first to choose the response.
     */
    private static String m_lastConnectionError = "";
    private static String m_lastServerError = "";

    /**
     * Used as both the connect and the read timeout of each connection; an expired timeout throws
     * inside the try and is reported as a connection error.
     */
    private static final int SERVER_CONNECT_TIMEOUT_MS = 3000;
    private static final int SERVER_READ_TIMEOUT_MS = 3000;


    private static final String PROPERTY_COUNTRY    = "Country";
    private static final String PROPERTY_LOCALE     = "Locale";
    private static final String PROPERTY_TOKEN      = "Token";
    private static final String VERSION_SDK         = "sdk-version";
    private static final String PROPERTY_RESOLUTION = "Resolution";
    private static final String PROPERTY_ADV_ID     = "AdId";

    private static final String METHOD_GET          = "GET";
    private static final String METHOD_POST         = "POST";
    private static final String RESULT_SUCCESS      = "success";

    /**
     * Reached only through getInstance, so the shared error strings are reset once, when the
     * instance is first created.
     */
    private DSNetworkService()
    {
        m_lastConnectionError = "";
        m_lastServerError = "";
    }

    /**
     * Performs one GET and returns the body for 200 or 201, else null. A 400 stores the error body
     * as the server error; any other status, e.g. 500, stores "HttpURLConnection status: 500" as
     * the connection error, as do thrown exceptions. A 200 with an empty body returns "" because
     * readInputStream yields "", and callers treat that as empty data.
     */
    private static String _getJSON(final String address)
    {
        String result = null;

        HttpURLConnection conn = null;

        try
        {
            URL url = new URL(address);
            conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod(METHOD_GET);
            // Adds the Country, Locale, optional Token, sdk-version and Resolution headers, which
            // read the stored Locale and Context.
            setDSRequestProperty(conn);


            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);
            conn.setConnectTimeout(SERVER_CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(SERVER_READ_TIMEOUT_MS);
            conn.setDoInput(true);

            // Iniciamos la comunicacion
            conn.connect();

            // Nos conectamos:
            // Iniciamos la conexion (si no estaba ya iniciada) y obtenemos el codigo de respuesta HTTP
            int status = conn.getResponseCode();

            switch (status)
            {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_CREATED:
                    // readInputStream returns null when reading fails, so even a 200 can end as
                    // null with a connection error set.
                    result = readInputStream(conn.getInputStream());
                    break;

                case HttpURLConnection.HTTP_BAD_REQUEST:
                    // If the 400 body is empty, m_lastServerError becomes "" and callers fall
                    // through to InternetConnectionError with an empty message, since
                    // setServerError also cleared the connection error.
                    setServerError(readInputStream(conn.getErrorStream()));
                break;

                default:
                    setConnectionError("HttpURLConnection status: " + status);
                    break;
            }
        }
        catch (Exception e)
        {
            setConnectionError(e.getLocalizedMessage());
        }
        finally
        {
            // conn stays null when the URL or openConnection fails, so disconnect is tried only on
            // an opened connection.
            if (conn != null)
            {
                try
                {
                    conn.disconnect();
                }
                catch (Exception e)
                {
                    setConnectionError(e.getLocalizedMessage());
                }
            }
        }

        return result;
    }

    /**
     * Same as the three-argument form, with no account or device ids added to the body.
     */
    private static String _postJSON(final String address, final String postToServer)
    {
        return _postJSON(address, postToServer, false);
    }

    /**
     * When addAccountId is true, the account and device ids are appended to the info string
     * before it is written as the body.
     */
    private static String _postJSON(final String address, String info, boolean addAccountId)
    {
        String result = null;

        HttpURLConnection conn = null;
        try
        {
            URL url = new URL(address);
            conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod(METHOD_POST);

            // For example, info "a=1" becomes "a=1&advId=<account id>&fpr=<device id>"; the values
            // are appended exactly as DSToken returns them, with no encoding here.
            if (addAccountId)
                info = new StringBuilder(info)
                    .append("&advId=")
                    .append(DSToken.getAccountID())
                    .append("&fpr=")
                    .append(DSToken.getDeviceID())
                    .toString();

            setDSRequestProperty(conn);

            conn.setConnectTimeout(SERVER_CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(SERVER_READ_TIMEOUT_MS);
            conn.setDoInput(true);
            conn.setDoOutput(true);

            // Send POST output.
            DataOutputStream printout = new DataOutputStream(conn.getOutputStream());
            // writeBytes sends only the low eight bits of each char, so only characters up to
            // U+00FF reach the server unchanged.
            printout.writeBytes(info);
            printout.flush();
            printout.close();

            // Iniciamos la comunicacion
            conn.connect();

            // Nos conectamos:
            // Iniciamos la conexion (si no estaba ya iniciada) y obtenemos el codigo de respuesta HTTP
            int status = conn.getResponseCode();

            switch (status)
            {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_CREATED:
                    result = readInputStream(conn.getInputStream());
                    break;

                case HttpURLConnection.HTTP_BAD_REQUEST:
                    setServerError(readInputStream(conn.getErrorStream()));
                    break;

                default:
                    setConnectionError("HttpURLConnection status: " + status);
                    break;
            }
        }
        catch (Exception e)
        {

            setConnectionError(e.getLocalizedMessage());
        }
        finally
        {
            if (conn != null)
            {
                try
                {
                    conn.disconnect();
                }
                catch (Exception e)
                {
                    setConnectionError(e.getLocalizedMessage());
                }
            }
        }

        return result;
    }

    /**
     * Runs the GET and blocks the caller until it finishes; requestProcessed is true for the whole
     * call and reset to false on every outcome branch. isFirstStart appends "/firstStart/1" to the
     * cluster URL.
     */
    public static void getClusterData(String clusterID, boolean isFirstStart, DSNetworkService.Callback callback)
    {
        DSConstants.requestProcessed = true;
        StringBuilder builder = new StringBuilder();
        builder.append(DSConstants.DS_CARDS_GET_CLUSTER_DATA_URL(clusterID));

        if (isFirstStart)
        {
            builder.append("/firstStart/").append("1");
        }
        Log.d("Enter in", String.valueOf(DSConstants.requestProcessed));
        // Three outcomes: a non-empty string is success and null is an error. "" is
        // EmptyClusterData, which covers both an empty 200 body and an interrupted or failed wait
        // in getJSON.
        String result = getJSON(builder.toString());
        if (!TextUtils.isEmpty(result))
        {
            callback.onCompleted(DSResponses.GetClusterDataResponse.FinishedSuccessfully.setJson(result));
            DSConstants.requestProcessed = false;
        }
        else if (result == null)
        {
            if (!TextUtils.isEmpty(m_lastServerError))
            {
                callback.onCompleted(DSResponses.GetClusterDataResponse.ServerResponseError.setError(m_lastServerError));
                DSConstants.requestProcessed = false;

            }
            else
            {
                callback.onCompleted(DSResponses.GetClusterDataResponse.InternetConnectionError.setError(m_lastConnectionError));
                DSConstants.requestProcessed = false;
            }

        }
        else
        {
            callback.onCompleted(DSResponses.GetClusterDataResponse.EmptyClusterData);
            DSConstants.requestProcessed = false;
        }

    }

    /**
     * Builds the same URL as getClusterData but returns at once; the callback runs later on the
     * AsyncTask worker thread, and requestProcessed is not touched.
     */
    public static void getClusterDataAsync(String clusterID, boolean isFirstStart, DSNetworkService.Callback callback)
    {

        StringBuilder builder = new StringBuilder();
        builder.append(DSConstants.DS_CARDS_GET_CLUSTER_DATA_URL(clusterID));

        if (isFirstStart)
        {
            builder.append("/firstStart/").append("1");
        }

        getJSONAsync(builder.toString(), callback);
    }

    /**
     * Synchronized so that concurrent first callers still create only one instance.
     */
    public synchronized static DSNetworkService getInstance()
    {
        if(m_instance == null)
            m_instance = new DSNetworkService();
        
        return m_instance;
    }

    /**
     * Submits _getJSON to a new one-thread executor and waits with future.get, so the caller
     * blocks for the whole request; the executor is shut down afterwards. If the wait is
     * interrupted or the task fails, result stays "". The body is parsed as JSON only to log
     * malformed text and is returned unchanged either way.
     */
    private static  String getJSON(final String url)
    {
        String result = "";

        ExecutorService service = Executors.newSingleThreadExecutor();
        String URL = url;

        Future<String> future = service.submit(new Callable<String>() {
            @Override
            public String call() {
                return _getJSON(URL);
            }
        });
        try
        {
            result = future.get(); // ( needed future.get() is blocking )
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        service.shutdown();


        try
        {
            if (!TextUtils.isEmpty(result))
            {
                new JSONObject(result);
            }
        }
        catch (Throwable e)
        {
            Log.e("DSSDK", "Could not parse malformed JSON: \"" + result + "\" Error: " + e.getLocalizedMessage());
        }

        return result;
    }

    /**
     * The URL and callback travel as AsyncTask params and are cast back inside doInBackground. The
     * callback is invoked on that background thread, not the UI thread, and the outcome is
     * classified exactly as in getClusterData.
     */
    private static void getJSONAsync(final String url, DSNetworkService.Callback callback)
    {
        new AsyncTask<Object, Void, Void>()
        {
            protected Void doInBackground(Object... params)
            {
                String result = "";
                DSNetworkService.Callback callback = null;
                try {
                    String url = (String) params[0];
                    callback = (DSNetworkService.Callback) params[1];

                    result = _getJSON(url);
                    if (!TextUtils.isEmpty(result)) {
                        // validates the response; malformed JSON is only logged
                        new JSONObject(result);
                    }
                }
                catch (Throwable e)
                {
                    Log.e("DSSDK", "Could not parse malformed JSON: \"" + result + "\" Error: " + e.getLocalizedMessage());
                }

                if (!TextUtils.isEmpty(result))
                    callback.onCompleted(DSResponses.GetClusterDataResponse.FinishedSuccessfully.setJson(result));
                else if (result == null)
                {
                    if (!TextUtils.isEmpty(m_lastServerError))
                        callback.onCompleted(DSResponses.GetClusterDataResponse.ServerResponseError.setError(m_lastServerError));
                    else
                        callback.onCompleted(DSResponses.GetClusterDataResponse.InternetConnectionError.setError(m_lastConnectionError));
                }
                else
                    callback.onCompleted(DSResponses.GetClusterDataResponse.EmptyClusterData);

                return null;
            }
        }.execute(url, callback);
    }

    /**
     * Reads the default display size through the stored Context and formats it as "width:height",
     * e.g. "1080:1920"; it needs init to have set the Context.
     */
    private static String getResolution()
    {
        DisplayMetrics displaymetrics = new DisplayMetrics();

        WindowManager wm = (WindowManager) getInstance().m_context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displaymetrics);

        return displaymetrics.widthPixels + ":" + displaymetrics.heightPixels;
    }

    /**
     * Blocking token request. The raw result, which may be null or "", goes straight to
     * DSToken.initToken, so every outcome collapses to FinishedSuccessfully or InvalidInit and
     * connection or server errors are not reported separately.
     */
    public static void getToken(DSNetworkService.Callback callback)
    {
        String result = postJSON
                (
                    DSConstants.DS_CARDS_GET_TOKEN_URL(),
                    DSConstants.DS_CARDS_GET_TOKEN_QUERY
                    (
                        DSToken.getServiceSecretKey(),
                        DSToken.getServiceID(),
                        DSToken.getAccountID(),
                        DSToken.getAccountType()
                    )
                );
        if (DSToken.initToken(result))
            callback.onCompleted(DSResponses.GetClusterDataResponse.FinishedSuccessfully);
        else
            callback.onCompleted(DSResponses.GetClusterDataResponse.InvalidInit);
    }

    /**
     * A successful response is checked as a token. Connection, server and empty-data outcomes
     * reach the outer callback as they are.
     */
    public static void getTokenAsync(final DSNetworkService.Callback callback)
    {
        postJSONAsync
        (
            DSConstants.DS_CARDS_GET_TOKEN_URL(),
            DSConstants.DS_CARDS_GET_TOKEN_QUERY
            (
                DSToken.getServiceSecretKey(),
                DSToken.getServiceID(),
                DSToken.getAccountID(),
                DSToken.getAccountType()
            ),
            new DSNetworkService.Callback()
            {
                @Override
                public void onCompleted(DSResponses.GetClusterDataResponse response)
                {
                    // Only the success outcome carries a body; the callback gets InvalidInit when
                    // DSToken rejects that body as a token.
                    if (response == DSResponses.GetClusterDataResponse.FinishedSuccessfully)
                    {
                        if (DSToken.initToken(response.getJson()))
                            callback.onCompleted(DSResponses.GetClusterDataResponse.FinishedSuccessfully);
                        else
                            callback.onCompleted(DSResponses.GetClusterDataResponse.InvalidInit);
                    }
                    else
                        callback.onCompleted(response);
                }
            }
        );
    }

    // Iniciamos el DSNetworkService ---------------------------------------------------------------
    public static void init(Context context)
    {
        getInstance().m_context = context;
        getInstance().m_locale = java.util.Locale.getDefault();
    }

    /**
     * True only when an active network exists and is connected or connecting; any exception is
     * logged and gives false.
     */
    public static boolean isOnline()
    {
        boolean status = false;

        try
        {
            ConnectivityManager cm =
                    (ConnectivityManager)getInstance().m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo!=null && netInfo.isConnectedOrConnecting()) {
                status= true;
            }
        }
        catch (Exception e)
        {
            Log.e("DSSDK", e.getLocalizedMessage());
        }

        return status;
    }

    /**
     * Same blocking pattern as getJSON, applied to a POST without account ids; an interrupted or
     * failed wait returns "".
     */
    private static String postJSON(final String url, final String query)
    {
        String result = "";

        ExecutorService service = Executors.newSingleThreadExecutor();
        String URL = url;
        String QUERY = query;

        Future<String> future = service.submit(new Callable<String>() {
            @Override
            public String call() {
                return _postJSON(URL, QUERY);
            }
        });
        try
        {
            result = future.get(); // ( needed future.get() is blocking )
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        service.shutdown();


        try
        {
            if (!TextUtils.isEmpty(result))
            {
                new JSONObject(result);
            }
        }
        catch (Throwable e)
        {
            Log.e("DSSDK", "Could not parse malformed JSON: \"" + result + "\" Error: " + e.getLocalizedMessage());
        }

        return result;
    }

    private static void postJSONAsync(String url, String query, DSNetworkService.Callback callback)
    {
        postJSONAsync(url, query, false, callback);
    }

    /**
     * The four arguments are packed into AsyncTask params, with addAccountId boxed to Boolean and
     * unboxed by the cast. The callback runs on the worker thread with the same classification as
     * getJSONAsync.
     */
    private static void postJSONAsync(final String url, final String query, boolean addAccountId, DSNetworkService.Callback callback)
    {
        new AsyncTask<Object, Void, Void>()
        {
            protected Void doInBackground(Object... params)
            {
                String result = "";
                DSNetworkService.Callback callback = null;
                try {
                    String url = (String) params[0];
                    String query = (String) params[1];
                    boolean addAccountId = (boolean) params[2];
                    callback = (DSNetworkService.Callback) params[3];

                    result = _postJSON(url, query, addAccountId);
                    if (!TextUtils.isEmpty(result)) {
                        // validates the response; malformed JSON is only logged
                        new JSONObject(result);
                    }
                }
                catch (Throwable e)
                {
                    Log.e("DSSDK", "Could not parse malformed JSON: \"" + result + "\" Error: " + e.getLocalizedMessage());
                }

                if (!TextUtils.isEmpty(result))
                    callback.onCompleted(DSResponses.GetClusterDataResponse.FinishedSuccessfully.setJson(result));
                else if (result == null)
                {
                    if (!TextUtils.isEmpty(m_lastServerError))
                        callback.onCompleted(DSResponses.GetClusterDataResponse.ServerResponseError.setError(m_lastServerError));
                    else
                        callback.onCompleted(DSResponses.GetClusterDataResponse.InternetConnectionError.setError(m_lastConnectionError));
                }
                else
                    callback.onCompleted(DSResponses.GetClusterDataResponse.EmptyClusterData);

                return null;
            }
        }.execute( url, query, addAccountId, callback );
    }

    /**
     * Judges a success body by its "success" field: Integer 1 or Boolean true gives
     * FinishedSuccessfully. Anything else, e.g. {"success":0} or {"success":"1"}, gives
     * ServerResponseError with the body as its error. A missing field or unparsable body throws
     * and is logged, and the method returns ServerResponseError carrying whatever error text it
     * already had.
     */
    private static DSResponses.GetClusterDataResponse processSuccessResponse(String result)
    {
        DSResponses.GetClusterDataResponse response = DSResponses.GetClusterDataResponse.ServerResponseError;
        try
        {
            JSONObject object = new JSONObject(result);
            boolean isSuccess = false;
            Object success = object.get(RESULT_SUCCESS);
            if (success instanceof Integer)
                isSuccess = (Integer)success == 1;
            else if (success instanceof Boolean)
                isSuccess = (Boolean) success;
            if (isSuccess)
                response = DSResponses.GetClusterDataResponse.FinishedSuccessfully;
            else
                response.setError(result);
        }
        catch (Exception e)
        {
            Log.e("DSSDK", "Could not parse malformed JSON: \"" + result + "\" Error: " + e.getLocalizedMessage());
        }

        return response;
    }

    /**
     * Joins all lines, each followed by "\n", so "{}" becomes "{}\n" and an empty stream becomes
     * ""; a read failure sets the connection error and returns null.
     */
    private static String readInputStream(InputStream inputStream)
    {
        String response = null;

        try
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder builder = new StringBuilder();

            String line;
            while ((line = reader.readLine()) != null)
            {
                builder.append(line)
                        .append("\n");
            }
            reader.close();

            response = builder.toString();
        }
        catch (Exception e)
        {
            setConnectionError(e.getLocalizedMessage());
        }

        return response;
    }

    /**
     * Posts the user solvency; a success outcome is checked again by processSuccessResponse, and
     * other outcomes pass through unchanged.
     */
    public static void sendClientInfo(final DSNetworkService.Callback callback)
    {
        postJSONAsync
        (
            DSConstants.DS_CARDS_SET_CLIENT_INFO_URL(),
            DSConstants.DS_CARDS_SET_CLIENT_INFO_QUERY
            (
                DSToken.getUserSolvency()
            ),
            new DSNetworkService.Callback()
            {
                @Override
                public void onCompleted(DSResponses.GetClusterDataResponse response)
                {
                    if (response == DSResponses.GetClusterDataResponse.FinishedSuccessfully)
                        callback.onCompleted(processSuccessResponse(response.getJson()));
                    else
                        callback.onCompleted(response);
                }
            }
        );
    }

    /**
     * addAccountId is true here, so the body also carries the account and device ids.
     */
    public static void sendStatistics(String eventName, String dataJSON, String errorMsg, final DSNetworkService.Callback callback)
    {
        postJSONAsync
        (
            DSConstants.DS_CARDS_STAT_EVENT_URL(),
            DSConstants.DS_CARDS_STAT_EVENT_QUERY
            (
                eventName,
                dataJSON,
                errorMsg
            ),
            true,
            new DSNetworkService.Callback()
            {
                @Override
                public void onCompleted(DSResponses.GetClusterDataResponse response)
                {
                    // A 200 whose body lacks a true "success" field still reaches the caller as
                    // ServerResponseError.
                    if (response == DSResponses.GetClusterDataResponse.FinishedSuccessfully)
                        callback.onCompleted(processSuccessResponse(response.getJson()));
                    else
                        callback.onCompleted(response);
                }
            }
        );
    }

    /**
     * Differs from sendStatistics only in building the body with DS_CARDS_STAT_EVENT_QUERY_EX.
     */
    public static void sendStatisticsEx(String eventName, String dataJSON, String errorMsg, final DSNetworkService.Callback callback)
    {
        postJSONAsync
        (
            DSConstants.DS_CARDS_STAT_EVENT_URL(),
            DSConstants.DS_CARDS_STAT_EVENT_QUERY_EX
            (
                eventName,
                dataJSON,
                errorMsg
            ),
            true,
            new DSNetworkService.Callback()
            {
                @Override
                public void onCompleted(DSResponses.GetClusterDataResponse response)
                {
                    if (response == DSResponses.GetClusterDataResponse.FinishedSuccessfully)
                        callback.onCompleted(processSuccessResponse(response.getJson()));
                    else
                        callback.onCompleted(response);
                }
            }
        );
    }

    /**
     * Clearing the server error keeps the rule that only one of the two error strings is set.
     */
    private static void setConnectionError(String error)
    {
        m_lastServerError = "";
        m_lastConnectionError = error;
        Log.e("DSSDK", m_lastConnectionError);
    }

    private static void setDSRequestProperty(HttpURLConnection conn)
    {
        // Country and language come from the stored Locale, which is the default captured at init
        // or the one from setLocale.
        conn.setRequestProperty(PROPERTY_COUNTRY, getInstance().m_locale.getCountry());
        conn.setRequestProperty(PROPERTY_LOCALE, getInstance().m_locale.getLanguage());

        // The Token header is added only while DSToken reports a valid token.
        if (DSToken.isValidToken())
            conn.setRequestProperty(PROPERTY_TOKEN, DSToken.getToken());

        conn.setRequestProperty(VERSION_SDK, DSUtils.getVersionCode());
        conn.setRequestProperty(PROPERTY_RESOLUTION, getResolution());
    }

    /**
     * Replaces the Locale used for the Country and Locale headers of later requests.
     */
    public static void setLocale(String language, String country)
    {
        getInstance().m_locale = new Locale(language, country);
    }

    private static void setServerError(String error)
    {
        m_lastConnectionError = "";
        m_lastServerError = error;

        Log.e("DSSDK", m_lastServerError);
    }

    /**
     * Receives every outcome as a GetClusterDataResponse constant, with json or error text
     * attached where the caller sets one.
     */
    public interface Callback
    {
        void onCompleted(DSResponses.GetClusterDataResponse response);
    }


}
