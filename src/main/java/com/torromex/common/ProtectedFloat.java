/*
 * Applies the same three-slot rotation as the BigDecimal version to a float. Each write stores
 * offset minus the value in one slot, moves the previously written slot by one and zeroes the
 * third slot. getValue subtracts the slot named by the low byte of indexes from offset.
 */
package com.torromex.common;

import com.badlogic.gdx.math.MathUtils;

/**
 * Just primitive protection.
 */
public final class ProtectedFloat {

    private static final int BYTE = 0b11111111;

    private float[] values = new float[3];
    private int indexes = 0b10000000000000010;
    private float offset = 0f;

    public ProtectedFloat(float value) {
        // The int argument selects MathUtils' int overload, so offset is a whole number from 0 to
        // 1000 inclusive.
        offset = MathUtils.random(1000);
        setValue(value);
    }

    public ProtectedFloat() {
        this(0f);
    }

    public float getValue() {
        return offset - values[indexes & BYTE];
    }

    public void setValue(float value) {
        int indexes = this.indexes;

        int previous = (indexes) & BYTE;
        int current = ((indexes >> 8) & BYTE);
        int next = ((indexes >> 16) & BYTE);

        changePreviousValue(value, previous);
        setCurrent(value, current);
        resetNext(next);
        saveIndexes(current, next, previous);
    }

    private void changePreviousValue(float value, int previous) {
        float alreadyValue = values[previous];

        // There is no null case here: on the first write slot 2 still holds the array default 0,
        // so it is nudged by comparison with the new value like any other stale slot.
        if (alreadyValue > value) {
            values[previous] = alreadyValue + 1;
        } else if (alreadyValue < value) {
            values[previous] = alreadyValue - 1;
        } else {
            if (previous == 1) {
                values[previous] = alreadyValue + 1;
            } else {
                values[previous] = alreadyValue - 1;
            }
        }
    }

    private void setCurrent(float value, int current) {
        values[current] = offset - value;
    }

    private void resetNext(int next) {
        // Zero stands in for an empty slot because a float slot can't be null; this slot becomes
        // the write target on the next call.
        values[next] = 0f;
    }

    private void saveIndexes(int current, int next, int previous) {

        // [!] WARNING. DANGEROUS WIZARDRY, CHANGE CAUTIOUSLY [!]

        indexes = (current & BYTE)
                | (((next & BYTE)
                | ((previous & BYTE)) << 8)) << 8;
    }
}
