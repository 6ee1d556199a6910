/*
 * Builds the energy bar that spans the game width. It stacks a nine-patch background, the animated
 * water fill, a frame drawn over the water, a recharge button at the right end and a countdown
 * label. They are added in that order so that later actors draw over earlier ones. Pressing and
 * releasing the button inside its bounds recharges the shared digger and fires a ChangeEvent from
 * this group, so ChangeListeners on it or its ancestors can react. On iOS, when notifications are
 * off, the second tutorial part is complete and the stored request time has passed, a bell bubble
 * is added at the left; it opens a notification alert and is removed when that alert's callback
 * runs.
 */
package com.torromex.digga.controller.actors.energyPipe;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.digger.Digger;

import java.util.Locale;

public class EnergyPipeActor extends Group {
    private static final String LOG_TAG = EnergyPipeActor.class.getSimpleName();

    private Image background;
    private Image foreground;
    private EnergyPipeWaterActor waterActor;
    private EnergyPipeTimer timerActor;
    private Button fillUpEnergyButton;
    /**
     * Stays null unless the iOS condition in the constructor holds; update, which removes it, is
     * only reached from this button's own click listener.
     */
    private Group pushButton;
    /**
     * Read only inside the button's touchUp listener, and no touch can arrive before the
     * constructor assigns it.
     */
    private Digger digger;

//region constructor

    public EnergyPipeActor(AssetManager assetManager) {
        TextureAtlas defaultSpritePack = assetManager.get(
                TextureHelper.getDefaultSpritePackPath(),
                TextureAtlas.class
        );

        TextureRegion backgroundTextureRegion = defaultSpritePack.findRegion("energy_back");
        float backgroundInitialWidth = ScaleHelper.scale(backgroundTextureRegion.getRegionWidth() / 2);
        // Left and right caps of 300 pixels stay fixed while the middle column stretches; with
        // zero top and bottom caps, nothing stretches vertically.
        NinePatch patch = new NinePatch(backgroundTextureRegion, 300, 300, 0, 0);
        // The same factor is applied to both axes so the caps keep their aspect ratio when the
        // strip is drawn 58 scaled units high.
        float ninepatchScale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(58), patch.getTotalHeight());
        patch.scale(ninepatchScale, ninepatchScale);
        NinePatchDrawable sliderBackgroundDrawable = new NinePatchDrawable(patch);
        background = new Image(sliderBackgroundDrawable);
        background.setSize(DiggerGame.getGameWidth(), ScaleHelper.scale(58));
        // The group takes the background's size: full game width by 58 scaled units, which the
        // button and bell positions below rely on.
        setSize(background.getWidth(), background.getHeight());

        // The frame is 105 scaled units narrower than the strip, leaving room at the right for the
        // 50-unit button.
        float foregroundWidth = background.getWidth() - ScaleHelper.scale(105);

        NinePatch foregroundPatch =
                new NinePatch(defaultSpritePack.findRegion("energy_front"), 200, 200, 0, 0);
        float foregroundScale =
                TextureHelper.calculateNinepatchScale(ScaleHelper.scale(58), foregroundPatch.getTotalHeight());
        foregroundPatch.scale(foregroundScale, foregroundScale);
        foreground = new Image(new NinePatchDrawable(foregroundPatch));
        foreground.setSize(foregroundWidth, ScaleHelper.scale(58));
        foreground.setPosition(ScaleHelper.scale(20), background.getHeight() / 2.0f, Align.left);

        waterActor = new EnergyPipeWaterActor(assetManager);
        // The water is 30 units narrower and 18 shorter than the frame and centred in it, so the
        // frame added after it covers the water's edges.
        waterActor.setSize(foreground.getWidth() - ScaleHelper.scale(30), foreground.getHeight() - ScaleHelper.scale(18));
        waterActor.setPosition(foreground.getX(Align.center), foreground.getY(Align.center), Align.center);

        timerActor = new EnergyPipeTimer(assetManager);
        timerActor.setPosition(foreground.getX(Align.center), foreground.getY(Align.center), Align.center);

        prepareButton(defaultSpritePack);

        // Add order sets draw order: the water sits between the background and the frame, and the
        // button and timer draw on top.
        addActor(background);
        addActor(waterActor);
        addActor(foreground);
        addActor(fillUpEnergyButton);
        addActor(timerActor);

