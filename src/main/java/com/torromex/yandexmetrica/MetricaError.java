package com.torromex.yandexmetrica;

/**
 * An error reported back to the sender of an analytics event: a code and its description.
 */
public class MetricaError {
    public final int code;
    public final String description;

    public MetricaError(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
