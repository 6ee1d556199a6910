/*
 * Shows a fixed set of help cards in a paged scroll pane with a pin indicator below them. Each
 * card is one wrapped label whose text comes from a numbered localization key; only the first is
 * formatted with the bonus-per-level value. Every frame, act copies the pane's horizontal scroll
 * percent to the indicator. A gesture listener on the whole group turns flings and larger pans
 * into single page steps.
 */
package com.torromex.mtg.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.ResourceManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.mtg.model.MTGPlatform;
import com.torromex.mtg.model.config.MTGConfiguration;
import com.torromex.mtg.view.widgets.PagedScrollPane;

/**
 * Used to show details about tower game
 */
public class PagedHelpView extends Group{

    private PagedScrollPane scrollPane;
    private SmoothIndicator indicator;

    private static final float WIDTH = 320f;
    private static final float HEIGHT = 86f;

    /**
     * Number of help cards. It is also the pin count given to the indicator and the highest tip
     * key number, since keys run from 1 to this value.
     */
    private int amountCards = 4;

    private IScaleHelper scaleHelper;
    private ITextureHelper textureHelper;
    private IL10nHelper l10nHelper;
    private FontManager fontManager;

    public PagedHelpView(){
        super();

        ResourceManager resourceManager = MTGPlatform.getInstance().getResourceManager();
        this.scaleHelper = MTGPlatform.getInstance().getScaleHelper();
        this.textureHelper = resourceManager.getHelperProvider().getTextureHelper();
        this.l10nHelper = resourceManager.getHelperProvider().getL10nHelper();
        this.fontManager = resourceManager.getFontManager();

        scaleHelper.setSize(this, WIDTH, HEIGHT);

        createViews();

        addListener(new FlingListener());
    }

    private void createViews(){

        scrollPane = new PagedScrollPane();
        scrollPane.setSize(getWidth(), getHeight());
        scrollPane.setFlingTime(0.2f);
        addActor(scrollPane);

        indicator = new SmoothIndicator(amountCards);
        // The indicator sits 8 units above the bottom and the tips are placed 4 units above its
        // top, so it must exist before addCards runs.
        indicator.setPosition(getWidth()/2, scaleHelper.scale(8), Align.bottom);
        addActor(indicator);

        addCards();
    }

    private void addCards(){

        Label.LabelStyle labelStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_500), new Color(0xBEB5ACFF));
        for (int i = 1; i<=amountCards; i++){

            Group card = new Group();
            card.setSize(getWidth(), getHeight());

            Label tipLabel = new Label(getTipForIndex(i), labelStyle);
            tipLabel.setFontScale(scaleHelper.scaleFont(13));
            tipLabel.setAlignment(Align.center);
            tipLabel.setWrap(true);
            tipLabel.pack();
            tipLabel.setSize(scaleHelper.scale(248), scaleHelper.scale(64));
            tipLabel.pack();
            // The label ends with a fixed 248 by 64 box, so the wrapped, centered text sits in the
            // same area on every card.
            tipLabel.setSize(scaleHelper.scale(248), scaleHelper.scale(64));
            tipLabel.setPosition(card.getWidth()/2, indicator.getTop() + scaleHelper.scale(4), Align.bottom);
            card.addActor(tipLabel);

            scrollPane.addPage(card);

        }
    }

    private String getTipForIndex(int index){
        // Keys are numbered from 1; for example, index 3 gives MTG_TOWER_DETAILS_TIP_3.
        String key = String.format("MTG_TOWER_DETAILS_TIP_%s", index);
        if (index==1){
            return l10nHelper.format(key, MTGConfiguration.getInstance().getBonusByLevel());
        }else{
            return l10nHelper.get(key);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Runs every frame, so the selector follows the scroll position continuously, including
        // while the pane animates to a page.
        indicator.setPercent(scrollPane.getScrollPercentX());
    }

    private class FlingListener extends ActorGestureListener{
        @Override
        public void fling(InputEvent event, float velocityX, float velocityY, int button) {
            super.fling(event, velocityX, velocityY, button);
            // A positive X velocity (a swipe to the right) goes back a page; anything else,
            // including zero, goes forward.
            if (velocityX>0){
                scrollPane.scrollToPrevPage();
            }else{
                scrollPane.scrollToNextPage();
            }
        }

        @Override
        public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
            super.pan(event, x, y, deltaX, deltaY);
            // Pan steps under 8 units in X are ignored; larger ones turn a page in the direction
            // of the drag.
            if (Math.abs(deltaX)<8f) return;
            if (deltaX>0){
                scrollPane.scrollToPrevPage();
            }else{
                scrollPane.scrollToNextPage();
            }
            if (getStage()!=null) {
                // Cancelling all touch focus on the stage stops the rest of this drag from
                // reaching the listeners, so one drag turns one page instead of one per event.
                getStage().cancelTouchFocus();
            }
        }
    }
}
