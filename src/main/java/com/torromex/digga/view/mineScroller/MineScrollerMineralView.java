/*
 * Shows one mineral from a MineralsPack in the mine scroller and turns taps on it into collect
 * events. setMineralPack picks the mineral and sprite, gives the image a random scale and
 * rotation, and hides the view when no sprite is found. animateCollecting hides the mineral,
 * floats the count label up, notifies collectListener and then hands the view back to the supplier
 * through bufferizeView. checkAnimation runs as a self-rescheduling loop of actions; it auto-taps
 * minerals in the upper half of the stage while the interactive booster is active, and it pulses
 * the view while an extra-minerals effect runs. The fields grabbed and animationKind are shared by
 * updateImage, animateCollecting and that loop.
 */
package com.torromex.digga.view.mineScroller;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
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
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.controller.actors.mine.scrollControllers.MineralFeederSupplier;
import com.torromex.digga.controller.objectCollecting.CollectableObject;
import com.torromex.digga.controller.objectCollecting.CollectableObjectType;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.core.configuration.VisualParams;
import com.torromex.digga.model.game.entities.effects.Effect;
import com.torromex.digga.model.game.entities.effects.MineEffectExtraMinerals;
import com.torromex.digga.model.game.entities.minerals.Mineral;
import com.torromex.digga.model.game.entities.minerals.MineralsPack;
import com.torromex.digga.model.shop.entities.SubscriberFeature;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;

import java.util.List;

public class MineScrollerMineralView extends Group implements CollectableObject {

    private AssetManager assetManager;
    private Image mineralImage;
    private Label countLabel;
    private Mineral mineral;
    private MineralsPack mineralsPack;

    /**
     * Receives user taps, booster auto-taps and, once the collect animation ends, the view itself
     * for reuse.
     */
    private final MineralFeederSupplier supplier;

    /**
     * Set once the view has been auto-tapped or collected, and cleared only by updateImage; while
     * it is true, checkAnimation schedules no further auto-tap.
     */
    private boolean grabbed = false;

    /**
     * Reported through getAnimationKind; updateImage resets it to DEFAULT and checkAnimation sets
     * it to SINGLE when it schedules an auto-tap.
     */
    private AnimationKind animationKind;

    private Action<CollectableObject> collectListener;

    public MineScrollerMineralView(float width, float height, final MineralFeederSupplier supplier,
                                   AssetManager assetManager, Action<CollectableObject> collectListener) {
        this.assetManager = assetManager;
        this.supplier = supplier;

        // The group is twice the requested size, and the image is centred inside it at the
        // requested size, so the touch area reaches beyond the mineral drawn.
        ScaleHelper.setSize(this, width * 2f, height * 2f);

        this.collectListener = collectListener;

        mineralImage = new Image();
        mineralImage.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(mineralImage, width, height);
        mineralImage.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
        addActor(mineralImage);

        Label.LabelStyle countLabelStyle = new Label.LabelStyle();
        countLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);

