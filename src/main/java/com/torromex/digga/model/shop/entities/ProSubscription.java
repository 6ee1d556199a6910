package com.torromex.digga.model.shop.entities;

import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.core.configuration.SubscriptionData;

import java.util.Map;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * The player's subscription as the store last reported it. It starts as NONE on every launch and
 * changes only when the platform finds an active subscription, so nothing unpaid can turn it on.
 */
public class ProSubscription {

    /**
     * Each kind has the number it travels under (servers, badge art "dr-N") and names the shop
     * item that sells it.
     */
    public enum Kind {
        NONE(0, 0),
        PRO(1, 102),
        MAGIC(2, 103),
        MAGIC_PLUS(3, 104);

        public final int byteValue;
        public final int shopItemId;

        Kind(int byteValue, int shopItemId) {
            this.byteValue = byteValue;
            this.shopItemId = shopItemId;
        }

        /**
         * NONE for a number no kind has.
         */
        public static Kind valueOf(int byteValue) {
            for (Kind kind : values()) {
                if (kind.byteValue == byteValue) {
                    return kind;
                }
            }
            return NONE;
        }
    }

    private Kind kind = Kind.NONE;
    private PublishSubject<Void> onChange = PublishSubject.create();

    /**
     * The configured pack of a kind ("packs") is the bit mask of its SubscriberFeature flags.
     */
    public static boolean isAvailableFor(SubscriberFeature feature, Kind kind) {
        if (kind == null || kind == Kind.NONE) {
            return false;
        }
        SubscriptionData data = GameConfiguration.getInstance().getSubscriptionData();
        if (data == null || data.getPacks() == null) {
            return false;
        }
        Map<Kind, Integer> packs = data.getPacks();
        Integer pack = packs.get(kind);
        return pack != null && (pack & feature.flag) != 0;
    }

    public Kind getKind() {
        return kind;
    }

    public boolean isAnySubscriptionActive() {
        return kind != Kind.NONE;
    }


    public boolean isAvailable(SubscriberFeature feature) {
        return isAvailableFor(feature, kind);
    }

    public float getDrillPowerMultiplier() {
        return isAvailable(SubscriberFeature.DRILL_BOOST)
                ? GameConfiguration.getInstance().getSubscriptionData().getDrillPower() : 1.0f;
    }

    public float getTapMineralsMultiplier() {
        return isAvailable(SubscriberFeature.MINERALS_TAP_EXTRA)
                ? GameConfiguration.getInstance().getSubscriptionData().getTapMineralsMultiplier() : 1.0f;
    }

    public Observable<Void> getChangeEvent() {
        return onChange;
    }

    /**
     * Only the shop model sets the kind, from what the store reports.
     */
    public void setKind(Kind kind) {
        Kind newKind = kind == null ? Kind.NONE : kind;
        if (newKind == this.kind) {
            return;
        }
        this.kind = newKind;
        onChange.onNext(null);
    }
}
