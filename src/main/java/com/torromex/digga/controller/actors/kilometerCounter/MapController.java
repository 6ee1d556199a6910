/*
 * Shows the kilometre counter next to a map button, with a progress bar under them. A badge on the
 * button counts map chests already reached but not yet taken. The constructor builds the button
 * first because the counter, the badge and the layout all read its size. pack lays everything out
 * while keeping the right edge fixed, and act repacks when the counter's width changes, refreshes
 * the bar every frame and may raise the checkpoints tutorial. Two event subscriptions refresh the
 * badge until dispose releases them.
 */
package com.torromex.digga.controller.actors.kilometerCounter;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.TintButton;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;

import rx.Subscription;

public class MapController extends Group implements Disposable {

    private Button mapButton;
    private KilometersCounterController digits;
    /**
     * Counter width as of the last layout. act compares against it to detect when the digits grow
     * or shrink.
     */
    private float width;
    private KilometersProgress progress;

    private Group infoGroup;
    private Label infoLabel;
    private Image mapIcon;

    /**
     * Kept so dispose can end them. Both subscriptions route their events to checkNotification.
     */
    private Subscription kmUpdatedSubs;
    private Subscription chestTakenSubs;

    public MapController(AssetManager assetManager) {

        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);

        ScaleHelper.setSize(this, 200, 40);
        setOrigin(Align.bottomRight);

        // Order matters here. createKilometersCounter reads mapButton's width, createNotification
        // centres inside mapButton, and checkNotification needs the badge and icon. pack calls
        // progress.update, so progress must exist before pack.
        createMap(atlas);
        createKilometersCounter(assetManager);
        createNotification(atlas);
        checkNotification(null);
        createProgressView(assetManager, getWidth());

        pack();

