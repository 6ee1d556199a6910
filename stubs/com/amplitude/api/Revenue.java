// Stand-in for the Amplitude analytics SDK (no registry serves it): only the members this project calls.
package com.amplitude.api;

/** A revenue record built by chained setters. */
public class Revenue {
    private double price;
    private String productId;
    private String receipt;
    private String receiptSignature;
    private int quantity = 1;

    public Revenue setPrice(double price) {
        this.price = price;
        return this;
    }

    public Revenue setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public Revenue setReceipt(String receipt, String receiptSignature) {
        this.receipt = receipt;
        this.receiptSignature = receiptSignature;
        return this;
    }

    public Revenue setQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }
}
