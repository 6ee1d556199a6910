/*
 * Android implementation of DigitalStarManager that sends its operations to the DSCards SDK object
 * held in dsCards. postInitialize must run first: it initialises the SDK, configures the server
 * type and URL, registers the device advertising ID and then marks the manager initialised, which
 * lets the base class start checking offers. loadOffers asks the SDK for the cluster's data,
 * parses its JSON into Offer objects on the game thread and hands them to the caller.
 * activateOffer first checks that the card application is installed and starts its installation
 * when it is missing.
 */
package com.torromex.digitalStar;

import android.content.Context;

import cards.digitalstar.digitalstarcardssdk.DSCards;
import cards.digitalstar.digitalstarcardssdk.DSFactory;
import cards.digitalstar.digitalstarcardssdk.DSResponses;

import com.badlogic.gdx.Gdx;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torromex.digitalStar.entities.offers.Offer;
import com.torromex.digitalStar.entities.offers.OfferServerData;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class AndroidDigitalStarManager extends DigitalStarManager {
    private static final String LOG_TAG = AndroidDigitalStarManager.class.getSimpleName();

    private Context context;
    /**
     * Obtained once from the SDK factory when this object is built, before postInitialize calls
     * init on it.
     */
    private DSCards dsCards = DSFactory.getDSCards();

    public AndroidDigitalStarManager(Context context, DigitalStarManagerState state) {
        super(state);
        this.context = context;
    }

    @Override
    public void activateOffer(final Offer offer, final Action<String> onFail) {
        checkDigitalStarCardApplicationInstalled(new Action<Boolean>() {
            @Override
            public void invoke(Boolean params) {
                if (params) {
                    dsCards.openOffer(offer.getID(), new DSCards.OpenOfferCallback() {
                        @Override
                        public void onCompleted(DSResponses.OpenOfferResponse response) {
                            switch (response) {
                                case InvalidOfferID:
                                    DelegateHelper.invoke(onFail, response.toString());
                                    break;
                            }
                        }
                    });
                } else {
                    installDigitalStarCardApplication();
                }
            }
        });
    }

    @Override
    public final void checkDigitalStarCardApplicationInstalled(final Action<Boolean> callback) {
        // A null callback skips the check entirely. A response other than Installed or Uninstalled
        // never calls back, so callers cannot count on an answer.
        if (callback != null) {
            dsCards.checkDSCardsInstalled(new DSCards.CheckDSCardsInstalledCallback() {
                @Override
                public void onCompleted(DSResponses.CheckDSCardsInstalledResponse response) {
                    switch (response) {
                        case Installed:
                            DelegateHelper.invoke(callback, true);
                            break;
                        case Uninstalled:
                            DelegateHelper.invoke(callback, false);
                            break;
                    }
                }
            });
        }
    }

    @Override
    public final void installDigitalStarCardApplication() {
        dsCards.installDSCards();
    }

    @Override
    protected void loadOffers(final Action<List<Offer>> onSuccess,
                              final Action<String> onFail) {
        // The SDK answers asynchronously; onSuccess or onFail is invoked later on the game thread,
        // never during this call.
        dsCards.getClusterDataAsync(this.getClusterId(),
                new DSCards.GetClusterDataCallback() {
                    @Override
                    public void onCompleted(final DSResponses.GetClusterDataResponse response) {
                        // The response is shared by every request with its result, so its JSON is
                        // read now, before a later request replaces it.
                        final String json = response.getJson();
                        // Gdx.app.postRunnable runs the parsing and both callbacks on the libGDX
                        // render thread, whatever thread the SDK answered on.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                switch (response) {
                                    case FinishedSuccessfully:
                                        List<Offer> offers = new ArrayList<>();

                                        try {
                                            ObjectMapper mapper = new ObjectMapper();
                                            JsonNode root = mapper.readTree(json);
                                            JsonNode offersTree = root.get("offers");

                                            // A missing "offers" key makes root.get return null;
                                            // that, like a non-array value, yields an empty
                                            // list.
                                            if (offersTree != null && offersTree.isArray()) {
                                                for (JsonNode offerTree : offersTree) {
                                                    // Each array element is turned back into text, bound
                                                    // to OfferServerData, and then passed to
                                                    // generateOffer to build the Offer.
                                                    Offer offer = Offer.generateOffer(
                                                            mapper.readValue(offerTree.toString(), OfferServerData.class)
                                                    );
                                                    offers.add(offer);
                                                }
                                            }

                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                        DelegateHelper.invoke(onSuccess, offers);
                                        break;
                                    // Any response other than FinishedSuccessfully is passed to
                                    // onFail by its enum name.
                                    default:
                                        DelegateHelper.invoke(onFail, response.toString());
                                        break;
                                }
                            }
                        });
                    }
                });
    }

    @Override
    protected void onUserSeeDSOffers() {
        Gdx.app.log(LOG_TAG, "onUserSeeDSOffers");
        // Tells the SDK that the user has viewed the offers of the configured cluster.
        dsCards.userSeeDSOffers(this.getClusterId());
    }

    @Override
    public void postInitialize() {
        // Initialisation is asynchronous. Until the success branch below finishes, isInitialised
        // stays false and offer checks in the base class do nothing.
        dsCards.init(this.getServiceId(), this.getApiKey(),
            this.context, new DSCards.InitCallback() {

                @Override
                public void onCompleted(DSResponses.InitResponse response) {
                    switch (response) {
                        case FinishedSuccessfully:
                            // Developer mode in the game configuration selects the development
                            // server, otherwise production; the configured URL is then applied.
                            dsCards.setServer(isDeveloperMode() ? DSResponses.ServerType.Development
                                    : DSResponses.ServerType.Production);
                            dsCards.setServerUrl(getServerUrl());

                            try {
                                // getAdvertisingIdInfo declares checked exceptions, so this call
                                // and everything after it sit inside the try.
                                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.
                                        getAdvertisingIdInfo(context);

                                dsCards.setClientInfo(adInfo.getId(),
                                    DSResponses.AccountType.AdvertisingID,
                                    DSResponses.UserSolvencyType.SeldomPay,
                                    new DSCards.SetClientInfoCallback() {

                                            @Override
                                            public void onCompleted(DSResponses.SetClientInfoResponse
                                                                                response) {
                                                Gdx.app.log(LOG_TAG, response.toString());
                                            }
                                        });

                                // Runs right after the client-info request is sent, without
                                // waiting for its answer. It fires the initialise event and the
                                // first offer check.
                                setInitialised(true);
                            } catch (Exception ex) {
                                // without an advertising ID the manager stays uninitialised
                            }

                            break;
                        default:
                            // A failed init is logged, and the manager stays uninitialised;
                            // nothing here retries.
                            Gdx.app.error(LOG_TAG, String.format("DigitalStar initialization failed" +
                                    ". Cause - %s", response.toString()));
                            break;
                    }
                }
            }
        );
    }
}
