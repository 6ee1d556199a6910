/*
 * A block-remover button: a hammer icon with a title and a corner badge that reflects the remover
 * count kept in the game manager's state. It subscribes to the manager's count-changed event and
 * recomputes the badge in updateCounter. setRemoveMode and updateFreeInfo also call updateCounter
 * after changing their flags. In remove mode a cancel icon and cancel text replace the hammer and
 * the badge. When no removers are left, the badge shows addIcon or watchIcon, depending on the
 * free-remover flag. dispose ends the subscription.
 */
package com.torromex.mtg.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.base.FontManager;
import com.torromex.base.ResourceManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.mtg.model.MTGPlatform;

import rx.Subscription;

/**
 * Removes blocks from field
 */
public class RemoverButton extends Group implements Disposable {
    private static final float WIDTH = 65f;
    private static final float HEIGHT = 64f;

    private Image
            icon,
            cancelIcon,
            counterBg,
            watchIcon,
            addIcon;

    private Label
            titleLabel,
            counterText;

    /**
     * onRemoveMode hides every badge element; gotFreeRemover chooses between addIcon and watchIcon
     * when the count is zero or below.
     */
    private boolean
            onRemoveMode = false,
            gotFreeRemover = false;

    private IScaleHelper scaleHelper;
    private ITextureHelper textureHelper;
    private FontManager fontManager;
    private IL10nHelper l10nHelper;

    /**
     * Kept so dispose can unsubscribe from the remover-count event.
     */
    private Subscription blockRemoversChangedSubscription;

    public RemoverButton(){
        super();

        ResourceManager resourceManager = MTGPlatform.getInstance().getResourceManager();
        this.scaleHelper = MTGPlatform.getInstance().getScaleHelper();
        this.textureHelper = resourceManager.getHelperProvider().getTextureHelper();
        this.fontManager = resourceManager.getFontManager();
        this.l10nHelper = resourceManager.getHelperProvider().getL10nHelper();

        scaleHelper.setSize(this, WIDTH, HEIGHT);

        createViews();

        // Subscribed after createViews because updateCounter writes to those views; the method
        // reference takes the event's Void value and ignores it.
        blockRemoversChangedSubscription = MTGPlatform.getInstance().getGameManager().getBlockRemoversAmountChangedEvent().subscribe(this::updateCounter);

        // Sets the badge from the current state without waiting for an event.
        updateCounter(null);
    }

    /**
     * Re-evaluates the badge at once, so the add or watch icon switches immediately.
     */
    public void updateFreeInfo(boolean gotFreeRemover){
        this.gotFreeRemover = gotFreeRemover;
        updateCounter(null);
    }

    public void setRemoveMode(boolean state){
        this.onRemoveMode = state;
        if (state){
            titleLabel.setText(l10nHelper.format("MTG_BLOCK_REMOVER_CANCEL"));
        }else{
            titleLabel.setText(l10nHelper.format("MTG_BLOCK_REMOVER_BUTTON"));
        }
        icon.setVisible(!state);
        cancelIcon.setVisible(state);
        // These badge settings are recomputed by updateCounter at the end of this method, which
        // also applies the count and the free-remover flag.
        counterText.setVisible(!state);
        counterBg.setVisible(!state);
        titleLabel.pack();
        // Packed and re-centered at the bottom because the cancel and button texts can differ in
        // width.
        titleLabel.setPosition(getWidth()/2, 0, Align.bottom);
        updateCounter(null);
    }

    /**
     * The count is read from game state rather than from the argument, so direct callers pass
     * null.
     */
    private void updateCounter(Void aVoid){
        long value = MTGPlatform.getInstance().getGameManager().getState().getBlockRemovers();
        // Counts above 9 show as ! so the badge holds one character: 12 shows !, and 7 shows 7.
        if (value>9){
            counterText.setText("!");
        }else {
            counterText.setText(String.valueOf(value));
        }

        // With a count of zero or below and remove mode off, addIcon shows if gotFreeRemover is
        // set and watchIcon shows otherwise. A positive count shows the number instead. In remove
        // mode none of the four badge parts show.
        addIcon.setVisible(value<=0 && !onRemoveMode && gotFreeRemover);
        watchIcon.setVisible(value<=0 && !onRemoveMode && !gotFreeRemover);
        counterText.setVisible(value>0 && !onRemoveMode);
        counterBg.setVisible(value>0 && !onRemoveMode);
        counterText.pack();
        counterText.setPosition(counterBg.getX(Align.center), counterBg.getY(Align.center), Align.center);
    }

    private void createViews(){

        icon = new Image(textureHelper.getMtgAtlas().findRegion("hammer_icon"));
        icon.setSize(scaleHelper.scale(44), scaleHelper.scale(44));
        icon.setPosition(getWidth()/2, scaleHelper.scale(14), Align.bottom);
        addActor(icon);

        cancelIcon = new Image(textureHelper.getMtgAtlas().findRegion("cancel_button"));
        cancelIcon.setSize(scaleHelper.scale(42), scaleHelper.scale(42));
        cancelIcon.setPosition(getWidth()/2, scaleHelper.scale(16), Align.bottom);
        addActor(cancelIcon);
        cancelIcon.setVisible(false);

        counterBg = new Image(textureHelper.getMtgAtlas().findRegion("mtg_red_counter"));
        counterBg.setSize(scaleHelper.scale(20), scaleHelper.scale(20));
        // The badge's top-right corner sits 6 units right of the hammer's right edge, level with
        // its top. addIcon and watchIcon use the same anchor, so they take the badge's place.
        counterBg.setPosition(icon.getX(Align.right) + scaleHelper.scale(6), icon.getY(Align.top), Align.topRight);
        addActor(counterBg);

        addIcon = new Image(textureHelper.getMtgAtlas().findRegion("add_icon"));
        addIcon.setSize(scaleHelper.scale(20), scaleHelper.scale(22));
        addIcon.setPosition(icon.getX(Align.right) + scaleHelper.scale(6), icon.getY(Align.top), Align.topRight);
        addActor(addIcon);
        addIcon.setVisible(false);

        watchIcon = new Image(textureHelper.getMtgAtlas().findRegion("for_ads_icon"));
        watchIcon.setSize(scaleHelper.scale(20), scaleHelper.scale(22));
        watchIcon.setPosition(icon.getX(Align.right) + scaleHelper.scale(6), icon.getY(Align.top), Align.topRight);
        // watchIcon starts visible, but the updateCounter call in the constructor sets its real
        // state.
        addActor(watchIcon);

        counterText = new Label(null, new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_500), Color.WHITE));
        counterText.setAlignment(Align.center);
        counterText.setFontScale(scaleHelper.scaleFont(10.0f));
        counterText.pack();
        counterText.setPosition(counterBg.getX(Align.center), counterBg.getY(Align.center), Align.center);
        addActor(counterText);

        titleLabel = new Label(l10nHelper.format("MTG_BLOCK_REMOVER_BUTTON"), new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_500), new Color(0xEDDFC3FF)));
        titleLabel.setAlignment(Align.center);
        titleLabel.setFontScale(scaleHelper.scaleFont(10.0f));
        titleLabel.pack();
        titleLabel.setPosition(getWidth()/2, 0, Align.bottom);
        addActor(titleLabel);
    }

    @Override
    public void dispose() {
        if (blockRemoversChangedSubscription!=null){
            blockRemoversChangedSubscription.unsubscribe();
            blockRemoversChangedSubscription = null;
        }
    }
}
