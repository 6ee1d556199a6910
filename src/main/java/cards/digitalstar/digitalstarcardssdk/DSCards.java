/*
 * The public API of the SDK. init takes a service ID, a secret key and a Context; setClientInfo
 * then records the player account, and the getClusterData variants fetch cluster data from the
 * partner server. The remaining methods open or install the companion app, or set the server,
 * locale and callback URL. Operations that report a result do so through their own one-method
 * callback, which receives a DSResponses enum value. DSFactory hands out the implementation.
 */
package cards.digitalstar.digitalstarcardssdk;

import android.content.Context;

public interface DSCards {

    void activateOffer(String offerID, ActivateOfferCallback activateOfferCallback);

    void checkDSCardsInstalled(CheckDSCardsInstalledCallback checkDSCardsInstalledCallback);

    void getClusterData(String clusterID, GetClusterDataCallback getClusterDataCallback);

    /**
     * firstStart is passed through unchanged to the network fetch. The two-argument overload
     * passes false.
     */
    void getClusterData(String clusterID, boolean firstStart, GetClusterDataCallback getClusterDataCallback);

    /**
     * Unlike getClusterData, this path skips the shared in-flight gate, so overlapping calls all
     * proceed. It uses the asynchronous token and network paths.
     */
    void getClusterDataAsync(String clusterID, GetClusterDataCallback getClusterDataCallback);

    void getClusterDataAsync(String clusterID, boolean firstStart, GetClusterDataCallback getClusterDataCallback);

    /**
     * Must run before the other calls. It stores the Context used for launching, install checks
     * and networking, and the service ID that setClientInfo checks.
     */
    void init(String serviceID, String serviceSecretKey, Context context, InitCallback initCallback);

    void installDSCards();

    void openCluster(String clusterID, OpenClusterCallback openClusterCallback);

    void openDSCards();

    void openOffer(String offerID, OpenOfferCallback openOfferCallback);

    void setActivateOfferCallBackUrl(String url);

    void setClientInfo(String accountID, DSResponses.AccountType accountType, DSResponses.UserSolvencyType userSolvencyType, SetClientInfoCallback setClientInfoCallback);

    void setLocale(String language, String country);

    void setServer(DSResponses.ServerType serverType);

    /**
     * Base address (scheme and host) of the partner API; replaces the server chosen by setServer.
     */
    void setServerUrl(String url);

    void userSeeDSOffers(String userID);

    interface ActivateOfferCallback {
        void onCompleted(DSResponses.ActivateOfferResponse response);
    }

    interface CheckDSCardsInstalledCallback {
        void onCompleted(DSResponses.CheckDSCardsInstalledResponse response);
    }

    interface GetClusterDataCallback {
        void onCompleted(DSResponses.GetClusterDataResponse response);
    }

    interface InitCallback {
        void onCompleted(DSResponses.InitResponse response);
    }

    interface OpenClusterCallback {
        void onCompleted(DSResponses.OpenClusterResponse response);
    }

    interface OpenOfferCallback {
        void onCompleted(DSResponses.OpenOfferResponse response);
    }

    interface SetClientInfoCallback {
        void onCompleted(DSResponses.SetClientInfoResponse response);
    }

}
