/*
 * Renders one row of the collections archive as a scene2d group: a stretched background patch, a
 * left icon, a bold two-line name label and a right-aligned progress header. The constructor fixes
 * the size before building the views, because every child is placed relative to getWidth and
 * getHeight. setCollection then fills the name and icon from the collection's caption. Until it is
 * called with a non-null value, the row shows its built-in placeholder text and an empty icon.
 */
package com.torromex.digga.controller.actors.quest.tabControllers.Collections;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.collections.Collection;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

/**
 * Collection element for collections archive
 */

public class ArchiveCollectionElement extends Group {
    private Label collectionName;
    private Image icon;
    private Collection collection;

    private AssetManager assetManager;

    /**
     * Package-private, so rows are created from within this package. The size is 288 by 74 before
     * scaling and must be set before createViews, which reads it.
     */
    ArchiveCollectionElement(AssetManager assetManager) {
        this.assetManager = assetManager;
        setSize(ScaleHelper.scale(288), ScaleHelper.scale(74));

        createViews();
    }

    private void createViews() {
        Image background = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "archive_collection_bg"));
        background.setSize(getWidth(), getHeight());
        addActor(background);

        Label.LabelStyle labelStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold),Color.WHITE);

        // Placeholder text that updateView replaces once a collection is set.
        collectionName = new Label("Название\nколлекции", labelStyle);
        collectionName.pack();
        collectionName.setFontScale(ScaleHelper.scaleFont(16f));
        // Align.left makes the given point the label's left-middle, so its vertical center sits on
        // the row's center line.
        collectionName.setPosition(ScaleHelper.scale(67), getHeight() / 2, Align.left);
        addActor(collectionName);

        icon = new Image();
        ScaleHelper.setSize(icon, 46f, 46f);
        icon.setPosition(ScaleHelper.scale(13), getHeight() / 2, Align.left);
        addActor(icon);

        labelStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), new Color(-1112232705));

        Label header = new Label(LocalizationManager.get("TAB_COLLECTIONS_HEADER_PROGRESS"), labelStyle);
        header.setFontScale(ScaleHelper.scaleFont(12f));
        header.pack();
        header.setPosition(getWidth() - ScaleHelper.scale(20), getHeight() / 2, Align.right);
        addActor(header);
    }

    /**
     * A null collection is stored but leaves the name and icon as they were, because updateView
     * dereferences the collection.
     */
    public void setCollection(Collection collection) {
        this.collection = collection;

        if (collection != null) {
            updateView();
        }
    }

    private void updateView() {
        // The caption is upper-cased for the localization key and lower-cased for the icon region,
        // both with Locale.ENGLISH so the result does not depend on the device locale. For
        // example, a caption of "coins" gives COLLECTION_NAME_COINS and collection_icon_coins.
        String collectionTitle = LocalizationManager.get(String.format("COLLECTION_NAME_%s", collection.getCollectionData().getCaption().toUpperCase(Locale.ENGLISH)));
        collectionName.setText(collectionTitle);
        // Repacking resizes the label to the new text. Positioning it again keeps its left edge at
        // 67 scaled units and its middle on the row's center line.
        collectionName.pack();
        collectionName.setPosition(ScaleHelper.scale(67), getHeight() / 2, Align.left);

        icon.setDrawable(new TextureRegionDrawable(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, String.format("collection_icon_%s", collection.getCollectionData().getCaption().toLowerCase(Locale.ENGLISH)))));
    }
}
