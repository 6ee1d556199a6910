/*
 * Offer granting coins, crystals or both, with amounts parsed from the server's bonus amount
 * strings and the currency chosen by words in the caption.
 */
package com.torromex.digitalStar.entities.offers;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Function;

import java.math.BigInteger;
import java.util.Collections;
import java.util.List;

public final class CurrencyOffer extends Offer {

    private BigInteger money = BigInteger.ZERO;
    private BigInteger crystals = BigInteger.ZERO;

    CurrencyOffer(final String id, final String caption, final OfferServerData serverData, final OfferLocalData localData) {
        super(id, caption, serverData, localData);

        final List<String> bonusAmounts = getBonusAmountData();
        // Each bonus string must be a plain integer or the BigInteger constructor throws
        // NumberFormatException; a null list gives no amounts.
        final List<BigInteger> amounts = bonusAmounts == null ? Collections.<BigInteger>emptyList() :
                Stream.of(bonusAmounts)
                        .map(new Function<String, BigInteger>() {
                            @Override
                            public BigInteger apply(final String value) {
                                return new BigInteger(value);
                            }
                        })
                        .collect(Collectors.<BigInteger>toList());

        final boolean containsCoins = getCaption().contains("COINS");
        final boolean containsCrystals = getCaption().contains("CRYSTALS");
        // Missing amounts count as zero, so an empty list leaves both currencies at zero.
        final BigInteger firstBonus = amounts.size() > 0 ? amounts.get(0) : BigInteger.ZERO;
        final BigInteger secondBonus = amounts.size() > 1? amounts.get(1) : BigInteger.ZERO;

        // With both currencies, the larger amount is taken as coins
        if (containsCoins && containsCrystals) {
            // E.g. a caption with COINS and CRYSTALS and amounts ["50", "1000"] gives money 1000
            // and crystals 50, whatever order the server sent them in.
            money = firstBonus.max(secondBonus);
            crystals = firstBonus.min(secondBonus);
        } else if (containsCrystals) {
            crystals = firstBonus;
        } else {
            money = firstBonus;
        }
    }

    public BigInteger getCrystals() {
        return crystals;
    }

    public BigInteger getMoney() {
        return money;
    }
}
