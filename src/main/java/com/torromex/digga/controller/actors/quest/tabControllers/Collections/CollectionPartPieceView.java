/*
 * Draws one required part of a collection as a 46 by 62 tile: a tinted plate holding the part
 * icon, a check mark, and a "have/need" label underneath. setPart picks the icon. setNeedValue
 * writes the label and stores both amounts, then calls setValue, which switches the tile between
 * its full and lacking looks. The icon setter and the amount setter touch separate views, so they
 * can be called in either order.
 */
package com.torromex.digga.controller.actors.quest.tabControllers.Collections;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.collections.InventoryCollectionData;

public class CollectionPartPieceView extends Group
{
	/**
	 * Unscaled size; ScaleHelper converts it when it is applied in the constructor.
	 */
	private static final float WIDTH = 46;
	private static final float HEIGHT = 62;
	/**
	 * Atlas region name; the part id is passed as the region index to select that part's image.
	 */
	private static final String PART_TEMPLATE = "collection_part";

	private Image partIcon;
	private Image checkSign;
	private Label needValueLabel;
	private Image plate;

	private AssetManager assetManager;

	/**
	 * Both amounts start at zero until setNeedValue supplies them.
	 */
	private BBNumber value = NumberFactory.ZERO;
	private BBNumber needValue = NumberFactory.ZERO;

	public CollectionPartPieceView(final AssetManager assetManager)
	{
		ScaleHelper.setSize(this, WIDTH, HEIGHT);

		this.assetManager = assetManager;
		createViews();
	}

	public void setPart(InventoryCollectionData partData)
	{
		TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());
		// The real image is shown once the part is marked known or any amount of it is owned;
		// otherwise the generic unknown image is used.
		if (CoreManager.getInstance().getCollectionsManager().getState().getPartById(partData.getId()).isKnown() || !CoreManager.getInstance().getCollectionsManager().getState().getPartAmount(partData.getId()).isZero())
		{
			partIcon.setDrawable(new TextureRegionDrawable(atlas.findRegion(PART_TEMPLATE, partData.getId())));
		}
		else
		{
			partIcon.setDrawable(new TextureRegionDrawable(atlas.findRegion("unknown_item")));
		}
	}

	public void setValue(BBNumber value)
	{
		this.value = value;

		// The ratio of owned to required amount is clamped to 0..1, and only a ratio of at least 1
		// counts as full. For example, 3 of 5 gives 0.6 and the lacking look, while 7 of 5 gives
		// 1.4, clamped to 1, and the full look.
		BBNumber floatValue = value.divide(needValue, 2);
		double alpha = MathUtils.clamp((float) floatValue.toDouble(), 0.f, 1.f);

		if (alpha >= 1.f)
		{
			onFull();
		}
		else
		{
			onLack();
		}
	}

	public void setNeedValue(BBNumber value, BBNumber needValue)
	{
		needValueLabel.setText(String.format("%s/%s", value.toString(), needValue.toString()));
		needValueLabel.pack();
		needValueLabel.setPosition(getWidth() / 2, 0, Align.bottom);

		// needValue is stored before setValue runs, because setValue divides by it.
		this.needValue = needValue;
		this.value = value;
		setValue(value);
	}

	private void onFull()
	{
		// A full part fades its icon to half opacity, darkens the plate and shows the check mark;
		// onLack restores all three.
		partIcon.getColor().a = 0.5f;
		plate.setColor(new Color(0x1b1712ff));
		checkSign.setVisible(true);
	}

	private void onLack()
	{
		partIcon.getColor().a = 1.f;
		plate.setColor(new Color(0x625040ff));
		checkSign.setVisible(false);
	}

	private void createViews()
	{
		TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());

		// plate
		{
			NinePatch plateNP = atlas.createPatch("collections_item_plate");
			// Scales the nine-patch so that its total height matches the 46-unit plate, using the
			// same factor on both axes.
			plateNP.scale(TextureHelper.calculateNinepatchScale(ScaleHelper.scale(46), plateNP.getTotalHeight()), TextureHelper.calculateNinepatchScale(ScaleHelper.scale(46), plateNP.getTotalHeight()));
			plate = new Image(new NinePatchDrawable(plateNP));
			ScaleHelper.setSize(plate, 46, 46);
			plate.setPosition(getWidth() / 2, getHeight(), Align.top);
			plate.setColor(new Color(0x625040ff));
			addActor(plate);
			plate.toFront();
		}

		ScaleHelper.setSize(partIcon = new Image(), 40, 40);
		// The icon hangs 2 units below the plate's top, centered on it, and the check mark is then
		// centered on the icon.
		partIcon.setPosition(plate.getX(Align.center), plate.getTop() - ScaleHelper.scale(2), Align.top);
		addActor(partIcon);

		checkSign = new Image(atlas.findRegion("pet_check_sign"));
		ScaleHelper.setSize(checkSign, 22, 20);
		checkSign.setPosition(partIcon.getX(Align.center), partIcon.getY(Align.center), Align.center);
		// Stays hidden until setValue finds the part complete.
		checkSign.setVisible(false);
		addActor(checkSign);

		needValueLabel = new Label(null, new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Digits), new Color(0x4a4646ff)));
		needValueLabel.setFontScale(ScaleHelper.scaleFont(12));
		needValueLabel.setPosition(getWidth() / 2, 0, Align.bottom);
		needValueLabel.setAlignment(Align.center);
		addActor(needValueLabel);

	}
}
