/*
 * Quest that asks the digger to carry a part at least as good as a required one, comparing sorting
 * indices of parts of the same kind. activate() builds the required part from the required_id
 * setting. It completes at once if that part cannot be built or the installed part already
 * matches. Otherwise it listens to the digger's change event so checkCompletion() repeats the
 * comparison. isActive() reflects that subscription, so a quest finished inside activate() reports
 * inactive.
 */
package com.torromex.digga.model.game.entities.progression.tasks;

import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.parts.Part;
import com.torromex.digga.model.game.entities.parts.PartFactory;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

import rx.Subscription;

public class TaskPartInstall extends GameTask implements IQuest
{
    private Subscription subscription;

    /**
     * Set by activate() or the copy constructor; checkCompletion() relies on it being non-null,
     * which holds because the subscription is only created after it is set.
     */
    private Part neededPart;


    protected TaskPartInstall()
    {
    }

    protected TaskPartInstall(TaskData data)
    {
        super(data);
    }

    /**
     * Unlike the constructor below, this one leaves neededPart unset.
     */
    protected TaskPartInstall(GameTask task)
    {
        super(task);
    }

    protected TaskPartInstall(TaskPartInstall task, TaskData data)
    {
        super(task, data);
        neededPart = task.neededPart;
    }

    @Override
    public void activate()
    {
        neededPart = PartFactory.getInstance().generateById(getRequiredId());
        if (neededPart == null) {
            taskCompleted();
            return;
        }

        int installed = CoreManager.getInstance().getGameManager().getState().getDigger()
                .getPartByKind(neededPart.getPartKind())
                .getPartData()
                .getSortingIndex();

        // A higher sorting index counts as meeting the requirement: installed index 5 meets a
        // required 3, while installed 2 does not and leads to the subscription.
        if (installed >= neededPart.getPartData().getSortingIndex()) {
            taskCompleted();
        } else {
            // Every digger change reruns the comparison, because the installed part of that kind
            // may have been swapped.
            subscription = CoreManager.getInstance().getGameManager().getState().getDigger().getChangedEvent()
                    .subscribe(digger -> checkCompletion());
        }
    }

    @Override
    protected void deactivate()
    {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public GameTask clone()
    {
        return new TaskPartInstall(this, getData());
    }

    @Override
    public double getProgress()
    {
        return 0;
    }

    @Override
    public double getMaxProgress()
    {
        return getNeededCount();
    }

    @Override
    public boolean isShowProgress()
    {
        return false;
    }

    @Override
    public boolean isActive()
    {
        return subscription != null;
    }

    @Override
    public String getLocalizedTitle()
    {
        return LocalizationManager.get("QUEST_PART_INSTALL");
    }

    @Override
    public String getLocalizedDescription()
    {
        // Uses neededPart when set during activation or by copying, otherwise looks the part up
        // from the required id; an unknown part leaves the part name empty.
        Part part = neededPart != null ? neededPart : PartFactory.getInstance().generateById(getRequiredId());
        if (part == null) {
            return String.format(LocalizationManager.get("QUEST_PART_INSTALL_DESC"), "");
        }
        // The part name is its localized title followed by its localized caption, with the caption
        // key upper-cased in the English locale.
        return String.format(LocalizationManager.get("QUEST_PART_INSTALL_DESC"),
                String.format(Locale.ENGLISH,
                        "%s %s",
                        LocalizationManager.get(part.generateTitle()),
                        LocalizationManager.get(part.getPartData().getCaption().toUpperCase(Locale.ENGLISH))));
    }

    private void checkCompletion()
    {
        int installed = CoreManager.getInstance().getGameManager().getState().getDigger()
                .getPartByKind(neededPart.getPartKind())
                .getPartData()
                .getSortingIndex();

        if (installed >= neededPart.getPartData().getSortingIndex()) {
            taskCompleted();
        }
    }

    private int getRequiredId()
    {
        // Returns -1 when there is no specified data or no required_id key, and that value goes to
        // the part factory like any other id.
        if (getData().getSpecified() != null) {
            if (getData().getSpecified().get("required_id") != null) {
                return getData().getSpecified().get("required_id").asInt();
            }
        }

        return -1;
    }
}
