/*
 * Builds a scrollable side sheet where the player creates a new clan or edits their current one,
 * with every input written straight into one ModifiableClan. The constructor runs
 * prepareModelAndSetMode before createViews, because the section builders read editorMode and the
 * prefilled clan while they build. Some builders also write their starting values into the model
 * (icon, country), so a submit that never touches those widgets still sends them. The apply button
 * charges crystals, then sends a create or update request, refunds the charge if that request
 * fails, and closes all sheets when it succeeds. The safeArea field is read by the table and the
 * bottom plate at build time, and later changes only re-pad the table top.
 */
package com.torromex.clanplatform.ui.controller.sheets.clanEditor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.ILoaderHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.clanplatform.model.Clan;
import com.torromex.clanplatform.model.ClanIcon;
import com.torromex.clanplatform.model.ModifiableClan;
import com.torromex.clanplatform.model.UserStatus;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.controller.sheets.SheetContainerController;
import com.torromex.clanplatform.ui.controller.sheets.SheetController;
import com.torromex.clanplatform.ui.controller.sheets.clanEditor.iconcreator.IconBuilderController;
import com.torromex.clanplatform.ui.game.GameConnector;
import com.torromex.clanplatform.ui.model.RequestsManager;
import com.torromex.clanplatform.ui.model.config.ClansConfiguration;
import com.torromex.clanplatform.ui.model.entities.Player;
import com.torromex.clanplatform.ui.utils.TextureUtils;
import com.torromex.clanplatform.ui.view.common.CountryFlag;
import com.torromex.clanplatform.ui.view.common.PrivacyRadioButton;
import com.torromex.clanplatform.ui.view.common.RoundedGreenButton;
import com.torromex.clanplatform.ui.view.common.ValueSelector;
import com.torromex.clanplatform.ui.view.widgets.HighlightContainer;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.rtl.RtlFont;
import com.torromex.common.rtl.RtlUtils;
import com.torromex.utils.delegates.DelegateHelper;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Side sheet for the clan form; implementing ISafeAreaSlave lets the container pass screen insets
 * through applySafeArea.
 */
public class ClanEditorSheet extends SheetController implements ISafeAreaSlave {

    /**
     * Layout sizes in unscaled units, always passed through scaleHelper before use; WIDTH is the
     * sheet width and also the width of the country strip, ELEMENT_WIDTH is the width of each form
     * row.
     */
    private static final float WIDTH = 280;
    private static final float ELEMENT_WIDTH = 216;
    private static final float TABLE_TOP_PADDING = 16;
    private static final float TABLE_SPACE = 8;

    /**
     * The two maximum lengths are enforced by the text widgets as the user types, while the
     * minimum title length is only checked on the trimmed title when apply is pressed.
     */
    private static final int CLAN_TITLE_MAX_LENGTH = 50;
    private static final int CLAN_DESCRIPTION_MAX_LENGTH = 250;
    private static final int CLAN_TITLE_MIN_LENGTH = 3;

    /**
     * NEW_CLAN keeps the full form with create wording and price; FOR_MODERATOR drops the name,
     * description and country rows; FOR_ADMIN keeps every row and adds the disband button. Any
     * mode other than NEW_CLAN uses the update price and the update request.
     */
    private enum Mode {
        NEW_CLAN, FOR_MODERATOR, FOR_ADMIN
    }

    private IScaleHelper scaleHelper;
    private IL10nHelper l10nHelper;

    private TextureAtlas atlas;
    private FontManager fontManager;

    /**
     * Chosen once in the constructor, before any view exists, and never changed afterwards.
     */
    private Mode editorMode;
    /**
     * The single model every listener writes into; onApplyClick submits it as it stands.
     */
    private ModifiableClan clan;
    /**
     * The flag container that is currently highlighted; the country click handler unhighlights it
     * before a new one takes its place.
     */
    private HighlightContainer chosenFlag;
    /**
     * Kept so applySafeArea can change the top padding after the table has been built.
     */
    private Table scrollpaneTable;

    private GameConnector gameConnector;
    private RequestsManager requestsManager;
    private ITextureHelper textureHelper;
    /**
     * Starts as NONE so the builders can read insets before applySafeArea has ever been called.
     */
    private SafeArea safeArea = SafeArea.NONE;

