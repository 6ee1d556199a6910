/*
 * Yes/no confirmation alert: a dimmed full-screen backdrop with a centred panel holding a wrapped
 * message and two clickable labels. updateView reads the message and callback from the alert, and
 * createPopup sizes the panel from the message height. Clicking Yes or No sets confirm and calls
 * closeRequest, which closes the alert and passes confirm to the callback.
 */
package com.torromex.clanplatform.ui.alertSystem.alerts;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.alertSystem.AlertController;
import com.torromex.clanplatform.ui.alertSystem.AlertInfo;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;

public class PopupYesNoAlertController extends AlertController {
    /**
     * These sizes are design units, passed through the scale helper before use.
     */
    private static final float SPACE_BETWEEN_TEXT_AND_BUTTONS = 10;
    private static final float MIN_HEIGHT = 140;
    private static final float TOP_PADDING = 5;
    private static final float BUTTON_HEIGHT = 40;

    private String message;

    private Group alertGroup;

    private Action<Boolean> callback;
    private AssetManager assetManager;
    /**
     * Stays false unless Yes is clicked, so a back press reports false to the callback.
     */
    private boolean confirm = false;

    public PopupYesNoAlertController(Actor rootController, AssetManager assetManager) {
        super(rootController);
        this.assetManager = assetManager;
        setSize(rootController.getWidth(), rootController.getHeight());

    }

    protected void closeRequest() {
        super.closeRequest();
        // The callback runs after the close request reaches the container, so it fires while the
        // popup is still fading out.
        DelegateHelper.invoke(callback,confirm);
    }

    protected void updateView() {
        message = (String) getAlert().alertInfo.get(AlertInfo.message.key);
        callback = (Action<Boolean>) getAlert().alertInfo.get(AlertInfo.callback.key);

        ITextureHelper textureHelper = ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper();

        Image background = new Image(textureHelper.white());
        background.setColor(new Color(0x99));
        background.setFillParent(true);
        addActor(background);

		createPopup();
    }

	private void createPopup() {
		IScaleHelper scaleHelper = ClansCore.getInstance().getScaleHelper();
		IL10nHelper l10nHelper = ClansCore.getInstance().getL10nHelper();


		addActor(alertGroup=new Group());
		// The panel is the alert's width less 30 scaled units, which leaves a margin at the sides.
		alertGroup.setWidth(getWidth()- scaleHelper.scale(30));

		NinePatch alertBgPatch = ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper().getDefaultAtlas().createPatch("monochrome_chat_bg");
		Image alertBg = new Image(alertBgPatch);
        alertBg.setFillParent(true);

        alertGroup.addActor(alertBg);

        Label.LabelStyle style = new Label.LabelStyle(ClansCore.getInstance().getResourceManager().getFontManager().get(FontManager.Font.MuseoSansCyrl_900), Color.BLACK);

        Label labelMessage = new Label(message, style);
        labelMessage.setAlignment(Align.center);
        labelMessage.setFontScale(scaleHelper.scaleFont(12));
        // The message wraps 20 scaled units narrower than the panel.
        labelMessage.setWidth(alertGroup.getWidth() - scaleHelper.scale(20));
        labelMessage.setWrap(true);
        // The height of the wrapped text at this fixed width (pack() would make a wrapping label 0 wide).
        labelMessage.setHeight(labelMessage.getPrefHeight());


		Label yes = new Label(l10nHelper.get("CLANS_YES"), style);
		yes.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				confirm = true;
				PopupYesNoAlertController.this.closeRequest();
			}
		});

		yes.setAlignment(Align.center);
		yes.setHeight(scaleHelper.scale(BUTTON_HEIGHT));
		// Each button takes half the panel width, Yes on the left and No on the right.
		yes.setWidth(alertGroup.getWidth()/2);

		Label no = new Label(l10nHelper.get("CLANS_NO"), style);
		no.setAlignment(Align.center);
		no.setHeight(scaleHelper.scale(BUTTON_HEIGHT));
		no.setWidth(alertGroup.getWidth()/2);
		no.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				confirm=false;
				PopupYesNoAlertController.this.closeRequest();
			}
		});

		// The panel height is the message height plus the button row, the gap and the top padding;
		// at scale 1 a 30-unit message gives 30 + 55 = 85.
		float height = labelMessage.getHeight() + scaleHelper.scale(BUTTON_HEIGHT + SPACE_BETWEEN_TEXT_AND_BUTTONS + TOP_PADDING);
		// Below the minimum, the message label grows to fill the spare space so its centred text
		// sits in the middle: at scale 1 it becomes 140 - 55 = 85 tall and the panel 140.
		if (height < scaleHelper.scale(MIN_HEIGHT)) {
			labelMessage.setHeight(scaleHelper.scale(MIN_HEIGHT - BUTTON_HEIGHT - SPACE_BETWEEN_TEXT_AND_BUTTONS - TOP_PADDING));
		}
		height = Math.max(height, scaleHelper.scale(MIN_HEIGHT));

		alertGroup.setHeight(height);
        // Centres the panel in the alert area.
        alertGroup.setPosition(getWidth() / 2, getHeight() / 2, Align.center);

        // The message hangs from a point TOP_PADDING below the panel's top edge, centred
        // horizontally.
        labelMessage.setPosition(alertGroup.getWidth() / 2, (height - scaleHelper.scale(TOP_PADDING)), Align.top);
        alertGroup.addActor(labelMessage);

		yes.setPosition(0,0, Align.bottomLeft);
		alertGroup.addActor(yes);

        no.setPosition(alertGroup.getWidth(),0,Align.bottomRight);
		alertGroup.addActor(no);
	}
}
