/*
 * Builds a white panel of the given size holding a scroll pane whose content table shows a
 * localized title above a StatisticDescController. applySafeArea later shrinks this group and the
 * scroll container by the top inset and enlarges the table's bottom padding by the bottom inset.
 * The constructor's height is kept in a field, so repeated safe-area calls subtract from that
 * fixed height instead of compounding.
 */
package com.torromex.digga.controller.actors.information.statistic;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.localization.LocalizationManager;

public class StatisticInfoController extends Group implements ISafeAreaSlave{
	private float width;
	/**
	 * Kept apart from the actor's current height, which applySafeArea changes.
	 */
	private float height;
	
	private Group mainContainer;
	
	public StatisticInfoController(final float width, final float height, AssetManager assetManager){
		this.width = width;
		this.height = height;
		
		this.setSize(width, height);
		
		Image background = new Image(TextureHelper.fromColor(Color.WHITE));
		background.setFillParent(true);
		this.addActor(background);
		
		TextureAtlas atlas = (TextureAtlas) assetManager.get(TextureHelper.getDefaultSpritePackPath());
		
		createStatisticScrollView(assetManager, atlas);
	}
	
	@Override
	public void applySafeArea(SafeArea safeArea){
		this.setHeight(height - safeArea.top);
		mainContainer.setHeight(height - safeArea.top);
		// Replaces the earlier bottom padding rather than adding to it; at a scale of 1 with a
		// bottom inset of 20, the padding becomes 80.
		statsTable.padBottom(ScaleHelper.scale(TABLE_BOTTOM_PAD) + safeArea.bottom);
	}
	
	/**
	 * Shared by construction and applySafeArea, so both start from the same base padding.
	 */
	private static final float TABLE_BOTTOM_PAD = 60;
	private Table statsTable;
	private void createStatisticScrollView(AssetManager assetManager, TextureAtlas atlas){
		// Equals the constructor width because setSize ran before this method.
		final float SCROLL_WIDTH = this.getWidth();
		mainContainer = new Group();
		mainContainer.setSize(SCROLL_WIDTH, this.getHeight());
		this.addActor(mainContainer);
		
		ScrollPane scrollPane = new ScrollPane(null);
		scrollPane.setFillParent(true);
		mainContainer.addActor(scrollPane);
		
		statsTable = new Table();
		statsTable.top();
		statsTable.padTop(ScaleHelper.scale(10));
		statsTable.padBottom(ScaleHelper.scale(TABLE_BOTTOM_PAD));
		// Set explicitly because a table's width stays 0 until it is laid out, and createStatistic
		// sizes its children from this width.
		statsTable.setWidth(mainContainer.getWidth());
		scrollPane.setActor(statsTable);
		
		createStatistic(statsTable);
	}
	
	private void createStatistic(Table statisticTable){
		//title
		Label.LabelStyle titleLabelStyle = new Label.LabelStyle();
		titleLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
		titleLabelStyle.fontColor = new Color(0x5C5858FF);
		final float TITLE_FONT_SCALE = 18;
		
		Label titleLabel = new Label(LocalizationManager.get("STATISTICS_TITLE"), titleLabelStyle);
		titleLabel.setFontScale(ScaleHelper.scaleFont(TITLE_FONT_SCALE));
		titleLabel.pack();
		titleLabel.setAlignment(Align.center);
		// The title box is 10 scaled units narrower than the table, and the centered alignment
		// keeps the text in the middle of that box.
		titleLabel.setWidth(statisticTable.getWidth() - ScaleHelper.scale(10));
		titleLabel.setHeight(titleLabel.getPrefHeight());
		statisticTable.add(titleLabel).padTop(ScaleHelper.scale(21)).padBottom(ScaleHelper.scale(1)).width(titleLabel.getWidth()).row();
		
		//stat info
		StatisticDescController statisticDescController = new StatisticDescController(statisticTable.getWidth() - ScaleHelper.scale(10));
		statisticTable.add(statisticDescController).padTop(ScaleHelper.scale(10)).width(statisticDescController.getWidth()).row();
	}
}
