/*
 * Shows one mineral ingredient of a recipe as a small tile with an icon, a name, the required
 * amount, a held-versus-required percentage and a done or missing mark. setMineral either rebuilds
 * the tile through refresh or, for the same mineral instance, only repaints the ready colors.
 * refresh and updateInfo read the player's mineral box from the game state to compute readiness
 * and the percentage. After animateFilling, act counts the percentage up frame by frame until it
 * passes 100 and marks the tile ready; a null mineral shows a grey placeholder, and a mineral
 * without a bought license shows a lock icon and a masked name.
 */
package com.torromex.digga.controller.actors.shop.parts;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper.SpritePack;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.IGameState;
import com.torromex.digga.model.game.entities.minerals.Mineral;
import com.torromex.digga.model.localization.LocalizationManager;

import java.math.BigDecimal;
import java.util.Locale;

import static com.torromex.common.ScaleHelper.scale;
import static com.torromex.common.ScaleHelper.scaleFont;
import static com.torromex.common.helpers.CurrencyHelper.getLetterFormattedAmount;
import static com.torromex.common.helpers.TextureHelper.findRegion;
import static com.torromex.common.helpers.TextureHelper.fromColor;
import static com.torromex.common.helpers.TextureHelper.getDefaultSpritePackPath;
import static com.torromex.common.helpers.TextureHelper.singleWhiteTexture;

class RecipeResourceCheckController extends Group {

    /**
     * Tile size in unscaled units, passed to ScaleHelper.setSize.
     */
    static final float WIDTH = 58f;
    static final float HEIGHT = 75f;

    /**
     * Shared by all tiles; updateReadyState assigns these to each label's own style, created per
     * label in the create methods.
     */
    private static final Color NAME_LABEL_COLOR = new Color(0xc5c5c5ff);
    private static final Color NOT_READY_COLOR = new Color(0x4a4646ff);
    private static final Color PERCENT_READY_COLOR = new Color(0x589e4eff);
    private static final Color PERCENT_NOT_READY_COLOR = new Color(0xdf523fff);

    private Image highlight;

    private Label nameLabel;
    private Image iconImage;
    private Label neededCountLabel;
    private Image checkAmountImageView;
    private Label currentPercentage;
    private Group placeholder;

    private Drawable resourceDone;
    private Drawable resourceNone;
    private Drawable unknownRes;

    private Mineral mineral;
    private boolean ready;
    /**
     * Starts true so the first setReady after a mineral change always repaints, even when ready
     * already holds the same value; refresh sets it again.
     */
    private boolean forceReadyUpdate = true;
    private boolean filling;
    /**
     * The percentage shown; updateInfo sets it from the real amounts, and act raises it during the
     * fill animation.
     */
    private int fakePercent;

    private AssetManager assetManager;

    RecipeResourceCheckController(AssetManager assetManager) {
        this.assetManager = assetManager;
        ScaleHelper.setSize(this, WIDTH, HEIGHT);

        // Added first so it is drawn under every other child; setFillParent makes it cover the
        // whole tile.
        highlight = new Image(singleWhiteTexture());
        highlight.setColor(new Color(0xefeff2ff));
        highlight.setFillParent(true);
        highlight.setVisible(false);
        addActor(highlight);

        Image divider = new Image(fromColor(0xd6d7deff));
        ScaleHelper.setSize(divider, 32, 1);
        divider.getColor().a = 0.4f;
        divider.setPosition(scale(10), scale(24));
        addActor(divider);

        createNameLabel();
        createIconImage();
        createNeededCountLabel();
        createPercentage();
        createAmountImage();
        createPlaceholder();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Each frame adds 2 while filling and below 100: from 75 it goes 77, 79 and so on to 99,
        // then 101, which sets ready and is clamped to 100, after 13 frames. filling stays true,
        // but the below-100 test stops further steps; refresh and updateInfo clear it.
        if (filling && fakePercent < 100) {
            fakePercent += 2;
            if (fakePercent >= 100) {
                setReady(true);
                fakePercent = 100;
            }

            String percentText = String.format(Locale.ENGLISH, "%d%%", fakePercent);
            currentPercentage.setText(percentText);
        }
    }

    public void setHighlighted(boolean highlighted) {
        highlight.setVisible(highlighted);
    }

