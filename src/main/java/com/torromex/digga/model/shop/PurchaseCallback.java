/*
 * Package-private callback for a purchase's outcome: success, cancellation or error.
 */
package com.torromex.digga.model.shop;

interface PurchaseCallback
{
    void onSuccess();
    void onCancel();
    void onError();
}
