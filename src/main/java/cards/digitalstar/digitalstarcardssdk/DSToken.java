/*
 * Keeps process-wide session state for the SDK: service credentials set by the host, an access
 * token with its expiry, and user details whose change forces a new token. The ifNeedToUpdate
 * methods compare against stored values and raise a dirty flag only on a real change. checkToken
 * and checkTokenAsync fetch a new token through DSNetworkService when the token is missing,
 * expired or flagged, and clear the flag once that request completes. Service ID and secret key
 * must be set first, otherwise the check reports InvalidInit without any network call.
 */
package cards.digitalstar.digitalstarcardssdk;

import android.text.TextUtils;
import android.util.Log;

import java.util.Calendar;

import org.json.JSONObject;

class DSToken {
    public interface Callback {
        void onCompleted(DSResponses.GetClusterDataResponse result);
    }

    private static DSToken m_instance = null;

    private String m_token;      // Token
    private String m_serviceID;  // Service identifier
    private String m_deviceID;   // Device identifier
    private String m_serviceSecretKey;
    private String m_accountID;

    // ClientID, ClusterID Optional

    private String m_clientID;
    private String m_clusterID;

    /**
     * Absolute epoch time in ms, not a duration; it starts at 0, so no token counts as alive until
     * initToken sets it.
     */
    private long m_ttl_ms;        // Token expiry time in milliseconds
    /**
     * volatile so a write from one thread, such as the clear in a network callback, is visible to
     * checkToken running on another thread.
     */
    private volatile boolean m_isChangedUserInfo = false;
    /**
     * These defaults are the baseline: the first ifNeedToUpdate call raises the flag only if its
     * value differs from them.
     */
    private DSResponses.UserSolvencyType m_userSolvency = DSResponses.UserSolvencyType.NoPay; // User solvency
    private DSResponses.AccountType m_accountType = DSResponses.AccountType.AdvertisingID; // User account type

    private static final String JSON_CLIENT_ID = "clientId";
    private static final String JSON_TOKEN = "token";
    private static final String JSON_TTL = "ttl";

    private DSToken() {

    }

    public static synchronized DSToken getInstance() {
        if(m_instance == null) {
            m_instance = new DSToken();
        }
        return m_instance;
    }

    public static String getClusterID() {
        return getInstance().m_clusterID;
    }

    public static String getToken() {
        return getInstance().m_token;
    }

    public static String getServiceID() {
        return getInstance().m_serviceID;
    }

    public static String getDeviceID() {
        return getInstance().m_deviceID;
    }

    public static String getServiceSecretKey() {
        return getInstance().m_serviceSecretKey;
    }

    public static String getAccountID() { return getInstance().m_accountID; }

    public static DSResponses.UserSolvencyType getUserSolvency() {
        return getInstance().m_userSolvency;
    }

    public static DSResponses.AccountType getAccountType() { return getInstance().m_accountType; }

    public static String getClientID() {
        return getInstance().m_clientID;
    }

    public static void setClusterID(final String _clusterID) {
        getInstance().m_clusterID = _clusterID;
    }

    public static void setServiceID(final String _serviceID) {
        getInstance().m_serviceID = _serviceID;
    }

    public static void setDeviceID(final String _deviceID) {
        getInstance().m_deviceID = _deviceID;
    }

