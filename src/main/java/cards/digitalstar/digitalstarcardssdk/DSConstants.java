/*
 * Builds every URL and query string the SDK uses and holds the mutable settings those builders
 * read. Server endpoints combine a scheme and authority chosen at call time with a partnerapi
 * path. The choice is an explicit server URL if one is set, otherwise the development or
 * production host according to DS_CARDS_SERVER_TYPE. Deep links into the companion app use a fixed
 * custom scheme instead. Query builders return only the encoded query part, so callers attach it
 * themselves. Because DSManager's setters write these static fields directly, a change applies to
 * every server URL built afterwards.
 */
package cards.digitalstar.digitalstarcardssdk;

import android.net.Uri;
import android.text.TextUtils;

class DSConstants {

    private static final String DS_CARDS_DEV_SERVER_AUTHORITY = "stage-api.cardsvendor.example";
    public static final String DS_CARDS_PACKAGE_NAME = "cards.digitalstar.digitalstarandroid";
    private static final String DS_CARDS_PARTNER_API_VERSION = "partnerapi";
    private static final String DS_CARDS_PROD_SERVER_AUTHORITY = "api.cardsvendor.example";
    private static final String DS_CARDS_SERVER_SCHEME = "https";
    /**
     * Stays null until setServer is called. Any value other than Development, including null,
     * selects the production host.
     */
    public static DSResponses.ServerType DS_CARDS_SERVER_TYPE;
    /**
     * Set through setServerUrl from the game configuration; when set, its scheme and host replace
     * the built-in server.
     */
    public static String DS_CARDS_SERVER_URL;
    public static final String DS_LOG_TAG = "DSSDK";
    private static final String DS_CARDS_URL_SCHEME = "dssdk";
    public static final String GOOGLE_PLAY_URL = "https://play.google.com/store/apps/details?id=";
    public static final String MARKET_URL = "market://details?id=";
    // Stop Execution
    public static volatile boolean requestProcessed = false;
    /**
     * While empty, DS_CARDS_GET_TOKEN_QUERY adds no callbackUrl parameter.
     */
    public static String DS_CARDS_ACTIVATE_OFFER_CALLBACK_URL = "";

    private static final String GET_TOKEN_PARAMETER_ACCOUNT_ID = "accountId";
    private static final String GET_TOKEN_PARAMETER_ACCOUNT_TYPE = "accountType";
    private static final String GET_TOKEN_PARAMETER_CALLBACK_URL = "callbackUrl";
    private static final String GET_TOKEN_PARAMETER_KEY = "key";
    private static final String GET_TOKEN_PARAMETER_SERVICE_ID = "serviceId";
    private static final String SET_CLIENT_INFO_PARAMETER_USER_SOLVENCY = "pc";
    private static final String STAT_EVENT_PARAMETER_ADVERTISING_ID = "advId";
    private static final String STAT_EVENT_PARAMETER_CLUSTER_ID = "clusterId";
    private static final String STAT_EVENT_PARAMETER_EVENT = "event";
    private static final String STAT_EVENT_PARAMETER_OFFER_ID = "offerId";
    private static final String STAT_EVENT_PARAMETER_SERVICE_ID = "serviceId";

    public static final String DS_CARDS_ACTIVATE_OFFER_URL(String offerID, String clientID) {
        return new Uri.Builder()
                .scheme(DS_CARDS_URL_SCHEME)
                .authority("activateOffer")
                .appendQueryParameter("offerID", offerID)
                .appendQueryParameter("clientAppID", clientID)
                .build()
                .toString();
    }

    public static final String DS_CARDS_GET_CLUSTER_DATA_URL(String clusterID) {
        return new Uri.Builder()
                .scheme(DS_CARDS_SERVER_SCHEME())
                .encodedAuthority(DS_CARDS_SERVER_AUTHORITY())
                .appendPath(DS_CARDS_PARTNER_API_VERSION)
                .appendPath("getClusterData")
                .appendPath("clusterId")
                .appendPath(clusterID)
                .build()
                .toString();
    }

    /**
     * Returns only the encoded query, e.g. key=k&serviceId=s&accountId=a&accountType=t, with
     * callbackUrl appended last when one is set. accountType is dereferenced, so it must not be
     * null. The callback URL's ':' and '/' are percent-encoded because it is a query value.
     */
    public static final String DS_CARDS_GET_TOKEN_QUERY(String key, String serviceID, String accountID, DSResponses.AccountType accountType) {
        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter(GET_TOKEN_PARAMETER_KEY, key)
                .appendQueryParameter(GET_TOKEN_PARAMETER_SERVICE_ID, serviceID)
                .appendQueryParameter(GET_TOKEN_PARAMETER_ACCOUNT_ID, accountID)
                .appendQueryParameter(GET_TOKEN_PARAMETER_ACCOUNT_TYPE, accountType.getStringType());
        if (!TextUtils.isEmpty(DS_CARDS_ACTIVATE_OFFER_CALLBACK_URL)) {
            builder.appendQueryParameter(GET_TOKEN_PARAMETER_CALLBACK_URL, DS_CARDS_ACTIVATE_OFFER_CALLBACK_URL);
        }
        return builder.build().getEncodedQuery();
    }

