/*
 * A clan search sheet: a header holding a query field, a "may join" checkbox and a find button
 * sits as the first row of a table inside an UpdatableScrollPane. Pressing find checks the query
 * length, registers the sheet with the loader, requests page 1 and rebuilds the list from the
 * result. Scrolling calls the pane's loadNextPage, which requests the next page with the current
 * field and checkbox values and appends items. Tapping any item fetches the full clan and opens it
 * through the sheet manager; on failure updateView runs and a notification shows. Safe-area insets
 * grow the header upward and pad the list bottom.
 */
package com.torromex.clanplatform.ui.controller.sheets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.ILoaderHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.clanplatform.model.Clan;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.game.GameConnector;
import com.torromex.clanplatform.ui.view.sheets.clanEditor.CrossPlatformIconFactory;
import com.torromex.clanplatform.ui.view.sheets.clanTop.ClanTopItem;
import com.torromex.clanplatform.ui.view.widgets.UpdatableScrollPane;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.rtl.RtlFont;
import com.torromex.common.rtl.RtlUtils;

import java.util.List;
import java.util.Locale;

/**
 * Full-height sheet of fixed scaled width; implements ISafeAreaSlave so applySafeArea can re-lay
 * out the header around screen insets.
 */
public class ClanSearchSheet extends SheetController implements ISafeAreaSlave
{
    /**
     * Owns clansList; its page counter and onProcessing flag drive paging from inside the
     * anonymous subclass below.
     */
    private UpdatableScrollPane clansScrollPane;
    /**
     * Unscaled sizes; every use passes them through scaleHelper first.
     */
    private static final float WIDTH = 280f;
    private static final float HEADER_HEIGHT = 94f;
    /**
     * Minimum query length accepted by onFindButtonClick: "ab" is rejected with a notification,
     * "abc" is sent.
     */
    private static final int SEARCH_TEXT_LENGTH = 3;
    private IScaleHelper scaleHelper;
    private IL10nHelper l10nHelper;
    private GameConnector gameConnector;
    private Group header;
    private CheckBox mayJoinCheckbox;
    private Image findButton;
    private TextField textField;
    private Image background;
    private Table clansList;
    private Label findButtonLabel;
    private CrossPlatformIconFactory iconFactory;
    private TextureAtlas atlas;

    /**
     * Helpers and the atlas must be fetched and the size set before initializeViews, because that
     * method reads scaleHelper, l10nHelper, atlas and getWidth/getHeight.
     */
    protected ClanSearchSheet(SheetContainerController sheetContainerController)
    {
        super(sheetContainerController);
        ClansCore clansCore = ClansCore.getInstance();
        scaleHelper = clansCore.getScaleHelper();
        l10nHelper = clansCore.getL10nHelper();
        gameConnector = clansCore.getGameConnector();
        iconFactory = clansCore.getIconFactory();
        atlas = ClansCore.getInstance()
                .getResourceManager()
                .getHelperProvider()
                .getTextureHelper()
                .getDefaultAtlas();
        setSize(scaleHelper.scale(WIDTH),
                scaleHelper.getGameHeight());
        initializeViews();
    }

    /**
     * The header grows by safeArea.top, and the field's top offset subtracts the same amount. With
     * a scaled height of 94 and a top inset of 20, the header becomes 114 and the field top sits
     * at 114-8-20=86, the same spot as with no inset. The extra height therefore lies above the
     * field.
     */
    @Override
    public void applySafeArea(SafeArea safeArea)
    {
        header.setHeight(scaleHelper.scale(HEADER_HEIGHT) + safeArea.top);
        textField.setPosition(header.getWidth() / 2, header.getHeight() - scaleHelper.scale(8) - safeArea.top, Align.top);
        mayJoinCheckbox.setPosition(scaleHelper.scale(32), scaleHelper.scale(12));
        findButton.setPosition(getWidth() - scaleHelper.scale(32), scaleHelper.scale(8), Align.bottomRight);
        // Keeps the last list row scrollable clear of the bottom inset.
        clansList.padBottom(safeArea.bottom);
    }

