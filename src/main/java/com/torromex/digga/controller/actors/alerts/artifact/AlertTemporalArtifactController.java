/*
 * Shows a full-screen alert for a timed artifact power boost. It has a dark backdrop, randomly
 * placed tinted stars, a spinning shine behind the player's digger, and a title strip with the
 * boost percentage, a short description and the duration. The constructor builds every actor once,
 * with the labels left empty. onAlertSet takes the Artifact from the alert info and passes it to
 * show, which fills the labels and icon, lays them out against the title strip and starts the
 * animations. When the title group's slide finishes, the digger jumps and only then does the alert
 * close itself through closeRequest.
 */
package com.torromex.digga.controller.actors.alerts.artifact;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.controller.actors.alerts.AlertController;
import com.torromex.digga.controller.actors.alerts.digger.AlertDiggerController;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.artifacts.Artifact;
import com.torromex.digga.model.game.entities.artifacts.ArtifactTimedPartPower;

public class AlertTemporalArtifactController extends AlertController {

    /**
     * Palette of tints; createStar picks one of these entries at random for each star.
     */
    private static final Color[] STAR_COLORS = new Color[] {
            new Color(0xfdc006ff),
            new Color(0x67a4c3ff),
            new Color(0x86c461ff),
    };

    private AssetManager assetManager;

    private Group boosterGroup;
    private Group titleGroup;

    private Label titleLabel;
    private Label middleLabel;
    private Label detailsLabel;

    private Image bgImage;

    private Actor titleBackgroundLine;

    private AlertDiggerController diggerController;

    public AlertTemporalArtifactController(AlertContainerController alertContainer, AssetManager assetManager) {
        super(alertContainer);
        // The alert covers the whole game screen, and every later getWidth()/getHeight() centring
        // below depends on this size being set first.
        setSize(DiggerGame.getGameWidth(), DiggerGame.getGameHeight());

        Image bg = new Image(TextureHelper.singleWhiteTexture());
        // Near-opaque dark fill stretched over the full alert, drawn beneath everything added
        // after it.
        bg.setColor(new Color(0x312c26f3));
        bg.setFillParent(true);
        addActor(bg);

        TextureAtlas defaultPack = assetManager.get(TextureHelper.getDefaultSpritePackPath());
        // Stars are added right after the backdrop, so they draw above it but below the shine, the
        // digger and the booster group.
        createStars(defaultPack);

        TextureAtlas alertPack = assetManager.get(TextureHelper.getAlertSpritePackPath());
        Image shininess = new Image(alertPack.findRegion("shininess"));
        ScaleHelper.setSize(shininess, 434f, 434f);
        shininess.setScaling(Scaling.stretch);
        shininess.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
        shininess.setOrigin(Align.center);
        // One full turn every 4 seconds, repeating until the actor is removed.
        shininess.addAction(Actions.forever(Actions.rotateBy(360, 4)));
        addActor(shininess);

        diggerController = new AlertDiggerController(assetManager);
        diggerController.setTouchable(Touchable.disabled);
        diggerController.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
        diggerController.setOrigin(Align.center);
        // The digger is built from the parts in the current game state, so it matches the player's
        // actual digger.
        diggerController.setParts(CoreManager.getInstance().getGameManager().getState().getDigger().getParts(), null);
        addActor(diggerController);

        // Kept for show(), which looks up the artifact icon in the default sprite pack.
        this.assetManager = assetManager;

        // Holds the icon and the title group so they draw above the digger and shine.
        boosterGroup = new Group();
        boosterGroup.setSize(getWidth(), getHeight());
        addActor(boosterGroup);

        // Starts with no drawable; show() gives it the artifact icon.
        bgImage = new Image();
        ScaleHelper.setSize(bgImage, 216f, 216f);
        boosterGroup.addActor(bgImage);

        titleGroup = new Group();
        titleGroup.setSize(getWidth(), getHeight());
        boosterGroup.addActor(titleGroup);

        // A scaled 120-unit strip across the full width at screen centre; the title, middle and
        // details labels and the icon are all positioned relative to it.
        titleBackgroundLine = new Image(TextureHelper.fromColor(0x0e1d26cc));
        titleBackgroundLine.setSize(getWidth(), ScaleHelper.scale(120));
        titleBackgroundLine.setPosition(titleGroup.getWidth() / 2f, titleGroup.getHeight() / 2f, Align.center);
        titleGroup.addActor(titleBackgroundLine);

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        // Created with no text; show() sets the real text and re-packs, so this pack only gives an
        // initial size.
        titleLabel = new Label(null, style);
        titleLabel.setFontScale(ScaleHelper.scaleFont(42f));
        titleLabel.pack();
        titleLabel.setPosition(titleGroup.getWidth() / 2f,
                titleBackgroundLine.getY(Align.top) + ScaleHelper.scale(12), Align.top);
        titleLabel.setAlignment(Align.center);
        titleGroup.addActor(titleLabel);

        style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Regular);
        middleLabel = new Label(null, style);
        middleLabel.setFontScale(ScaleHelper.scaleFont(20f));
        middleLabel.pack();
        middleLabel.setAlignment(Align.center);
        titleGroup.addActor(middleLabel);