    /**
     * Wires in the shared services from ClansCore, then builds the model before the views, since
     * every builder branches on editorMode and reads clan.
     */
    public ClanEditorSheet(SheetContainerController rootController) {
        super(rootController);
        ClansCore core = ClansCore.getInstance();

        scaleHelper = core.getScaleHelper();
        l10nHelper = core.getL10nHelper();
        atlas = core.getResourceManager().getHelperProvider()
                .getTextureHelper().getDefaultAtlas();
        fontManager = core.getResourceManager().getFontManager();
        textureHelper = core.getResourceManager().getHelperProvider().getTextureHelper();

        gameConnector = core.getGameConnector();
        requestsManager = core.getRequestsManager();

        prepareModelAndSetMode();
        createViews();

        // Sends false to the connector's keyboard screen-shift setting; updateView sends the same
        // value again each time the view updates.
        gameConnector.setScreenShiftWithKeyboardParameter(false);

        // A capture listener sees each touch before the touched child does, so it can hide the
        // on-screen keyboard for taps outside text fields; a TextArea is also a TextField, so taps
        // on the description keep the keyboard open.
        addCaptureListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Actor target = event.getTarget();
                if (!(target instanceof TextField)) {
                    Gdx.input.setOnscreenKeyboardVisible(false);
                }
                // Returning false leaves the touch free to reach its target as usual.
                return false;
            }
        });
    }

    /**
     * Stores the insets for later builders; if the table already exists its top padding becomes
     * scaled TABLE_TOP_PADDING plus the top inset. The bottom plate height is not changed here,
     * because that only reads safeArea.bottom when it is built.
     */
    @Override
    public void applySafeArea(SafeArea safeArea) {
        this.safeArea = safeArea;
        if (scrollpaneTable != null) {
            scrollpaneTable.padTop(scaleHelper.scale(TABLE_TOP_PADDING) + safeArea.top);
        }
    }

    /**
     * The admin id is always set to the current player's id. A player with no clan gets an empty
     * model in NEW_CLAN mode. A player whose status is moderator or admin gets the matching mode.
     * A player who has a clan but neither of those statuses stays in NEW_CLAN mode, yet the model
     * is still filled from that clan by copyClan.
     */
    private void prepareModelAndSetMode() {
        clan = new ModifiableClan();

        RequestsManager requestsManager = ClansCore.getInstance().getRequestsManager();
        Player player =  requestsManager.getPlayer();
        clan.setAdminId(player.getId());

        editorMode = Mode.NEW_CLAN;

        Clan oldClan = player.getClan();
        if (oldClan == null) {
            return;
        }

        if (player.getStatus() == UserStatus.moderator) {
            editorMode = Mode.FOR_MODERATOR;
        } else if (player.getStatus() == UserStatus.admin){
            editorMode = Mode.FOR_ADMIN;
        }

        clan.copyClan(oldClan);
    }

    private void onApplyClick() {
        // The check runs on the trimmed title, so "  ab  " counts as 2 characters and fails,
        // showing a notification before any crystals are spent.
        if (clan.getTitle().trim().length() < CLAN_TITLE_MIN_LENGTH){
            gameConnector.showNegativeNotification(l10nHelper.get("CLANS_CREATION_TITLE_SHORT_NOTIFICATION_ERROR"));
            return;
        }
        ClansCore core = ClansCore.getInstance();
        ILoaderHelper loaderHelper = core.getResourceManager().getHelperProvider().getLoaderHelper();
        // One shared runnable removes this sheet as a loader requester, so each success, failure
        // and spend outcome balances the addRequester call.
        Runnable removeRequester = () -> loaderHelper.removeRequester(this);

        // The price depends on editorMode, the same as the bottom plate's label and the request
        // sent below.
        BigDecimal price;
        if (editorMode != Mode.NEW_CLAN) {
            price = ClansConfiguration.getInstance().getUpdateClanPrice();
        } else {
            price = ClansConfiguration.getInstance().getCreateClanPrice();
        }
        // The amount that is handed back through addCrystals if the create or update request fails
        // after the charge.
        final BigDecimal createdClanPrice = price;

        // The request is only sent from inside the spend-success callback; removeRequester is also
        // passed as spendCrystals' last argument.
        core.getGameConnector().spendCrystals(price, () -> {
            loaderHelper.addRequester(this);
            if (editorMode == Mode.NEW_CLAN) {
                requestsManager.createClan(clan, clan -> {
                    // The success work is posted to the render thread with postRunnable before it
                    // closes the sheets, hides the loader and tells the game the clan was created.
                    Gdx.app.postRunnable(() -> {
                        getRootController().closeAllSheets();
                        removeRequester.run();
                        core.getGameConnector().onClanCreated();
                    });
                }, () -> {
                    DelegateHelper.run(removeRequester);
                    core.getGameConnector().showNegativeNotification(l10nHelper.get("CLAN_CREATION_NOTIFICATION_ERROR"));
                    // A failed create refunds exactly the amount that was charged; the null
                    // arguments pass no extra callbacks to addCrystals.
                    core.getGameConnector().addCrystals(createdClanPrice, null, null);
                });
            } else {
                // Every mode other than NEW_CLAN sends the same model as an update, with the same
                // close-and-notify handling on success and a refund on failure.
                requestsManager.updateClan(clan, clan -> {
                    Gdx.app.postRunnable(() -> {
                        getRootController().closeAllSheets();
                        removeRequester.run();
                        core.getGameConnector().onClanEdited();
                    });
                }, () -> {
                    removeRequester.run();
                    core.getGameConnector().showNegativeNotification(l10nHelper.get("CLAN_UPDATE_NOTIFICATION_ERROR"));
                    core.getGameConnector().addCrystals(createdClanPrice, null, null);
                });
            }
        }, removeRequester);
    }

    /**
     * Asks for confirmation in a yes/no popup; declining does nothing. On confirm, the loader is
     * shown and disbandClan is called. The result is posted back to the render thread, where
     * success closes all sheets and failure shows the update error text.
     */
    private void onDisbandClick() {
        ClansCore.getInstance().getAlertSystem()
                .showPopupYesNo(l10nHelper.get("CLANS_DELETE_CLAN_ALERT_TITLE"), (confirmed) -> {
                    Gdx.app.postRunnable(() -> {
                        if (confirmed) {
                            ClansCore.getInstance().getLoaderManager().addRequester(this);
                            ClansCore.getInstance().getRequestsManager().disbandClan((success) -> {
                                Gdx.app.postRunnable(() -> {
                                    ClansCore.getInstance().getLoaderManager().removeRequester(this);
                                    if (success) {
                                        getRootController().closeAllSheets();
                                    } else {
                                        ClansCore.getInstance().getGameConnector()
                                                .showNegativeNotification(l10nHelper.get("CLAN_UPDATE_NOTIFICATION_ERROR"));
                                    }
                                });
                            });
                        }
                    });
                });
    }

    private void createViews() {
        // The sheet is the scaled WIDTH wide and the full game height tall; the scroll pane below
        // gets the same size.
        setSize(scaleHelper.scale(WIDTH), scaleHelper.getGameHeight());

        Image background = new Image(textureHelper.white());
        background.setColor(new Color(0x59CC76FF));
        background.setFillParent(true);
        addActor(background);

        ScrollPane scrollPane = new ScrollPane(createTableWithContent());
        scrollPane.setSize(getWidth(), getHeight());
        // Only vertical scrolling is enabled and overscroll is off, so the form cannot be dragged
        // sideways or past its ends.
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setOverscroll(false, false);
        addActor(scrollPane);
    }

    /**
     * Adds one row per section in a fixed order: title, name, description, icon, country, join
     * requirement, privacy, disband, bottom plate. editorMode decides which of these rows are left
     * out. The table is stored in scrollpaneTable and padded using the current safe area.
     */
    private Table createTableWithContent() {
        scrollpaneTable = new Table();
        scrollpaneTable.padTop(scaleHelper.scale(TABLE_TOP_PADDING) + safeArea.top);
        scrollpaneTable.left();
        scrollpaneTable.add(createTitle())
                .minWidth(scaleHelper.scale(ELEMENT_WIDTH))
                .space(scaleHelper.scale(TABLE_SPACE))
                .row();

        if (editorMode != Mode.FOR_MODERATOR) {
            scrollpaneTable.add(createNameInput())
                    .space(scaleHelper.scale(TABLE_SPACE))
                    .row();
            scrollpaneTable.add(createDescriptionInput())
                    .space(scaleHelper.scale(TABLE_SPACE))
                    .row();
        }

        scrollpaneTable.add(createIconEditor())
                .space(scaleHelper.scale(TABLE_SPACE))
                .row();

        if (editorMode != Mode.FOR_MODERATOR) {
            scrollpaneTable.add(createCountrySelector())
                    .space(scaleHelper.scale(TABLE_SPACE))
                    .row();
        }

        scrollpaneTable.add(createRequirements())
                .space(scaleHelper.scale(TABLE_SPACE))
                .row();
        scrollpaneTable.add(createPrivacyChooser())
                .space(scaleHelper.scale(TABLE_SPACE))
                .row();

        if (editorMode == Mode.FOR_ADMIN) {
            scrollpaneTable.add(createDisbandButton())
                    .padTop(scaleHelper.scale(TABLE_SPACE))
                    .space(scaleHelper.scale(TABLE_SPACE))
                    .row();
        }

        // The plate is built before it is added so its height can go into the empty-space
        // calculation; at that moment getPrefHeight does not yet include the plate.
        Actor bottomPlate = createBottomPlate();

        // Pushes the bottom plate down to the screen edge when the content is shorter than the screen
        float emptyArea = Math.max(scaleHelper.getGameHeight() - scrollpaneTable.getPrefHeight() - scrollpaneTable.getPadY() - bottomPlate.getHeight(), 0);
        // With a game height of 800, a preferred height of 600, a vertical pad of 16 and a plate
        // height of 72, the plate gets a top pad of 112. Content taller than the screen clamps
        // this to 0, so the plate simply follows the last row.
        scrollpaneTable.add(bottomPlate)
                .space(scaleHelper.scale(TABLE_SPACE))
                .padLeft(0)
                .padTop(emptyArea)
                .row();

        return scrollpaneTable;
    }

    /**
     * The heading text depends on the mode. Wrap plus a fixed ELEMENT_WIDTH lets long translations
     * break onto several lines instead of widening the table.
     */
    private Actor createTitle() {
        Label.LabelStyle titleStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), new Color(0x382E28FF));
        Label title = new Label(null, titleStyle);
        title.setFontScale(scaleHelper.scaleFont(18));
        if (editorMode == Mode.NEW_CLAN) {
            title.setText(l10nHelper.get("CLANS_CREATION_TITLE"));
        } else {
            title.setText(l10nHelper.get("CLANS_CREATION_EDIT_TITLE"));
        }
        title.setWrap(true);
        title.setWidth(scaleHelper.scale(ELEMENT_WIDTH));
        return title;
    }

    /**
     * Builds the name row: a caption at the top, a 38-unit-high text field below it, and a
     * non-touchable placeholder drawn over the field. The sheet-level listener added here keeps
     * the placeholder in step with the field's content and focus.
     */
    private Actor createNameInput() {
        Group group = new Group();
        scaleHelper.setSize(group, ELEMENT_WIDTH, 56);

        Label.LabelStyle nameLabelStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_500), new Color(0xFFFFFFFF));
        Label nameLabel = new Label(l10nHelper.get("CLANS_CREATION_NAME_LABEL"), nameLabelStyle);
        nameLabel.setFontScale(scaleHelper.scaleFont(12));
        nameLabel.pack();
        nameLabel.setPosition(0, group.getHeight(), Align.topLeft);
        group.addActor(nameLabel);

        Texture whiteTexture = textureHelper.white();
        // TextFieldStyle takes its arguments as font, font color, cursor, selection and
        // background. Here the cursor is a gray-tinted white region, the selection is plain white,
        // and the null background is replaced by the nine-patch on the next line.
        TextField.TextFieldStyle textFieldStyle = new TextField.TextFieldStyle(
                fontManager.get(FontManager.Font.MuseoSansCyrl_900),
                new Color(0x382E28FF),
                new TextureRegionDrawable(new TextureRegion(whiteTexture)).tint(Color.GRAY),
                new TextureRegionDrawable(new TextureRegion(whiteTexture)),
                null
        );
        textFieldStyle.background = new NinePatchDrawable(atlas.createPatch("monochrome_chat_bg"));

        TextField clanTitleTextField = new TextField(null, textFieldStyle);
        clanTitleTextField.setSize(group.getWidth(), scaleHelper.scale(38));
        clanTitleTextField.setMaxLength(CLAN_TITLE_MAX_LENGTH);
        if (RtlUtils.isRTL(Locale.getDefault())) {
            clanTitleTextField.setAlignment(Align.right);
        }

        // Each key press copies the field's whole text into the model, so the title is always
        // current without a separate save step. In right-to-left locales the text is first rebuilt
        // by this listener's own RtlFont, which is kept apart from the description's.
        clanTitleTextField.setTextFieldListener(new TextField.TextFieldListener() {
            private RtlFont rtlFont = new RtlFont();

            @Override
            public void keyTyped(TextField textField, char key) {
                if (RtlUtils.isRTL(Locale.getDefault())) {
                    textField.setText(rtlFont.typing(key));
                }
                clan.setTitle(textField.getText());
            }
        });
        group.addActor(clanTitleTextField);


        // Reuses the caption's text as the hint. It is non-touchable so taps pass through to the
        // field underneath.
        Label titlePlaceHolder = new Label(l10nHelper.get("CLANS_CREATION_NAME_LABEL"),
                new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), new Color(0xACB6B4FF)));
        titlePlaceHolder.setPosition(clanTitleTextField.getX() + scaleHelper.scale(14), clanTitleTextField.getY(Align.center), Align.left);
        titlePlaceHolder.setTouchable(Touchable.disabled);
        group.addActor(titlePlaceHolder);

        // When the model already has a title, the field is filled and the placeholder starts
        // hidden. setText does not fire keyTyped, but the model already holds that title.
        if (!clan.getTitle().isEmpty()) {
            titlePlaceHolder.setVisible(false);
            clanTitleTextField.setText(clan.getTitle());
        }

        clanTitleTextField.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                titlePlaceHolder.setVisible(false);
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        // Added to the whole sheet, so every touch anywhere rechecks the hint: it shows only while
        // the field is empty and does not have keyboard focus. Returning false leaves the touch to
        // other handlers.
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (clanTitleTextField.getText().length() > 0 || getStage().getKeyboardFocus() == clanTitleTextField) {
                    titlePlaceHolder.setVisible(false);
                } else {
                    titlePlaceHolder.setVisible(true);
                }
                return false;
            }
        });

        return group;
    }

    /**
     * Builds the description row the same way as the name row: a caption, an 88-unit stroked
     * background image, a multi-line text area on top of it, and a wrapped placeholder with its
     * own visibility rules.
     */
    private Actor createDescriptionInput() {
        Group group = new Group();
        scaleHelper.setSize(group, ELEMENT_WIDTH, 106);

        Label.LabelStyle nameLabelStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_500), new Color(0xFFFFFFFF));
        Label descriptionLabel = new Label(l10nHelper.get("CLANS_CREATION_DESCRIPTION"), nameLabelStyle);
        descriptionLabel.setFontScale(scaleHelper.scaleFont(12));
        descriptionLabel.pack();
        descriptionLabel.setPosition(0, group.getHeight(), Align.topLeft);
        group.addActor(descriptionLabel);

        Image rectangleWithStrokeBg = new Image(atlas.createPatch("monochrome_chat_bg"));
        rectangleWithStrokeBg.setSize(group.getWidth(), scaleHelper.scale(88));
        group.addActor(rectangleWithStrokeBg);

        Texture whiteTexture = textureHelper.white();
        TextField.TextFieldStyle textAreaStyle = new TextField.TextFieldStyle(
                fontManager.get(FontManager.Font.MuseoSansCyrl_900),
                new Color(0x382E28FF),
                new TextureRegionDrawable(new TextureRegion(whiteTexture)).tint(Color.GRAY),
                new TextureRegionDrawable(new TextureRegion(whiteTexture)),
                null
        );
        // The nine-patch is cut from the atlas region with 10-unit left and right splits and
        // 5-unit top and bottom splits.
        NinePatch rectangleWithStrokeBgPatch = new NinePatch(atlas.findRegion("monochrome_chat_bg"), 10, 10, 5, 5);
        float scaleY = scaleHelper.scale(rectangleWithStrokeBgPatch.getTotalHeight()/2) / rectangleWithStrokeBgPatch.getTotalHeight();
        float scaleX = scaleHelper.scale(rectangleWithStrokeBgPatch.getTotalWidth()/2) / rectangleWithStrokeBgPatch.getTotalWidth();
        // Scaling by scale(half size)/size makes the patch's total size equal scale(half the
        // region size); for example, a region 20 tall ends up scale(10) tall.
        rectangleWithStrokeBgPatch.scale(scaleX, scaleY);

        textAreaStyle.background = new NinePatchDrawable(rectangleWithStrokeBgPatch);

        float fontScale = scaleHelper.scale(1) / scaleHelper.getScale();
        textAreaStyle.font.getData().setScale(fontScale);

        TextArea clanDescriptionTextArea = new TextArea(null, textAreaStyle);
        // The text area is 16 unscaled units narrower than the row, which leaves room for the
        // stroked background around it.
        scaleHelper.setSize(clanDescriptionTextArea, ELEMENT_WIDTH - 16, 80);
        clanDescriptionTextArea.setMaxLength(CLAN_DESCRIPTION_MAX_LENGTH);
        if (RtlUtils.isRTL(Locale.getDefault())) {
            clanDescriptionTextArea.setAlignment(Align.right);
        }
        clanDescriptionTextArea.setTextFieldListener(new TextField.TextFieldListener() {
            private RtlFont rtlFont = new RtlFont();

            @Override
            public void keyTyped(TextField clanDescriptionTextArea, char key) {
                if (RtlUtils.isRTL(Locale.getDefault())) {
                    clanDescriptionTextArea.setText(rtlFont.typing(key));
                }
                // As with the title, the model's description is replaced with the full text on
                // every key press.
                clan.setDescription(clanDescriptionTextArea.getText());
            }
        });
        group.addActor(clanDescriptionTextArea);

        Label descriptionPlaceHolder = new Label(l10nHelper.get("CLANS_CREATION_DESC_PLACEHOLDER").toUpperCase(),
                new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_500), new Color(0xACB6B4FF)));
        descriptionPlaceHolder.setFontScale(scaleHelper.scaleFont(14));
        descriptionPlaceHolder.pack();
        // The wrapped placeholder gets the text area's height and a width 8 scaled units wider;
        // layout then reflows it before it is anchored 8 units in from the background's top-left
        // corner.
        descriptionPlaceHolder.setSize(clanDescriptionTextArea.getWidth() + scaleHelper.scale(8), clanDescriptionTextArea.getHeight());

        descriptionPlaceHolder.setWrap(true);
        descriptionPlaceHolder.layout();
        descriptionPlaceHolder.setPosition(rectangleWithStrokeBg.getX() + scaleHelper.scale(8), rectangleWithStrokeBg.getTop(), Align.topLeft);
        descriptionPlaceHolder.setTouchable(Touchable.disabled);
        group.addActor(descriptionPlaceHolder);

        // The text area is loaded from the model and the hint starts hidden; the next touch
        // anywhere in the sheet shows the hint again if the text turns out to be empty and
        // unfocused.
        if (clan != null) {
            clanDescriptionTextArea.setText(clan.getDescription());
            descriptionPlaceHolder.setVisible(false);
        }

        clanDescriptionTextArea.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                descriptionPlaceHolder.setVisible(false);
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (clanDescriptionTextArea.getText().length() > 0 || getStage().getKeyboardFocus() == clanDescriptionTextArea) {
                    descriptionPlaceHolder.setVisible(false);
                } else {
                    descriptionPlaceHolder.setVisible(true);
                }
                return false;
            }
        });

        return group;
    }

    /**
     * Starts the icon builder from the model's icon, or from a new ClanIcon when there is none. In
     * that second case it is randomized and written back at once, so a new clan has an icon even
     * if the editor is never touched. The change listener then keeps the model in step with every
     * later edit.
     */
    private Actor createIconEditor() {
        ClanIcon clanIcon;
        if (clan.getIcon() != null) {
            clanIcon = new ClanIcon(clan.getIcon());
        } else {
            clanIcon = new ClanIcon();
        }

        IconBuilderController iconBuilder = new IconBuilderController(clanIcon);
        if (clan.getIcon() == null) {
            iconBuilder.randomize();
        }
        clan.setIcon(iconBuilder.getClanIcon());
        iconBuilder.setChangeListener(icon -> {
            clan.setIcon(icon);
        });

        return iconBuilder;
    }

    /**
     * Lays out one highlightable flag per region of the flags atlas in a strip that scrolls only
     * sideways. The strip is as wide as the whole sheet, not just the row.
     */
    private Actor createCountrySelector() {
        Group group = new Group();
        scaleHelper.setSize(group, ELEMENT_WIDTH, 56);

        Label.LabelStyle nameLabelStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_500), new Color(0xFFFFFFFF));
        Label selectCountry = new Label(l10nHelper.get("CLANS_SELECT_COUNTRY"), nameLabelStyle);
        selectCountry.setFontScale(scaleHelper.scaleFont(12));
        selectCountry.pack();
        selectCountry.setPosition(0, group.getHeight(), Align.topLeft);
        group.addActor(selectCountry);

        Table countriesTable = new Table();
        countriesTable.pad(scaleHelper.scale(8));
        countriesTable.left();

        ScrollPane countriesListScrollpane = new ScrollPane(countriesTable);
        scaleHelper.setSize(countriesListScrollpane, WIDTH, 38);
        countriesListScrollpane.setScrollingDisabled(false, true);
        group.addActor(countriesListScrollpane);

        TextureAtlas flags = ClansCore.getInstance().getAssetManager().get(TextureUtils.getFlagsSheet());
        Array<TextureAtlas.AtlasRegion> regions = flags.getRegions();

        // While building, the region whose name matches the model's country (ignoring case)
        // becomes the highlighted choice; a click later moves the highlight and writes that flag's
        // country code into the model.
        for (TextureAtlas.AtlasRegion region : regions) {
            HighlightContainer flagContainer = new HighlightContainer(new NinePatchDrawable(atlas.createPatch("monochrome_chat_bg")), new CountryFlag(region.name));
            flagContainer.setHighlightPadding(scaleHelper.scale(12), scaleHelper.scale(22));
            flagContainer.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    flagContainer.setHighlighted(true);
                    if (chosenFlag != flagContainer) {
                        if (chosenFlag != null) {
                            chosenFlag.setHighlighted(false);
                        }
                    }
                    chosenFlag = flagContainer;
                    clan.setCountry(((CountryFlag) chosenFlag.getActor()).getCountryCode());
                }
            });

            countriesTable.add(flagContainer).center().space(scaleHelper.scale(16));

            if (clan != null) {
                if (region.name.equalsIgnoreCase(clan.getCountry())) {
                    if (chosenFlag != null) {
                        chosenFlag.setHighlighted(false);
                    }
                    flagContainer.setHighlighted(true);
                    chosenFlag = flagContainer;
                }
            }
        }
        // When no region matched, the first flag becomes the choice, so the flags atlas must
        // contain at least one region for this lookup to succeed.
        if (chosenFlag == null) {
            chosenFlag = (HighlightContainer) countriesTable.getCells().get(0).getActor();
            chosenFlag.setHighlighted(true);
        }

        // Writes the chosen flag's code back into the model, so the model's country always comes
        // from one of the shown flags.
        clan.setCountry(((CountryFlag) chosenFlag.getActor()).getCountryCode());
        return group;
    }

    /**
     * The join requirement selector starts at the model's value converted to float and accepts 0
     * up to Float.MAX_VALUE in steps taken from the configuration.
     */
    private Actor createRequirements() {
        Group group = new Group();
        scaleHelper.setSize(group, ELEMENT_WIDTH, 74);

        Label.LabelStyle nameLabelStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_500), new Color(0xFFFFFFFF));
        Label selectCountry = new Label(l10nHelper.get("CLANS_CAN_JOIN_AT"), nameLabelStyle);
        selectCountry.setFontScale(scaleHelper.scaleFont(12));
        selectCountry.pack();
        selectCountry.setPosition(0, group.getHeight(), Align.topLeft);
        group.addActor(selectCountry);

        Texture texture = ClansCore.getInstance().getAssetManager().get(TextureUtils.getSmallScoreSpritePath(scaleHelper.getFolderName()), Texture.class);
        ValueSelector scoreSelector = new ValueSelector(texture,
                            new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), new Color(0x382E28FF)));
        scoreSelector.setupLimits(0, Float.MAX_VALUE);
        scoreSelector.setStep(ClansConfiguration.getInstance().getClanJoinRequirementStep());
        scoreSelector.setValue(clan.getJoinRequirement().floatValue());
        scoreSelector.setChangeListener((value) -> {
            // The float is turned back into a BigDecimal through its double form, so a value of
            // 1500 is stored as 1500.0. A float holds whole numbers exactly only up to 16,777,216.
            clan.setJoinRequirement(BigDecimal.valueOf(value.floatValue()));
        });
        group.addActor(scoreSelector);

        return group;
    }

    /**
     * The two option buttons are kept mutually exclusive by hand: each click checks its own
     * button, unchecks the other and writes isPublic into the model. Their starting state comes
     * from the model.
     */
    private Actor createPrivacyChooser() {
        PrivacyRadioButton publicOption = new PrivacyRadioButton();
        publicOption.setTitle(l10nHelper.get("CLANS_CREATION_PUBLIC_OPTION"));
        publicOption.setDescription(l10nHelper.get("CLANS_CREATION_PUBLIC_OPTION_DESCRIPTION"));
        publicOption.pack();
        publicOption.setChecked(clan.isPublic());

        PrivacyRadioButton privateOption = new PrivacyRadioButton();
        privateOption.setTitle(l10nHelper.get("CLANS_CREATION_PRIVATE_OPTION"));
        privateOption.setDescription(l10nHelper.get("CLANS_CREATION_PRIVATE_OPTION_DESCRIPTION"));
        privateOption.pack();
        privateOption.setChecked(!clan.isPublic());

        privateOption.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                privateOption.setChecked(true);
                publicOption.setChecked(false);
                clan.setPublic(false);
            }
        });

        publicOption.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                publicOption.setChecked(true);
                privateOption.setChecked(false);
                clan.setPublic(true);
            }
        });

        VerticalGroup choiceGroup = new VerticalGroup();
        choiceGroup.addActor(publicOption);
        choiceGroup.addActor(privateOption);

        return choiceGroup;
    }

    /**
     * Builds the admin-only disband control: a red image that acts as the button, a non-touchable
     * caption on top of it so taps reach the image, and a wrapped explanation below it.
     */
    private Actor createDisbandButton() {
        Group group = new Group();
        scaleHelper.setSize(group, ELEMENT_WIDTH, 68);

        Image disbandButton = new Image(atlas.createPatch("red_button_bg"));
        scaleHelper.setSize(disbandButton, ELEMENT_WIDTH, 32);
        disbandButton.setPosition(group.getWidth()/2, group.getHeight(), Align.top);
        disbandButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onDisbandClick();
            }
        });
        group.addActor(disbandButton);

        Label disbandLabel = new Label(l10nHelper.get("CLANS_CREATION_DELETE_BUTTON"),
                new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), new Color(0x382E28FF)));
        disbandLabel.setFontScale(scaleHelper.scaleFont(12));
        disbandLabel.pack();
        disbandLabel.setPosition(disbandButton.getX(Align.center), disbandButton.getTop() - scaleHelper.scale(8), Align.top);
        disbandLabel.setTouchable(Touchable.disabled);
        group.addActor(disbandLabel);

        Label descriptionLabel = new Label(l10nHelper.get("CLANS_DISBAND_CLAN_DESCRIPTION"),
                new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_500), new Color(0xFFFFFFFF)));
        if (RtlUtils.isRTL(Locale.getDefault())) {
            descriptionLabel.setAlignment(Align.center);
        }
        descriptionLabel.setWrap(true);
        descriptionLabel.setFontScale(scaleHelper.scaleFont(12));
        descriptionLabel.setWidth(scaleHelper.scale(ELEMENT_WIDTH));
        // pack gives the wrapped label its height, and the width is set again afterwards so the
        // label keeps the full element width.
        descriptionLabel.pack();
        descriptionLabel.setWidth(scaleHelper.scale(ELEMENT_WIDTH));
        descriptionLabel.setPosition(disbandButton.getX(), disbandButton.getY() - scaleHelper.scale(8), Align.topLeft);
        group.addActor(descriptionLabel);

        return group;
    }

    /**
     * Builds the fixed footer: a shadow plate, the apply button and a price readout. Its height is
     * scaled 72 plus the bottom inset, so the button stays above the bottom inset.
     */
    private Actor createBottomPlate() {
        Group group = new Group();
        group.setSize(getWidth(), scaleHelper.scale(72) + safeArea.bottom);

        NinePatch bg = atlas.createPatch("white_rectangle_w_shadow");
        float patchScale = scaleHelper.scale(1) / scaleHelper.getScale();
        bg.scale(patchScale, patchScale);

        Image shadowPlate = new Image(bg);
        // The shadow is 100 scaled units taller than the group and is anchored to the group's top,
        // so it runs down past the group's bottom edge.
        shadowPlate.setSize(group.getWidth(), group.getHeight() + scaleHelper.scale(100));
        shadowPlate.setPosition(group.getWidth()/2, group.getHeight(), Align.top);
        group.addActor(shadowPlate);

        String buttonTitle;
        if (editorMode == Mode.NEW_CLAN) {
            buttonTitle = l10nHelper.get("CLANS_CREATE_BUTTON");
        } else {
            buttonTitle = l10nHelper.get("CLANS_CREATION_UPDATE_BUTTON");
        }

        RoundedGreenButton createClanBtn = new RoundedGreenButton(buttonTitle, scaleHelper.scale(134));
        createClanBtn.setPosition(group.getWidth()/2, group.getHeight()/2 - scaleHelper.scale(18), Align.center);
        createClanBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onApplyClick();
            }
        });
        group.addActor(createClanBtn);

        Group priceGroup = new Group();

        Texture priceFlagTexture = ClansCore.getInstance().getAssetManager()
                .get(TextureUtils.getBigCurrencySpritePath(scaleHelper.getFolderName()), Texture.class);
        Image priceFlag = new Image(priceFlagTexture);
        scaleHelper.setSize(priceFlag, 32, 32);
        priceGroup.addActor(priceFlag);

        Label.LabelStyle priceLabelStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), new Color(0x382E28FF));
        Label.LabelStyle moneyAmountStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), new Color(0xACB6B4FF));

        // The price shown uses the same mode rule as onApplyClick, so the label matches the amount
        // that will be charged.
        String text;
        if (editorMode == Mode.NEW_CLAN) {
            text = ClansConfiguration.getInstance().getCreateClanPrice().toString();
        } else {
            text = ClansConfiguration.getInstance().getUpdateClanPrice().toString();
        }

        Label priceLabel = new Label(text, priceLabelStyle);
        priceLabel.setFontScale(scaleHelper.scaleFont(12));
        priceLabel.pack();
        priceLabel.setPosition(priceFlag.getRight() + scaleHelper.scale(4), priceFlag.getY(Align.center), Align.left);
        priceGroup.addActor(priceLabel);

        // Appends the player's crystal balance as read at build time; for example, a price of 500
        // and a balance of 1200 read "500" followed by "/1200". The balance is not refreshed while
        // the sheet stays open.
        String crystalAmountText = String.format("/%s", ClansCore.getInstance().getGameConnector().getCrystals());

        Label crystalsAmount = new Label(crystalAmountText, moneyAmountStyle);
        crystalsAmount.setFontScale(scaleHelper.scaleFont(12));
        crystalsAmount.pack();
        crystalsAmount.setPosition(priceLabel.getRight() + scaleHelper.scale(2), priceLabel.getY(Align.center), Align.left);
        priceGroup.addActor(crystalsAmount);

        priceGroup.setSize(crystalsAmount.getRight(), scaleHelper.scale(32));
        // The price group is right-anchored 22 scaled units left of the centre line, and the
        // button is left-anchored just right of it; this replaces the centred position the button
        // got earlier.
        priceGroup.setPosition(group.getWidth()/2 - scaleHelper.scale(22), group.getHeight()/2 - scaleHelper.scale(9), Align.right);
        group.addActor(priceGroup);

        createClanBtn.setPosition(group.getWidth()/2 - scaleHelper.scale(4), group.getHeight()/2 - scaleHelper.scale(18), Align.left);
        return group;
    }

    /**
     * Sends the keyboard screen-shift setting again each time the view updates, matching the value
     * set in the constructor.
     */
    @Override
    protected void updateView() {
        ClansCore.getInstance().getGameConnector().setScreenShiftWithKeyboardParameter(false);
    }
}
