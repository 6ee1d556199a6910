/*
 * Builds a fixed-width sheet where the player picks a resource to request, shown as a header plus
 * a vertically scrolling list. The constructor sizes the sheet from the parent's height and builds
 * the background, scroll pane and header once, and updateView then appends one RequestItemView per
 * available resource. Tapping an item calls onResourceRequested, which sends one warehouse request
 * at a time and registers the sheet with the loader manager until a callback arrives. Safe-area
 * insets become top and bottom padding on the list.
 */
package com.torromex.clanplatform.ui.controller.sheets;

import com.annimon.stream.Stream;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.game.GameConnector;
import com.torromex.clanplatform.ui.model.entities.Resource;
import com.torromex.clanplatform.ui.view.sheets.requestResources.RequestItemView;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;

import java.math.BigDecimal;
import java.util.Iterator;

public class RequestResourcesSheet extends SheetController implements ISafeAreaSlave
{
	/**
	 * Unscaled design width; the constructor passes it through scaleHelper, while the height comes
	 * from the parent.
	 */
	private static final float WIDTH = 280;
	/**
	 * Packed RGBA8888 value; the trailing ff makes it fully opaque.
	 */
	private static final Color HEADER_COLOR = new Color(0xebd677ff);
	
	private ScrollPane scrollPane;
	private VerticalGroup verticalGroup;
	private Label headerLabel;
	
	private IScaleHelper scaleHelper;
	private IL10nHelper l10nHelper;
	/**
	 * True while a warehouse request is pending; cleared by both request callbacks.
	 */
	boolean processingRequest = false;
	
	protected RequestResourcesSheet(SheetContainerController parent)
	{
		super(parent);
		
		this.scaleHelper = ClansCore.getInstance().getScaleHelper();
		this.l10nHelper = ClansCore.getInstance().getL10nHelper();
		setSize(scaleHelper.scale(WIDTH), parent.getHeight());
		
		// Must run after the helpers are assigned and the size is set, because the header uses
		// scaleHelper and l10nHelper and the scroll pane copies getWidth and getHeight.
		createViews();
	}
	
	@Override
	public void applySafeArea(SafeArea safeArea)
	{
		// The padding goes on the list rather than the sheet, so the fill-parent background still
		// covers the insets while rows stay clear of them.
		verticalGroup.padTop(safeArea.top);
		verticalGroup.padBottom(safeArea.bottom);
	}
	
	@Override
	protected void updateView()
	{
		GameConnector gameConnector = ClansCore.getInstance().getGameConnector();
		
		// Stream.ofNullable gives an empty stream for a null list, so a missing list adds no rows
		// instead of throwing.
		Iterator<? extends Resource> iterator = Stream.ofNullable(gameConnector.getResourcesList())
				.filter(gameConnector::isResourceAvailable)
				.iterator();
		
		ITextureHelper textureHelper = ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper();
		TextureAtlas atlas = textureHelper.getDefaultAtlas();
		while(iterator.hasNext())
		{
			Resource resource = iterator.next();
			BigDecimal amount = gameConnector.getRequestingAmountOfResource(resource.id);
			// Each row gets the sheet's full width and routes its request back through
			// onResourceRequested.
			RequestItemView view = new RequestItemView(getWidth(), atlas, this::onResourceRequested);
			view.setResourceInfo(resource, amount);
			verticalGroup.addActor(view);
		}
	}
	
	private void onResourceRequested(Resource resource, BigDecimal amount)
	{
		// Drops taps while a request is pending, so a quick double tap sends only one request.
		if(processingRequest) return;
		
		processingRequest = true;
		ClansCore core = ClansCore.getInstance();
		// Both callbacks below remove this requester again, so the loader is released whichever
		// one fires.
		core.getLoaderManager().addRequester(this);
		core.getWarehouseManager().requestResource(resource, amount,
				() ->
				{
					core.getLoaderManager().removeRequester(this);
					processingRequest = false;
					// Only the first callback closes the sheet; the second just re-enables
					// requests.
					closeRequest();
				},
				() ->
				{
					core.getLoaderManager().removeRequester(this);
					processingRequest = false;
				});
	}
	
	private void createViews()
	{
		ITextureHelper textureHelper = ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper();
		
		Image shadowedBg = new Image(textureHelper.white());
		// Tints the white texture to an opaque brown.
		shadowedBg.setColor(new Color(0x786656ff));
		shadowedBg.setFillParent(true);
		addActor(shadowedBg);
		
		// Must come before the header, because createScrollPane creates the verticalGroup that
		// createHeaderLabel adds to.
		createScrollPane();
		
		createHeaderLabel();
	}
	
	private void createHeaderLabel()
	{
		FontManager fontManager = ClansCore.getInstance().getResourceManager().getFontManager();
		
		Label.LabelStyle style = new Label.LabelStyle(
				fontManager.get(FontManager.Font.MuseoSansCyrl_900),
				HEADER_COLOR);
		
		headerLabel = new Label(l10nHelper.get("CLANS_RESOURCE_REQUEST_HEADER"), style);
		headerLabel.setFontScale(scaleHelper.scaleFont(18));
		// pack measures the unwrapped text; wrapping is then set at a fixed 180 scaled width, and
		// the height is taken from the preferred height at that width, so text that wraps to two
		// lines gets two lines of height.
		headerLabel.pack();
		headerLabel.setWrap(true);
		headerLabel.setWidth(scaleHelper.scale(180));
		headerLabel.setHeight(headerLabel.getPrefHeight());
		
		Group headerGroup = new Group();
		// The extra 32 scaled units, with the label centred vertically, leave 16 above and 16
		// below it.
		headerGroup.setSize(getWidth(), headerLabel.getHeight() + scaleHelper.scale(32));
		headerLabel.setPosition(scaleHelper.scale(32), headerGroup.getHeight() / 2, Align.left);
		headerGroup.addActor(headerLabel);
		
		verticalGroup.addActor(headerGroup);
	}
	
	private void createScrollPane()
	{
		// Created empty; the list is attached once it exists.
		scrollPane = new ScrollPane(null);
		// Disables horizontal scrolling only, so the list scrolls vertically.
		scrollPane.setScrollingDisabled(true, false);
		scrollPane.setSize(getWidth(), getHeight());
		addActor(scrollPane);
		
		verticalGroup = new VerticalGroup();
		verticalGroup.setWidth(scrollPane.getWidth());
		// A negative gap makes neighbouring rows overlap by 2 scaled units.
		verticalGroup.space(scaleHelper.scale(-2));
		
		scrollPane.setActor(verticalGroup);
	}
}