    private void initializeViews()
    {
        ITextureHelper textureHelper = ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper();
        // Full-size white backdrop behind the scroll pane, added first so it draws underneath.
        background = new Image(textureHelper.white());
        background.setSize(getWidth(), getHeight());
        addActor(background);
        header = new Group();
        header.setSize(getWidth(), scaleHelper.scale(HEADER_HEIGHT));

        // Local variable shadowing the field; it fills only the header group and tints it
        // gray-green.
        Image background = new Image(textureHelper.white());
        background.setColor(new Color(0xacb6b3ff));
        background.setFillParent(true);
        header.addActor(background);

        // A 1x1 gray texture that serves as both the cursor and the selection drawable of the
        // field style.
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.GRAY);
        pixmap.fill();

        Texture texture = new Texture(pixmap);
        // The pixmap is no longer needed once the texture has been built from it; the texture
        // itself stays in use by the style.
        pixmap.dispose();

        TextField.TextFieldStyle textFieldStyle = new TextField.TextFieldStyle(
                ClansCore.getInstance().getResourceManager().getFontManager().get(FontManager.Font.MuseoSansCyrl_900),
                new Color(0xacb6b4ff),
                new TextureRegionDrawable(new TextureRegion(texture)),
                new TextureRegionDrawable(new TextureRegion(texture)),
                new NinePatchDrawable(atlas.createPatch("monochrome_chat_bg"))
        );
        textFieldStyle.disabledFontColor = new Color(0xacb6b4ff);
        textFieldStyle.focusedFontColor = new Color(0x382e28ff);
        textFieldStyle.messageFontColor = new Color(0xacb6b4ff);
        // The localized find caption is the field's initial text. The click listener below clears
        // it only while the field still holds exactly that caption and has keyboard focus, so text
        // the user typed is never wiped.
        textField = new TextField(l10nHelper.get("CLANS_STATE_NO_CLAN_FIND_CLAN_BUTTON"), textFieldStyle);
        scaleHelper.setSize(textField, 216, 38);
        textField.setPosition(header.getWidth() / 2, header.getHeight() - scaleHelper.scale(8), Align.top);
        textField.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                super.clicked(event, x, y);

