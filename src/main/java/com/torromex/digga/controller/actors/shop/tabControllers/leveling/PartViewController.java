/*
 * Builds one fixed-size tile in the leveling shop for a single digger part: a hover backdrop, the
 * part icon, a level badge, the part name, a leveling button and a red counter badge for available
 * recipes. Pressing the tile shows hover overlays and flips related details on the parent
 * controller, and a completed click asks the parent to open the parts shop for this part kind. A
 * subscription to the digger's change event refreshes the level and the counter, and dispose ends
 * that subscription. Subclasses supply the part kind, image and name, and the constructor reads
 * them.
 */
package com.torromex.digga.controller.actors.shop.tabControllers.leveling;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.DiggerHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.digger.Digger;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.view.levelling.LevelingButton;

import rx.Subscription;

abstract class PartViewController extends Group implements Disposable {

    /**
     * Appended to the part image name to find the level badge region, so "bucket" becomes
     * "bucket_current_bg".
     */
    private static String POSTFIX_LEVEL_LABEL = "_current_bg";
    private static Color TINT_COLOR = new Color(0x999999FF);
    /**
     * Shared owner of this tile; the touch handlers stop and restart its animation and switch its
     * touchability while the tile is pressed.
     */
    private LevelingShopController parent;
    private AssetManager assetManager;
    private Digger digger;
    private Label levelLabel;
    private Image hover;
    private Image labelHover;
    private Image iconHover;
    private Image partsBackground;
    private Label partsLabel;
    private LevelingButton progressButton;

    /**
     * Kept so dispose can end it; until then every digger change calls updateViews on this tile.
     */
    private Subscription diggerUpdatedSubscription;

