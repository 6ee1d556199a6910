/*
 * Lets the model register where redeemed offers should be delivered.
 */
package com.torromex.digga.model.batch;

public interface IBatchPlatformConnector {

    void setBatchEventListener(IBatchEventListener listener);

}
