/*
 * A collectable currency pickup in the mine scroller: a mineral image and an amount label inside a
 * group twice the image size. A tap calls CurrencyFeederSupplier.onCurrencyTap, and while an
 * interactive booster runs, act schedules that same call for pickups in the upper half of the
 * stage. animateCollecting shows the amount, floats the label up and fades it, then passes this
 * view to the collect listener as a CollectableObject. reset makes the view collectable again, and
 * the grabbed flag ties these paths together. The interface methods report the image centre in
 * stage coordinates, a fixed size, the drawable, the type and the collected quantity.
 */
package com.torromex.digga.view.mineScroller;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.digga.controller.actors.mine.scrollControllers.CurrencyFeederSupplier;
import com.torromex.digga.controller.objectCollecting.CollectableObject;
import com.torromex.digga.controller.objectCollecting.CollectableObjectType;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;

public class MineScrollerCurrencyView extends Group implements CollectableObject {
    private Image mineralImage;
    private Label countLabel;
    private AssetManager assetManager;
    private Action<CollectableObject> collectListener;
    private final CurrencyFeederSupplier supplier;
    /**
     * Reported by getQuantity; it stays 0 until animateCollecting stores the collected amount.
     */
    private int collectedCrystals;

    /**
     * Set by an auto-grab or by animateCollecting and cleared only by reset, so each pickup is
     * auto-grabbed at most once per use.
     */
    private boolean grabbed;

    public MineScrollerCurrencyView(float width, float height, final CurrencyFeederSupplier supplier, AssetManager assetManager, Action<CollectableObject> collectListener) {
        collectedCrystals = 0;

        grabbed = false;

        this.assetManager = assetManager;
        this.supplier = supplier;

        // The group is twice the requested size and the image is centred in it, so a 40×40 request
        // gives an 80×80 tap area around a 40×40 image, both passed through ScaleHelper sizing.
        ScaleHelper.setSize(this, width * 2, height * 2);

        this.collectListener = collectListener;

        mineralImage = new Image();
        mineralImage.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(mineralImage, width, height);
        mineralImage.setPosition(getWidth() / 2, getHeight() / 2, Align.center);

        addActor(mineralImage);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);

        countLabel = new Label(null, labelStyle);
        countLabel.setFontScale(ScaleHelper.scaleFont(15));
        countLabel.pack();
        countLabel.setTouchable(Touchable.disabled);
        addActor(countLabel);

        this.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                supplier.onCurrencyTap(MineScrollerCurrencyView.this);
            }
        });

        // The mineral drawable is chosen in updateImage, which runs when the monster-active event
        // fires.
        CoreManager.getInstance().getGameManager().getState().getMonsterActiveValueChangedEvent().subscribe(this::onMonsterActiveValueChanged);
    }

    private void updateImage(){
        mineralImage.setVisible(true);

        boolean toMonster = CoreManager.getInstance().getGameManager().getState().isMonsterActive();
        // The region name gets a _monstered suffix while a monster is active, and a missing region
        // clears the drawable.
        String regionName = String.format("mine_currency%s", toMonster ? "_monstered" : "");
        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);
        TextureAtlas.AtlasRegion region = atlas.findRegion(regionName);

        if (null == region)
            mineralImage.setDrawable(null);
        else
            mineralImage.setDrawable(new TextureRegionDrawable(region));
    }

    /**
     * Group visibility is not restored here, because act sets it every frame from the money box
     * lock.
     */
    public void reset(){
        mineralImage.setVisible(true);
        setTouchable(Touchable.enabled);
        grabbed = false;
    }

    public void animateCollecting(BBNumber collectedCurrency){
        countLabel.setVisible(true);
        mineralImage.setVisible(false);
        setTouchable(Touchable.disabled);
        // Collected currency is not grabbed again, and a grab still waiting its delay is dropped.
        grabbed = true;
        // Clearing the group's actions drops any pending delayed auto-grab, so onCurrencyTap is
        // not called again for a pickup already collected.
        clearActions();
        countLabel.setText(collectedCurrency.toString());
        // The cast truncates, so an amount of 12.7 reports a quantity of 12.
        collectedCrystals = (int)collectedCurrency.toDouble();

        setOrigin(Align.center);

        SequenceAction sequenceAction = Actions.sequence(Actions.parallel(Actions.scaleTo(1.5f, 1.5f, 0.1f),
                        Actions.moveBy(0, 75, 0.5f),
                        Actions.alpha(0, 0.5f)),
                Actions.run(() -> {
                    setVisible(false);
                    setScale(1);
                    getColor().a = 1;
                    countLabel.setVisible(false);
                    countLabel.setScale(1);
                    countLabel.getColor().a = 1;
                    countLabel.moveBy(0, -75);
                    setOrigin(0, 0);
                }));

        // The action runs on the label, so its run step also hides the label and undoes its
        // rescale, fade and rise.
        countLabel.addAction(sequenceAction);

        // The collect listener is called at once, while the label animation is still running.
        DelegateHelper.invoke(collectListener, this);
    }

    private void onMonsterActiveValueChanged(boolean monsterActive)
    {
        updateImage();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        boolean locked = CoreManager.getInstance().getShopManager().getState().getMoneyBox().isLocked();
        // Visibility is recomputed every frame, so it overrides the setVisible(false) in the
        // collect run step on the next frame while the box is unlocked; the hidden image and label
        // keep the view empty.
        setVisible(!locked);

        // Auto-grab is skipped off-stage, while hidden or while any action is queued, which also
        // keeps a pending delayed grab from being scheduled twice.
        if (getStage() == null || !isVisible() || hasActions()) {
            return;
        }

        // While an interactive booster runs, currency in the upper half of the stage is collected automatically
        if (CoreManager.getInstance().getGameManager().getState().isInteractiveBoosterActive() && !grabbed) {
            Vector2 absolutePos = getAbsolutePos();

            // The check uses the image centre in stage coordinates: with a stage height of 800, a
            // centre at y = 500 is grabbed and one at y = 300 is not.
            if (absolutePos.y > getStage().getHeight() / 2){
                // A random delay of 0 to 1.5 s spreads the grabs out, and the tap itself is posted
                // to the render loop. grabbed is set when the grab is scheduled, not when it
                // fires.
                addAction(Actions.delay(MathUtils.random(0f, 1.5f), Actions.run(()-> Gdx.app.postRunnable(()->
                        supplier.onCurrencyTap(this)))));

                grabbed = true;
            }
        }
    }

    @Override
    public Vector2 getAbsolutePos() {
        // The image centre is converted into stage coordinates, so the result follows the group's
        // position and transform.
        return localToStageCoordinates(new Vector2(mineralImage.getX(Align.center), mineralImage.getY(Align.center)));
    }

    @Override
    public Vector2 getSize() {
        // A fixed 30×30 size, passed through ScaleHelper.scale, is reported whatever size the view
        // was given.
        return new Vector2(ScaleHelper.scale(30), ScaleHelper.scale(30));
    }

    @Override
    public Drawable getDrawable() {
        return mineralImage.getDrawable();
    }

    @Override
    public CollectableObjectType getObjectType() {
        return CollectableObjectType.MINE_CRYSTAL;
    }


    @Override
    public int getQuantity() {
        return collectedCrystals;
    }

    @Override
    public AnimationKind getAnimationKind() {
        return AnimationKind.DEFAULT;
    }
}
