/*
 * Shows a full-screen prompt that asks the player to confirm replacing a quest for crystals. The
 * constructor builds the fixed views, sized to the alert container: backdrop, title, description,
 * price button, cancel text and close button. updateView then reads the Quest from the alert's
 * info and adds its plate at the centre, or closes at once if there is none. The price button
 * hands that quest to the quest module's replaceQuest, with closeRequest as the callback, so the
 * quest must be set by updateView before that button is used. Cancel and close play a tap sound
 * and close; applySafeArea moves the close button inside the insets.
 */
package com.torromex.digga.controller.actors.alerts;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.controller.actors.quest.tabControllers.Quests.QuestElement;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.progression.IQuestModule;
import com.torromex.digga.model.game.entities.progression.Quest;
import com.torromex.digga.model.localization.LocalizationManager;

public class AlertQuestReplace extends AlertController implements ISafeAreaSlave
{
    
    // MARK: Vars
    
    private AssetManager assetManager;
    /**
     * Set by updateView and later passed to replaceQuest from the price button; it stays null
     * until updateView has run.
     */
    private Quest quest;
    /**
     * Kept as a field so applySafeArea can move it after the views are built.
     */
    private TintFixedSizeButton closeButton;
    private SafeArea safeArea = SafeArea.NONE;
    
    // MARK: Initialization
    
    public AlertQuestReplace(AlertContainerController alertContainer, AssetManager assetManager)
    {
        super(alertContainer);
        // The size must be set before createViews, because every child is placed from getWidth and
        // getHeight; otherwise they would all be placed as if the alert had zero size.
        this.setSize(alertContainer.getWidth(), alertContainer.getHeight());
        this.assetManager = assetManager;
        createViews();
    }
    
    // MARK: ISafeAreaSlave
    
    @Override
    public void applySafeArea(SafeArea safeArea)
    {
        this.safeArea = safeArea;
        // Keeps the top-left anchor used in createCloseButton and adds the insets; for example, a
        // top inset of 44 puts the button's top edge at height - scale(10) - 44.
        closeButton.setPosition(
            ScaleHelper.scale(10) + safeArea.left,
            getHeight() - ScaleHelper.scale(10) - safeArea.top,
            Align.topLeft
        );
    }
    
    // MARK: Overridden
    
    @Override
    protected void updateView()
    {
        // The alert carries its payload in alertInfo under the AlertInfo.quest key; the cast
        // expects that entry to be a Quest.
        quest = (Quest) getAlert().alertInfo.get(AlertInfo.quest.key);
        if (quest == null)
        {
            // With no quest there is nothing to show or replace, so the alert dismisses itself
            // instead of drawing an empty plate.
            closeRequest();
            return;
        }
        
        // The plate is added after the fixed views, so it draws above the backdrop and labels.
        createQuestPlate(quest);
    }
    
    // MARK: Private
    
    private void createViews()
    {
        // Creation order is drawing order: the backdrop goes first so that every later actor draws
        // over it.
        createBg();
        createQuestion();
        createCloseButton();
    }
    
    private void createQuestPlate(Quest quest)
    {
        QuestElement questElement = new QuestElement(assetManager);
        questElement.setQuest(quest);
        questElement.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        // The plate's own replace button is hidden, because this alert already is the replace
        // confirmation.
        questElement.hideReplaceButton(true);
        addActor(questElement);
    }
    
