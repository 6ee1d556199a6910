/*
 * Daily bonus that grants a game effect by id. The effect is built lazily on first need, then
 * applied once, later, from a deferred event handler.
 */
package com.torromex.digga.model.shop.entities.dailyBonus;

import com.badlogic.gdx.Gdx;
import com.torromex.base.GlobalEventBus;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.effects.Effect;
import com.torromex.digga.model.game.entities.effects.EffectFactory;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

public class DailyBonusEffect implements Content {

    private int effectId;
    /**
     * Built by checkEffect and reused by both the icon path and apply.
     */
    private Effect effect;
    /**
     * Set inside the callback so repeated events do not apply the effect twice.
     */
    private boolean applied = false;

    public DailyBonusEffect(int effectId) {
        this.effectId = effectId;
    }

    @Override
    public String getIconPath() {
        checkEffect();
        // The lowercase caption plus "_mini" forms the icon name. Locale.ENGLISH keeps the
        // lowercasing the same on every device locale.
        return String.format("%s_mini", effect.getEffectData().getCaption().toLowerCase(Locale.ENGLISH));
    }

    @Override
    public String getDescription() {
        return LocalizationManager.get("DAILY_BONUS_WITH_EFFECT");
    }

    @Override
    public void apply() {
        // Builds the effect before subscribing, so it is non-null when the callback runs.
        checkEffect();
        // the effect is applied once, on the first event 30 while the main screen is shown
        GlobalEventBus.subscribeOnEvent(30, () -> Gdx.app.postRunnable(() -> {
            // While another screen is on top the event is ignored, and a later event gets another
            // chance.
            if (UIStack.peek() != UIStack.Controller.MainScreen) return;
            if (applied) return;
            applied = true;
            CoreManager.getInstance().getGameManager().applyEffect(effect);
        }));
    }

    private void checkEffect() {
        if (effect != null) return;
        effect = EffectFactory.getInstance().generateEffect(effectId);
    }


}
