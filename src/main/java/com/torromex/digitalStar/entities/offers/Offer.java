/*
 * Base for Digital Star offers, built from server data plus local data keyed by offer id.
 * generateOffer picks the subclass from the caption prefix, and the constructor turns the server's
 * time offsets into absolute start, end and next-activation dates from the current clock. The
 * caption also yields the image name and index, and each subclass parses its own details from it.
 */
package com.torromex.digitalStar.entities.offers;

import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.shop.OfferImageData;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class Offer {
    private static final String OFFER_TYPE_ARTIFACT = "DS_OFFER_ARTIFACT";
    private static final String OFFER_TYPE_CURRENCY = "DS_OFFER_CURRENCY";
    private static final String OFFER_TYPE_SHOP_SALE = "DS_OFFER_SHOP_SALE";

    public enum FrequencyType {
        Never(0),
        OneTime(1),
        Unlimited(2),
        Daily(8),
        Weekly(16);

        public final int ID;
        FrequencyType(final int ID){
            this.ID = ID;
        }

        /**
         * Unknown ids fall back to Never rather than throwing.
         */
        public static FrequencyType byID(final int ID) {
            for (final FrequencyType type : values()) {
                if (type.ID == ID) {
                    return type;
                }
            }
            return Never;
        }
    }

    private String id;
    private String name;
    private String caption;
    private FrequencyType frequencyType;
    private List<String> bonusAmountData;
    private List<Long> activationTimestamps;
    private Date nextActivationDate;

    private Date startDate;
    private Date endDate;

    private boolean visible;

    /**
     * Both serverData and localData must be non-null, since they are read without checks.
     */
    Offer(final String id, final String caption, final OfferServerData serverData, final OfferLocalData localData) {
        this.id = id;
        this.caption = caption;

        this.name = serverData.getName();
        this.frequencyType = serverData.getType();
        this.bonusAmountData = serverData.getBonusAmount();
        this.activationTimestamps = serverData.getActivations();
        this.setVisible(localData.isVisible());

        // Server times are millisecond offsets from this moment, so the dates depend on when the
        // offer is built; e.g. a start time of 60 seconds gives now plus 60000 ms.
        final long nowTime = System.currentTimeMillis();

        startDate = new Date(nowTime + serverData.getStartTime());
        endDate = new Date(nowTime + serverData.getEndTime());

        final long timeToActivate = serverData.getTimeToActivate();

        // A negative time to activate leaves nextActivationDate null, which makes isAvailable
        // return false.
        if (timeToActivate == 0L) {
            nextActivationDate = new Date(nowTime);
        } else if (timeToActivate > 0L) {
            nextActivationDate = new Date(nowTime + timeToActivate);
        }
    }

    /**
     * Returns null when the offer id has no local data or caption, or when the caption starts with
     * none of the three type prefixes.
     */
    public static Offer generateOffer(final OfferServerData serverData) {
        Offer offer = null;

        final OfferLocalData offerData = GameConfiguration.getInstance().
                getDigitalStarData().getOfferDataById().get(serverData.getOfferID());

        if (offerData != null && offerData.getCaption() != null) {
            final String caption = offerData.getCaption();

            if (caption.startsWith(OFFER_TYPE_ARTIFACT)) {
                offer = new ArtifactOffer(serverData.getOfferID(), caption, serverData, offerData);
            } else if (caption.startsWith(OFFER_TYPE_SHOP_SALE)) {
                offer = new ShopSaleOffer(serverData.getOfferID(), caption, serverData, offerData);
            } else if (caption.startsWith(OFFER_TYPE_CURRENCY)) {
                offer = new CurrencyOffer(serverData.getOfferID(), caption, serverData, offerData);
            }
        }

        return offer;
    }

    private int getImageIndex() {
        // Takes the text after the last underscore; with no underscore lastIndexOf gives -1 and
        // the whole caption is parsed. Non-numeric text gives -1.
        final String indexText = getCaption().substring(getCaption().lastIndexOf('_') + 1);
        int index = -1;

        try {
            index = Integer.parseInt(indexText);
        } catch (final NumberFormatException ignore) {
        }

        return index;
    }

    private String getImageName() {
        // Lowercased with the English locale, so the result does not change with the device's
        // default locale.
        final String invalidName = getCaption().toLowerCase(Locale.ENGLISH);

        return invalidName;
    }

    private void setVisible(final boolean visible) {
        this.visible = visible;
    }

    public List<Long> getActivationTimestamps() {
        // Returns a read-only view, or an empty list when no timestamps were given.
        return activationTimestamps != null ? Collections.unmodifiableList(activationTimestamps) : Collections.<Long>emptyList();
    }

    protected final List<String> getBonusAmountData() {
        return bonusAmountData;
    }

    public final String getCaption() {
        return caption;
    }

    public final FrequencyType getFrequencyType() {
        return frequencyType;
    }

    public final String getID() {
        return id;
    }

    public final OfferImageData getImageData() {
        final int imageIndex = getImageIndex();
        final String imageName = getImageName();

        // E.g. caption DS_OFFER_CURRENCY_COINS_3 yields name ds_offer_currency_coins and index 3;
        // with a non-numeric suffix the full lowercased caption and -1 are used.
        return new OfferImageData(
                imageIndex >= 0 ? imageName.substring(0, imageName.lastIndexOf('_')) : imageName,
                imageIndex);
    }

    public final String getName() {
        return name;
    }

    public Date getNextActivationDate() {
        return nextActivationDate;
    }

    public boolean isAvailable() {
        // True once the activation time has passed, checked against the clock on every call.
        return nextActivationDate != null && nextActivationDate.getTime() <= System.currentTimeMillis();
    }

    public boolean isVisible() {
        return visible;
    }
}
