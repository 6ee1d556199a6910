/*
 * Holds one chest's data and, after open, the parts it gave. open runs fill once and marks the
 * chest open. fill draws an amount for each quality interval with randomInInterval and gives it to
 * one random available part of that quality. Subclasses can override fill to choose the parts
 * another way.
 */
package com.torromex.digga.model.pets.entities.chests;

import com.badlogic.gdx.math.MathUtils;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.model.pets.entities.PetPart;
import com.torromex.digga.model.pets.entities.PetPartQuality;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A pet chest built from its data. Opening draws, for each quality interval of the data, a random
 * amount inside the interval and gives it as one random part of that quality.
 */
public class PetChest {
    private final PetChestData data;
    /**
     * Insertion-ordered, so the parts come out in the order they were drawn.
     */
    private final Map<PetPart, BBNumber> parts = new LinkedHashMap<>();
    private boolean open;

    public PetChest(PetChestData data) {
        this.data = data;
    }

    public PetChestData getData() {
        return data;
    }

    /**
     * Empty until the chest is opened.
     */
    public Map<PetPart, BBNumber> getParts() {
        return parts;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Opening twice keeps the first draw.
     */
    public void open(Iterable<PetPart> availableParts) {
        if (open) {
            return;
        }
        fill(availableParts, parts);
        open = true;
    }

    protected void fill(Iterable<PetPart> availableParts, Map<PetPart, BBNumber> result) {
        // Data without intervals opens to an empty chest.
        if (data == null || data.getQualityToInterval() == null) {
            return;
        }
        for (Map.Entry<PetPartQuality, String> entry : data.getQualityToInterval().entrySet()) {
            List<PetPart> candidates = new ArrayList<>();
            for (PetPart part : availableParts) {
                if (part.getQuality() == entry.getKey()) {
                    candidates.add(part);
                }
            }
            // The amount is drawn even when no part of this quality is available, and that draw is
            // then discarded.
            int amount = randomInInterval(entry.getValue());
            // An interval such as "0-2" can give 0, which adds no part.
            if (candidates.isEmpty() || amount <= 0) {
                continue;
            }
            PetPart part = candidates.get(MathUtils.random(candidates.size() - 1));
            BBNumber value = NumberFactory.fromDouble(amount);
            BBNumber current = result.get(part);
            // An amount for a part already in the map is added to the existing amount instead of
            // replacing it.
            result.put(part, current == null ? value : current.add(value));
        }
    }

    /**
     * "3-5" gives 3, 4 or 5; "4" gives 4.
     */
    static int randomInInterval(String interval) {
        if (interval == null || interval.trim().isEmpty()) {
            return 0;
        }
        String[] bounds = interval.split("-");
        // A non-numeric bound throws NumberFormatException.
        int min = Integer.parseInt(bounds[0].trim());
        int max = bounds.length > 1 ? Integer.parseInt(bounds[1].trim()) : min;
        // The bounds are ordered first, so "5-3" draws from 3 to 5; MathUtils.random includes both
        // ends.
        return MathUtils.random(Math.min(min, max), Math.max(min, max));
    }
}
