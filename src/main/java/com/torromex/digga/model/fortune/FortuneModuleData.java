/*
 * Supplies the fortune module with its first-spin delay, respin period and crystal spin prices,
 * reading each value from GameConfiguration at the moment it is asked. Nothing is cached, so a
 * changed configuration shows up on the next call.
 */
package com.torromex.digga.model.fortune;

import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.fortune.model.IFortuneModuleData;

import java.math.BigInteger;

class FortuneModuleData implements IFortuneModuleData {

    @Override
    public float getFirstSpinDelay() {
        return GameConfiguration.getInstance().getFortuneTimeStartup();
    }

    @Override
    public float getRespinPeriod() {
        return GameConfiguration.getInstance().getFortuneTimeInterval();
    }

    @Override
    public BigInteger getBaseSpinPrice() {
        return GameConfiguration.getInstance().getFortuneSpinCrystals().getValue();
    }

    @Override
    public int getSpinPricesCount() {
        // Valid indexes for getSpinPrice are 0 up to this count minus one.
        return GameConfiguration.getInstance().getFortuneWheelSpinCrystalPrices().size();
    }

    @Override
    public BigInteger getSpinPrice(int index) {
        // An index outside that range makes List.get throw IndexOutOfBoundsException.
        return GameConfiguration.getInstance().getFortuneWheelSpinCrystalPrices().get(index).getValue();
    }
}
