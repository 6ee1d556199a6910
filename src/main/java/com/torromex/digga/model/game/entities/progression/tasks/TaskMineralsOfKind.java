/*
 * Achievement that completes once the digger's pack statistic holds at least the task's needed
 * count of one mineral kind, no matter when it was gathered. The mineral id is parsed from the
 * task caption in postInitialize(). tick() polls the amount on every call, so activate() and
 * deactivate() have nothing to set up.
 */
package com.torromex.digga.model.game.entities.progression.tasks;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.minerals.MineralFactory;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

/**
 * Achievement for collecting minerals of the specified kind
 */
final class TaskMineralsOfKind extends GameTask
{
    private int mineralId;


    TaskMineralsOfKind()
    {

    }

    TaskMineralsOfKind(TaskData data)
    {
        super(data);
    }

    TaskMineralsOfKind(TaskMineralsOfKind task)
    {
        super(task);
    }

    TaskMineralsOfKind(TaskMineralsOfKind task, TaskData data)
    {
        super(task, data);
    }

    @Override
    protected void postInitialize()
    {
        super.postInitialize();

        // The caption must end in the numeric id after the prefix, e.g.
        // ACHIEVEMENT_MINERALS_BY_KIND_7 gives 7; any other suffix makes parseInt throw
        // NumberFormatException.
        mineralId = Integer.parseInt(getData().getCaption().replace("ACHIEVEMENT_MINERALS_BY_KIND_", ""));
    }

    @Override
    public void tick()
    {
        super.tick();

        if (!isAvailable()) {
            return;
        }

        // Compares the total amount, not an amount gathered since activation, against the needed
        // count.
        if (CoreManager.getInstance()
                .getGameManager()
                .getState()
                .getDigger()
                .getMineralsPackStatistic()
                .getAmountOfMineral(mineralId)
                .toDouble() < getNeededCount()) {
            return;
        }

        taskCompleted();
    }

    @Override
    public void activate()
    {

    }

    @Override
    protected void deactivate()
    {

    }

    @Override
    public GameTask clone()
    {
        return new TaskMineralsOfKind(this);
    }

    @Override
    public TextureRegion getIconTextureRegion(TextureAtlas atlas)
    {
        // Looks up the indexed region named circle_mineral whose index equals the mineral id.
        return atlas.findRegion("circle_mineral", mineralId);
    }

    @Override
    public String getCaption()
    {
        return MineralFactory.getInstance().getMineralById(mineralId).getCaption();
    }

    @Override
    public String getDetails(boolean preLevel)
    {
        CurrencyHelper.MultiplierFormattedCurrency formatted = CurrencyHelper.getMultiplierFormattedCurrency(
                preLevel ? getNeededCountForPreLevel() : getNeededCount(), true);
        String balance = CurrencyHelper.getSpaceSeparatedAmount(formatted.value);
        // A non-zero multiplier becomes a bracketed prefix, e.g. multiplier 2 gives "[2] "
        // followed by the space-separated value; zero shows the value alone.
        String amount = formatted.multiplier != 0
                ? String.format(Locale.ENGLISH, "[%d] %s", formatted.multiplier, balance)
                : balance;

        return LocalizationManager.format("ACHIEVEMENT_MINERALS_BY_KIND_DESC",
                amount,
                LocalizationManager.get(MineralFactory.getInstance().getMineralById(mineralId).getCaption()));

    }
}
