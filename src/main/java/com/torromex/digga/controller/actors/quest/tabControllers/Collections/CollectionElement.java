/*
 * Builds one card in the collections list for a collection still being gathered: a tinted rounded
 * background, a locked icon and localized name at the top, a divider, a centered row with one part
 * view per required part, and a small rare chest under a question icon that opens the gift
 * contents. The card is built with the constructor and then given its collection with
 * setCollection, which fills the part row once. Later refreshes go through updateParts, which
 * rewrites the existing part views in place rather than adding new ones. Part amounts and the gift
 * are read from the shared collections manager and the collection's data.
 */
package com.torromex.digga.controller.actors.quest.tabControllers.Collections;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.digga.model.collections.Collection;
import com.torromex.digga.model.collections.InventoryItem;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.view.chestSpine.BaseChestSpine;
import com.torromex.digga.view.chestSpine.CommonChest;

import java.util.Locale;
import java.util.Map;

public class CollectionElement extends Group
{
	private AssetManager assetManager;

	private Collection collection;

	private Label collectionName;
	private Image icon;

	private HorizontalGroup horizontalGroup;

	public CollectionElement(final AssetManager assetManager)
	{
		this.assetManager = assetManager;
		// Width is fixed, and height comes from the overridable height(), so every child that
		// createViews places is laid out against that height.
		setSize(ScaleHelper.scale(288), height());
		createViews();
	}

	public void setCollection(final com.torromex.digga.model.collections.Collection collection)
	{
		this.collection = collection;
		// Name and icon are only set for a non-null collection.
		if (collection != null)
		{
			updateViews();
		}
		// updateParts relies on the row holding exactly the views added here, in the map's key
		// order.
		fillParts();
	}

	/**
	 * Overridable card height, read in the constructor before any child is placed; every y offset
	 * below is measured down from it.
	 */
	protected float height()
	{
		return ScaleHelper.scale(162);
	}

	/**
	 * Overridable background tint, applied to the rounded-rectangle patch in createViews.
	 */
	protected Color color()
	{
		return new Color(0xffecc7ff);
	}