    public static final String DS_CARDS_GET_TOKEN_URL() {
        return new Uri.Builder()
                .scheme(DS_CARDS_SERVER_SCHEME())
                .encodedAuthority(DS_CARDS_SERVER_AUTHORITY())
                .appendPath(DS_CARDS_PARTNER_API_VERSION)
                .appendPath("getToken")
                .build()
                .toString();
    }

    public static final String DS_CARDS_OPEN_CLUSTER_URL(String clusterID, String clientAppID) {
        return new Uri.Builder()
                .scheme(DS_CARDS_URL_SCHEME)
                .authority("openCluster")
                .appendQueryParameter("clusterID", clusterID)
                .appendQueryParameter("clientAppID", clientAppID)
                .build()
                .toString();
    }

    public static final String DS_CARDS_SERVER_AUTHORITY() {
        String authority;
        if (!TextUtils.isEmpty(DS_CARDS_SERVER_URL)) {
            authority = Uri.parse(DS_CARDS_SERVER_URL).getEncodedAuthority();
        } else if (DS_CARDS_SERVER_TYPE == DSResponses.ServerType.Development) {
            authority = DS_CARDS_DEV_SERVER_AUTHORITY;
        } else {
            authority = DS_CARDS_PROD_SERVER_AUTHORITY;
        }
        return authority;
    }

    /**
     * Reads the same override as DS_CARDS_SERVER_AUTHORITY, so scheme and host always come from
     * one source. An override without a scheme yields null here.
     */
    public static final String DS_CARDS_SERVER_SCHEME() {
        return TextUtils.isEmpty(DS_CARDS_SERVER_URL) ? DS_CARDS_SERVER_SCHEME : Uri.parse(DS_CARDS_SERVER_URL).getScheme();
    }

    /**
     * The numeric solvency type is sent as a decimal string, e.g. pc=1.
     */
    public static final String DS_CARDS_SET_CLIENT_INFO_QUERY(DSResponses.UserSolvencyType solvencyType) {
        return new Uri.Builder()
                .appendQueryParameter(SET_CLIENT_INFO_PARAMETER_USER_SOLVENCY, solvencyType.getNumericType() + "")
                .build()
                .getEncodedQuery();
    }

    public static final String DS_CARDS_SET_CLIENT_INFO_URL() {
        return new Uri.Builder()
                .scheme(DS_CARDS_SERVER_SCHEME())
                .encodedAuthority(DS_CARDS_SERVER_AUTHORITY())
                .appendPath(DS_CARDS_PARTNER_API_VERSION)
                .appendPath("setClientInfo")
                .build()
                .toString();
    }

    /**
     * A null or empty cluster or offer ID is left out. With both empty the result is just
     * event=<event>.
     */
    public static final String DS_CARDS_STAT_EVENT_QUERY(String event, String clusterId, String offerId) {
        Uri.Builder builder = new Uri.Builder().appendQueryParameter(STAT_EVENT_PARAMETER_EVENT, event);
        if (!TextUtils.isEmpty(clusterId)) {
            builder.appendQueryParameter(STAT_EVENT_PARAMETER_CLUSTER_ID, clusterId);
        }
        if (!TextUtils.isEmpty(offerId)) {
            builder.appendQueryParameter(STAT_EVENT_PARAMETER_OFFER_ID, offerId);
        }
        return builder.build().getEncodedQuery();
    }

    /**
     * Same pattern as DS_CARDS_STAT_EVENT_QUERY: a null or empty service ID or advertising ID is
     * left out.
     */
    public static final String DS_CARDS_STAT_EVENT_QUERY_EX(String event, String serviceId, String advId) {
        Uri.Builder builder = new Uri.Builder().appendQueryParameter(STAT_EVENT_PARAMETER_EVENT, event);
        if (!TextUtils.isEmpty(serviceId)) {
            builder.appendQueryParameter(STAT_EVENT_PARAMETER_SERVICE_ID, serviceId);
        }
        if (!TextUtils.isEmpty(advId)) {
            builder.appendQueryParameter(STAT_EVENT_PARAMETER_ADVERTISING_ID, advId);
        }
        return builder.build().getEncodedQuery();
    }

    public static final String DS_CARDS_STAT_EVENT_URL() {
        return new Uri.Builder()
                .scheme(DS_CARDS_SERVER_SCHEME())
                .encodedAuthority(DS_CARDS_SERVER_AUTHORITY())
                .appendPath(DS_CARDS_PARTNER_API_VERSION)
                .appendPath("statEvent")
                .build()
                .toString();
    }

}