        // The listener sits on the whole group, so a tap on the counter, the bar or the button
        // opens the map alert.
        addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                openMap();
            }
        });

        kmUpdatedSubs = CoreManager.getInstance().getGameManager().getLevelsUpdatedEvent().subscribe(this::checkNotification);
        chestTakenSubs = CoreManager.getInstance().getGameManager().getMapChestTakenEvent().subscribe(this::checkNotification);
    }

    private void openMap() {
        CoreManager.getInstance().getAlertManager().openMapAlert();
    }

    private void createKilometersCounter(AssetManager assetManager) {
        digits = new KilometersCounterController(assetManager);
        digits.setPosition(getWidth() - ScaleHelper.scale(2) - mapButton.getWidth(), getHeight(), Align.topRight);
        addActor(digits);

        width = digits.getWidth();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // The counter's width changes when the number gains or loses a digit, and only then is a
        // full re-layout done.
        if (width != digits.getWidth()) {
            pack();
        }

        // KilometersProgress.update subtracts scale(2) from the width it receives for its insets.
        progress.update(getWidth() + ScaleHelper.scale(3f/2f));
        progress.setPosition(getWidth()/2f, 0, Align.bottom);

        // This is checked every frame. The hasOpenAlert condition keeps the request from repeating
        // while any alert is open, and it stops once isCheckpointsCompleted reports true.
        if (UIStack.peek() == UIStack.Controller.MainScreen &&
                ClansCore.getInstance().isClansAvailable() &&
                CoreManager.getInstance().getTutorialManager().getState().isMineBoostersCompleted() &&
                !CoreManager.getInstance().getTutorialManager().getState().isCheckpointsCompleted() &&
                !CoreManager.getInstance().getAlertManager().hasOpenAlert()
        ) {
            CoreManager.getInstance().getAlertManager().showTutorialCheckpointsAlert(this);
        }
    }

    /**
     * The width is the counter, plus a scale(2) gap, plus the button. The x shift uses the
     * previous cached width, so growth moves the group left and keeps the right edge fixed. A
     * counter growing from 30 to 40 widens the group by 10 and moves x left by 10.
     */
    public void pack() {

        setWidth(digits.getWidth() + ScaleHelper.scale(2) + mapButton.getWidth());
        setX(getX() - (digits.getWidth() - width));

        // The button is pinned to the top-right corner, and the counter sits to its left with a
        // scale(2) gap.
        mapButton.setPosition(getWidth(), getHeight(), Align.topRight);
        digits.setPosition(getWidth() - ScaleHelper.scale(2) - mapButton.getWidth(), getHeight(), Align.topRight);

        progress.update(getWidth() + ScaleHelper.scale(3f/2f));
        progress.setPosition(getWidth()/2f, 0, Align.bottom);

        // Cached only after the x shift, which needs the previous value.
        width = digits.getWidth();
    }

    private void createProgressView(AssetManager assetManager, float width) {
        progress = new KilometersProgress(assetManager, width);
        progress.setPosition(getWidth()/2f, 0, Align.bottom);
        addActor(progress);
    }

    private void createMap(TextureAtlas atlas) {
        NinePatch backgroundPatch = atlas.createPatch("info_panel_button");

        mapButton = new TintButton(new NinePatchDrawable(backgroundPatch));
        ScaleHelper.setSize(mapButton, 22, 34);
        mapButton.setPosition(getWidth(), getHeight(), Align.topRight);
        mapButton.center();

        addActor(mapButton);

        mapIcon = new Image(atlas.findRegion("checkpoints_map_ic"));
        mapIcon.setOrigin(Align.center);
        ScaleHelper.setSize(mapIcon, 10,10);
        mapIcon.setColor(new Color(0x4c9929ff));
        mapIcon.setPosition(
                mapButton.getWidth()/2f,
                mapButton.getHeight()/2f,
                Align.center
        );

        mapButton.addActor(mapIcon);
    }

    private void createNotification(TextureAtlas atlas) {
        infoGroup = new Group();
        ScaleHelper.setSize(infoGroup, 18, 18);
        infoGroup.setPosition(
                mapButton.getWidth()/2f, mapButton.getHeight()/2f, Align.center
        );
        // The badge ignores touches, so taps on it reach the button and the group's click
        // listener.
        infoGroup.setTouchable(Touchable.disabled);

        // The shadow is added to the group first so it draws beneath the circles, offset down by
        // scale(2).
        Image infoShadow = new Image(new TextureRegionDrawable(atlas.findRegion("default_circle")));
        infoShadow.setColor(Color.BLACK);
        infoShadow.getColor().a = 0.2f;
        infoShadow.setY(-ScaleHelper.scale(2));
        infoShadow.setSize(ScaleHelper.scale(18), ScaleHelper.scale(18));
        Image infoCircle = new Image(new TextureRegionDrawable(atlas.findRegion("default_circle")));
        infoCircle.setColor(Color.WHITE);
        infoCircle.setSize(ScaleHelper.scale(18), ScaleHelper.scale(18));
        Image infoInnerCircle = new Image(new TextureRegionDrawable(atlas.findRegion("default_circle")));
        infoInnerCircle.setColor(new Color(0xe53939ff));
        infoInnerCircle.setSize(ScaleHelper.scale(15), ScaleHelper.scale(15));
        infoInnerCircle.setPosition(infoGroup.getWidth()/2f, infoGroup.getHeight()/2, Align.center);

        Label.LabelStyle infoLabelStyle = new Label.LabelStyle();
        infoLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        // The label starts empty, and checkNotification sets its text.
        infoLabel = new Label(null, infoLabelStyle);
        infoLabel.setFontScale(ScaleHelper.scaleFont(10));
        infoLabel.pack();

        mapButton.addActor(infoGroup);
        infoGroup.addActor(infoShadow);
        infoGroup.addActor(infoCircle);
        infoGroup.addActor(infoInnerCircle);
        infoGroup.addActor(infoLabel);
    }

    /**
     * The parameter exists only to match the event subscriber signature, and the constructor
     * passes null. Counts map chests whose kilometre key is at or below the current kilometre and
     * that are not yet taken.
     */
    private void checkNotification(Void unused) {
        int count = 0;

        for (Long key : GameConfiguration.getInstance().getMapChests().keySet())
        {
            if (key <= CoreManager.getInstance().getGameManager().getState().getCurrentKilometer() &&
                    !CoreManager.getInstance().getGameManager().mapChestIsTaken(key)
            ) {
                count++;
            }
        }

        // With no such chests the badge is hidden and the map icon shown. Otherwise the badge
        // takes the icon's place.
        if (count == 0) {
            infoGroup.setVisible(false);
            mapIcon.setVisible(true);
        }
        else {
            // Counts from 1 to 4 show as the number, and 5 or more show "!".
            if (count <= 4) {
                infoLabel.setText(count);
            }
            else {
                infoLabel.setText("!");
            }

            infoLabel.pack();
            infoLabel.setPosition(infoGroup.getWidth()/2, infoGroup.getHeight()/2, Align.center);

            // A count of 1 is nudged left by one scaled unit after centring.
            if (count == 1) {
                infoLabel.setX(infoLabel.getX() - ScaleHelper.scale(1));
            }

            infoGroup.setVisible(true);
            mapIcon.setVisible(false);
        }
    }

    /**
     * Each subscription field is nulled after unsubscribing, so a second call does nothing.
     */
    @Override
    public void dispose() {
        if (kmUpdatedSubs != null && !kmUpdatedSubs.isUnsubscribed()) {
            kmUpdatedSubs.unsubscribe();
            kmUpdatedSubs = null;
        }

        if (chestTakenSubs != null && !chestTakenSubs.isUnsubscribed()) {
            chestTakenSubs.unsubscribe();
            chestTakenSubs = null;
        }
    }
}