                // Clear the placeholder text once the field gets focus
                if (getStage() != null)
                {
                    if (getStage().getKeyboardFocus() == textField && textField.getText().equals(l10nHelper.get("CLANS_STATE_NO_CLAN_FIND_CLAN_BUTTON")))
                    {
                        textField.setText(null);
                    }
                }
            }
        });
        // In right-to-left locales the text is right-aligned, and each typed character goes
        // through RtlFont, whose typing result replaces the whole field text.
        if (RtlUtils.isRTL(Locale.getDefault()))
        {
            textField.setAlignment(Align.right);
            textField.setTextFieldListener(new TextField.TextFieldListener()
            {
                private RtlFont rtlFont = new RtlFont();

                @Override
                public void keyTyped(TextField textField, char c)
                {
                    textField.setText(rtlFont.typing(c));
                }
            });
        }
        header.addActor(textField);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = ClansCore.getInstance().getResourceManager().getFontManager().get(FontManager.Font.MuseoSansCyrl_500);
        labelStyle.fontColor = Color.WHITE;

        CheckBox.CheckBoxStyle checkBoxStyle = new CheckBox.CheckBoxStyle(
                new TextureRegionDrawable(atlas.findRegion("radio_button_off")),
                new TextureRegionDrawable(atlas.findRegion("radio_button_on")),
                labelStyle.font,
                labelStyle.fontColor
        );

        mayJoinCheckbox = new CheckBox(null, checkBoxStyle);
        // Transform must be enabled on the checkbox group for setScale to affect how it draws.
        mayJoinCheckbox.setTransform(true);
        float scale = scaleHelper.scale(1f) / scaleHelper.getScale();
        mayJoinCheckbox.setScale(scale);
        scaleHelper.setSize(mayJoinCheckbox, 40, 24);
        mayJoinCheckbox.setPosition(scaleHelper.scale(32), scaleHelper.scale(12));

        Label publicLabel = new Label(l10nHelper.get("CLANS_SEARCH_PUBLIC_OPTION"), labelStyle);
        publicLabel.setFontScale(scaleHelper.scaleFont(12));
        publicLabel.setAlignment(Align.left);
        // pack sizes the label to its text first; the width is then fixed at 100 scaled units with
        // wrapping. The label is placed 3 scaled units right of the checkbox and centred on it
        // vertically.
        publicLabel.pack();
        publicLabel.setWidth(scaleHelper.scale(100));
        publicLabel.setWrap(true);
        publicLabel.setPosition(mayJoinCheckbox.getX(Align.right) + scaleHelper.scale(3), mayJoinCheckbox.getY(Align.center), Align.left);

        header.addActor(mayJoinCheckbox);
        header.addActor(publicLabel);

        // The button is a nine-patch Image. Its caption label is a sibling drawn on top and is
        // made untouchable, so taps on the text still reach the button's listener.
        findButton = new Image(atlas.createPatch("inactive_button_bg"));
        scaleHelper.setSize(findButton, 70, 32);
        findButton.setPosition(getWidth() - scaleHelper.scale(32), scaleHelper.scale(8), Align.bottomRight);
        findButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                super.clicked(event, x, y);
                onFindButtonClick();
            }
        });
        header.addActor(findButton);

        findButtonLabel = new Label(
                l10nHelper.get("CLANS_SEARCH_BUTTON"),
                new Label.LabelStyle(
                        ClansCore.getInstance().getResourceManager().getFontManager().get(FontManager.Font.MuseoSansCyrl_900),
                        new Color(0x282a2b9f)));
        findButtonLabel.setFontScale(scaleHelper.scaleFont(12));
        findButtonLabel.pack();
        findButtonLabel.setPosition(findButton.getX(Align.center), findButton.getY(Align.center), Align.center);
        findButtonLabel.setTouchable(Touchable.disabled);
        header.addActor(findButtonLabel);

        // The header is a table row, so it scrolls with the results. Every rebuild clears the
        // table and re-adds the header first to keep it at the top.
        clansList = new Table();
        clansList.top();
        clansList.add(header).row();

        // loadNextPage requests page+1 using the field text and checkbox state at scroll time, not
        // those of the original find. A null or empty page returns before page or onProcessing
        // change. Otherwise items are appended, page advances, and onProcessing is cleared; an
        // error clears onProcessing and shows a notification. All actor changes run in a posted
        // runnable on the render thread.
        clansScrollPane = new UpdatableScrollPane(clansList)
        {
            @Override
            public void loadNextPage()
            {
                ClansCore.getInstance().getRequestsManager().searchClan(
                        textField.getText(),
                        page + 1,
                        mayJoinCheckbox.isChecked(),
                        (List<Clan> data) -> Gdx.app.postRunnable(() ->
                        {
                            if(data == null || data.size() == 0)
                                return;
                            for(Clan clan : data)
                            {
                                ClanTopItem clanTopItem = new ClanTopItem(clan, clan.getWorldPlace(), iconFactory);
                                clanTopItem.addListener(new ClickListener()
                                {
                                    @Override
                                    public void clicked(InputEvent event, float x, float y)
                                    {
                                        super.clicked(event, x, y);
                                        ClansCore.getInstance().getRequestsManager().getClan(clan.getId(),
                                                (Clan responseClan) -> Gdx.app.postRunnable(() ->
                                                        ClansCore.getInstance().getSheetManager().showClan(responseClan)),
                                                error ->
                                                {
                                                    ClanSearchSheet.this.updateView();
                                                    ClansCore.getInstance().getGameConnector().showNegativeNotification(l10nHelper.get("CLANS_BANNER_ERROR"));
                                                });
                                    }
                                });

                                clansList.add(clanTopItem).row();
                            }

                            page++;
                            onProcessing = false;
                        }),
                        () ->
                        {
                            onProcessing = false;
                            ClansCore.getInstance().getGameConnector().showNegativeNotification(l10nHelper.get("CLANS_SEARCH_ERROR_NOTIFICATION"));
                        });
            }

            // Resets paging after a fresh find: page becomes 1 (the page onFindButtonClick just
            // loaded), so the next scroll asks for page 2, and the table is left with only the
            // header.
            @Override
            public void refresh()
            {
                super.refresh();
                page = 1;
                clansList.clearChildren();
                clansList.add(header).row();
                onProcessing = false;
            }
        };
        clansScrollPane.setSize(getWidth(), getHeight());
        addActor(clansScrollPane);
        // Sheet-wide tap handler: the header's bottom-left corner is converted from stage to sheet
        // coordinates. A tap with y below that corner's y, for example y 300 against a header
        // bottom at 600, hides the on-screen keyboard. Taps inside the header leave it open.
        addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                super.clicked(event, x, y);
                // Tapping below the header hides the on-screen keyboard
                Vector2 headerBottom = ClanSearchSheet.this.stageToLocalCoordinates(header.localToStageCoordinates(new Vector2(0, 0)));
                if (y < headerBottom.y)
                {
                    Gdx.input.setOnscreenKeyboardVisible(false);
                }
            }
        });
    }

    /**
     * Uses page 1 and shows the loader until the request answers. On success the loader is
     * released immediately in the callback, while the list rebuild is posted to the render thread.
     * The failure callback releases the loader and shows a notification without posting.
     */
    private void onFindButtonClick()
    {
        if (textField.getText().length() < SEARCH_TEXT_LENGTH)
        {
            ClansCore.getInstance().getGameConnector().showNegativeNotification(l10nHelper.get("CLANS_SEARCH_BAD_STRING_NOTIFICATION"));
            return;
        }

        ILoaderHelper loaderManager = ClansCore.getInstance().getLoaderManager();
        loaderManager.addRequester(this);
        ClansCore.getInstance().getRequestsManager().searchClan(
                textField.getText(),
                1,
                mayJoinCheckbox.isChecked(),
                (List<Clan> data) ->
                {
                    loaderManager.removeRequester(this);
                    Gdx.app.postRunnable(() ->
                    {
                        // refresh resets the page counter so later scrolling continues from page
                        // 2; the list is then rebuilt with the header first.
                        clansScrollPane.refresh();
                        clansList.clearChildren();
                        clansList.add(header).row();
                        // An empty or null result leaves only the header visible, which clears the
                        // previous results.
                        if (data == null || data.size() == 0)
                        {
                            return;
                        }
                        for(Clan clan : data)
                        {
                            ClanTopItem clanTopItem = new ClanTopItem(clan, clan.getWorldPlace(), iconFactory);
                            addListenerForClanItem(clanTopItem, clan);
                            clansList.add(clanTopItem).row();
                        }
                    });
                },
                () ->
                {
                    loaderManager.removeRequester(this);
                    ClansCore.getInstance().getGameConnector().showNegativeNotification(l10nHelper.get("CLANS_SEARCH_ERROR_NOTIFICATION"));
                });
    }

    /**
     * Same tap behavior as the inline listener in loadNextPage: the clan is fetched by id, and on
     * success showClan is posted to the render thread. On error updateView runs and a banner error
     * notification shows.
     */
    private void addListenerForClanItem(ClanTopItem item, Clan clan)
    {
        item.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                super.clicked(event, x, y);
                ClansCore.getInstance().getRequestsManager().getClan(clan.getId(),
                        (Clan responseClan) -> Gdx.app.postRunnable(() ->
                                ClansCore.getInstance().getSheetManager().showClan(responseClan)),
                        error ->
                        {
                            updateView();
                            ClansCore.getInstance().getGameConnector().showNegativeNotification(l10nHelper.get("CLANS_BANNER_ERROR"));
                        });
            }
        });
    }

    /**
     * Only tells the game connector to stop shifting the screen with the keyboard; it is invoked
     * when a clan fetch fails.
     */
    @Override
    protected void updateView()
    {
        ClansCore.getInstance().getGameConnector().setScreenShiftWithKeyboardParameter(false);
    }
}
