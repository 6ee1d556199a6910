/*
 * Implements DSCards as a lazily created singleton that delegates to the static helpers DSToken,
 * DSNetworkService, DSStatistics and DSLauncher. init must run first: it gives the Context to
 * DSLauncher and DSNetworkService and stores the service ID, key and device ID in DSToken for
 * later calls to read. Most operations validate their input, check network or install state, send
 * a statistics event with an empty callback, then act and report an enum result. getClusterData
 * serializes requests through DSConstants.requestProcessed, whereas getClusterDataAsync has no
 * such gate.
 */
package cards.digitalstar.digitalstarcardssdk;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

class DSManager implements DSCards {
    boolean execute;

    private static DSManager m_instance;

    /**
     * synchronized so that two first calls racing each other still share one instance.
     */
    public static synchronized DSCards getDSCards() {
        if (m_instance == null) {
            m_instance = new DSManager();
        }
        return m_instance;
    }

    private DSManager() {
        execute = false;

        // Calls getInstance on each helper up front, before any API method runs.
        DSToken.getInstance();
        DSNetworkService.getInstance();
        DSStatistics.getInstance();
        DSLauncher.getInstance();
    }

    @Override
    @Deprecated
    public void activateOffer(String offerID, final ActivateOfferCallback activateOfferCallback) {
        if (DSToken.isValidOfferID(offerID)) {
            if (DSLauncher.isDSCardsInstalled(DSConstants.DS_CARDS_PACKAGE_NAME)) {
                // The statistics event goes out before the deep link opens. Its result is ignored.
                DSStatistics.sendUserGoToDSWithOfferID(offerID, new DSStatistics.Callback() {
                    public void onCompleted(DSResponses.GetClusterDataResponse response) {

                    }
                });
                DSLauncher.openURL(DSConstants.DS_CARDS_ACTIVATE_OFFER_URL(offerID, DSToken.getClientID()));
                activateOfferCallback.onCompleted(DSResponses.ActivateOfferResponse.FinishedSuccessfully);
            } else {
                DSStatistics.sendUserGoToInstallDSWithOfferID(offerID, new DSStatistics.Callback() {
                    public void onCompleted(DSResponses.GetClusterDataResponse response) {

                    }
                });
                DSLauncher.installPackage(DSConstants.DS_CARDS_PACKAGE_NAME);
            }
        } else {
            activateOfferCallback.onCompleted(DSResponses.ActivateOfferResponse.InvalidOfferID);
        }
    }

    @Override
    public void checkDSCardsInstalled(final CheckDSCardsInstalledCallback checkDSCardsInstalledCallback) {
        if (DSLauncher.isDSCardsInstalled(DSConstants.DS_CARDS_PACKAGE_NAME)) {
            checkDSCardsInstalledCallback.onCompleted(DSResponses.CheckDSCardsInstalledResponse.Installed);
        } else {
            checkDSCardsInstalledCallback.onCompleted(DSResponses.CheckDSCardsInstalledResponse.Uninstalled);
        }
    }

    @Override
    public void getClusterData(String clusterID, final GetClusterDataCallback getClusterDataCallback) {
        getClusterData(clusterID, false, getClusterDataCallback);
    }

