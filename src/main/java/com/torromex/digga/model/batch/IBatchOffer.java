/*
 * Platform-neutral view of a redeemed offer: its features and reward message.
 */
package com.torromex.digga.model.batch;

public interface IBatchOffer {

    boolean hasFeatures();

    boolean containsFeature(String featureReference);

    String getRewardMessage();

}
