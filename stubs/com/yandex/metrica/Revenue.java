// Stand-in for the AppMetrica (Yandex Metrica) SDK (no registry serves it): only the members this project calls.
package com.yandex.metrica;

import java.util.Currency;

/** A purchase report: price, currency, product and receipt. */
public class Revenue {
    public final double price;
    public final Currency currency;
    public final String productID;
    public final Receipt receipt;

    private Revenue(Builder builder) {
        price = builder.price;
        currency = builder.currency;
        productID = builder.productID;
        receipt = builder.receipt;
    }

    public static Builder newBuilder(double price, Currency currency) {
        return new Builder(price, currency);
    }

    public static class Builder {
        private final double price;
        private final Currency currency;
        private String productID;
        private Receipt receipt;

        private Builder(double price, Currency currency) {
            this.price = price;
            this.currency = currency;
        }

        public Builder withProductID(String productID) {
            this.productID = productID;
            return this;
        }

        public Builder withReceipt(Receipt receipt) {
            this.receipt = receipt;
            return this;
        }

        public Revenue build() {
            return new Revenue(this);
        }
    }

    public static class Receipt {
        public final String data;
        public final String signature;

        private Receipt(String data, String signature) {
            this.data = data;
            this.signature = signature;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private String data;
            private String signature;

            public Builder withData(String data) {
                this.data = data;
                return this;
            }

            public Builder withSignature(String signature) {
                this.signature = signature;
                return this;
            }

            public Receipt build() {
                return new Receipt(data, signature);
            }
        }
    }
}