    public static void setServiceSecretKey(final String _serviceSecretKey) {
        getInstance().m_serviceSecretKey = _serviceSecretKey;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so passing null while none is stored changes
     * nothing. Any other difference, including changing to null, stores the new value and marks
     * the token stale.
     */
    public static void ifNeedToUpdateAccountID(final String _accountID) {
        if(!TextUtils.equals(_accountID, getInstance().m_accountID)) {
            getInstance().m_isChangedUserInfo = true;
            getInstance().m_accountID = _accountID;
        }
    }

    /**
     * Enum identity comparison: passing the same solvency again leaves the flag untouched and so
     * triggers no token refetch.
     */
    public static void ifNeedToUpdateUserSolvencyInfo(final DSResponses.UserSolvencyType _userSolvencyType) {
        if(_userSolvencyType != getInstance().m_userSolvency) {
            getInstance().m_isChangedUserInfo = true;
            getInstance().m_userSolvency = _userSolvencyType;
        }
    }

    public static void ifNeedToUpdateAccountType(final DSResponses.AccountType _accountType) {
        if(_accountType != getInstance().m_accountType) {
            getInstance().m_isChangedUserInfo = true;
            getInstance().m_accountType = _accountType;
        }
    }

    private static boolean isChangedUserInfo() {
        boolean result = getInstance().m_isChangedUserInfo;
        return result;
    }

    /**
     * Expects an object with "token" (string), "ttl" (int seconds) and "clientId" (string). Fields
     * are assigned in that order, so if a later key is missing the earlier ones stay updated while
     * false is returned. Any parse error is logged together with the raw input.
     */
    public static boolean initToken(String s) {
        try {
            JSONObject jsonOBJ = new JSONObject(s);
            getInstance().m_token = jsonOBJ.getString(JSON_TOKEN);
            setTTL(jsonOBJ.getInt(JSON_TTL));
            getInstance().m_clientID = jsonOBJ.getString(JSON_CLIENT_ID);
            return true;
        } catch (Throwable t) {
            Log.e("DSSDK", "Could not parse malformed JSON: \"" + s + "\" Error: " + t.getLocalizedMessage());
        }

        return false;
    }

    /**
     * String IDs are valid only when non-null and non-empty; the enum checks below only reject
     * null.
     */
    public static boolean isValidAccountID(final String accountID) { return !TextUtils.isEmpty(accountID); }

    public static boolean isValidUserSolvencyInfo(final DSResponses.UserSolvencyType solvencyType) {
        return solvencyType != null;
    }

    public static boolean isValidAccountType(final DSResponses.AccountType accountType) {
        return accountType != null;
    }

    public static boolean isValidServiceID(final String serviceId) {
        return !TextUtils.isEmpty(serviceId);
    }

    public static boolean isValidServiceSecretKey(final String serviceSecretKey) {
        return !TextUtils.isEmpty(serviceSecretKey);
    }

    public static boolean isValidOfferID(final String offerID) {
        return !TextUtils.isEmpty(offerID);
    }

    public static boolean isValidClusterID(final String clusterID) {
        return !TextUtils.isEmpty(clusterID);
    }

    private static DSResponses.GetClusterDataResponse isValidInit() {
        if (!isValidServiceID(getInstance().m_serviceID) || !isValidServiceSecretKey(getInstance().m_serviceSecretKey)) {
            return DSResponses.GetClusterDataResponse.InvalidInit;
        }
        return DSResponses.GetClusterDataResponse.FinishedSuccessfully;
    }

    /**
     * Turns a relative lifetime into an absolute deadline: with ttl 3600 at now = 1,000,000 ms,
     * m_ttl_ms becomes 1,000,000 + 3,600,000 = 4,600,000. A zero or negative ttl gives a deadline
     * at or before now, so the token is dead at once.
     */
    private static void setTTL(int _ttlSec) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, _ttlSec);
        getInstance().m_ttl_ms = calendar.getTimeInMillis();
    }

    private static boolean isAliveToken() {
        long now_ms = Calendar.getInstance().getTimeInMillis();
        // Strict comparison: at exactly the deadline the token already counts as expired.
        return getInstance().m_ttl_ms > now_ms;
    }

    public static boolean isValidToken() {
        // Null and empty tokens both count as absent, and a present token must also still be
        // within its lifetime.
        boolean result = !TextUtils.isEmpty(getInstance().m_token) ? true : false;
        result &= isAliveToken();
        return result;
    }

    /**
     * Three outcomes. A valid, unchanged token reports FinishedSuccessfully immediately. A stale
     * token with a missing service ID or secret reports InvalidInit. Otherwise a new token is
     * requested and the network result is forwarded.
     */
    public static void checkToken(final Callback callback) {
        if(!isValidToken() || isChangedUserInfo()) {
            DSResponses.GetClusterDataResponse response = isValidInit();
            if(DSResponses.GetClusterDataResponse.FinishedSuccessfully == response) {
                DSNetworkService.getToken(new DSNetworkService.Callback() {
                    @Override
                    public void onCompleted(DSResponses.GetClusterDataResponse result) {
                        // Cleared for every result, errors included, so afterwards only token
                        // validity decides whether the next check refetches.
                        DSToken.getInstance().m_isChangedUserInfo = false;
                        callback.onCompleted(result);
                    }
                });
            }
            else {
                callback.onCompleted(response);
            }
        }
        else {
            callback.onCompleted(DSResponses.GetClusterDataResponse.FinishedSuccessfully);
        }
    }

    /**
     * Same decision logic as checkToken; the only difference is that the refetch goes through
     * DSNetworkService.getTokenAsync.
     */
    public static void checkTokenAsync(final Callback callback) {
        if(!isValidToken() || isChangedUserInfo()) {
            DSResponses.GetClusterDataResponse response = isValidInit();
            if(DSResponses.GetClusterDataResponse.FinishedSuccessfully == response) {
                DSNetworkService.getTokenAsync(new DSNetworkService.Callback() {
                    @Override
                    public void onCompleted(DSResponses.GetClusterDataResponse result) {
                        DSToken.getInstance().m_isChangedUserInfo = false;
                        callback.onCompleted(result);
                    }
                });
            }
            else {
                callback.onCompleted(response);
            }
        }
        else {
            callback.onCompleted(DSResponses.GetClusterDataResponse.FinishedSuccessfully);
        }
    }
}
