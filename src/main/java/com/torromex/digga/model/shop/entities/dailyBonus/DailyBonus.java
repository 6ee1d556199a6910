package com.torromex.digga.model.shop.entities.dailyBonus;

import com.annimon.stream.ComparatorCompat;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;

/**
 * Daily bonus entry. needSub marks entries meant for subscribers only.
 */
public class DailyBonus {

    public static final ComparatorCompat<DailyBonus> SUBS_FIRST = subsFirst();

    public static final ComparatorCompat<DailyBonus> SUBS_LAST = subsLast();

    @JsonProperty
    private int id;
    @JsonProperty
    private BBNumber crystals = NumberFactory.ZERO;
    @JsonProperty("subs")
    private boolean needSub;
    @JsonProperty
    private int index;
    @JsonProperty
    private Content content;

    public int getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public BBNumber getCrystals() {
        return crystals;
    }

    public Content getContent() {
        return content;
    }

    public boolean isNeedSub() {
        return needSub;
    }

    /**
     * @return компаратор для сортировки списков бонусов, в которой ежедневные бонусы для подписчиков идут
     * впереди обычных ТОЛЬКО если у них одинаковый индекс.
     */
    private static final ComparatorCompat<DailyBonus> subsFirst() {
        // Sorts by index. Only on equal index do subscriber entries go first.
        return new ComparatorCompat<>((o1, o2) -> {
            int i = Integer.compare(o1.getIndex(), o2.getIndex());
            if (i == 0) {
                // Two subscriber entries with equal index return -1 whichever order they come in,
                // so the order between them is not consistent.
                if (o1.isNeedSub()) {
                    return -1;
                } else if (o2.isNeedSub()) {
                    return 1;
                }
                return 0;
            }
            return i;
        });
    }

    /**
     * @return компаратор для сортировки списков бонусов, в которой ежедневные бонусы для подписчиков идут
     * позади обычных ТОЛЬКО если у них одинаковый индекс.
     */
    private static final ComparatorCompat<DailyBonus> subsLast() {
        // Mirror of subsFirst. On equal index, subscriber entries go last.
        return new ComparatorCompat<>((o1, o2) -> {
            int i = Integer.compare(o1.getIndex(), o2.getIndex());
            if (i == 0) {
                // Two subscriber entries with equal index always return 1, which breaks symmetry
                // in the same way as subsFirst.
                if (o1.isNeedSub()) {
                    return 1;
                } else if (o2.isNeedSub()) {
                    return -1;
                }
                return 0;
            }
            return i;
        });
    }

}
