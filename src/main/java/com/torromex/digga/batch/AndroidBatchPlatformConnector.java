/*
 * Receives offers that the Batch SDK redeems automatically and forwards each one, wrapped, to the
 * game's event listener. Offers that arrive before a listener is set are queued in arrival order,
 * and setting a listener delivers and then clears that queue.
 */
package com.torromex.digga.batch;

import com.batch.android.BatchUnlockListener;
import com.batch.android.Offer;
import com.torromex.digga.model.batch.IBatchEventListener;
import com.torromex.digga.model.batch.IBatchOffer;
import com.torromex.digga.model.batch.IBatchPlatformConnector;

import java.util.LinkedList;
import java.util.List;

public class AndroidBatchPlatformConnector implements IBatchPlatformConnector, BatchUnlockListener {

    private List<IBatchOffer> offerList = new LinkedList<>();
    private IBatchEventListener listener;

    @Override
    public void setBatchEventListener(IBatchEventListener listener) {
        this.listener = listener;
        // Flushing here keeps offers redeemed before registration from being lost; a null listener
        // leaves the queue as it is, and later offers keep queuing.
        processCollectedOffers();
    }

    @Override
    public void onRedeemAutomaticOffer(Offer offer) {
        if (offer != null) {
            if (listener != null) {
                listener.onRedeemOffer(new AndroidBatchOffer(offer));
            } else {
                offerList.add(new AndroidBatchOffer(offer));
            }
        }
    }

    private void processCollectedOffers() {
        if (listener != null) {
            for (IBatchOffer offer : offerList) {
                listener.onRedeemOffer(offer);
            }
            offerList.clear();
        }
    }

}
