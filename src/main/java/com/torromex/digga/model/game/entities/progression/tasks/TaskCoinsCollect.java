/*
 * Quest asking the player to earn a number of coins, with the target set from the coin income when
 * the quest starts. Activation subscribes to the shop state's coins-increased event and adds each
 * increase to value. Both that event and a periodic check in tick compare value with needValue,
 * and the task completes once the target is reached. Holding the subscription is what makes the
 * task active.
 */
package com.torromex.digga.model.game.entities.progression.tasks;

import com.badlogic.gdx.Gdx;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;

import rx.Subscription;

public class TaskCoinsCollect extends GameTask implements IQuest {

    /**
     * Coins earned since activation. They are saved, and the copy constructor carries them over,
     * so progress survives a reload or a clone.
     */
    @JsonProperty
    BBNumber value = NumberFactory.ZERO;
    /**
     * Coin target fixed on the first activation; null or zero means it has yet to be computed.
     */
    @JsonProperty
    BBNumber needValue;

    private Subscription subscription;

    /**
     * Seconds until the next periodic check. It starts at 0, so the first active tick checks at
     * once.
     */
    private float timer;

    @SuppressWarnings("unused")
    protected TaskCoinsCollect() {
        //nothing
    }

    protected TaskCoinsCollect(GameTask prototype) {
        super(prototype);
    }

    protected TaskCoinsCollect(TaskCoinsCollect prototype, TaskData data) {
        super(prototype, data);
        value = prototype.value;
        needValue = prototype.needValue;
    }

    protected TaskCoinsCollect(TaskData data) {
        super(data);
    }

    @Override
    public void tick() {
        super.tick();

        if (!isActive()) {
            return;
        }

        // Checks every two seconds as well as on each coin event, so a target already met is
        // noticed without waiting for a new event.
        timer -= Gdx.graphics.getDeltaTime();
        if (timer < 0) {
            checkComplete();
            timer = 2f;
        }

        // While the target is null or zero, it is recomputed on every active tick, for example
        // when the coin income was zero at activation.
        if (needValue == null || needValue.signum() == 0 || value == null) {
            this.activate();
            checkComplete();
        }
    }

    @Override
    public void activate() {
        if (value == null) {
            value = NumberFactory.ZERO;
        }

        // Subscribes only once, so the repeated activate calls from tick and checkComplete never
        // add a second handler.
        if (subscription == null) {
            subscription = CoreManager.getInstance().getShopManager().getState().getCoinsValueIncreasedEvent()
                    .subscribe(bbNumber -> {
                        if (!this.isActive()) {
                            return;
                        }

                        this.value = this.value.add(bbNumber);
                        checkComplete();
                    });
        }

        // The target is coins per second times the level-based count, so it scales with income: at
        // 50 coins per second and a count of 600, the target is 30,000 coins.
        if (needValue == null || needValue.signum() == 0) {
            needValue = CoreManager.getInstance().getGameManager().getState().getCoinsPerSecond()
                    .multiply(super.getNeededCount());
        }
    }

    @Override
    protected void deactivate() {
        // Clearing the subscription is what makes isActive false and stops the counting.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public GameTask clone() {
        return new TaskCoinsCollect(this, getData());
    }

    @Override
    public double getProgress() {
        return value.toDouble();
    }

    /**
     * Returns the coin target, not the level-based count; before the target is set, the
     * level-based count.
     */
    @Override
    public double getNeededCount() {
        return needValue != null ? needValue.toDouble() : super.getNeededCount();
    }

    @Override
    public double getMaxProgress() {
        return getNeededCount();
    }

    @Override
    public boolean isActive() {
        return subscription != null;
    }

    @Override
    public String getLocalizedTitle() {
        return LocalizationManager.get("QUEST_COINS_COLLECT");
    }

    @Override
    public String getLocalizedDescription() {
        return String.format(LocalizationManager.get("QUEST_COINS_COLLECT_DESC"), CurrencyHelper.getLetterFormattedAmount(needValue));
    }

    private void checkComplete() {
        // With no target yet, completion cannot be judged, so this only tries to compute the
        // target.
        if (needValue == null || needValue.signum() == 0) {
            activate();
            return;
        }

        if (value.compareTo(needValue) >= 0) {
            taskCompleted();
        }
    }

    @Override
    public boolean isShowProgress() {
        return true;
    }
}