    private void createQuestion()
    {
        Label.LabelStyle headerLabelStyle = new Label.LabelStyle();
        FontUtils fontUtils = FontUtils.getInstance();
        headerLabelStyle.font = fontUtils.get(FontUtils.Font.Bold);
        headerLabelStyle.fontColor = Color.WHITE;
        
        Label headerLabel = new Label(
            LocalizationManager.get("ALERT_QUESTS_REPLACE_TITLE"),
            headerLabelStyle
        );
        // pack measures the text so the bottom-centre anchor below uses the label's real width.
        headerLabel.pack();
        headerLabel.setAlignment(Align.center);
        headerLabel.setFontScale(ScaleHelper.scaleFont(25));
        // Vertical layout, in scaled units from the bottom: title at 174, description at 132,
        // price button at 67, cancel at 25.
        headerLabel.setPosition(getWidth() / 2, ScaleHelper.scale(174), Align.bottom);
        addActor(headerLabel);
        
        Label.LabelStyle subTitleLabelStyle = new Label.LabelStyle();
        subTitleLabelStyle.font = fontUtils.get(FontUtils.Font.Regular);
        subTitleLabelStyle.fontColor = new Color(0xEDDFC3FF);
        
        Label subTitleLabel = new Label(
            LocalizationManager.get("ALERT_QUESTS_REPLACE_DESC"),
            subTitleLabelStyle
        );
        subTitleLabel.pack();
        subTitleLabel.setAlignment(Align.center);
        subTitleLabel.setFontScale(ScaleHelper.scaleFont(14));
        subTitleLabel.setPosition(
            getWidth() / 2,
            ScaleHelper.scale(132),
            Align.bottom
        );
        addActor(subTitleLabel);
    
        createBuyButton();
        
        Label.LabelStyle cancelLabelStyle = new Label.LabelStyle();
        cancelLabelStyle.font = fontUtils.get(FontUtils.Font.Bold);
        cancelLabelStyle.fontColor = new Color(0xBDB4ACFF);
    
        Label cancelLabel = new Label(LocalizationManager.get("CANCEL"), cancelLabelStyle);
        cancelLabel.pack();
        cancelLabel.setAlignment(Align.center);
        cancelLabel.setFontScale(ScaleHelper.scaleFont(16));
        cancelLabel.setPosition(getWidth() / 2, ScaleHelper.scale(25), Align.bottom);
        addActor(cancelLabel);
        
        // touch area
        Actor cancelButton = new Actor();
        cancelButton.setSize(cancelLabel.getWidth() + ScaleHelper.scale(16), ScaleHelper.scale(32));
        // getX and getY with Align.center return the label's centre point, and the touch area is
        // centred on that point.
        cancelButton.setPosition(cancelLabel.getX(Align.center), cancelLabel.getY(Align.center), Align.center);
        cancelButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap); // sugar: play UI sound
                closeRequest();
            }
        });
        addActor(cancelButton);
    }
    
    private void createBuyButton()
    {
        // Fixed borders of 50 on the left and right and none at the top or bottom, so only the
        // middle of the sprite stretches horizontally.
        NinePatch crystalBgNp = new NinePatch(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT,
            "button_buy_blue_active"), 50, 50, 0, 0);
        // Derives one uniform factor that maps the patch's total height to scale(57), and applies
        // it to both axes so the borders keep their shape.
        final float npScale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(57), crystalBgNp.getTotalHeight());
        crystalBgNp.scale(npScale, npScale);
        
        TintFixedSizeButton crystalBg = new TintFixedSizeButton(new NinePatchDrawable(crystalBgNp));
        ScaleHelper.setSize(crystalBg, 200, 50);
        crystalBg.center();
        
        IQuestModule questModule = CoreManager.getInstance()
            .getGameManager().getState().getProgression().questModule();
        Label.LabelStyle crystalsRequiredLabelStyle = new Label.LabelStyle();
        crystalsRequiredLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        crystalsRequiredLabelStyle.fontColor = new Color(0x10C1FBFF);
        // The price comes from the quest module's replaceQuestPrice and is shortened by
        // CurrencyHelper's letter format.
        Label crystalsRequiredLabel = new Label(
            CurrencyHelper.getLetterFormattedAmount(questModule.replaceQuestPrice()),
            crystalsRequiredLabelStyle
        );
        crystalsRequiredLabel.setFontScale(ScaleHelper.scaleFont(20));
        crystalsRequiredLabel.pack();
        
        // The price label and then the crystal icon are added in one row, so the amount reads
        // before the icon.
        crystalBg.add(crystalsRequiredLabel);
        Image crystalImg = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT,
            "icon_crystal_big"));
        crystalBg.add(crystalImg).size(ScaleHelper.scale(25));
        // Bottom padding lifts the row by 6 scaled units inside the button background.
        crystalBg.padBottom(ScaleHelper.scale(6));
        crystalBg.pack();
        
        crystalBg.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                super.clicked(event, x, y);
                onCrystalsButtonClick();
            }
        });
        crystalBg.setPosition(getWidth() / 2, ScaleHelper.scale(67), Align.bottom);
        addActor(crystalBg);
    }
    
    private void onCrystalsButtonClick() {
        IQuestModule questModule = CoreManager.getInstance()
            .getGameManager().getState().getProgression().questModule();
        // The alert closes only when replaceQuest calls back the closeRequest reference; the third
        // argument is passed as null.
        questModule.replaceQuest(
            quest,
            this::closeRequest,
            null
        );
    }
    
    private void createCloseButton()
    {
        closeButton = new TintFixedSizeButton(new TextureRegionDrawable(
            TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "navigation_button_close")));
        ScaleHelper.setSize(closeButton, 55, 55);
        // Placed without insets at first; applySafeArea moves it again once the insets are known.
        closeButton.setPosition(
            ScaleHelper.scale(10),
            getHeight() - ScaleHelper.scale(10),
            Align.topLeft
        );
        
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap); // sugar: play UI sound
                closeRequest();
            }
        });
        
        addActor(closeButton);
    }
    
    private void createBg()
    {
        // A white texture tinted by the actor colour gives a solid fill. Alpha is set after
        // setColor because that colour value is fully opaque, so the result is 95% opaque.
        Image image = new Image(TextureHelper.singleWhiteTexture());
        image.setColor(new Color(0x312C26FF));
        image.getColor().a = 0.95f;
        image.setFillParent(true);
        addActor(image);
    }
    
}
