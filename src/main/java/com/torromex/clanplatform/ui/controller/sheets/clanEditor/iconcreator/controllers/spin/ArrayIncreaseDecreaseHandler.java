/*
 * Cycles through a list on spin clicks, wrapping at both ends, and reports each new index and then
 * its element to two consumers.
 */
package com.torromex.clanplatform.ui.controller.sheets.clanEditor.iconcreator.controllers.spin;

import com.annimon.stream.function.Consumer;

import java.util.List;

public class ArrayIncreaseDecreaseHandler<E> implements SpinEventHandler {

    private Consumer<E> consumer;
    private List<E> array;
    /**
     * Position in the list. It starts at the value passed in and moves on every click, even when
     * the element consumer is null.
     */
    private int currentIndex;
    private Consumer<Integer> indexConsumer;

    public ArrayIncreaseDecreaseHandler(List<E> array, int currentIndex,
                 Consumer<E> consumer, Consumer<Integer> indexConsumer) {
        this.consumer = consumer;
        this.array = array;
        this.currentIndex = currentIndex;
        this.indexConsumer = indexConsumer;
    }

    @Override
    public void decreased() {
        // Stepping below zero wraps to the last element: with three items, index 0 becomes 2.
        --currentIndex;
        if (currentIndex < 0) {
            currentIndex = array.size() - 1;
        }
        apply();
    }

    @Override
    public void increased() {
        ++currentIndex;
        if (currentIndex >= array.size()) {
            currentIndex = 0;
        }
        apply();
    }


    private void apply() {
        if (consumer != null) {
            indexConsumer.accept(currentIndex);
            consumer.accept(array.get(currentIndex));
        }
    }


}