        // The label starts with no text; setMineralPack and animateCollecting fill it with the
        // pack total.
        countLabel = new Label(null, countLabelStyle);
        countLabel.setFontScale(ScaleHelper.scaleFont(15));
        countLabel.pack();
        countLabel.setTouchable(Touchable.disabled);
        addActor(countLabel);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Taps on the group are forwarded to the supplier; the image and label are
                // untouchable, so the whole enlarged group receives the hit.
                supplier.onMineralTap(MineScrollerMineralView.this);
            }
        });

        // Swaps between the normal and monstered sprite whenever the monster state flips.
        CoreManager.getInstance().getGameManager().getState().getMonsterActiveValueChangedEvent()
                .subscribe(this::onMonsterActiveValueChanged);

        setOrigin(mineralImage.getX(), mineralImage.getY());
        // Starts the animation loop; a view not yet on a stage skips the auto-tap check, and the
        // loop tries again on later passes.
        checkAnimation();
        setOrigin(Align.center);
    }

    /**
     * Resets grabbed and animationKind, so a re-skinned or reused view can be auto-tapped again.
     * The region name gets the "_monstered" suffix while the monster is active, and the mineral
     * identifier is the region index; for example, identifier 3 with the monster active looks up
     * "mine_mineral_monstered" at index 3. A missing region leaves the image without a drawable.
     */
    private void updateImage() {
        grabbed = false;
        animationKind = AnimationKind.DEFAULT;
        mineralImage.setVisible(true);

        if (mineral == null) {
            mineralImage.setDrawable(null);
            return;
        }

        String spriteName = String.format("mine_mineral%s",
                CoreManager.getInstance().getGameManager().getState().isMonsterActive() ? "_monstered" : "");

        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);
        TextureAtlas.AtlasRegion region = atlas.findRegion(spriteName, mineral.getIdentifier());

        if (region == null) {
            mineralImage.setDrawable(null);
        } else {
            mineralImage.setDrawable(new TextureRegionDrawable(region));
        }
    }

    /**
     * The last non-empty mineral of the pack is shown; a null pack, or one with no non-empty
     * minerals, leaves mineral null, so the view ends up hidden.
     */
    public void setMineralPack(MineralsPack mineralsPack) {
        this.mineralsPack = mineralsPack;

        if (mineralsPack != null) {
            List<Mineral> minerals = mineralsPack.getNotEmptyMinerals();

            if (minerals.size() > 0) {
                mineral = minerals.get(minerals.size() - 1);
            } else {
                mineral = null;
            }
        } else {
            mineral = null;
        }

        updateImage();
        // The random scale of 0.75 to 1 and the random rotation of 0 to 360 degrees make
        // neighbouring minerals look different.
        mineralImage.setScale(MathUtils.random(0.75f, 1f));
        mineralImage.pack();
        // pack() gives the image the natural size of its region, which is then halved; the origin
        // is set after the resize so the rotation turns about the new centre.
        ScaleHelper.setSize(mineralImage, mineralImage.getWidth() / 2f, mineralImage.getHeight() / 2f);
        mineralImage.setOrigin(Align.center);
        mineralImage.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
        mineralImage.setRotation(MathUtils.random(0f, 360f));

        if (this.mineralsPack != null) {
            countLabel.setText(CurrencyHelper.getLetterFormattedAmount(this.mineralsPack.getTotalAmount()));
            countLabel.pack();
            countLabel.setPosition(
                    getWidth() / 2f,
                    getHeight() / 2f,
                    Align.center);
        } else {
            countLabel.setText(null);
        }

        // The count stays hidden until animateCollecting shows it.
        countLabel.setVisible(false);

        // The view shows only when updateImage found a sprite.
        setVisible(mineralImage.getDrawable() != null);
    }

    public MineralsPack getMineralsPack() {
        return mineralsPack;
    }

    /**
     * Returns early while a previous collect animation is still running on the label, or once the
     * mineral image is already hidden, so a view is collected at most once per cycle.
     */
    public void animateCollecting(boolean showCoin) {

        if (countLabel.hasActions()) return;
        if (!mineralImage.isVisible()) return;

        countLabel.setVisible(true);
        mineralImage.setVisible(false);
        setTouchable(Touchable.disabled);
        // A collected mineral is not auto-tapped again: the checks start over without an
        // auto-tap still waiting its delay.
        grabbed = true;
        // Clears pending actions on the group, including any auto-tap that is still waiting; the
        // collect animation below is added to countLabel, so this clearActions call cannot cancel
        // it.
        checkAnimation();
        setOrigin(Align.center);

        // The label grows to 2.5x in 0.3 s while it rises 75 units and fades out over 1.1 s. The
        // clean-up is posted to the next frame; it hands the view back to the supplier and
        // restores the scale, alpha, origin and touchability changed here.
        SequenceAction action = Actions.sequence(
                Actions.parallel(
                        Actions.scaleTo(2.5f, 2.5f, 0.3f),
                        Actions.moveBy(0f, 75f, 1.1f),
                        Actions.alpha(0f, 1.1f)),
                Actions.run(() -> Gdx.app.postRunnable(() -> {
                    supplier.bufferizeView(MineScrollerMineralView.this);
                    setScale(1f);
                    getColor().a = 1f;
                    countLabel.setScale(1f);
                    countLabel.getColor().a = 1f;
                    setOrigin(0f, 0f);
                    setTouchable(Touchable.enabled);
                })));

        countLabel.setText(CurrencyHelper.getLetterFormattedAmount(mineralsPack.getTotalAmount()));
        countLabel.addAction(action);
        // The listener first receives this view as a MINERAL collectable.
        DelegateHelper.invoke(collectListener, this);

        if (showCoin) {
            // A second collectable shares this view's position and size but draws the small coin
            // icon; getQuantity draws a new value from 4 to 8 on each call.
            DelegateHelper.invoke(collectListener, new CollectableObject() {
                private TextureRegionDrawable drawable;

                {
                    TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);
                    drawable = new TextureRegionDrawable(atlas.findRegion("icon_coin_small"));
                }

                @Override
                public Vector2 getAbsolutePos() {
                    return MineScrollerMineralView.this.getAbsolutePos();
                }

                @Override
                public Vector2 getSize() {
                    return MineScrollerMineralView.this.getSize();
                }

                @Override
                public Drawable getDrawable() {
                    return drawable;
                }

                @Override
                public CollectableObjectType getObjectType() {
                    return CollectableObjectType.COIN;
                }

                @Override
                public AnimationKind getAnimationKind() {
                    return AnimationKind.COIN;
                }

                @Override
                public int getQuantity() {
                    return MathUtils.random(4, 8);
                }
            });
        }
    }

    /**
     * Because updateImage also resets grabbed and animationKind, a monster toggle can re-enable
     * auto-tapping.
     */
    private void onMonsterActiveValueChanged(boolean value) {
        updateImage();
    }

    @Override
    public Vector2 getAbsolutePos() {
        // Uses the centre of the mineral image, not of the larger group, converted to stage
        // coordinates.
        return localToStageCoordinates(new Vector2(mineralImage.getX(Align.center), mineralImage.getY(Align.center)));
    }

    @Override
    public Vector2 getSize() {
        // The collectable size is a fixed 30 by 30 scaled units, whatever the mineral's random
        // scale is.
        return new Vector2(ScaleHelper.scale(30), ScaleHelper.scale(30));
    }

    @Override
    public Drawable getDrawable() {
        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);
        // Always looks up the plain "mine_mineral" region, even while the view itself shows the
        // monstered sprite.
        TextureAtlas.AtlasRegion region = atlas.findRegion("mine_mineral", mineral.getIdentifier());

        if (region == null) {
            return null;
        } else {
            return new TextureRegionDrawable(region);
        }
    }

    @Override
    public CollectableObjectType getObjectType() {
        return CollectableObjectType.MINERAL;
    }

    /**
     * At or below the natural cap, the quantity is the mineral amount truncated to an int. Above
     * it, a random value between the configured minimum and maximum is drawn and then doubled for
     * the subscription feature and doubled again for an extra-minerals effect. For example, with
     * min 5, max 10, cap 20 and an amount of 50, a draw of 7 becomes 14 with the subscription and
     * 28 with the effect as well; an amount of 12 simply returns 12.
     */
    @Override
    public int getQuantity() {
        VisualParams visualParams = GameConfiguration.getInstance().getVisualParams();

        int baseAmount = visualParams.getMineralsCollectMinQuantity();
        int maxQuantity = visualParams.getMineralsCollectMaxQuantity();
        int result = (int) mineral.getAmount().toDouble();

        if (mineral.getAmount().compareTo(NumberFactory.fromDouble(visualParams.getMineralsCollectNaturalCap())) > 0) {

            result = MathUtils.random(baseAmount, maxQuantity);

            if (CoreManager
                    .getInstance()
                    .getShopManager()
                    .getState()
                    .getSubscription()
                    .isAvailable(SubscriberFeature.MINERALS_TAP_EXTRA)) {
                result *= 2;
            }

            for (Effect effect : CoreManager.getInstance().getGameManager().getState().getMine().getTemporaryEffects()) {
                if (effect instanceof MineEffectExtraMinerals) {
                    result *= 2;
                    // The break applies the effect bonus at most once, even if several such
                    // effects are active.
                    break;
                }
            }
        }

        return result;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }

    @Override
    public AnimationKind getAnimationKind() {
        return animationKind;
    }

    //region Animation

    private void checkAnimation() {
        // Each pass clears all actions on the group and resets its scale, then schedules the next
        // pass; the loop therefore never ends on its own. A grabbed view falls through to the else
        // branch even while the booster is active.
        clearActions();
        setScale(1f);


        if (CoreManager.getInstance().getGameManager().getState().isInteractiveBoosterActive() && !grabbed) {
            // Views that are not on a stage yet are re-checked later
            if (getStage() != null && getAbsolutePos().y > getStage().getHeight() / 2f) {
                // Only minerals whose centre lies above the middle of the stage are auto-tapped,
                // each after a random delay of 0 to 1.5 s; the tap is posted so it runs on the
                // following frame and not inside the action update.
                animationKind = AnimationKind.SINGLE;

                addAction(Actions.delay(MathUtils.random(0f, 1.5f), Actions.run(() -> Gdx.app.postRunnable(() -> {
                    supplier.onMineralTap(this);
                }))));

                grabbed = true;
            }

            // While the booster is active and the view is not grabbed, the check repeats every 2
            // s.
            addAction(Actions.delay(2f, Actions.run(this::checkAnimation)));
            return;
        } else {
            for (Effect effect : CoreManager.getInstance().getGameManager().getState().getMine().getTemporaryEffects()) {
                if (effect instanceof MineEffectExtraMinerals) {
                    // Pulses from 1.1 to 1.2 and back over 0.6 s, then calls checkAnimation at
                    // once, which resets the scale to 1 before the next pulse.
                    addAction(Actions.sequence(
                            Actions.scaleTo(1.1f, 1.1f),
                            Actions.scaleTo(1.2f, 1.2f, 0.4f, Interpolation.swingOut),
                            Actions.scaleTo(1.1f, 1.1f, 0.2f, Interpolation.swingOut),
                            Actions.run(this::checkAnimation)
                    ));
                    return;
                }
            }
        }

        // With no booster and no extra-minerals effect, the check repeats every second.
        addAction(Actions.delay(1f, Actions.run(this::checkAnimation)));
    }
    //endregion
}
