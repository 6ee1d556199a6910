/*
 * Keeps a BigDecimal in encoded form, storing offset minus the value, where offset is a random
 * whole number fixed at construction. Three array slots rotate on each write. The new encoding
 * goes into one slot. The slot written last time is moved by one, so it no longer holds the old
 * encoding. The third slot is cleared. The packed indexes field records which slot plays which
 * role, and getValue decodes the slot named by its low byte.
 */
package com.torromex.common;

import com.badlogic.gdx.math.MathUtils;
import com.torromex.common.number.BBNumber;

import java.math.BigDecimal;

/**
 * Protect big decimal from being hacked with game guardian or similar tool.
 * This class is not thread safe!
 */
public final class ProtectedBigDecimal {

    private static final int BYTE = 0b11111111;

    private BigDecimal[] values = new BigDecimal[3];
    /**
     * Three slot indices, one per byte: the low byte names the slot last written, which getValue
     * reads; the middle byte names the slot the next write fills; the high byte names the slot it
     * clears. The start value 65538 means low 2, middle 0 and high 1, so the first write fills
     * slot 0.
     */
    private int indexes = 0b10000000000000010;
    private BigDecimal offset = BigDecimal.ZERO;

    public ProtectedBigDecimal(BigDecimal value) {
        // MathUtils.random(1, 1000) includes both ends, and the offset never changes afterwards,
        // so every slot is encoded against the same number.
        offset = new BigDecimal(MathUtils.random(1, 1000));
        setValue(value);
    }

    public ProtectedBigDecimal() {
        this(BigDecimal.ZERO);
    }

    public ProtectedBigDecimal(long value) {
        this(BigDecimal.valueOf(value));
    }

    public ProtectedBigDecimal(double value) {
        this(BigDecimal.valueOf(value));
    }

    public ProtectedBigDecimal(BBNumber bbNumber) {
        this(bbNumber.toBigDecimal());
    }

    public BigDecimal getValue() {
        return offset.subtract(values[indexes & BYTE]);
    }

    public void setValue(float value) {
        setValue(BigDecimal.valueOf(value));
    }

    public void setValue(BigDecimal value) {
        int indexes = this.indexes;

        // Rotation example: after the constructor's write the bytes are low 0, middle 1, high 2.
        // The next write nudges slot 0, fills slot 1 and clears slot 2, leaving low 1, middle 2,
        // high 0, so the pattern repeats every three writes.
        int previous = (indexes) & BYTE;
        int current = ((indexes >> 8) & BYTE);
        int next = ((indexes >> 16) & BYTE);

        changePreviousValue(value, 			previous);
        setCurrent 			(value, 			current);
        nullNext			(next);

        saveIndexes(current, next, previous);

    }

    public void setValue(String value) {
        setValue(new BigDecimal(value));
    }

    public void setValue(BBNumber value) {
        setValue(value.toBigDecimal());
    }

    private void changePreviousValue(BigDecimal value, int previous) {
        BigDecimal alreadyValue = values[previous];

        // The slot named by the low byte was filled by the previous write, so it is null only on
        // the very first write from the constructor, when slot 2 is still empty.
        if (alreadyValue == null || value == null) {
            return;
        }

        int compare = alreadyValue.compareTo(value);

        // Moves the stale encoding one step away from the new raw value, e.g. a stored 495 against
        // a new 5 becomes 496; on a tie, slot 1 goes up and the other slots go down.
        if (compare > 0) {
            values[previous] = alreadyValue.add(BigDecimal.ONE);
        } else if (compare < 0) {
            values[previous] = alreadyValue.subtract(BigDecimal.ONE);
        } else {
            if (previous == 1) {
                values[previous] = alreadyValue.add(BigDecimal.ONE);
            } else {
                values[previous] = alreadyValue.subtract(BigDecimal.ONE);
            }
        }
    }

    private void setCurrent(BigDecimal value, int current) {
        values[current] = offset.subtract(value);
    }

    private void nullNext(int next) {
        values[next] = null;
    }

    /**
     * Puts current in the low byte, next in the middle byte and previous in the high byte, so the
     * following setValue reads them back as previous, current and next; the arguments (0, 1, 2)
     * give 131328.
     */
    private void saveIndexes(int current, int next, int previous) {
        // [!] WARNING. DANGEROUS WIZARDRY, CHANGE CAUTIOUSLY [!]
        indexes = (current & BYTE)
                | (((next & BYTE)
                | ((previous & BYTE)) << 8)) << 8;
    }



    public int compareTo(BigDecimal value) {
        return getValue().compareTo(value);
    }

    @Override
    public String toString() {
        return getValue().toString();
    }
}
