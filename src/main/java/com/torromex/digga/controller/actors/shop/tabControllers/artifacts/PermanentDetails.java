/*
 * Builds the green panel for permanent artifacts in the shop. It has a fixed-height header with
 * decorative lines, mirrored side stripes and a localized title, subtitle and description. A
 * top-aligned Table holds one PermanentElement per cell. Callers fill the table with addElement
 * and empty it with clearTable. After a purchase they call animatePurchasing, which glares the
 * element whose artifact equals the given one and reports completion through the callback.
 */
package com.torromex.digga.controller.actors.shop.tabControllers.artifacts;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.model.game.entities.artifacts.Artifact;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.utils.delegates.Action;

public class PermanentDetails extends Group {
    private Table table;
    private TextureAtlas atlas;

    public PermanentDetails(AssetManager assetManager) {
        super();
        // The panel spans the full game width and 244 scaled units of height; every child below is
        // placed relative to this size, so it must be set first.
        setSize(DiggerGame.getGameWidth(), ScaleHelper.scale(244));
        atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);

        Image bg = new Image(TextureHelper.fromColor(new Color(0x6CBC4FFF)));
        bg.setFillParent(true);
        addActor(bg);

        // Three horizontal lines follow: a 4-unit dark line flush with the top edge, a 2-unit
        // faint white line just under it, and a 2-unit faint white line at y 0.
        Image line = new Image(TextureHelper.fromColor(new Color(0x1F723CB4)));
        line.setSize(getWidth(), ScaleHelper.scale(4));
        line.setY(getHeight(), Align.top);
        addActor(line);

        line = new Image(TextureHelper.fromColor(new Color(0xFFFFFF1A)));
        line.setSize(getWidth(), ScaleHelper.scale(2));
        line.setY(getHeight() - ScaleHelper.scale(4), Align.top);
        addActor(line);

        line = new Image(TextureHelper.fromColor(new Color(0xFFFFFF1A)));
        line.setSize(getWidth(), ScaleHelper.scale(2));
        addActor(line);

        Image stripe = new Image(atlas.findRegion("rectangle_start_label"));
        stripe.setSize(ScaleHelper.scale(24), ScaleHelper.scale(36));
        stripe.setPosition(getX(), getHeight() - ScaleHelper.scale(15), Align.topLeft);
        addActor(stripe);

        // The second stripe uses the same region anchored at the top-right. It is rotated 180
        // degrees about its own center, so it mirrors the left stripe without moving its bounds.
        stripe = new Image(atlas.findRegion("rectangle_start_label"));
        stripe.setSize(ScaleHelper.scale(24), ScaleHelper.scale(36));
        stripe.setPosition(getWidth(), getHeight() - ScaleHelper.scale(15), Align.topRight);
        stripe.setOrigin(Align.center);
        stripe.setRotation(180);
        addActor(stripe);

        Label.LabelStyle labelStyleWhite = new Label.LabelStyle();
        labelStyleWhite.fontColor = new Color(0x13461FFF);
        labelStyleWhite.font = FontUtils.getInstance().get(FontUtils.Font.Bold);

        Label label = new Label(LocalizationManager.get("ARTIFACT_PERMANENT_TITLE"), labelStyleWhite);
        label.pack();
        label.setAlignment(Align.center);
        label.setFontScale(ScaleHelper.scaleFont(13));
        label.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(10), Align.top);
        addActor(label);

        labelStyleWhite = new Label.LabelStyle();
        labelStyleWhite.fontColor = Color.WHITE;
        labelStyleWhite.font = FontUtils.getInstance().get(FontUtils.Font.Bold);

        label = new Label(LocalizationManager.get("ARTIFACT_PERMANENT_SUBTITLE"), labelStyleWhite);
        label.pack();
        label.setAlignment(Align.center);
        label.setFontScale(ScaleHelper.scaleFont(26));
        label.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(33), Align.top);
        addActor(label);

        // The table is 130 scaled units high, the same as a PermanentElement, and starts 50 units
        // up, above the description line. top() pins its rows to its upper edge.
        table = new Table();
        table.setSize(getWidth(), ScaleHelper.scale(130));
        table.setX(getWidth() / 2, Align.center);
        table.setY(ScaleHelper.scale(50));
        table.top();
        addActor(table);

        labelStyleWhite = new Label.LabelStyle();
        labelStyleWhite.fontColor = Color.WHITE;
        labelStyleWhite.font = FontUtils.getInstance().get(FontUtils.Font.Medium);

        label = new Label(LocalizationManager.get("ARTIFACT_PERMANENT_DESCRIPTION"), labelStyleWhite);
        label.setFontScale(ScaleHelper.scaleFont(13));
        label.pack();
        label.setAlignment(Align.center);
        label.setPosition(getWidth() / 2, ScaleHelper.scale(12), Align.bottom);
        addActor(label);
    }

    public void addElement(PermanentElement element) {
        // Each cell is fixed at the element's own size with 3 units of padding on each side, so a
        // 72-unit element takes 78 units of row width. Elements are appended to the current row in
        // call order.
        table.add(element).width(element.getWidth()).height(element.getHeight()).padRight(ScaleHelper.scale(3)).padLeft(ScaleHelper.scale(3));
    }

    public void clearTable() {
        // Removes every cell and its actor; the table stays empty until addElement is called
        // again.
        table.clear();
    }

    public void animatePurchasing(Action<Void> onFinish, Artifact artifactToIgnore) {
        // finished flips once the matching element is found. Cells before it get no action, the
        // match gets the glare sequence, and every cell after it gets the scale action.
        boolean finished = false;
        for (Cell cell : table.getCells()) {
            if (!finished) {
                if (cell.getActor() instanceof PermanentElement) {
                    PermanentElement element = (PermanentElement) cell.getActor();
                    if (element.getArtifact().equals(artifactToIgnore)) {
                        finished = true;
                        element.showGlare(true);
                        // Alpha is forced to 1 when the sequence starts and again after the
                        // 0.9-second delay. In that same final step onFinish runs and the glare is
                        // hidden.
                        element.addAction(Actions.sequence(
                                Actions.run(()-> element.getColor().a = 1.0f),
                                Actions.delay(0.9f),
                                Actions.run(()-> {
                                    element.getColor().a = 1.0f;
                                    onFinish.invoke(null);
                                    element.showGlare(false);
                                })));
                    }
                }
            } else {
                // Cells after the match animate to scale 1 over 0.3 seconds with an exponential
                // ease-out; a cell already at scale 1 shows no change.
                ScaleToAction scaleToAction = Actions.scaleTo(1, 1, 0.3f, Interpolation.exp10Out);
                cell.getActor().addAction(scaleToAction);
            }
        }

        // With no matching element no delayed action exists, so the callback runs immediately and
        // synchronously.
        if (!finished) {
            onFinish.invoke(null);
        }
    }
}
