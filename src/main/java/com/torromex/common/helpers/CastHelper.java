package com.torromex.common.helpers;

public final class CastHelper {
    private CastHelper() {
    }

    /**
     * Returns the object as the given type, or null when it is null or of another type.
     */
    public static <T> T as(Object object, Class<T> type) {
        return type.isInstance(object) ? type.cast(object) : null;
    }
}
