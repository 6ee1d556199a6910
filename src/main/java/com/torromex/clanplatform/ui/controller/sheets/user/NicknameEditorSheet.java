/*
 * Shows a full-screen sheet where the player types a new nickname and submits it through the game
 * connector. The constructor builds the views in a fixed order: the input group first, then the
 * apply button placed under it, then the logo placed under the button, then the close button.
 * While the sheet is on a stage, `act` keeps the on-screen keyboard shown and focused on the
 * field. The close button, or a successful nickname change, goes through `closeRequest`, which
 * saves a flag, hides the keyboard and runs the callback taken from the sheet info.
 */
package com.torromex.clanplatform.ui.controller.sheets.user;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.controller.sheets.SheetContainerController;
import com.torromex.clanplatform.ui.controller.sheets.SheetController;
import com.torromex.clanplatform.ui.game.GameConnector;
import com.torromex.clanplatform.ui.model.config.ClansConfiguration;
import com.torromex.clanplatform.ui.model.sheets.SheetInfo;
import com.torromex.clanplatform.ui.utils.TextureUtils;
import com.torromex.clanplatform.ui.view.XMarkCloseButton;
import com.torromex.clanplatform.ui.view.common.ButtonWithActor;
import com.torromex.common.rtl.RtlFont;
import com.torromex.common.rtl.RtlUtils;
import com.torromex.utils.delegates.DelegateHelper;

import java.util.Locale;
import java.util.Map;

import rx.Subscription;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.color;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.torromex.base.FontManager.Font.MuseoSansCyrl_900;

public class NicknameEditorSheet extends SheetController {

    private Group inputGroup;
    private Group buttonsPlate;
    private Image bbLogo;

    private ButtonWithActor applyButton;
    private XMarkCloseButton closeButton;

    private TextField textField;

    private ITextureHelper textureHelper;
    private IScaleHelper scaleHelper;
    private IL10nHelper l10nHelper;
    private FontManager fontManager;

    /**
     * Caps the nickname in two places: `setMaxLength` on the field limits typing, and
     * `isNickValid` checks the trimmed text. The minimum gates the apply button on raw length but
     * validation on trimmed length.
     */
    private static final int MAX_NICK_LENGTH = 15;
    private static final int MIN_NICK_LENGTH = 2;

    /**
     * Packed RGBA8888 value used to tint the full-sheet background image.
     */
    private static final Color FILLING_COLOR = new Color(0x59CC76FF);

    /**
     * Taken from the sheet info in `updateView` and run at the end of each `closeRequest`.
     */
    private Runnable callback;

    private Subscription subscription;

    public NicknameEditorSheet(SheetContainerController sheetController) {
        super(sheetController);

        ClansCore core = ClansCore.getInstance();
        textureHelper = core.getResourceManager().getHelperProvider().getTextureHelper();
        scaleHelper = core.getResourceManager().getHelperProvider().getScaleHelper();
        l10nHelper = core.getResourceManager().getHelperProvider().getL10nHelper();
        fontManager = core.getResourceManager().getFontManager();

        // The sheet matches the container size, and this must happen before `createViews`, because
        // every position there is computed from `getWidth()` and `getHeight()`.
        setSize(sheetController.getWidth(), sheetController.getHeight());
        createViews();

        core.getGameConnector().setScreenShiftWithKeyboardParameter(false);
    }

    @Override
    protected void updateView() {
        Map<String, Object> info = getSheetData().info;
        // When the info map is absent, the callback keeps whatever value it already had.
        if (info != null)
            callback = (Runnable) info.get(SheetInfo.callback.key);

        // Uses the same rule as `keyTyped`. For example, "a" leaves the button disabled and "ab"
        // enables it. " a" also enables it, but `isNickValid` trims it to length 1 and rejects it.
        applyButton.setDisabled(textField.getText().length() < MIN_NICK_LENGTH);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        Stage stage = getStage();
        // `act` runs every frame, and keyboard focus can only be set once the sheet is attached to
        // a stage.
        if (stage == null)
            return;

        // Keep the on-screen keyboard open and focused on the nickname field
        Gdx.input.setOnscreenKeyboardVisible(true);
        stage.setKeyboardFocus(textField);
    }

    @Override
    public void dispose() {
        super.dispose();

        // Cancels a held subscription and clears it, so a second `dispose` does nothing more.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    protected void closeRequest() {
        // The saved "editor shown" flag and the hidden keyboard are both in place before the
        // callback runs last.
        super.closeRequest();
        ClansCore.getInstance().getSaveState().setNicknameEditorShowed();
        textField.getOnscreenKeyboard().show(false);
        DelegateHelper.run(callback);
    }

