/*
 * Shop row offering the teleport, shown only while teleport is enabled in the game configuration,
 * the current level id lies in the configured inclusive range and the level is not a girder. The
 * constructor sizes the group, builds its images and labels from the default sprite atlas, then
 * subscribes to the levels-updated event. It calls the handler once straight away so visibility is
 * correct before any event arrives. Each recomputation of visibility is reported to the parent
 * list controller, and dispose ends the subscription.
 */
package com.torromex.digga.controller.actors.shop.tabControllers.artifacts;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.game.entities.level.Level;
import com.torromex.digga.model.localization.LocalizationManager;

import rx.Subscription;

class TeleportElement extends Group implements Disposable {
    /**
     * Told after every visibility recomputation, whether or not visibility actually changed.
     */
    private ArtifactListController listController;
    /**
     * Kept so dispose can stop level updates from reaching this element.
     */
    private Subscription subscription;

    /**
     * Inner 306x90 panel centered at the bottom of the 320x93 outer group; holds the background,
     * stars and labels, while the mole icon goes on the outer group.
     */
    private Group container;

    /**
     * Accepts reference to parent controller and Asset Manager.
     * @param parent                {@link ArtifactListController}
     * @param manager               {@link AssetManager}
     */
    TeleportElement(ArtifactListController parent, AssetManager manager) {
        listController = parent;

        // The size must be set before createViews, which lays out children from getWidth().
        ScaleHelper.setSize(this, 320, 93);

        // AssetManager.get expects the atlas to be loaded already; it does not load it here.
        createViews(manager.get(TextureHelper.getDefaultSpritePackPath()));

        subscription = CoreManager.getInstance().getGameManager().getLevelsUpdatedEvent()
                .subscribe(this::onLevelUpdated);
        // The handler ignores its argument, so null works for this first evaluation.
        onLevelUpdated(null);
    }

    private void onLevelUpdated(Void aVoid) {
        Level level = CoreManager.getInstance().getGameManager().getState().getMine().getCurrentLevel();

        int levelId = level.getIdentifier();

        GameConfiguration cfg = GameConfiguration.getInstance();
        int minLevel = cfg.getTeleportData().getLevelIdMin();
        int maxLevel = cfg.getTeleportData().getLevelIdMax();

        // Both bounds are inclusive: with min 5 and max 10, level 10 is shown unless its level
        // data marks it as a girder.
        setVisible(
                cfg.getTeleportData().isEnabled()
                        && minLevel <= levelId && levelId <= maxLevel
                        && !level.getLevelData().isGirder()
        );

        listController.onTeleportVisibilityChanged();
    }

    /**
     * Creates views
     * @param atlas {@link TextureAtlas}
     */
    private void createViews(TextureAtlas atlas) {
        ScaleHelper.setSize(container = new Group(), 306, 90);
        // Centered at half the outer width: 320 outer against 306 inner leaves 7 scaled units on
        // each side.
        container.setPosition(getWidth() / 2, 0, Align.bottom);
        addActor(container);

        Image image = new Image(atlas.createPatch("rectangle_r8"));
        image.setColor(new Color(0x95645bff));
        image.setFillParent(true);
        container.addActor(image);

        image = new Image(atlas.findRegion("teleport_stars_group"));
        image.setSize(ScaleHelper.scale(289), ScaleHelper.scale(104));
        image.setPosition(
                ScaleHelper.scale(7),
                -ScaleHelper.scale(8));
        container.addActor(image);

        image = new Image(atlas.findRegion("teleport_round_mole_bg"));
        ScaleHelper.setSize(image, 130, 130);
        image.setPosition(container.getRight() + ScaleHelper.scale(12), container.getY(Align.center), Align.right);
        container.addActor(image);

        image = new Image(atlas.findRegion("teleport_mole_icon"));
        ScaleHelper.setSize(image, 108, 93);
        // Added to the outer group rather than the container, with its bottom-right corner 4
        // scaled units in from the right edge and 8 up.
        image.setPosition(getWidth() - ScaleHelper.scale(4), ScaleHelper.scale(8), Align.bottomRight);
        addActor(image);

        //caption
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Bold);
        Label caption = new Label(LocalizationManager.get("TELEPORT_TITLE"), style);
        caption.setFontScale(ScaleHelper.scaleFont(20));
        caption.pack();
        caption.setPosition(
                ScaleHelper.scale(14),
                container.getHeight() - ScaleHelper.scale(18),
                Align.topLeft
        );
        container.addActor(caption);

        //description
        style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Regular);
        Label description = new Label(LocalizationManager.get("TELEPORT_HEADER_SUBTITLE"), style);
        // Alpha 0.4 dims the subtitle relative to the caption.
        description.getColor().a = 0.4f;
        description.setFontScale(ScaleHelper.scaleFont(13));
        description.pack();
        // With wrap on and the width fixed at 206 scaled units, the text breaks within that width
        // instead of running past the panel.
        description.setWrap(true);
        description.setWidth(ScaleHelper.scale(206));
        description.setPosition(ScaleHelper.scale(14), container.getHeight() - ScaleHelper.scale(43), Align.topLeft);
        container.addActor(description);
    }

    @Override
    public void dispose() {
        // Safe to call more than once: the guard skips the unsubscribe once the field has been
        // cleared.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = null;
    }
}