    public boolean isHighlighted() {
        return highlight.isVisible();
    }

    public void setMineral(Mineral mineral) {
        // The same non-null instance keeps the current text and any running animation and only
        // reapplies the ready colors; a different mineral, or null, goes through refresh.
        if (this.mineral != null && this.mineral == mineral) {
            updateReadyState();
            return;
        }

        this.mineral = mineral;
        refresh();
    }

    public Mineral getMineral() {
        return mineral;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isUnlocked() {
        // Unlocked only when a mineral is set and the game state reports its license as bought,
        // looked up by identifier.
        return mineral != null &&
                CoreManager.getInstance().getGameManager().getState().isLicenseBought(mineral.getIdentifier());
    }

    public void animateFilling() {
        filling = true;
    }

    private void setReady(boolean ready) {
        // Repeated values are skipped unless forceReadyUpdate is set, and that flag is cleared
        // once used.
        if (this.ready == ready && !forceReadyUpdate) return;

        forceReadyUpdate = false;
        this.ready = ready;
        updateReadyState();
    }

    private void createNameLabel() {
        Label.LabelStyle nameLabelStyle = new Label.LabelStyle();
        nameLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Regular);
        nameLabelStyle.fontColor = NAME_LABEL_COLOR;
        nameLabel = new Label(null, nameLabelStyle);
        nameLabel.setFontScale(scaleFont(10f));
        nameLabel.pack();
        // Ellipsis trims long names to the fixed 38-unit width.
        nameLabel.setEllipsis(true);
        ScaleHelper.setSize(nameLabel, 38, 12);
        ScaleHelper.setPosition(nameLabel, 10, 38);
        addActor(nameLabel);
    }

    private void createIconImage() {
        iconImage = new Image();
        ScaleHelper.setSize(iconImage, 15, 15);
        ScaleHelper.setPosition(iconImage, 10, 50);
        addActor(iconImage);
    }

    private void createNeededCountLabel() {
        Label.LabelStyle needLabelStyle = new Label.LabelStyle();
        needLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        neededCountLabel = new Label(null, needLabelStyle);
        neededCountLabel.setFontScale(scaleFont(10f));
        neededCountLabel.pack();
        ScaleHelper.setSize(neededCountLabel, 53, 12);
        ScaleHelper.setPosition(neededCountLabel, 10, 28);
        addActor(neededCountLabel);
    }

    private void createPercentage() {
        Label.LabelStyle percentLabelStyle = new Label.LabelStyle();
        percentLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        percentLabelStyle.fontColor = new Color(0xafb0b1ff);
        currentPercentage = new Label(null, percentLabelStyle);
        currentPercentage.setFontScale(scaleFont(10f));
        currentPercentage.pack();
        ScaleHelper.setSize(currentPercentage, 50, 12);
        ScaleHelper.setPosition(currentPercentage, 10, 10);
        currentPercentage.setAlignment(Align.left);
        addActor(currentPercentage);
    }

    private void createAmountImage() {
        checkAmountImageView = new Image();
        ScaleHelper.setSize(checkAmountImageView, 15, 15);
        // Placed scale(4) right of the icon at the same height; its drawable is chosen later by
        // updateReadyState.
        checkAmountImageView.setPosition(iconImage.getRight() + scale(4), iconImage.getY());
        addActor(checkAmountImageView);

        resourceDone = new TextureRegionDrawable(
                findRegion(assetManager, SpritePack.DEFAULT, "recipe_resource_full"));
        resourceNone = new TextureRegionDrawable(
                findRegion(assetManager, SpritePack.DEFAULT, "recipe_resource_none"));
        unknownRes = new TextureRegionDrawable(
                findRegion(assetManager, SpritePack.DEFAULT, "recipe_resource_lock"));
    }