    /**
     * On valid input, `closeRequest` is handed to `changeNickname` as the completion action, so
     * the sheet stays open until the connector calls it. On invalid input, the field flashes red
     * twice: four 0.1 s colour steps, 0.4 s in all.
     */
    private void onApplyClick() {
        if (isNickValid()) {
            GameConnector connector = ClansCore.getInstance().getGameConnector();
            connector.changeNickname(textField.getText(), this::closeRequest, null);
        } else {
            textField.addAction(sequence(
                    color(Color.RED, 0.1f),
                    color(Color.WHITE, 0.1f),
                    color(Color.RED, 0.1f),
                    color(Color.WHITE, 0.1f)
            ));
        }
    }

    /**
     * Accepts text whose trimmed length is 2 to 15. For example, "  x  " has raw length 5 but
     * trims to 1, so it fails.
     */
    private boolean isNickValid() {
        String text = textField.getText();
        return text != null
                && !text.isEmpty()
                && text.trim().length() >= MIN_NICK_LENGTH
                && text.trim().length() <= MAX_NICK_LENGTH;
    }

    private void createViews() {
        Image fillingView = new Image(textureHelper.white());
        fillingView.setColor(FILLING_COLOR);
        fillingView.setFillParent(true);
        addActor(fillingView);

        // The logo is sized here, but it can only be positioned after the apply button exists,
        // which happens below.
        bbLogo = new Image(textureHelper.getDefaultAtlas().findRegion("bb_logo_big"));
        scaleHelper.setSize(bbLogo, 224f, 316f);
        addActor(bbLogo);

        TextureAtlas atlas = textureHelper.getDefaultAtlas();

        // The order matters: the apply button is placed from `inputGroup.getY()`, and the logo
        // from `applyButton.getY()`.
        createTextField(atlas);
        createPriceView(atlas);

        bbLogo.setPosition(getWidth() / 2f, applyButton.getY() - scaleHelper.scale(10), Align.top);

        closeButton = new XMarkCloseButton(Color.WHITE);
        // Anchors the close button's top-left corner 4 scaled units in from the sheet's top-left.
        closeButton.setPosition(scaleHelper.scale(4), getHeight() - scaleHelper.scale(4), Align.topLeft);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                closeRequest();
            }
        });
        addActor(closeButton);
    }

    private void createTextField(TextureAtlas atlas) {
        Texture whiteTexture = textureHelper.white();

        inputGroup = new Group();
        // `childrenOnly` lets the text field receive touches while the group itself never becomes
        // a touch target.
        inputGroup.setTouchable(Touchable.childrenOnly);
        scaleHelper.setSize(inputGroup, 232f, 76f);
        // Group of 232×76 unscaled units, centred horizontally with its top 46 scaled units below
        // the sheet top.
        inputGroup.setPosition(getWidth() / 2f, getHeight() - scaleHelper.scale(46), Align.top);
        addActor(inputGroup);

        Label titleLabel = new Label(l10nHelper.get("CLANS_NICK").toUpperCase(Locale.ENGLISH),
                new Label.LabelStyle(fontManager.get(MuseoSansCyrl_900), new Color(0x382E28FF)));
        titleLabel.setFontScale(scaleHelper.scaleFont(18));
        titleLabel.pack();
        titleLabel.setPosition(scaleHelper.scale(8), inputGroup.getHeight(), Align.topLeft);
        // The title is non-touchable, so taps on it do not stop at the label.
        titleLabel.setTouchable(Touchable.disabled);
        inputGroup.addActor(titleLabel);

        // Constructor order is font, font colour, cursor, selection, background. The cursor and
        // selection given here are replaced just below by tinted versions.
        TextField.TextFieldStyle style = new TextField.TextFieldStyle(
                fontManager.get(MuseoSansCyrl_900),
                new Color(0x382E28FF),
                new TextureRegionDrawable(new TextureRegion(whiteTexture)),
                new TextureRegionDrawable(new TextureRegion(whiteTexture)),
                new NinePatchDrawable(atlas.createPatch("monochrome_chat_bg")));
        style.cursor = new TextureRegionDrawable(new TextureRegion(whiteTexture)).tint(Color.BLACK);
        style.selection = new TextureRegionDrawable(new TextureRegion(whiteTexture)).tint(new Color(0xAAAAFFF9));

        // Starts with no text. It is filled with the current nickname further down only when that
        // nickname is not the default.
        textField = new TextField(null, style);

        if (RtlUtils.isRTL(Locale.getDefault()))
            textField.setAlignment(Align.right);

        scaleHelper.setSize(textField, 216f, 38f);
        // Bottom-centres the 216×38 field inside the 76-unit-tall group, leaving the upper part
        // for the title.
        textField.setPosition(inputGroup.getWidth() / 2f, 0, Align.bottom);
        textField.setMaxLength(MAX_NICK_LENGTH);
        inputGroup.addActor(textField);

        GameConnector connector = ClansCore.getInstance().getGameConnector();
        String nickname = connector.getCurrentPlayer().nickname;

        // Grey hint label showing the player's current nickname, drawn over the field while the
        // field is empty.
        Label titlePlaceHolder = new Label(
                nickname,
                new Label.LabelStyle(fontManager.get(MuseoSansCyrl_900), new Color(0xACB6B4FF))
        );
        
        // Offsets the hint 14.2 scaled units from the field's starting edge: right edge in RTL
        // locales, left edge otherwise, centred vertically in both cases.
        if (RtlUtils.isRTL(Locale.getDefault())) {
            float x = textField.getRight() - scaleHelper.scale(14.2f);
            float y = textField.getY(Align.center);

            titlePlaceHolder.setPosition(x, y, Align.right);
        } else {
            float x = textField.getX() + scaleHelper.scale(14.2f);
            float y = textField.getY(Align.center);

            titlePlaceHolder.setPosition(x, y, Align.left);
        }

        titlePlaceHolder.setTouchable(Touchable.disabled);
        inputGroup.addActor(titlePlaceHolder);

        // A non-default nickname is prefilled with the cursor at its end and the hint hidden. A
        // default nickname leaves the field empty with the hint visible.
        if (!connector.isNicknameDefault()) {
            textField.setText(connector.getCurrentPlayer().nickname);
            textField.setCursorPosition(textField.getText().length());
            titlePlaceHolder.setVisible(false);
        }

        textField.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Tapping the field hides the hint right away, before any character is typed.
                titlePlaceHolder.setVisible(false);
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        textField.setTextFieldListener(new TextField.TextFieldListener() {
            // Created once per listener, so this `RtlFont` persists across keystrokes. In RTL
            // locales the field text is replaced with what `typing` returns for each key.
            private RtlFont rtlFont = new RtlFont();

            @Override
            public void keyTyped(TextField textField, char key) {
                if (RtlUtils.isRTL(Locale.getDefault()))
                    textField.setText(rtlFont.typing(key));

                // The hint shows only when the field is empty, for example after deleting the last
                // character.
                if (textField.getText().length() <= 0)
                    titlePlaceHolder.setVisible(true);
                else
                    titlePlaceHolder.setVisible(false);

                applyButton.setDisabled(textField.getText().length() < MIN_NICK_LENGTH);

                // Enter (CR or LF) submits only when the button is enabled, so short input cannot
                // reach `onApplyClick` this way.
                if ((key == '\r' || key == '\n') && !applyButton.isDisabled())
                    onApplyClick();
            }
        });

        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Any touch on the sheet shows the hint only if the field is empty and not
                // focused. Returning false leaves the event unhandled so child actors still
                // process it.
                if (textField.getText().length() <= 0 && getStage().getKeyboardFocus() != textField)
                    titlePlaceHolder.setVisible(true);
                else
                    titlePlaceHolder.setVisible(false);
                return false;
            }
        });
    }

    private void createPriceView(TextureAtlas atlas) {
        applyButton = new ButtonWithActor(
                l10nHelper.get("CLANS_NICK_APPLY").toUpperCase(Locale.ENGLISH),
                scaleHelper.scale(216));
        // Anchors the button's top 16 scaled units below the input group's bottom edge.
        applyButton.setPosition(getWidth() / 2f, inputGroup.getY() - scaleHelper.scale(16), Align.top);
        applyButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onApplyClick();
            }
        });
        addActor(applyButton);

        GameConnector connector = ClansCore.getInstance().getGameConnector();
        // The cost is shown only when the player already has a non-default nickname: a 16×16
        // currency icon with the cost label 4 units to its right.
        if (!connector.isNicknameDefault()) {
            Group priceView = new Group();

            Image priceImage = new Image(ClansCore.getInstance().getAssetManager().get(
                    TextureUtils.getBigCurrencySpritePath(scaleHelper.getFolderName()), Texture.class));
            scaleHelper.setSize(priceImage, 16, 16);
            priceView.addActor(priceImage);

            Label.LabelStyle priceStyle = new Label.LabelStyle(fontManager.get(MuseoSansCyrl_900), new Color(0x382E28FF));
            Label priceLabel = new Label(ClansConfiguration.getInstance().getChangeNicknameCost().toString(), priceStyle);
            priceLabel.setFontScale(scaleHelper.scaleFont(12));
            priceLabel.pack();
            priceLabel.setPosition(priceImage.getRight() + scaleHelper.scale(4), priceImage.getY(Align.center), Align.left);
            priceView.addActor(priceLabel);

            // Group width ends at the label's right edge, so the button gets the exact extent of
            // icon plus label.
            priceView.setSize(priceLabel.getRight(), scaleHelper.scale(16));
            applyButton.setActor(priceView);
        }
    }

    @Override
    public boolean hasControls() {
        return true;
    }
}
