/*
 * Reports user-funnel events to the network layer: partner app start, going to the DS app, going
 * to install it, and seeing offers. Each wrapper pairs a fixed event name with a cluster ID, an
 * offer ID, or both. Each wrapper then logs the response with its error and hands that same
 * response to the caller's callback, so callback must be non-null.
 */
package cards.digitalstar.digitalstarcardssdk;

import android.util.Log;

class DSStatistics {
    /**
     * Event names passed as the first argument to DSNetworkService; these four constants are the
     * only values the methods here put in that slot.
     */
    private static final String PARTNER_APP_START = "PARTNER_APP_START";
    private static final String USER_GOTO_DS = "USER_GOTO_DS";
    private static final String USER_GOTO_INSTALL_DS = "USER_GOTO_INSTALL_DS";
    private static final String USER_SEE_DS_OFFERS = "USER_SEE_DS_OFFERS";
    private static DSStatistics m_instance = null;

    private DSStatistics() {
    }

    /**
     * Lazily creates the single instance; synchronized so two threads can't both see null and each
     * create one. The static send methods below do not go through it.
     */
    public static synchronized DSStatistics getInstance() {
        if(m_instance == null) {
            m_instance = new DSStatistics();
        }
        return m_instance;
    }

    public interface Callback {
        void onCompleted(DSResponses.GetClusterDataResponse result);
    }

    /**
     * Only this event carries both IDs at once, and it goes through sendStatisticsEx rather than
     * sendStatistics.
     */
    public static void sendPartnerAppStart(final String clusterID, final String offerID, final Callback callback) {
        DSNetworkService.sendStatisticsEx(PARTNER_APP_START, clusterID, offerID, new DSNetworkService.Callback() {
            @Override
            public void onCompleted(DSResponses.GetClusterDataResponse result) {
                // toString and getError are called on result without a null check, so a null
                // response would throw here before the caller's callback runs.
                Log.d("DSSDK","sendPartnerAppStart: " + result.toString() + " " + result.getError());
                callback.onCompleted(result);
            }
        });
    }

    public static void sendUserGoToDSWithClusterID(final String clusterID, final Callback callback) {
        // An empty string fills the offer ID slot, so this event carries only the cluster ID; the
        // WithOfferID variant below swaps the two.
        DSNetworkService.sendStatistics(USER_GOTO_DS, clusterID, "", new DSNetworkService.Callback() {
            @Override
            public void onCompleted(DSResponses.GetClusterDataResponse result) {
                Log.d("DSSDK","sendUserGoToDSWithClusterID: " + result.toString() + " " + result.getError());
                callback.onCompleted(result);
            }
        });
    }

    public static void sendUserGoToDSWithOfferID(final String offerID, final Callback callback) {
        DSNetworkService.sendStatistics(USER_GOTO_DS, "", offerID, new DSNetworkService.Callback() {
            @Override
            public void onCompleted(DSResponses.GetClusterDataResponse result) {
                Log.d("DSSDK","sendUserGoToDSWithOfferID: " + result.toString() + " " + result.getError());
                callback.onCompleted(result);
            }
        });
    }

    public static void sendUserGoToInstallDSWithClusterID(final String clusterID, final Callback callback) {
        // Same shape as USER_GOTO_DS: one ID is filled and the other is passed empty.
        DSNetworkService.sendStatistics(USER_GOTO_INSTALL_DS, clusterID, "", new DSNetworkService.Callback() {
            @Override
            public void onCompleted(DSResponses.GetClusterDataResponse result) {
                Log.d("DSSDK","sendUserGoToInstallDSWithClusterID:" + result.toString() + " " + result.getError());
                callback.onCompleted(result);
            }
        });
    }

    public static void sendUserGoToInstallDSWithOfferID(final String offerID, final Callback callback) {
        DSNetworkService.sendStatistics(USER_GOTO_INSTALL_DS, "", offerID, new DSNetworkService.Callback() {
            @Override
            public void onCompleted(DSResponses.GetClusterDataResponse result) {
                Log.d("DSSDK","sendUserGoToInstallDSWithOfferID: " + result.toString() + " " + result.getError());
                callback.onCompleted(result);
            }
        });
    }

    public static void sendUserSeeDSOffers(final String clusterID, final Callback callback) {
        // Only a cluster ID variant exists for this event, with the offer slot left empty.
        DSNetworkService.sendStatistics(USER_SEE_DS_OFFERS, clusterID, "", new DSNetworkService.Callback() {
            @Override
            public void onCompleted(DSResponses.GetClusterDataResponse result) {
                Log.d("DSSDK","sendUserSeeDSOffers: " + result.toString() + " " + result.getError());
                callback.onCompleted(result);
            }
        });
    }
}
