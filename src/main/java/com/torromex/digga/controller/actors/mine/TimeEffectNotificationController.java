/*
 * Shows queued effect notifications one at a time as a full-area animated banner. An appliance
 * image slides down through the view while a title group with boost name, appliance title and
 * details slides up. addToQueue accepts only IFancyEffect instances and calls checkQueue, which
 * shows the next effect unless one is already showing. The title animation's last step clears
 * showing and calls checkQueue again, so each shown effect takes 1.7 seconds and the banner hides
 * once the queue is empty.
 */
package com.torromex.digga.controller.actors.mine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.game.entities.effects.Effect;
import com.torromex.digga.model.game.entities.effects.EffectFactory;
import com.torromex.digga.model.game.entities.effects.IFancyEffect;
import com.torromex.digga.model.game.entities.effects.MineEffectTimeMultiplier;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.LinkedList;

class TimeEffectNotificationController extends Group
{
    /**
     * True from the start of show until its title animation ends; checkQueue does nothing while it
     * is set.
     */
    private boolean showing;

    private Group
        boosterGroup, titleGroup;
    private Label
        titleLabel,
        middleLabel,
        detailsLabel;
    private Image
        bgImage;
    private Actor
        titleBackgroundLine;

    private LinkedList<Effect> effectsQueue = new LinkedList<>();
    private AssetManager assetManager;

    TimeEffectNotificationController(float width, float height, AssetManager assetManager)
    {
        setSize(width, height);

        setTouchable(Touchable.disabled);

        this.assetManager = assetManager;

        // boosterGroup holds both the image and titleGroup, so one visibility switch shows or
        // hides the whole banner.
        boosterGroup = new Group();
        boosterGroup.setSize(getWidth(), getHeight());
        addActor(boosterGroup);

        bgImage = new Image();
        boosterGroup.addActor(bgImage);

        titleGroup = new Group();
        titleGroup.setSize(width, height);
        boosterGroup.addActor(titleGroup);

        //title background line
        titleBackgroundLine = new Image(TextureHelper.fromColor(0x000000cc));
        titleBackgroundLine.setSize(width, ScaleHelper.scale(90));
        titleBackgroundLine.setPosition(titleGroup.getWidth() / 2,
                titleGroup.getHeight() / 2, Align.center);
        titleGroup.addActor(titleBackgroundLine);

        //title label
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        BitmapFont labelFont = FontUtils.getInstance().get(FontUtils.Font.Regular);
        labelStyle.font = labelFont;
        titleLabel = new Label(LocalizationManager.get("DASHBOARD_EFFECT_INSTANT_TITLE"), labelStyle);
        titleLabel.setFontScale(ScaleHelper.scaleFont(39));
        titleLabel.pack();
        titleLabel.setPosition(titleGroup.getWidth() / 2,
                titleBackgroundLine.getY(Align.top) + ScaleHelper.scale(12), Align.top);
        titleLabel.setAlignment(Align.center);
        titleGroup.addActor(titleLabel);

        //middle label
        Label.LabelStyle middleLabelStyle = new Label.LabelStyle();
        BitmapFont middleLabelFont = FontUtils.getInstance().get(FontUtils.Font.Bold);
        middleLabelStyle.font = middleLabelFont;
        // The middle and details labels start empty and unplaced; show sets their text and
        // position for each effect.
        middleLabel = new Label(null, middleLabelStyle);
        middleLabel.setFontScale(ScaleHelper.scaleFont(39));
        middleLabel.pack();
        middleLabel.setAlignment(Align.center);
        titleGroup.addActor(middleLabel);

        //details label
        Label.LabelStyle detailsLabelStyle = new Label.LabelStyle();
        BitmapFont detailsLabelFont = FontUtils.getInstance().get(FontUtils.Font.Regular);
        detailsLabelStyle.font = detailsLabelFont;
        detailsLabel = new Label(null, detailsLabelStyle);
        detailsLabel.setFontScale(ScaleHelper.scaleFont(29));
        detailsLabel.pack();
        detailsLabel.setAlignment(Align.center);
        titleGroup.addActor(detailsLabel);

        boosterGroup.setVisible(false);
    }