    /**
     * Sized to the tile and added last, so when visible it covers every other child.
     */
    private void createPlaceholder() {
        placeholder = new Group();
        placeholder.setSize(getWidth(), getHeight());

        Image background = new Image(singleWhiteTexture());
        background.setFillParent(true);
        placeholder.addActor(background);

        Color color = new Color(0xd6d7de4c);
        Image iconHolder = new Image(singleWhiteTexture());
        iconHolder.setColor(color);
        ScaleHelper.setSize(iconHolder, 15, 15);
        ScaleHelper.setPosition(iconHolder, 10, 50);
        placeholder.addActor(iconHolder);

        Image nameHolder = new Image(singleWhiteTexture());
        nameHolder.setColor(color);
        ScaleHelper.setSize(nameHolder, 36, 6);
        // The bars stack downward: the name bar's top is scale(5) below the icon holder's bottom,
        // and the amount bar's top is scale(5) below the name bar's.
        nameHolder.setPosition(iconHolder.getX(), iconHolder.getY() - scale(5), Align.topLeft);
        placeholder.addActor(nameHolder);

        Image amountHolder = new Image(singleWhiteTexture());
        amountHolder.setColor(color);
        ScaleHelper.setSize(amountHolder, 18, 3);
        amountHolder.setPosition(nameHolder.getX(), nameHolder.getY() - scale(5), Align.topLeft);
        placeholder.addActor(amountHolder);

        addActor(placeholder);
    }

    private void refresh() {
        // Stops any fill animation and forces the next setReady to repaint.
        filling = false;
        forceReadyUpdate = true;

        if (mineral == null) {
            placeholder.setVisible(true);
            return;
        }

        placeholder.setVisible(false);

        // Locked minerals show the lock icon and a masked name and hide the amount mark; the
        // required amount is still shown below.
        if (!isUnlocked()) {
            iconImage.setDrawable(unknownRes);
            nameLabel.setText("??????");
            checkAmountImageView.setVisible(false);
        } else {
            nameLabel.setText(LocalizationManager.get(mineral.getCaption()));
            iconImage.setDrawable(new TextureRegionDrawable(
                    assetManager.get(getDefaultSpritePackPath(), TextureAtlas.class)
                            .findRegion(mineral.getIconName(), mineral.getIdentifier())));
            checkAmountImageView.setVisible(true);
        }

        neededCountLabel.setText(getLetterFormattedAmount(mineral.getAmount().toDouble()));

        updateInfo();
    }

    /**
     * Package-visible so the owner can recompute after the mineral box changes; it also cancels
     * any fill animation.
     */
    void updateInfo() {
        filling = false;

        if (mineral == null) return;

        IGameState state = CoreManager.getInstance().getGameManager().getState();

        // Both amounts are converted to BigDecimal so the comparison and the division avoid
        // floating-point rounding.
        BigDecimal currentAmount = state.getDigger().getMineralBox()
                .getAmountOfMineral(mineral.getIdentifier()).toBigDecimal();
        BigDecimal requiredAmount = mineral.getAmount().toBigDecimal();

        // Ready when the player holds at least the requirement. Holding exactly the required
        // amount counts as ready.
        setReady(currentAmount.compareTo(requiredAmount) >= 0);

        // The ratio is kept to two decimals and rounded up: holding 3 of 4 gives 0.75 and "75%",
        // while holding 25 of 2 gives 12.50, so 1250, shown as "999%+".
        float percentFloat = currentAmount.divide(requiredAmount, 2, BigDecimal.ROUND_CEILING)
                .floatValue();
        fakePercent = (int) (percentFloat * 100);

        String percentText = (fakePercent > 999) ? "999%+" :
                String.format(Locale.ENGLISH, "%d%%", fakePercent);
        currentPercentage.setText(percentText);
    }

    private void updateReadyState() {
        if (mineral == null) return;

        // Not-ready colors apply only to unlocked minerals; locked ones get the neutral colors and
        // the done drawable, though their mark was hidden in refresh.
        if (!isReady() && isUnlocked()) {
            nameLabel.getStyle().fontColor = NOT_READY_COLOR;
            neededCountLabel.getStyle().fontColor = NOT_READY_COLOR;
            currentPercentage.getStyle().fontColor = PERCENT_NOT_READY_COLOR;
            checkAmountImageView.setDrawable(resourceNone);
        } else {
            nameLabel.getStyle().fontColor = NAME_LABEL_COLOR;
            neededCountLabel.getStyle().fontColor = NAME_LABEL_COLOR;
            currentPercentage.getStyle().fontColor = NAME_LABEL_COLOR;
            checkAmountImageView.setDrawable(resourceDone);

            // A tile that is ready or locked drops any highlight.
            setHighlighted(false);
        }
    }
}
