/*
 * Implements a quest to install a part at least as good as a required one. activate() builds the
 * required part from "required_id" and compares sorting indexes with the part of the same kind
 * already on the digger. If the required part is unknown, or an equal or better part is already
 * fitted, the quest completes at once without subscribing. Otherwise every digger change event
 * repeats the same sorting-index comparison.
 */
package com.torromex.digga.model.game.entities.achievements;

import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.digger.Digger;
import com.torromex.digga.model.game.entities.parts.Part;
import com.torromex.digga.model.game.entities.parts.PartFactory;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

import rx.Subscription;

/**
 * User should install part with concrete id in digger
 */
public class AchievementPartInstall extends Achievement implements IQuest {
    /**
     * Set by activate() and copied by the model constructor; checkCompletion() uses it, and runs
     * only after activate() has set it.
     */
    private Part neededPart;
    private Subscription subscription;

    protected AchievementPartInstall() {}
    protected AchievementPartInstall(AchievementData data) {
        super(data);
    }
    protected AchievementPartInstall(Achievement achievement) {
        super(achievement);
    }
    protected AchievementPartInstall(AchievementPartInstall model, AchievementData data) {
        super(model, data);
        this.neededPart = model.neededPart;
    }

    @Override
    public void activate() {
        neededPart = PartFactory.getInstance().generateById(getRequiredId());

        if (neededPart == null) {
            // An id that yields no part completes the quest instead of leaving it unfinishable.
            completeQuest();
            return;
        }

        // A higher or equal sorting index counts as at least as good. Example: installed index 4
        // and needed index 3 completes the quest.
        if (CoreManager.getInstance().getGameManager().getState().getDigger().getPartByKind(neededPart.getPartKind()).getPartData().getSortingIndex() >= neededPart.getPartData().getSortingIndex()) {
            completeQuest();
            // No subscription is made on these early paths, so isActive() reports false
            // afterwards.
            return;
        }

        // The event payload is ignored; the current digger is re-read from state each time.
        subscription = CoreManager.getInstance().getGameManager().getState().getDigger().getChangedEvent().subscribe(e -> this.checkCompletion());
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
        return new AchievementPartInstall(this, getData());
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
    public double getProgress() {
        return 0;
    }

    @Override
    public String getLocalizedTitle() {
        return LocalizationManager.get("QUEST_PART_INSTALL");
    }

    @Override
    public String getLocalizedDescription() {
        // Uses neededPart when set by activate(), otherwise looks the part up from the required id;
        // an unknown part leaves the title empty. The title is the generated prefix followed by
        // the upper-cased caption key, both localised.
        Part part = neededPart != null ? neededPart : PartFactory.getInstance().generateById(getRequiredId());
        String title = part == null ? "" : String.format(Locale.ENGLISH, "%s %s", LocalizationManager.get(part.generateTitle()), LocalizationManager.get(part.getPartData().getCaption().toUpperCase(Locale.ENGLISH)));
        String description = String.format(LocalizationManager.get("QUEST_PART_INSTALL_DESC"), title);

        return description;
    }

    private void checkCompletion() {
        Digger newDigger = CoreManager.getInstance().getGameManager().getState().getDigger();

        //Installed part of this kind is at least as good as the needed one
        if (newDigger.getPartByKind(neededPart.getPartKind()).getPartData().getSortingIndex() >= neededPart.getPartData().getSortingIndex()) {
            gotAchievement();
        }
    }

    private int getRequiredId() {
        // -1 when the data or the key is absent.
        if (getData().getSpecified() == null || getData().getSpecified().get("required_id") == null)
            return -1;

        return getData().getSpecified().get("required_id").asInt();
    }
}
