/*
 * Shows a crystal reward alert. createDataInCircle builds a title label and a row holding the
 * crystal amount and an icon inside the circle, and updateView later fills them from the alert's
 * title and crystal amount and recenters the row. Opening registers the alert with UIStack, and
 * closing unregisters it, first resetting the interstitial ad timer when the reward was granted.
 */
package com.torromex.digga.controller.actors.alerts.chest;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;

public class AlertCrystalController extends AlertChestController {
	
	private Label title;
	private HorizontalGroup crystalGroup;
	private Label crystalLabel;
	
	/* *************** */
	/* *** PUBLIC *** */
	/* *************** */
	
	/**
	 * constructor of AlertCrystalController controller
	 *
	 * @param parentController parent
	 */
	public AlertCrystalController(AlertContainerController parentController, AssetManager assetManager) {
		super(parentController, assetManager);
	}
	
	@Override
	protected void updateView() {
		super.updateView();
		
		// Both values come from the alert info; crystals must be a BBNumber for the cast and the
		// formatter.
		String title = (String) getAlert().alertInfo.get(AlertInfo.title.key);
		BBNumber crystals = (BBNumber) getAlert().alertInfo.get(AlertInfo.crystals.key);

		this.title.setText(title);

		crystalLabel.setText(CurrencyHelper.getLetterFormattedAmount(crystals));
		// The label is packed before the group so the group's width reflects the new text. The row
		// is then recentered on its parent while keeping its bottom Y, so a wider amount shifts
		// the row left to stay centered.
		crystalLabel.pack();
		crystalGroup.pack();
		crystalGroup.setPosition(crystalGroup.getParent().getWidth() / 2, crystalGroup.getY(Align.bottom), Align.bottom);
	}
	
	@Override
	protected void createDataInCircle(Group circle) {
		TextureAtlas pack = getAssetManager().get(TextureHelper.getDefaultSpritePackPath());
		createTitle(circle);
		createCrystalGroup(circle, pack);
	}
	
	@Override
	protected void startWork() {
		super.startWork();
		UIStack.onOpen(UIStack.Controller.CrystalsRewardAlert);
	}
	
	@Override
	protected void closeRequest() {
		super.closeRequest();
		// The rewarded flag is cleared after use so a later close does not reset the timer again.
		if (rewarded) {
			CoreManager.getInstance().getAdvertisementManager().resetInterstitialTimer();
			rewarded = false;
		}
		// Pairs with the UIStack.onOpen call in startWork.
		UIStack.controllerClosed();
	}
	
	/* *************** */
	/* *** PRIVATE *** */
	/* *************** */
	
	private void createTitle(Group parent) {
		Label.LabelStyle style = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), new Color(0x4A4646FF));
		// The text set here is replaced by updateView with the alert's own title.
		title = new Label(LocalizationManager.get("REFERAL_ALERT_TITLE"), style);
		title.setFontScale(ScaleHelper.scaleFont(16f));
		title.pack();
		// The width leaves a 16-unit scaled margin, and wrapping lets long titles span several
		// lines within the fixed 122-unit height.
		title.setSize(parent.getWidth() - ScaleHelper.scale(16), ScaleHelper.scale(122));
		title.setWrap(true);
		title.setPosition(parent.getWidth() / 2, parent.getHeight() - ScaleHelper.scale(31), Align.top);
		title.setAlignment(Align.center);
		parent.addActor(title);
	}
	
	private void createCrystalGroup(Group parent, TextureAtlas pack) {
		crystalGroup = new HorizontalGroup();
		parent.addActor(crystalGroup);
		
		Label.LabelStyle style = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), new Color(0x1BB3FAFF));
		// Starts with no text; updateView supplies the formatted amount.
		crystalLabel = new Label(null, style);
		crystalLabel.setAlignment(Align.center);
		crystalLabel.setFontScale(ScaleHelper.scaleFont(20f));
		crystalLabel.pack();
		crystalGroup.addActor(crystalLabel);
		
		Image crystalImage = new Image(pack.findRegion("icon_crystal_big"));
		ScaleHelper.setSize(crystalImage, 25, 25);
		crystalGroup.addActor(crystalImage);
		
		// The row height is the taller of the label and the icon; both are then vertically
		// centered at half that height.
		crystalGroup.setHeight(Math.max(crystalLabel.getHeight(), crystalImage.getHeight()));
		// The X position is provisional; updateView recenters the row once its width is known.
		crystalGroup.setPosition(0, ScaleHelper.scale(54), Align.bottom);
		
		crystalLabel.setPosition(crystalLabel.getX(), crystalGroup.getHeight() / 2, Align.left);
		crystalImage.setPosition(crystalImage.getX(), crystalGroup.getHeight() / 2, Align.left);
	}
}