    @Override
    public void getClusterData(final String cluster_id, final boolean isFirstStart, final GetClusterDataCallback getClusterDataCallback) {
        // Only one call at a time passes this gate. The flag is set before any work and cleared
        // when the result is delivered, so a call made while one is in flight gets ServerResponseError.
        if (DSConstants.requestProcessed) {
            getClusterDataCallback.onCompleted(DSResponses.GetClusterDataResponse.ServerResponseError);
        } else {
            // Every branch below must clear this flag before delivering its result. A path that
            // returned without clearing it would leave all later synchronous calls answering
            // ServerResponseError.
            DSConstants.requestProcessed = true;
            Log.d("Executing", "Start");
            // Validation order decides the reported code. A bad ID gives InvalidClusterID even
            // when offline; a valid ID while offline gives InternetConnectionError.
            if (DSToken.isValidClusterID(cluster_id)) {
                if (DSNetworkService.isOnline()) {
                    // The token is checked first. Only FinishedSuccessfully continues to the data
                    // fetch; any other token result is passed to the caller unchanged.
                    DSToken.checkToken(new DSToken.Callback() {
                        public void onCompleted(DSResponses.GetClusterDataResponse response) {
                            if (response == DSResponses.GetClusterDataResponse.FinishedSuccessfully) {
                                DSNetworkService.getClusterData(cluster_id, isFirstStart, new DSNetworkService.Callback() {
                                    public void onCompleted(DSResponses.GetClusterDataResponse response) {
                                        // The flag is cleared before the caller's callback runs,
                                        // so a getClusterData call made from inside that callback
                                        // is accepted instead of being rejected.
                                        DSConstants.requestProcessed = false;
                                        getClusterDataCallback.onCompleted(response);
                                        execute = false;
                                        Log.d("Executing", "End");
                                    }
                                });
                            } else {
                                DSConstants.requestProcessed = false;
                                getClusterDataCallback.onCompleted(response);
                                execute = false;
                                Log.d("Executing", "End");
                            }
                        }
                    });
                } else {
                    DSConstants.requestProcessed = false;
                    getClusterDataCallback.onCompleted(DSResponses.GetClusterDataResponse.InternetConnectionError);
                    execute = false;
                    Log.d("Executing", "End");
                }
            } else {
                DSConstants.requestProcessed = false;
                getClusterDataCallback.onCompleted(DSResponses.GetClusterDataResponse.InvalidClusterID);
                execute = false;
                Log.d("Executing", "End");
            }
        }

    }

    @Override
    public void getClusterDataAsync(String clusterID, final GetClusterDataCallback getClusterDataCallback) {
        getClusterDataAsync(clusterID, false, getClusterDataCallback);
    }

    @Override
    public void getClusterDataAsync(final String cluster_id, final boolean isFirstStart, final GetClusterDataCallback getClusterDataCallback) {
        if (DSToken.isValidClusterID(cluster_id)) {
            if (DSNetworkService.isOnline()) {
                // The asynchronous token check; the same pass-through rule applies as in
                // getClusterData.
                DSToken.checkTokenAsync(new DSToken.Callback() {
                    public void onCompleted(DSResponses.GetClusterDataResponse response) {
                        if (response == DSResponses.GetClusterDataResponse.FinishedSuccessfully) {
                            DSNetworkService.getClusterDataAsync(cluster_id, isFirstStart, new DSNetworkService.Callback() {
                                public void onCompleted(DSResponses.GetClusterDataResponse response) {
                                    getClusterDataCallback.onCompleted(response);
                                }
                            });
                            // Without this return the caller's callback would also fire with the
                            // token result, giving two callbacks for one request.
                            return;
                        }
                        getClusterDataCallback.onCompleted(response);
                    }
                });
            } else {
                getClusterDataCallback.onCompleted(DSResponses.GetClusterDataResponse.InternetConnectionError);
            }
        } else {
            getClusterDataCallback.onCompleted(DSResponses.GetClusterDataResponse.InvalidClusterID);
        }
    }