    /**
     * Order matters here: setSize comes first because the create steps centre children on
     * getWidth() / 2. The hover is added first and the counter badge last, because a Group draws
     * children in the order they were added.
     */
    PartViewController(LevelingShopController parentController, AssetManager assetManager) {
        setSize(ScaleHelper.scale(54), ScaleHelper.scale(94));
        this.parent = parentController;
        this.assetManager = assetManager;
        // Must be set before createLevelLabel, which reads this part's level from the digger.
        digger = CoreManager.getInstance().getGameManager().getState().getDigger();
        TextureAtlas pack = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);
        createHover();
        createIcon(pack);
        createLevelLabel(pack);
        createNameLabel();
        createButton();
        createAvailablePartsLabel(pack);
        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                parent.stopAnimation();
                processTouch(false);
                parent.setTouch(Touchable.disabled);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                processTouch(true);
                parent.startAnimation();
                parent.setTouch(Touchable.enabled);
                super.touchUp(event, x, y, pointer, button);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);
                parent.openPartsShopRequest(getPartKind());
            }
        });

        // The emitted value is ignored; any change to the digger refreshes both the level and the
        // counter.
        diggerUpdatedSubscription = digger.getChangedEvent().subscribe(value -> {
            updateViews();
        });


    }

    /**
     * up is false on press and true on release. A Scoop flips two details (the extra scoop and its
     * own), a Container flips none, and every other kind flips its own. An Engine also hides the
     * pets line at once on press and shows it on release. The hover is shown only while pressed.
     */
    private void processTouch(boolean up) {
        if (getPartKind() == PartKind.Scoop) {
            parent.getAnootherScoop().invertDetails(up);
        }
        if (getPartKind() != PartKind.Container) {
            parent.getDetail(getPartKind()).invertDetails(up);
        }
        if (getPartKind() == PartKind.Engine) {
            parent.getPetsLine().addAction(up ? Actions.fadeIn(0) : Actions.fadeOut(0));
        }
        setHover(!up);
    }

    /**
     * Adds the same region twice: the visible icon, then a tinted copy at the same bounds that
     * stays hidden until setHover(true).
     */
    private void createIcon(TextureAtlas pack) {
        Image icon = new Image(pack.findRegion(getPartImageName()));
        icon.setPosition(ScaleHelper.scale(6), ScaleHelper.scale(62), Align.bottomLeft);
        icon.setSize(ScaleHelper.scale(42), ScaleHelper.scale(32));
        addActor(icon);

        iconHover = new Image(pack.findRegion(getPartImageName()));
        iconHover.setColor(new Color(0x80));
        iconHover.setSize(icon.getWidth(), icon.getHeight());
        iconHover.setPosition(icon.getX(), icon.getY(), Align.bottomLeft);
        iconHover.setVisible(false);
        addActor(iconHover);
    }

    /**
     * The nine-patch keeps 24-pixel left and right borders and is scaled so its total height fits
     * 21 scaled units. The label starts as "1" only so pack gives it a size; updatePartsData then
     * sets the real count and position.
     */
    private void createAvailablePartsLabel(TextureAtlas pack) {
        NinePatch patch = new NinePatch(pack.findRegion("red_dot_bg"), 24, 24, 0, 0);
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(21), patch.getTotalHeight());
        patch.scale(scale, scale);
        NinePatchDrawable drawable = new NinePatchDrawable(patch);
        partsBackground = new Image(drawable);
        partsBackground.setColor(new Color(0xE74C4CFF));
        partsBackground.setTouchable(Touchable.disabled);
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        partsLabel = new Label("1", style);
        partsLabel.setFontScale(ScaleHelper.scaleFont(10));
        partsLabel.pack();
        partsLabel.setTouchable(Touchable.disabled);
        partsLabel.setAlignment(Align.center);
        addActor(partsBackground);
        addActor(partsLabel);
        updatePartsData();
    }

    private void createLevelLabel(TextureAtlas pack) {
        Image label = new Image(pack.findRegion(getPartImageName().concat(POSTFIX_LEVEL_LABEL)));
        label.setSize(ScaleHelper.scale(24), ScaleHelper.scale(14));
        // The badge sits bottom-centred on the tile, 44 scaled units up, and the level number is
        // then centred on the badge's middle.
        label.setPosition(getWidth() / 2, ScaleHelper.scale(44), Align.bottom);
        addActor(label);
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        style.fontColor = Color.WHITE;
        levelLabel = new Label(getLevelText(), style);
        levelLabel.setFontScale(ScaleHelper.scaleFont(11));
        levelLabel.pack();
        levelLabel.setPosition(getWidth() / 2, label.getY(Align.center), Align.center);
        addActor(levelLabel);
        updateLevelData();
        // Added after levelLabel, so when visible it is drawn over the number as well as the
        // badge.
        labelHover = new Image(pack.findRegion(getPartImageName().concat(POSTFIX_LEVEL_LABEL)));
        labelHover.setColor(new Color(0x29));
        labelHover.setSize(label.getWidth(), label.getHeight());
        labelHover.setPosition(label.getX(), label.getY(), Align.bottomLeft);
        labelHover.setVisible(false);
        addActor(labelHover);
    }

    private void createNameLabel() {
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
        style.fontColor = new Color(0x4A4646FF);
        Label nameLabel = new Label(getPartName(), style);
        nameLabel.setFontScale(ScaleHelper.scaleFont(10));
        nameLabel.pack();
        nameLabel.setAlignment(Align.center);
        nameLabel.setPosition(getWidth() / 2, ScaleHelper.scale(30), Align.bottom);
        addActor(nameLabel);
    }

    private void createButton() {
        progressButton = new LevelingButton(assetManager);
        progressButton.setSize(ScaleHelper.scale(54), ScaleHelper.scale(33));
        progressButton.setPosition(getWidth() / 2, 0, Align.bottom);
        addActor(progressButton);
    }

    private void createHover() {
        hover = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "rectangle_r2"));
        hover.setColor(new Color(0xE3E8EAFF));
        ScaleHelper.setSize(hover, 62.0F, 102.0F);
        hover.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        hover.setVisible(false);
        addActor(hover);
    }

    /**
     * Shows or hides all four hover overlays together, so they never get out of step.
     */
    public void setHover(boolean isHovered) {
        hover.setVisible(isHovered);
        iconHover.setVisible(isHovered);
        labelHover.setVisible(isHovered);
        progressButton.setHover(isHovered);
    }

    void updateViews() {
        updateLevelData();
        updatePartsData();
    }

    /**
     * The level shown is the part's sorting index, so an index of 3 displays "3".
     */
    private String getLevelText() {
        return String.valueOf(digger.getPartByKind(getPartKind()).getPartData().getSortingIndex());
    }

    /**
     * Replaces the number and moves the label horizontally so it stays centred on the tile.
     */
    private void updateLevelData() {
        levelLabel.setText(getLevelText());
        levelLabel.setX(getWidth() / 2, Align.center);
        levelLabel.pack();
    }

    /**
     * The count is the available recipes for this kind, plus one if a recipe is crafted but not
     * installed. For example, 2 available and one crafted gives 3. Zero or below hides both the
     * label and its background.
     */
    private void updatePartsData() {
        int count = DiggerHelper.getAvailableRecipesCount(CoreManager.getInstance().getGameManager(),
                CoreManager.getInstance().getShopManager(), getPartKind());
        if (DiggerHelper.isAvailableRecipeCraftetButNotInstall(
                CoreManager.getInstance().getGameManager(), getPartKind()))
            count++;
        if (count <= 0) {
            partsLabel.setVisible(false);
            partsBackground.setVisible(false);
        } else {
            partsLabel.setVisible(true);
            partsLabel.setText(count);
            partsBackground.setVisible(true);
        }

        // Positioning runs whether or not the badge is visible, so it is already in place when the
        // count becomes positive.
        partsLabel.setPosition(ScaleHelper.scale(47), ScaleHelper.scale(16), Align.bottomLeft);
        // A label narrower than 15 scaled units gets a fixed 20-unit badge; a wider one gets its
        // width plus 6. A label 18 units wide therefore gets a 24-unit badge.
        partsBackground.setWidth(partsLabel.getWidth() < ScaleHelper.scale(15) ? ScaleHelper.scale(20) : partsLabel.getWidth() + ScaleHelper.scale(6));
        partsBackground.setHeight(ScaleHelper.scale(20));

        // Centres the badge on the label's centre, so the number sits in the middle of the red
        // shape.
        partsBackground.setPosition(partsLabel.getX(Align.center), partsLabel.getY(Align.center), Align.center);
    }

    protected abstract float getDefinedWidth();

    protected abstract float getDefinedHeight();

    /**
     * This method, getPartKind and getPartName run inside this class's constructor, before any
     * subclass fields are set, so overrides must not depend on subclass state.
     */
    protected abstract String getPartImageName();

    protected Color getTintColor() {
        return TINT_COLOR;
    }

    protected Color getPartNameColor() {
        return Color.WHITE;
    }

    protected Color getBackgroundColor() {
        return Color.WHITE;
    }

    protected String getLevelBackgroundSpriteName() {
        return "circle_stretch_patch";
    }

    protected abstract PartKind getPartKind();

    protected abstract String getPartName();

    protected float getNameX() {
        return 0;
    }

    protected float getNameY() {
        return 0;
    }

    protected int getNameAlign() {
        return Align.bottomLeft;
    }

    protected float getLevelX() {
        return 0;
    }

    protected float getLevelY() {
        return 0;
    }

    protected int getLevelAlign() {
        return Align.bottomLeft;
    }

    protected float getPartsX() {
        return 0;
    }

    protected float getPartsY() {
        return 0;
    }

    protected int getPartsAlign() {
        return Align.bottomLeft;
    }

    /**
     * Returns the tile itself as the actor used for tutorial targeting.
     */
    Actor getTutorialActor() {
        return this;
    }

    /**
     * The null check and the isUnsubscribed guard make repeated calls harmless, and clearing the
     * field drops the reference to the digger's event stream.
     */
    @Override
    public void dispose() {
        if (diggerUpdatedSubscription != null) {
            if(!diggerUpdatedSubscription.isUnsubscribed()) {
                diggerUpdatedSubscription.unsubscribe();
            }
            diggerUpdatedSubscription = null;
        }
    }
}