	private void createViews()
	{
		Image background = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "rectangle_r8"));
		background.setColor(color());
		background.setSize(getWidth(), getHeight());
		addActor(background);

		icon = new Image();
		icon.setSize(ScaleHelper.scale(46), ScaleHelper.scale(46));
		// Positions are measured from the top edge: the icon's top-left corner sits 13 units in
		// from the left and 14 units down.
		icon.setPosition(ScaleHelper.scale(13), getHeight() - ScaleHelper.scale(14), Align.topLeft);
		addActor(icon);

		Image border = new Image(TextureHelper.fromColor(new Color(0xa)));
		border.setSize(getWidth() - ScaleHelper.scale(26), ScaleHelper.scale(2));
		// The divider spans the width minus 13 units on each side and sits 72 units below the top,
		// between the header and the part row.
		border.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(72), Align.top);
		addActor(border);

		Label.LabelStyle labelStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), new Color(0x4a4646ff));

		// Created empty; updateViews fills in the text once a collection is set.
		collectionName = new Label(null, labelStyle);
		collectionName.setFontScale(ScaleHelper.scaleFont(16));
		collectionName.pack();
		collectionName.setPosition(ScaleHelper.scale(67), getHeight() - ScaleHelper.scale(17), Align.topLeft);
		addActor(collectionName);

		horizontalGroup = new HorizontalGroup();
		horizontalGroup.space(ScaleHelper.scale(8));
		horizontalGroup.center();
		horizontalGroup.setHeight(ScaleHelper.scale(62));
		// The part row hangs 86 units below the top and centers its children, with 8 units between
		// them.
		horizontalGroup.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(86), Align.top);
		addActor(horizontalGroup);

		createChestWithButton();
	}

	private void updateViews()
	{
		// The localization key is built from the caption upper-cased with the English locale, e.g.
		// caption "shells" gives COLLECTION_NAME_SHELLS; a fixed locale keeps the key the same
		// whatever the device's default locale.
		collectionName.setText(LocalizationManager.get(String.format("COLLECTION_NAME_%s", collection.getCollectionData().getCaption().toUpperCase(Locale.ENGLISH))));
		// Re-packing resizes the label to its new text, so it is positioned again to keep its
		// top-left anchor.
		collectionName.pack();
		collectionName.setPosition(ScaleHelper.scale(67), getHeight() - ScaleHelper.scale(17), Align.topLeft);

        // This card only uses the locked icon variant, whose name is built from the lower-cased
        // caption.
        icon.setDrawable(new TextureRegionDrawable(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, String.format("collection_icon_%s_locked", collection.getCollectionData().getCaption().toLowerCase(Locale.ENGLISH)))));
	}

	private void createChestWithButton()
	{
		Image questionIcon = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "question_icon"));
		ScaleHelper.setSize(questionIcon, 14, 14);
		questionIcon.setPosition(getWidth() - ScaleHelper.scale(10), getHeight() - ScaleHelper.scale(8), Align.topRight);
		addActor(questionIcon);

		// Invisible hit area of 53 by 52 units, anchored at the question icon's top-right corner
		// so that taps on the icon and the chest reach one listener.
		Actor actor = new Actor();
		actor.setSize(ScaleHelper.scale(53), ScaleHelper.scale(52));
		actor.setPosition(questionIcon.getX(Align.right), questionIcon.getY(Align.top), Align.topRight);

		BaseChestSpine chest = new CommonChest(assetManager, CommonChest.Type.RARE);
		chest.setScale(0.19f);
		final float MARGIN_Y = ScaleHelper.scale(25);
		// The chest is centered 25 units below the hit area's center.
		chest.setPosition(actor.getX(Align.center), actor.getY(Align.center) - MARGIN_Y, Align.center);
		addActor(chest);

		// Added after the chest so that it is above it and scene2d hit-tests it first.
		addActor(actor);

		actor.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				super.clicked(event, x, y);
				giftInfoClicked();
			}
		});
	}

	private void giftInfoClicked()
	{
		// Reads the gift from the current collection, so setCollection must have run before this
		// can be clicked.
		CoreManager.getInstance().getAlertManager().showRewardContentAlert(collection.getCollectionData().getGift(), CommonChest.Type.GREAT, null);
	}

	public Collection getCollection() {
		return collection;
	}

	public void updateParts() {
		// Refreshes the part views in place: the nth key of the part map is written into the nth
		// child of the row, so the map must give the same keys in the same order as when fillParts
		// created the views.
		Map<Integer, BBNumber> parts = collection.getCollectionData().getPartToAmount();
		int value = 0;
		for (Integer part : parts.keySet())
		{
			InventoryItem item = CoreManager.getInstance().getCollectionsManager().getState().getPartById(part);
			CollectionPartPieceView partPieceView = (CollectionPartPieceView) horizontalGroup.getChildren().toArray()[value];
			partPieceView.setPart(item.getCollectionData());
			// Shows the owned amount against the required amount; e.g. owning 2 of 5 shows "2/5"
			// and leaves the piece in its lacking look.
			partPieceView.setNeedValue(CoreManager.getInstance().getCollectionsManager().getState().getPartAmount(item), parts.get(part));
			value++;
		}
	}

	private void fillParts()
	{
		Map<Integer, BBNumber> parts = collection.getCollectionData().getPartToAmount();
		for (Integer part : parts.keySet())
		{
			InventoryItem item = CoreManager.getInstance().getCollectionsManager().getState().getPartById(part);
			CollectionPartPieceView partPieceView = new CollectionPartPieceView(assetManager);
			partPieceView.setPart(item.getCollectionData());
			partPieceView.setNeedValue(CoreManager.getInstance().getCollectionsManager().getState().getPartAmount(item), parts.get(part));
			horizontalGroup.addActor(partPieceView);
		}
	}
}