    @Override
    public void init(String serviceID, String serviceSecretKey, Context context, InitCallback initCallback) {
        // Checks run in order: context, then service ID, then secret key; the first failure
        // decides the code. For example, a valid context with a bad service ID returns
        // InvalidServiceID, but the Context has already been handed to DSLauncher and
        // DSNetworkService.
        DSResponses.InitResponse initResponse = DSResponses.InitResponse.FinishedSuccessfully;
        if (context != null) {
            DSLauncher.init(context);
            DSNetworkService.init(context);
            if (DSToken.isValidServiceID(serviceID)) {
                if (DSToken.isValidServiceSecretKey(serviceSecretKey)) {
                    // The ID is stored only after both it and the key pass validation.
                    DSToken.setServiceID(serviceID);
                    // The device ID is generated only when the permission check passes; otherwise
                    // DSToken keeps whatever device ID it had.
                    if (DSUtils.checkWriteExternalPermission(context)) {
                        DSToken.setDeviceID(DSUtils.generateDeviceID(context));
                    }
                    DSToken.setServiceSecretKey(serviceSecretKey);
                    initResponse = DSResponses.InitResponse.FinishedSuccessfully;
                } else {
                    initResponse = DSResponses.InitResponse.InvalidServiceSecretKey;
                }
            } else {
                initResponse = DSResponses.InitResponse.InvalidServiceID;
            }
        } else {
            initResponse = DSResponses.InitResponse.InvalidContext;
        }
        initCallback.onCompleted(initResponse);
    }

    @Override
    public void installDSCards() {
        // Logs the install visit under the cluster ID currently held by DSToken, then opens the
        // store page.
        DSStatistics.sendUserGoToInstallDSWithClusterID(DSToken.getClusterID(), new DSStatistics.Callback() {
            public void onCompleted(DSResponses.GetClusterDataResponse response) {

            }
        });
        DSLauncher.installPackage(DSConstants.DS_CARDS_PACKAGE_NAME);
    }

    @Override
    public void openCluster(String clusterID, final OpenClusterCallback openClusterCallback) {
        if (DSToken.isValidClusterID(clusterID)) {
            if (DSLauncher.isDSCardsInstalled(DSConstants.DS_CARDS_PACKAGE_NAME)) {
                DSStatistics.sendUserGoToDSWithClusterID(clusterID, new DSStatistics.Callback() {
                    public void onCompleted(DSResponses.GetClusterDataResponse response) {

                    }
                });
                DSLauncher.openURL(DSConstants.DS_CARDS_OPEN_CLUSTER_URL(clusterID, DSToken.getClientID()));
                openClusterCallback.onCompleted(DSResponses.OpenClusterResponse.FinishedSuccessfully);
            } else {
                DSStatistics.sendUserGoToInstallDSWithClusterID(clusterID, new DSStatistics.Callback() {
                    public void onCompleted(DSResponses.GetClusterDataResponse response) {

                    }
                });
                DSLauncher.installPackage(DSConstants.DS_CARDS_PACKAGE_NAME);
            }
        } else {
            openClusterCallback.onCompleted(DSResponses.OpenClusterResponse.InvalidClusterID);
        }
    }

    @Override
    public void openDSCards() {
        // If the app is installed, it is launched directly. Otherwise installDSCards logs the
        // install event and opens the store page.
        if (DSLauncher.isDSCardsInstalled(DSConstants.DS_CARDS_PACKAGE_NAME)) {
            DSStatistics.sendUserGoToDSWithClusterID(DSToken.getClusterID(), new DSStatistics.Callback() {
                public void onCompleted(DSResponses.GetClusterDataResponse response) {

                }
            });
            DSLauncher.openPackage(DSConstants.DS_CARDS_PACKAGE_NAME);
        } else {
            installDSCards();
        }
    }

    @Override
    public void openOffer(String offerID, final OpenOfferCallback openOfferCallback) {
        if (DSToken.isValidOfferID(offerID)) {
            if (DSLauncher.isDSCardsInstalled(DSConstants.DS_CARDS_PACKAGE_NAME)) {
                DSStatistics.sendUserGoToDSWithOfferID(offerID, new DSStatistics.Callback() {
                    public void onCompleted(DSResponses.GetClusterDataResponse response) {

                    }
                });
                // Uses the same activateOffer deep link as activateOffer.
                DSLauncher.openURL(DSConstants.DS_CARDS_ACTIVATE_OFFER_URL(offerID, DSToken.getClientID()));
                openOfferCallback.onCompleted(DSResponses.OpenOfferResponse.FinishedSuccessfully);
                return;
            } else {
                DSStatistics.sendUserGoToInstallDSWithOfferID(offerID, new DSStatistics.Callback() {
                    public void onCompleted(DSResponses.GetClusterDataResponse response) {

                    }
                });
                DSLauncher.installPackage(DSConstants.DS_CARDS_PACKAGE_NAME);
            }
        } else {
            openOfferCallback.onCompleted(DSResponses.OpenOfferResponse.InvalidOfferID);
        }
    }

