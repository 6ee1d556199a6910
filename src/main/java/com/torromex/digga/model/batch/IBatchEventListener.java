/*
 * Callback through which a platform connector hands redeemed offers to the model.
 */
package com.torromex.digga.model.batch;

public interface IBatchEventListener {

    void onRedeemOffer(IBatchOffer offer);

}