    void addToQueue(Effect effect)
    {
        if(effect == null)
        {
            return;
        }

        if(!(effect instanceof IFancyEffect))
        {
            return;
        }

        effectsQueue.addLast(effect);

        checkQueue();
    }

    private void checkQueue()
    {
        if(showing)
        {
            return;
        }

        if(effectsQueue.size() == 0)
        {
            boosterGroup.setVisible(false);
        } else
        {
            show(effectsQueue.removeFirst());
        }
    }

    private void show(Effect effect)
    {
        showing = true;

        String appliance;
        // For the girder speed-up effect, only the appliance image name comes from an effect the
        // factory builds for a fixed id. The title, appliance title and details are still read
        // from the queued effect.
        if (effect.getIdentifier() == GameConfiguration.getInstance().getGirderSpeedUpEffectId())
        {
            MineEffectTimeMultiplier dummyEffect = (MineEffectTimeMultiplier) EffectFactory.getInstance().generateEffect(200101);
            appliance = dummyEffect.getApplianceImageName();
        }
        else
        {
            appliance = ((IFancyEffect) effect).getApplianceImageName();
        }
        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);

        AtlasRegion applianceSprite = atlas.findRegion(appliance);
        // When the atlas has no such region, the effect is dropped and showing is cleared.
        // checkQueue is not called here, so the remaining queued effects wait until the next
        // addToQueue.
        if (applianceSprite == null)
        {
            showing = false;
            return;
        }
        titleLabel.setText(((IFancyEffect) effect).getBoostName());
        // Re-packing and re-positioning after setText keeps the title centred on its new width.
        titleLabel.pack();
        titleLabel.setPosition(titleGroup.getWidth() / 2,
                titleBackgroundLine.getY(Align.top) + ScaleHelper.scale(12), Align.top);
        bgImage.setDrawable(new TextureRegionDrawable(applianceSprite));
        bgImage.pack();
        // The image is sized at half the sprite's pixel size, passed through ScaleHelper.setSize.
        ScaleHelper.setSize(bgImage, bgImage.getWidth() / 2, bgImage.getHeight() / 2);

        middleLabel.setText(((IFancyEffect) effect).getApplianceTitle());
        middleLabel.pack();
        middleLabel.setPosition(titleGroup.getWidth() / 2,
                titleBackgroundLine.getY(Align.top) - ScaleHelper.scale(27), Align.top);

        detailsLabel.setText(((IFancyEffect) effect).getApplianceDetails());
        detailsLabel.pack();
        detailsLabel.setPosition(titleGroup.getWidth() / 2,
                titleBackgroundLine.getY(Align.top) - ScaleHelper.scale(64), Align.top);

        // Starting positions: the image is centred one full height above the middle and titleGroup
        // sits one height below, both outside the view.
        bgImage.setPosition(getWidth() / 2 - bgImage.getWidth() / 2,
                getHeight() / 2 + getHeight() - bgImage.getHeight() / 2);

        titleGroup.setPosition(0, -getHeight());

        boosterGroup.setVisible(true);

        float defaultHeight = 15;
        float speed = 1.5F;
        // Worked example for height 800: the image centre drops from 1200 to 415 in 0.1 s, drifts
        // to 385 over 1.5 s, then leaves to -400 in 0.1 s. titleGroup mirrors this going up, from
        // -800 to -15, then 15, then 815. The 15 offset is not scaled.
        bgImage.addAction(Actions.sequence(
                Actions.moveTo(bgImage.getX(), (getHeight()/2 + defaultHeight) - bgImage.getHeight()/2, 0.1F),
                Actions.moveTo(bgImage.getX(), (getHeight()/2 - defaultHeight) - bgImage.getHeight()/2, speed),
                Actions.moveTo(bgImage.getX(), (getHeight()/2 - getHeight()) - bgImage.getHeight()/2, 0.1F)));
        titleGroup.addAction(Actions.sequence(
                Actions.moveTo(0, -defaultHeight, 0.1F),
                Actions.moveTo(0, defaultHeight, speed),
                Actions.moveBy(0, getHeight(), 0.1F),
                Actions.run(() -> {
                    showing = false;
                    checkQueue();
                })
        ));
    }
}