        CoreManager core = CoreManager.getInstance();
        boolean isIOS = Gdx.app.getType() == Application.ApplicationType.iOS;
        boolean isNotificationsDisabled = !core.getPlatformConnector().isNotificationsEnabled();
        boolean isSecondPartTutorialCompleted =
                core.getTutorialManager().getState().isSecondPartTutorialCompleted();
        long nextPushEnableRequestTime =
                core.getGameManager().getState().getNextPushEnableRequestTime();
        // True only when the stored next-request time is strictly earlier than the anti-cheat app
        // timer's current time.
        boolean ready4Action =
                nextPushEnableRequestTime < core.getAntiCheatManager().getAppTimer().getActualTime();
        if (isIOS && isNotificationsDisabled && isSecondPartTutorialCompleted && ready4Action) {
            preparePushButton(defaultSpritePack);
            addActor(pushButton);
        }

        digger = CoreManager.getInstance().getGameManager().getState().getDigger();
    }

    private void prepareButton(TextureAtlas defaultSpritePack) {
        Drawable buttonDrawable = new TextureRegionDrawable(defaultSpritePack.findRegion("energy_button"));
        fillUpEnergyButton = new TintFixedSizeButton(buttonDrawable, new Color(0.95f, 0.95f, 0.95f, 0.3f));
        ScaleHelper.setSize(fillUpEnergyButton, 50, 50);
        // Right edge flush with the group's right edge, vertically centred; touchUp restores
        // exactly this position.
        fillUpEnergyButton.setPosition(background.getWidth(), background.getHeight() / 2.0f, Align.right);
        fillUpEnergyButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                //play sound
                if (CoreManager.getInstance().getEastersManager().isMT4BWUSoundAvailable()) {
                    // The value compared is the default locale's country code, matched
                    // case-insensitively against "ru".
                    String language = Locale.getDefault().getCountry();
                    if (language.equalsIgnoreCase("ru")) {
                        AudioHelper.playSound(SoundType.mt4bwuRu);
                    } else {
                        AudioHelper.playSound(SoundType.mt4bwuEn);
                    }
                } else {
                    AudioHelper.playSound(SoundType.filling);
                }

                //change position
                fillUpEnergyButton.setPosition(background.getWidth(),
                        background.getHeight() / 2.0f - ScaleHelper.scale(2),
                        Align.right);
                // Returning true claims the touch, which is what makes this listener receive the
                // matching touchUp.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);

                //change position to old one
                fillUpEnergyButton.setPosition(background.getWidth(),
                        background.getHeight() / 2.0f,
                        Align.right);

                // this is how overlapping determined
                if(x < 0
                        || x >= fillUpEnergyButton.getWidth()
                        || y < 0
                        || y >= fillUpEnergyButton.getHeight())
                        return;

                digger.rechargeBitEnergy();

                // The pooled event is freed right after fire returns, so listeners must not keep a
                // reference to it.
                ChangeListener.ChangeEvent ev = Pools.obtain(ChangeListener.ChangeEvent.class);
                fire(ev);
                Pools.free(ev);
            }
        });
    }

//endregion

//region push related methods

    private void update() {
        // Removes the bell bubble; nothing in this class adds it back.
        removeActor(pushButton);
    }

    private void preparePushButton(TextureAtlas defaultSpritePack) {
        Drawable buttonDrawable = new TextureRegionDrawable(defaultSpritePack.findRegion("notif_bubble"));
        pushButton = new TintFixedSizeButton(buttonDrawable, new Color(0.95f, 0.95f, 0.95f, 0.95f));
        ScaleHelper.setSize(pushButton, 66, 62);
        // Left edge 8 scaled units in from the group's left, 4 units below centre.
        pushButton.setPosition(ScaleHelper.scale(8), background.getHeight() / 2.0f - ScaleHelper.scale(4), Align.left);

        Image bell = new Image(defaultSpritePack.findRegion("notif_bell"));
        bell.setSize(ScaleHelper.scale(25), ScaleHelper.scale(28));
        bell.setPosition(ScaleHelper.scale(19), pushButton.getHeight() / 2.0f + ScaleHelper.scale(3), Align.left);
        pushButton.addActor(bell);

        pushButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // to disappear on skip
                CoreManager.getInstance().getAlertManager().showTutorialPushesAlert(() -> {
                    EnergyPipeActor.this.update();
                });
            }
        });

        // A centred origin makes the bell rock around its middle instead of its corner.
        bell.setOrigin(Align.center);
        // Each cycle rotates +20 then -20 (0.2 s), pauses 2 s, then -20 then +20, so the net
        // rotation is zero and the bell never drifts; one cycle lasts 2.4 s.
        Action bisquiteRotateActions = Actions.forever(
                Actions.sequence(
                        Actions.rotateBy(20, 0.1f),
                        Actions.rotateBy(-20, 0.1f),
                        Actions.delay(2),
                        Actions.rotateBy(-20, 0.1f),
                        Actions.rotateBy(20, 0.1f)
                )
        );
        bell.addAction(bisquiteRotateActions);
    }

//endregion

}