    @Override
    public void setActivateOfferCallBackUrl(String url) {
        // Read by DS_CARDS_GET_TOKEN_QUERY the next time a token query is built. An empty string
        // turns the callbackUrl parameter off.
        DSConstants.DS_CARDS_ACTIVATE_OFFER_CALLBACK_URL = Uri.parse(url).toString();
    }

    @Override
    public void setClientInfo(String accountID, DSResponses.AccountType accountType, DSResponses.UserSolvencyType userSolvencyType, SetClientInfoCallback setClientInfoCallback) {
        DSResponses.SetClientInfoResponse setClientInfoResponse = DSResponses.SetClientInfoResponse.FinishedSuccessfully;
        // A valid stored service ID is the sign that init succeeded. Without one the result is
        // InvalidInit, before the network or arguments are checked.
        if (DSToken.isValidServiceID(DSToken.getServiceID())) {
            if (DSNetworkService.isOnline()) {
                if (DSToken.isValidAccountID(accountID)) {
                    if (DSToken.isValidAccountType(accountType)) {
                        if (DSToken.isValidUserSolvencyInfo(userSolvencyType)) {
                            // The account ID, account type and solvency are stored through
                            // DSToken's ifNeedToUpdate methods only after all checks pass, so a
                            // failing call leaves the stored values as they were.
                            DSToken.ifNeedToUpdateAccountID(accountID);
                            DSToken.ifNeedToUpdateAccountType(accountType);
                            DSToken.ifNeedToUpdateUserSolvencyInfo(userSolvencyType);
                            // The start event is sent without waiting; FinishedSuccessfully is
                            // reported regardless of how it ends.
                            DSStatistics.sendPartnerAppStart(DSToken.getServiceID(), DSToken.getAccountID(), new DSStatistics.Callback() {
                                public void onCompleted(DSResponses.GetClusterDataResponse response) {

                                }
                            });
                            setClientInfoResponse = DSResponses.SetClientInfoResponse.FinishedSuccessfully;
                        } else {
                            setClientInfoResponse = DSResponses.SetClientInfoResponse.InvalidUserSolvency;
                        }
                    } else {
                        setClientInfoResponse = DSResponses.SetClientInfoResponse.InvalidAccountType;
                    }
                } else {
                    setClientInfoResponse = DSResponses.SetClientInfoResponse.InvalidAccountID;
                }
            } else {
                setClientInfoResponse = DSResponses.SetClientInfoResponse.InternetConnectionError;
            }
        } else {
            setClientInfoResponse = DSResponses.SetClientInfoResponse.InvalidInit;
        }
        setClientInfoCallback.onCompleted(setClientInfoResponse);
    }

    @Override
    public void setLocale(String language, String country) {
        DSNetworkService.setLocale(language, country);
    }

    @Override
    public void setServer(DSResponses.ServerType serverType) {
        // Applies to URLs built afterwards, and is ignored while DS_CARDS_SERVER_URL is non-empty.
        DSConstants.DS_CARDS_SERVER_TYPE = serverType;
    }

    @Override
    public void setServerUrl(String url) {
        // Only the scheme and authority of this URL are used. A null or empty value falls back to
        // the server chosen by setServer.
        DSConstants.DS_CARDS_SERVER_URL = url;
    }

    @Override
    public void userSeeDSOffers(String userID) {
        // Sent without waiting: there is nothing to report to the caller, and the empty callback
        // ignores the result.
        DSStatistics.sendUserSeeDSOffers(userID, new DSStatistics.Callback() {
            public void onCompleted(DSResponses.GetClusterDataResponse response) {

            }
        });
    }

}
