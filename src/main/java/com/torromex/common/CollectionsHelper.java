package com.torromex.common;

import com.annimon.stream.function.Predicate;

import java.util.Collection;
import java.util.Iterator;

public final class CollectionsHelper {
    private CollectionsHelper() {
    }

    /**
     * Removes every element that matches; returns true when at least one was removed.
     */
    public static <T> boolean removeFromIf(Collection<T> collection, Predicate<? super T> predicate) {
        boolean removed = false;
        Iterator<T> iterator = collection.iterator();
        while (iterator.hasNext()) {
            if (predicate.test(iterator.next())) {
                iterator.remove();
                removed = true;
            }
        }
        return removed;
    }
}
