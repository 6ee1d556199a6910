/*
 * Implements a quest to open a given screen. activate() subscribes to global event id 30; on each
 * event the quest checks whether the top of the UI stack is the screen named by "needed_screen" in
 * the achievement data. The screen name also builds the title and description localization keys.
 * There is no measurable progress, so progress is 0 and no progress bar is shown.
 */
package com.torromex.digga.model.game.entities.achievements;

import com.torromex.base.GlobalEventBus;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.model.localization.LocalizationManager;

import rx.Subscription;

public class AchievementOpenScreen extends Achievement implements IQuest {
    private Subscription subscription;

    protected AchievementOpenScreen() {}
    protected AchievementOpenScreen(AchievementData data) {
        super(data);
    }
    protected AchievementOpenScreen(Achievement achievement) {
        super(achievement);
    }
    protected AchievementOpenScreen(Achievement achievement, AchievementData data) {
        super(achievement, data);
    }


    @Override
    public void activate() {
        // Completion is checked only when this bus event fires, not when the quest is activated.
        subscription = GlobalEventBus.subscribeOnEvent(30, this::checkComplete);
    }

    @Override
    protected void deactivate() {
        if(subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public Achievement clone() {
        return new AchievementOpenScreen(this, getData());
    }

    @Override
    public double getProgress() {
        return 0;
    }

    @Override
    public boolean isShowProgress() {
        return false;
    }

    @Override
    public boolean isActive() {
        return subscription != null;
    }

    @Override
    public String getLocalizedTitle() {
        // Example: Controller MainScreen gives the key "QUEST_OPEN_SCREEN_MAINSCREEN".
        return LocalizationManager.get(String.format("QUEST_OPEN_SCREEN_%s", getNeededScreen().toString().toUpperCase()));
    }

    @Override
    public String getLocalizedDescription() {
        return LocalizationManager.get(String.format("QUEST_OPEN_SCREEN_%s_DESC", getNeededScreen().toString().toUpperCase()));
    }

    private void checkComplete() {
        // Only the topmost controller counts; the screen being lower in the stack does not
        // complete the quest.
        if(UIStack.peek() == getNeededScreen()) {
            gotAchievement();
        }
    }

    private UIStack.Controller getNeededScreen() {
        // A missing or unknown "needed_screen" falls back to MainScreen, so the result is never
        // null.
        if (getData().getSpecified() != null && getData().getSpecified().has("needed_screen")) {

            String neededScreenValue = getData().getSpecified().get("needed_screen").asText();

            try {
                // valueOf needs the exact enum constant name, case-sensitive.
                return UIStack.Controller.valueOf(neededScreenValue);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return UIStack.Controller.MainScreen;
            }
        }

        return UIStack.Controller.MainScreen;

    }
}
