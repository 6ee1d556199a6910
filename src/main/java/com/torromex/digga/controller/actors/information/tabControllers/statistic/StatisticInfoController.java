/*
 * Shows a vertical list of eight statistic blocks about the digger and game progress. Each block
 * is a fixed-size group with a small name caption at the bottom and a large value label at the
 * top; only the value label is kept, in a field. Part stats, minerals tapped and chests opened are
 * written once in the constructor. The total resource count is rewritten about once per second
 * from act, driven by a countdown timer.
 */
package com.torromex.digga.controller.actors.information.tabControllers.statistic;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontManager;
import com.torromex.common.ScaleHelper;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.IGameState;
import com.torromex.digga.model.game.entities.digger.Digger;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.localization.LocalizationManager;

import java.math.RoundingMode;

class StatisticInfoController extends VerticalGroup {

    private static final float TIMER_PERIOD = 1f;
    /**
     * The timer starts full, so the first periodic refresh comes after about a second of frames.
     * The constructor fills the label immediately.
     */
    private float timer = TIMER_PERIOD;

    private Label resourceCountLabel;
    private Label diggerLevelLabel;
    private Label energyPerSecondLabel;
    private Label energyCapacityLabel;
    private Label mineralPerSecondLabel;
    private Label workPerSecondLabel;
    private Label mineralsTappedLabel;
    private Label chestsOpenedLabel;

    StatisticInfoController(float width) {
        super();

        setWidth(width);
        space(ScaleHelper.scale(1));

        Label.LabelStyle labelStyleBig = new Label.LabelStyle();
        labelStyleBig.font = FontManager.getBitmapFont(FontManager.FontName.Exo2SemiBold, 20);
        labelStyleBig.fontColor = new Color(0x36B1F2FF);

        Label.LabelStyle labelStyleSmall = new Label.LabelStyle();
        labelStyleSmall.font = FontManager.getBitmapFont(FontManager.FontName.UbuntuRegular, 13);
        labelStyleSmall.fontColor = new Color(0xB3BFC7FF);

        // Blocks appear top to bottom in the order these calls run.
        resourceCountLabel = createInfoGroup(LocalizationManager.get("STATISTICS_RESOURCES"), labelStyleBig, labelStyleSmall);
        diggerLevelLabel = createInfoGroup(LocalizationManager.get("STATISTICS_LEVEL"), labelStyleBig, labelStyleSmall);
        energyPerSecondLabel = createInfoGroup(LocalizationManager.get("STATISTICS_EPS"), labelStyleBig, labelStyleSmall);
        energyCapacityLabel = createInfoGroup(LocalizationManager.get("STATISTICS_ENERGY_CAPACITY"), labelStyleBig, labelStyleSmall);
        mineralPerSecondLabel = createInfoGroup(LocalizationManager.get("STATISSTICS_EPS"), labelStyleBig, labelStyleSmall);
        workPerSecondLabel = createInfoGroup(LocalizationManager.get("STATISTICS_WPS"), labelStyleBig, labelStyleSmall);
        mineralsTappedLabel = createInfoGroup(LocalizationManager.get("STATISTICS_MINERALS_TAPPED"), labelStyleBig, labelStyleSmall);
        chestsOpenedLabel = createInfoGroup(LocalizationManager.get("STATISTICS_CHESTS_OPENED"), labelStyleBig, labelStyleSmall);

        updateOnce();
        updatePeriodical();
    }

    /**
     * Blocks are sized from this group's width, so setWidth must run before this is called. Each
     * block is 60 units tall: the caption spans 33 units up from y = 2, and the value label's top
     * sits 6 units below the block's top. The block is appended as the next row, and only the
     * value label is returned.
     */
    private Label createInfoGroup(String name, Label.LabelStyle style1, Label.LabelStyle style2) {
        Group group = new Group();
        group.setSize(getWidth() - ScaleHelper.scale(65), ScaleHelper.scale(60));

        Label smallLabel = new Label(name, style2);
        smallLabel.setSize(group.getWidth() - ScaleHelper.scale(16), ScaleHelper.scale(33));
        smallLabel.setPosition(group.getWidth() / 2, ScaleHelper.scale(2), Align.bottom);
        smallLabel.setAlignment(Align.center);
        group.addActor(smallLabel);

        Label bigLabel = new Label(null, style1);
        bigLabel.setSize(group.getWidth(), ScaleHelper.scale(24));
        bigLabel.setPosition(group.getWidth() / 2, group.getHeight() - ScaleHelper.scale(6), Align.top);
        bigLabel.setAlignment(Align.center);
        group.addActor(bigLabel);

        addActor(group);
        return bigLabel;
    }

    private void updateOnce() {
        IGameState gameState = CoreManager.getInstance().getGameManager().getState();
        Digger digger = gameState.getDigger();

        diggerLevelLabel.setText(digger.getCurrentDiggerStatForPart(PartKind.Engine));
        energyCapacityLabel.setText(digger.getCurrentDiggerStatForPart(PartKind.Battery));
        mineralPerSecondLabel.setText(digger.getCurrentDiggerStatForPart(PartKind.Scoop));
        workPerSecondLabel.setText(digger.getCurrentDiggerStatForPart(PartKind.Drill));
        energyPerSecondLabel.setText(digger.getEnergyConsumptionPerHourString());

        // DOWN drops the fraction toward zero, so 12.9 shows as 12. Scale 0 makes toString print
        // plain digits.
        mineralsTappedLabel.setText(gameState.getStatMineralsTapped().setScale(0, RoundingMode.DOWN).toString());
        chestsOpenedLabel.setText(gameState.getStatChestsOpened().toString());
    }

    private void updatePeriodical() {
        IGameState gameState = CoreManager.getInstance().getGameManager().getState();

        resourceCountLabel.setText(gameState.getStatMineralsTotal().setScale(0, RoundingMode.DOWN).toString());
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Refresh the resource count once per timer period
        if (timer <= 0) {
            // Adding the period instead of resetting to it carries any overshoot. With timer 0.02
            // and a 0.05 delta, it drops to -0.03, then becomes 0.97 on the next frame, keeping
            // one refresh per second on average. A 3-second frame leaves the timer near -2, so it
            // then fires once per frame until it is positive again.
            timer += TIMER_PERIOD;
            updatePeriodical();
        }
        timer -= delta;
    }
}