        style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Regular);
        detailsLabel = new Label(null, style);
        detailsLabel.setFontScale(ScaleHelper.scaleFont(40f));
        detailsLabel.pack();
        detailsLabel.setAlignment(Align.center);
        titleGroup.addActor(detailsLabel);
    }

    @Override
    protected void updateView() {
        // do nothing
    }

    @Override
    protected void onAlertSet() {
        super.onAlertSet();
        // The alert info must hold an Artifact under the artifact key, or this cast fails.
        Artifact artifact = (Artifact) getAlert().alertInfo.get(AlertInfo.artifact.key);
        show(artifact);
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();
    }

    public void show(Artifact artifact) {
        // The effect power is shown as a rounded percentage, e.g. a power of 0.25 gives "+25%" and
        // 0.333 gives "+33%".
        titleLabel.setText("+" + MathUtils.round(artifact.createEffect().getEffectData().getPower() * 100f) + "%");
        titleLabel.pack();

        // Re-placed after pack because the new text changes the width; its top now sits 1 scaled
        // unit below the strip top instead of 12 above it as in the constructor.
        titleLabel.setPosition(titleGroup.getWidth() / 2f,
                titleBackgroundLine.getY(Align.top) - ScaleHelper.scale(1), Align.top);

        bgImage.setDrawable(new TextureRegionDrawable(artifact.getIconTextureRegion((TextureAtlas)
                assetManager.get(TextureHelper.getDefaultSpritePackPath()))));
        bgImage.pack();
        // pack() resets the image to the region's natural size, so the scaled 216-unit square is
        // reapplied afterwards.
        ScaleHelper.setSize(bgImage, 216f, 216f);
        bgImage.setPosition(titleGroup.getWidth() / 2f, titleBackgroundLine.getY(Align.center), Align.center);
        bgImage.setOrigin(Align.center);

        // The artifact is assumed to be an ArtifactTimedPartPower here; any other Artifact subtype
        // throws ClassCastException.
        middleLabel.setText(((ArtifactTimedPartPower)artifact).getShortDescription());
        middleLabel.pack();

        middleLabel.setPosition(titleGroup.getWidth() / 2f,
                titleBackgroundLine.getY(Align.bottom) + ScaleHelper.scale(44), Align.bottom);

        detailsLabel.setText(artifact.getDuration());
        detailsLabel.pack();

        detailsLabel.setPosition(titleGroup.getWidth() / 2f,
                titleBackgroundLine.getY(Align.bottom) + ScaleHelper.scale(1), Align.bottom);

        // Starts one full screen height below its resting place, fully off-screen.
        titleGroup.setPosition(0, -getHeight());
        // The icon shrinks to 60% over 1.7 seconds, then becomes transparent at once because the
        // alpha action has no duration.
        bgImage.addAction(Actions.sequence(Actions.scaleTo(0.6f, 0.6f, 1.7f), Actions.alpha(0f)));
        // Timeline: 0.1 s up to y -15, a slow 1.5 s drift to y 15, then 0.1 s up by a full screen
        // height so it leaves through the top; only after that does the digger jump and the alert
        // close.
        titleGroup.addAction(
                Actions.sequence(Actions.moveTo(0, -15, 0.1f),
                Actions.moveTo(0, 15, 1.5f),
                Actions.moveBy(0, getHeight(), 0.1f),
                Actions.run(() -> diggerBoostJumpAnimation(this::closeRequest))
        ));
    }

    /**
     * Scatters 20 stars uniformly over the current size, so the alert must already be sized when
     * this runs.
     */
    private void createStars(TextureAtlas pack) {
        TextureAtlas.AtlasRegion starRegion = pack.findRegion("simple_star");
        for (int i = 0; i < 20; i++) {
            Image star = createStar(starRegion);
            star.setPosition((float) Math.random() * getWidth(), (float) Math.random() * getHeight());
            this.addActor(star);
        }
    }

    private Image createStar(TextureRegion region) {
        Image star = new Image(region);
        star.setColor(STAR_COLORS[MathUtils.random(STAR_COLORS.length - 1)]);
        // Integer size from 6 to 16 inclusive, scaled like the other views.
        float randomSize = (float) MathUtils.random(6, 16);
        ScaleHelper.setSize(star, randomSize, randomSize);
        star.setOrigin(Align.center);
        // A random tilt from 0 to 45 degrees about the star's centre.
        star.setRotation(MathUtils.random(45));
        return star;
    }

    private void diggerBoostJumpAnimation(Runnable onEnd) {
        // endY is one screen height below the alert's own origin, in the digger's parent
        // coordinates.
        float endY = -getHeight() - getY();
        // The lower of the two targets wins; e.g. with getY() 0, a height of 1280 and a unit
        // scale, endY is -1280 and jumpEnd = min(150, -1380) = -1380, so the digger ends well
        // below the screen.
        float jumpEnd = Math.min(ScaleHelper.scale(150) - getY(), endY - ScaleHelper.scale(100));
        // swingOut overshoots and then settles; onEnd runs only after the 0.9 s move completes.
        diggerController.addAction(Actions.sequence(Actions.moveTo(0, jumpEnd, 0.9f, Interpolation.swingOut),
                Actions.run(onEnd)));
    }
}
