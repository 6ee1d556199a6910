/*
 * Builds the base panel of a tower view: a floor count and a score bonus, each shown as a value
 * label over a caption, plus a place badge in the top centre. The constructor takes the font
 * manager and localisation helper from the platform's resource manager before calling createViews,
 * because the label styles need the fonts. The labels start empty and get their text only from
 * refresh(Tower), which must be called before anything useful is shown. dispose only releases the
 * optional Rx subscription.
 */
package com.torromex.mtg.controller;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.base.FontManager;
import com.torromex.base.ResourceManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.mtg.model.MTGPlatform;
import com.torromex.mtg.model.config.MTGConfiguration;
import com.torromex.mtg.model.tower.Tower;
import com.torromex.mtg.view.TopPlaceView;
import com.torromex.mtg.view.TowerBasement;

import rx.Subscription;

public class TowerBaseController extends TowerBasement implements Disposable {

    private Label floors , floorsName;
    private Label score , scoreName;

    private FontManager fontManager;
    private IL10nHelper l10nHelper;
    private Subscription towerUpdateSubscription;

    private TopPlaceView topPlaceView;
    private Group topPlaceGroup;

    public TowerBaseController() {
        ResourceManager resourceManager = MTGPlatform.getInstance().getResourceManager();
        fontManager = resourceManager.getFontManager();
        l10nHelper = resourceManager.getHelperProvider().getL10nHelper();
        createViews();
    }

    /**
     * Rewrites every label from the tower's floor list size and place; nothing is cached, so each
     * call reflects the tower passed in.
     */
    public void refresh(Tower tower) {
        int towerSize = tower.getFloors().size();

        floors.setText(String.valueOf(towerSize));
        floorsName.setText(l10nHelper.format("MTG_TOWER_INFO_COUNTED_FLOORS", towerSize));

        if (topPlaceView != null) {
            topPlaceView.setPlace(tower.getPlace());
            // Re-anchors the badge to the top centre of its group after its place is set.
            topPlaceView.setPosition(topPlaceGroup.getWidth() / 2f, topPlaceGroup.getHeight(), Align.top);
            // A place of zero or less hides the badge.
            topPlaceView.setVisible(tower.getPlace() > 0);
        }

        // The bonus is rounded down to a whole number, e.g. a per-level bonus of 1.5 with 7 floors
        // gives floor(10.5) = 10, shown as "+10".
        float scoreBonus = (int) Math.floor(MTGConfiguration.getInstance().getBonusByLevel() * towerSize);

        scoreName.setText(l10nHelper.get("MTG_TOWER_INFO_BONUS"));
        score.setText(String.format("+%.0f", scoreBonus));
    }

    private void createViews() {
        // floors and score share this style and the two captions share nameLabelStyle, so changing
        // one style object changes both labels that use it.
        Label.LabelStyle labelStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_700), new Color(0xEEE0C1FF));

        floors = new Label(null, labelStyle);
        floors.setFontScale(scaleHelper.scaleFont(16));
        floors.pack();
        floors.setAlignment(Align.center);
        // scaleHelper comes from TowerBasement; the value's top edge sits 25 scaled units below
        // the panel top, 130 units in from the left.
        floors.setPosition(scaleHelper.scale(130), getHeight() - scaleHelper.scale(25), Align.top);
        addActor(floors);

        Label.LabelStyle nameLabelStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_700), new Color(0x967368FF));

        floorsName = new Label(null, nameLabelStyle);
        floorsName.setFontScale(scaleHelper.scaleFont(12));
        floorsName.pack();
        floorsName.setAlignment(Align.center);
        // Anchoring the caption's top to floors.getY(), the value label's bottom edge, stacks the
        // caption directly under the number.
        floorsName.setPosition(scaleHelper.scale(130), floors.getY(), Align.top);
        addActor(floorsName);

        score = new Label(null, labelStyle);
        score.setFontScale(scaleHelper.scaleFont(16));
        score.pack();
        score.setAlignment(Align.center);
        // Mirrors the floors column, 130 scaled units in from the right edge.
        score.setPosition(getWidth() - scaleHelper.scale(130), getHeight() - scaleHelper.scale(25), Align.top);
        addActor(score);

        scoreName = new Label(null, nameLabelStyle);
        scoreName.setFontScale(scaleHelper.scaleFont(12));
        scoreName.pack();
        scoreName.setAlignment(Align.center);
        scoreName.setPosition(getWidth() - scaleHelper.scale(130), floors.getY(), Align.top);
        addActor(scoreName);

        createTopButton();
    }

    /**
     * The badge lives in its own 54 by 38 group, centred horizontally, whose top is 68 scaled
     * units below the panel top.
     */
    private void createTopButton() {
        topPlaceGroup = new Group();
        scaleHelper.setSize(topPlaceGroup, 54, 38);
        topPlaceGroup.setPosition(getWidth() / 2f, getHeight() - scaleHelper.scale(68), Align.top);
        addActor(topPlaceGroup);

        topPlaceView = new TopPlaceView();
        topPlaceView.setPosition(topPlaceGroup.getWidth() / 2f, topPlaceGroup.getHeight(), Align.top);
        topPlaceGroup.addActor(topPlaceView);
    }

    @Override
    public void dispose() {
        // Clearing the field after unsubscribing makes a repeated dispose a no-op.
        if (towerUpdateSubscription != null) {
            towerUpdateSubscription.unsubscribe();
            towerUpdateSubscription = null;
        }
    }
}
