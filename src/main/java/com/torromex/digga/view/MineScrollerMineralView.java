/*
 * Shows one minerals pack in the mine scroller as the icon of the pack's last non-empty mineral,
 * with a total-amount label that appears only while collecting. Taps are passed to the supplier
 * along with the view. A change to the monster-active flag swaps the icon between its normal and
 * monstered atlas regions. As a VisualMineralSource, the view gives the icon centre in stage
 * coordinates and the current pack. animateCollecting hides the icon, floats and fades the label,
 * and calls the collect listener at once.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.actors.mine.scrollControllers.MineralFeederSupplier;
import com.torromex.digga.controller.mineralAppearance.VisualMineralSource;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.minerals.Mineral;
import com.torromex.digga.model.game.entities.minerals.MineralsPack;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;

import java.util.List;

public class MineScrollerMineralView extends Group implements VisualMineralSource {

    private Mineral mineral;
    private MineralsPack mineralsPack;
    private Action<VisualMineralSource> collectListener;

    /**
     * The image and label fields used here are declared further down. They are instance fields, so
     * the order has no effect.
     */
    public MineScrollerMineralView(float w, float h, MineralFeederSupplier supplier, AssetManager assetManager,
                                   Action<VisualMineralSource> collectListener) {
        this.assetManager = assetManager;
        ScaleHelper.setSize(this, w, h);
        this.collectListener = collectListener;
        mineralImage = new Image();
        mineralImage.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(mineralImage, w, h);
        addActor(mineralImage);

        Label.LabelStyle countStyle = new Label.LabelStyle();
        countStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        // The label starts with no text. setMineralPack fills it in, packs it and centres it.
        countLabel = new Label(null, countStyle);
        countLabel.setFontScale(ScaleHelper.scaleFont(15f));
        countLabel.pack();
        countLabel.setTouchable(Touchable.disabled);
        addActor(countLabel);

        final MineScrollerMineralView mineralView = this;
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                supplier.onMineralTap(mineralView);
            }
        });

        // Refreshes the icon whenever the monster-active flag changes.
        CoreManager.getInstance().getGameManager().getState().getMonsterActiveValueChangedEvent().subscribe(active -> onMonsterActiveValueChanged(active));
    }

    private AssetManager assetManager;
    private Image mineralImage;
    private Label countLabel;

    /**
     * Always makes the icon visible again, undoing the hide done by animateCollecting. The region
     * is looked up by name plus the mineral's identifier as index; for example, identifier 3 with
     * the monster active looks up "mine_mineral_monstered" index 3. If no region matches, the
     * drawable is cleared, which makes setMineralPack hide the view.
     */
    private void updateImage() {
        mineralImage.setVisible(true);
        if (mineral == null) {
            mineralImage.setDrawable(null);
        } else {
            boolean isMonsterActive = CoreManager.getInstance().getGameManager().getState().isMonsterActive();
            String regionName = String.format("mine_mineral%s", isMonsterActive ? "_monstered" : "");

            TextureRegion region = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class).findRegion(regionName, mineral.getIdentifier());
            if(region == null) {
                mineralImage.setDrawable(null);
            }
            else {
                mineralImage.setDrawable(new TextureRegionDrawable(region));
            }
        }
    }

    public void setMineralPack(MineralsPack pack) {
        mineralsPack = pack;
        if (mineralsPack != null) {
            // The last non-empty mineral sets the icon. An empty list or a null pack leaves
            // mineral null.
            List<Mineral> mineralList = mineralsPack.getNotEmptyMinerals();
            if (mineralList.size() > 0) {
                mineral = mineralList.get(mineralList.size() - 1);
            } else {
                mineral = null;
            }
        } else {
            mineral = null;
        }
        updateImage();
        // The random 0.75 to 1 scale does not change getWidth, so the halving below works on the
        // region's packed size; a 100x100 region becomes 50x50 before ScaleHelper.setSize.
        mineralImage.setScale(MathUtils.random(0.75f, 1f));
        mineralImage.pack();
        ScaleHelper.setSize(mineralImage, mineralImage.getWidth() / 2, mineralImage.getHeight() / 2);
        // The centre origin makes the random scale and the rotation below act around the icon's
        // middle.
        mineralImage.setOrigin(Align.center);
        mineralImage.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        mineralImage.setRotation(MathUtils.random(0f, 360f));

        if (mineralsPack != null) {
            // The label is repacked and re-centred because the width of the formatted text varies.
            // This also puts it back in place after the 75-unit rise of an earlier collect
            // animation.
            countLabel.setText(CurrencyHelper.getLetterFormattedAmount(mineralsPack.getTotalAmount().toBigInteger()));
            countLabel.pack();
            countLabel.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        } else {
            countLabel.setText(null);
        }
        // The amount stays hidden until animateCollecting shows it.
        countLabel.setVisible(false);
        // The view hides itself for a null pack, a pack with no non-empty minerals, or a missing
        // atlas region.
        setVisible(mineralImage.getDrawable() != null);
    }

    public MineralsPack getMineralsPack() {
        return mineralsPack;
    }

    /**
     * Shows the collected amount, plays the collect animation and notifies the collect listener
     */
    public void animateCollecting() {
        // The label replaces the icon for the animation. Touch is disabled so taps during the 0.5
        // seconds cannot collect again.
        countLabel.setVisible(true);
        mineralImage.setVisible(false);
        setTouchable(Touchable.disabled);
        setOrigin(Align.center);
        com.badlogic.gdx.scenes.scene2d.Action action = Actions.sequence(Actions.parallel(
                Actions.scaleTo(1.5f, 1.5f, 0.1f),
                Actions.moveBy(0, 75, 0.5f),
                Actions.alpha(0, 0.5f)), Actions.run(() -> {
            setVisible(false);
            // Only the label's scale and alpha are reset, because the view's own scale and alpha
            // are not animated.
            countLabel.setScale(1);
            countLabel.getColor().a = 1;
            setOrigin(0, 0);
            setTouchable(Touchable.enabled);
        }));
        // The action runs on the label, so the scale, move and fade apply to the label rather than
        // the whole view; the final run step resets the label and hides the view.
        countLabel.addAction(action);
        // The listener is called right away rather than when the animation ends, so it gets this
        // view while the icon is hidden and the label is at its start.
        DelegateHelper.invoke(collectListener, this);
    }

    final void onMonsterActiveValueChanged(boolean active) {
        updateImage();
    }

    @Override
    public float getMineralX() {
        // Converts the icon's centre from group-local to stage coordinates, allocating a new
        // vector on each call. getMineralY repeats the same conversion.
        Vector2 pos = localToStageCoordinates(new Vector2(mineralImage.getX(Align.center), mineralImage.getY(Align.center)));
        return pos.x;
    }

    @Override
    public float getMineralY() {
        Vector2 pos = localToStageCoordinates(new Vector2(mineralImage.getX(Align.center), mineralImage.getY(Align.center)));
        return pos.y;
    }

    @Override
    public MineralsPack getCollectingMinerals() {
        return getMineralsPack();
    }
}
