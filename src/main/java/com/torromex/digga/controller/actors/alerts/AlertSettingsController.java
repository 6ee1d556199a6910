/*
 * Builds and animates a modal settings panel shown as an alert: a translucent full-screen
 * backdrop, a plate that springs up from below the screen, rows for nickname, music, sound,
 * vibration, a support-mail link and a social link, and a version label. The constructor sizes the
 * controller to its container and builds every view once. startWork replays the entry animation
 * and subscribes to nickname changes, closeRequest slides the plate out and defers the base close,
 * and dispose releases the subscription. Toggle rows read and write state on the shared audio
 * controller reached through CoreManager, and redraw their switch after each tap. updateView takes
 * an optional close callback from the alert's info map, and applySafeArea moves the close button
 * clear of screen insets.
 */
package com.torromex.digga.controller.actors.alerts;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.ExtraInterpolation;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.ScissorGroup;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.general.IGeneralState;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;
import java.util.Map;

import rx.Subscription;

/**
 * Implements ISafeAreaSlave so that applySafeArea can move the close button inside screen insets;
 * everything else is laid out once from the container size.
 */
public class AlertSettingsController extends AlertController implements ISafeAreaSlave {

    /**
     * Full-screen backdrop whose alpha, set at creation, is the level the entry fade returns to; a
     * tap on it closes the panel.
     */
    private Image bg;
    /**
     * Parent of every row; its y is animated between an off-screen spot below the controller and a
     * resting spot near the bottom.
     */
    private Group mainPlate;
    /**
     * Held as a field so the nickname subscription made in startWork can change its text after the
     * views are built.
     */
    private Label nickname;
    /**
     * Held as a field so applySafeArea can move it. It is made non-touchable, so a tap on it
     * reaches the backdrop beneath, whose listener does the close.
     */
    private TintFixedSizeButton closeButton;

    /**
     * Used only to fetch the default sprite atlas while views are built; AssetManager.get throws
     * if that atlas is not loaded yet.
     */
    private AssetManager assetManager;

    /**
     * Optional callback read from the alert info in updateView; closeRequest runs it when it is
     * not null.
     */
    private Runnable onClose;
    /**
     * Handle for the nickname listener made in startWork and released in dispose.
     */
    private Subscription nicknameChangedSub;

    // region Constants

    private static final Color DISABLED_SWITCHER_COLOR = new Color(0xDDDDDDFF);
    /**
     * Track tint for the on state (music or sound unmuted, vibration enabled); the disabled tint
     * above is used otherwise. Each toggle's checkSwitch fades to one of the two over 0.1 s.
     */
    private static final Color ENABLED_SWITCHER_COLOR = new Color(0x86C45CFF);

    // endregion

    public AlertSettingsController(AlertContainerController container, AssetManager assetManager) {
        super(container);

        this.assetManager = assetManager;

        // The size must be set before createViews, because the positions of the backdrop, plate
        // and close button are all computed from getWidth and getHeight.
        setSize(container.getWidth(), container.getHeight());
        createViews();
    }

    @Override
    protected void startWork() {
        super.startWork();

        // Reads the backdrop's configured alpha before zeroing it, so the fade returns to the same
        // translucency instead of to full opacity.
        float bgAlpha = bg.getColor().a;
        bg.addAction(Actions.sequence(Actions.alpha(0), Actions.alpha(bgAlpha, 0.1f)));

        // Clears any unfinished close animation and puts the plate back below the screen, so every
        // open starts the spring from the same place.
        mainPlate.clearActions();
        mainPlate.setY(-mainPlate.getHeight() / 2f, Align.top);
        // Springs the plate, centered on x, until its bottom edge is 20 scaled units above the
        // controller's bottom.
        mainPlate.addAction(Actions.moveToAligned(getWidth() / 2f, ScaleHelper.scale(20), Align.bottom,
                0.5f, ExtraInterpolation.smoothSpring));

        // The label is changed through postRunnable so the update always runs on the render
        // thread, whatever thread raises the nickname event. The handler is dropped in dispose.
        nicknameChangedSub = CoreManager.getInstance().getGeneralManager().getNicknameChangedEvent()
                .subscribe(newNick -> Gdx.app.postRunnable(() -> nickname.setText(newNick)));

        // Marks the panel as open in UIStack; closeRequest makes the matching closed call.
        UIStack.onOpen(UIStack.Controller.MainSettings);
    }

    @Override
    protected void closeRequest() {
        // Input is cut off first, so more taps on the backdrop or rows cannot start a second close
        // while the plate moves out.
        setTouchable(Touchable.disabled);
        mainPlate.clearActions();
        // The slide down lasts 0.3 s, and in parallel a 0.25 s delay runs the base close, so the
        // base close fires just before the slide ends, not after it.
        mainPlate.addAction(Actions.parallel(
                Actions.moveToAligned(getWidth() / 2f, -mainPlate.getHeight() / 2f, Align.top,
                        0.3f, Interpolation.exp5In),
                Actions.delay(0.25f, Actions.run(super::closeRequest))
        ));

        // UIStack and onClose are told at once, before the slide and the deferred base close have
        // run.
        UIStack.closed(UIStack.Controller.MainSettings);

        if (onClose != null) {
            onClose.run();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // Null until startWork subscribes, so disposing an instance that never started skips the
        // unsubscribe.
        if (nicknameChangedSub != null) {
            nicknameChangedSub.unsubscribe();
        }
    }

    @Override
    protected void updateView() {
        // With no alert info, onClose keeps whatever value it had.
        Map<String, Object> extra = getAlert().alertInfo;

        if (extra != null) {
            // The value under the block key is cast to Runnable: a missing key sets onClose to
            // null, and a value of any other type throws ClassCastException here.
            onClose = (Runnable) extra.get(AlertInfo.block.key);
        }
    }

    // region Views creation

    private void createViews() {

        // BG
        bg = new Image(TextureHelper.singleWhiteTexture());
        // Tint over a white texture; the alpha in this color is the value startWork fades the
        // backdrop back to.
        bg.setColor(new Color(0x534A41ED));
        bg.setFillParent(true);
        // The backdrop fills the controller and is added first, so it gets every tap that misses
        // the plate; taps on the plate land on its own background image and never reach this
        // listener.
        bg.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                AudioHelper.playSound(SoundType.tap);
                closeRequest();
            }
        });
        addActor(bg);


        // Every create method fetches this same atlas again from the asset manager.
        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());

        // Main plate
        mainPlate = new Group();
        // 280 by 408 base units through ScaleHelper; every row below is placed from this size.
        ScaleHelper.setSize(mainPlate, 280, 408);
        // Starts with its top edge at minus half its height, the same spot startWork resets to and
        // closeRequest slides back to.
        mainPlate.setPosition(getWidth() / 2f, -mainPlate.getHeight() / 2f, Align.top);
        addActor(mainPlate);

        NinePatch bgPatchR8 = TextureHelper.scaleNinePatch(
                atlas.createPatch("rectangle_r8"));

        Image mainPlateBackground = new Image(bgPatchR8);
        mainPlateBackground.setFillParent(true);
        mainPlateBackground.setColor(new Color(0xF5F5F5FF));
        mainPlate.addActor(mainPlateBackground);

        // Nickname plate
        Actor nicknamePlate = createNicknamePlate();
        // Top-aligned 20 units under the plate's top. After a top-aligned setPosition, getY
        // returns the bottom edge, which the next row uses.
        nicknamePlate.setPosition(mainPlate.getWidth() / 2f,
                mainPlate.getHeight() - ScaleHelper.scale(20),
                Align.top);
        mainPlate.addActor(nicknamePlate);

        // Music plate
        Actor musicPlate = createMusicPlate();
        // Rows stack down from the nickname plate: music starts 15 units below it, then sound and
        // vibration each start 2 units below the row above. With scale taken as identity, the top
        // is at 388, so nickname spans 388 to 330, music 315 to 263, sound 261 to 209 and
        // vibration 207 to 155.
        musicPlate.setPosition(mainPlate.getWidth() / 2f,
                nicknamePlate.getY() - ScaleHelper.scale(15),
                Align.top);
        mainPlate.addActor(musicPlate);

        // Sound plate
        Actor soundPlate = createSoundPlate();
        soundPlate.setPosition(mainPlate.getWidth() / 2f,
                musicPlate.getY() - ScaleHelper.scale(2),
                Align.top);
        mainPlate.addActor(soundPlate);

        // Vibration plate
        Actor vibroPlate = createVibrationPlate();
        vibroPlate.setPosition(mainPlate.getWidth() / 2f,
                soundPlate.getY() - ScaleHelper.scale(2),
                Align.top);
        mainPlate.addActor(vibroPlate);

        // Mail plate
        Actor mailPlate = createMailPlate();
        // Link rows are placed from the bottom up: mail's bottom is 34 units above the plate's
        // bottom, leaving room for the version label at 12. With scale as identity, mail spans 34
        // to 88 and the row above it 90 to 144, an 11-unit gap under the vibration row.
        mailPlate.setPosition(mainPlate.getWidth() / 2f,
                ScaleHelper.scale(34),
                Align.bottom);
        mainPlate.addActor(mailPlate);

        // VK plate
        Actor vkPlate = createVKPlate();
        vkPlate.setPosition(mainPlate.getWidth() / 2f,
                mailPlate.getTop() + ScaleHelper.scale(2),
                Align.bottom);
        mainPlate.addActor(vkPlate);

        // Version label
        String gameVersion = CoreManager.getInstance().getPlatformConnector().getAppVersion();

        // Joins the localized prefix and the platform's app version with one space.
        Label version = new Label(String.format("%s %s", LocalizationManager.get("SETTINGS_GAME_VERSION"), gameVersion),
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular),
                        new Color(0xBEBEBEFF)));
        // The font scale is applied before pack, so the packed size matches the scaled glyphs that
        // the bottom-aligned placement uses.
        ScaleHelper.setFontScale(version, 12);
        version.pack();
        version.setPosition(mainPlate.getWidth() / 2f,
                ScaleHelper.scale(12),
                Align.bottom);
        mainPlate.addActor(version);

        // Close button on screen
        closeButton = new TintFixedSizeButton(
                new TextureRegionDrawable(atlas.findRegion("navigation_button_close")));
        ScaleHelper.setSize(closeButton, 55, 55);
        closeButton.setPosition(ScaleHelper.scale(10), getHeight() - ScaleHelper.scale(10),
                Align.topLeft);
        closeButton.setTouchable(Touchable.disabled);
        addActor(closeButton);
    }

    /**
     * Builds the 240 by 58 nickname card with the current nickname, the player id and an edit
     * mark; a tap anywhere on the card opens the nickname editor. It also sets the nickname field
     * that startWork updates.
     */
    private Actor createNicknamePlate() {
        Group group = new Group();
        ScaleHelper.setSize(group, 240, 58);

        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());

        NinePatch bgPatchR4 = TextureHelper.scaleNinePatch(
                atlas.createPatch("rectangle_r4"));

        Image background = new Image(bgPatchR4);
        background.setColor(new Color(0xEDDFC3FF));
        background.setFillParent(true);
        group.addActor(background);


        // Nickname label
        IGeneralState myState = CoreManager.getInstance().getGeneralManager().getState();

        // The first text comes from the current state; later changes arrive through the
        // subscription made in startWork.
        nickname = new Label(myState.getPlayerNick(),
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold),
                        new Color(0x4A4646FF)));
        ScaleHelper.setFontScale(nickname, 18);
        nickname.setEllipsis(true);
        nickname.setWidth(group.getWidth() * 0.67f);
        nickname.pack();
        // pack widens the label to its full text, so the width is set again afterwards to restore
        // the 67% cap that ellipsis truncates against.
        nickname.setWidth(group.getWidth() * 0.67f);
        nickname.setPosition(ScaleHelper.scale(14),
                group.getHeight() - ScaleHelper.scale(11),
                Align.topLeft);
        group.addActor(nickname);

        // Id label
        String idString = String.format(Locale.ENGLISH,
                LocalizationManager.get("SETTINGS_PLAYER_ID"),
                myState.getPlayerId());

        Label id = new Label(idString,
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular),
                        new Color(0x957369FF)));
        ScaleHelper.setFontScale(id, 12);
        id.pack();
        // The id's top sits 1 unit below the nickname's bottom, both 14 units in from the left
        // edge.
        id.setPosition(ScaleHelper.scale(14),
                nickname.getY() - ScaleHelper.scale(1),
                Align.topLeft);
        group.addActor(id);

        // Edit button
        Image editButton = new Image(bgPatchR4);
        ScaleHelper.setSize(editButton, 38, 38);
        editButton.setPosition(group.getWidth() - ScaleHelper.scale(14),
                group.getHeight() / 2f,
                Align.right);
        group.addActor(editButton);

        // Pen icon
        Image penIcon = new Image(atlas.findRegion("settings_edit_pen"));
        ScaleHelper.setSize(penIcon, 16, 16);
        penIcon.setColor(new Color(0x8D2109FF));
        // Centers the pen on the edit button using the button's center coordinates after it has
        // been placed.
        penIcon.setPosition(editButton.getX(Align.center), editButton.getY(Align.center),
                Align.center);
        group.addActor(penIcon);

        // Listener on nickname edit
        group.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                AudioHelper.playSound(SoundType.tap);
                CoreManager.getInstance().getAlertManager().showNicknameEditor();
            }
        });

        return group;
    }

    /**
     * Builds the music toggle row. A local checkSwitch closure animates the track color and knob
     * position from the audio controller's mute state; it runs once at build time and again after
     * each tap flips that state.
     */
    private Actor createMusicPlate() {
        Group group = new ScissorGroup();
        ScaleHelper.setSize(group, 240, 52);

        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());
        NinePatch darkerBG = TextureHelper.scaleNinePatch(
                atlas.createPatch("rectangle_r4"));

        Image background = new Image(darkerBG);
        background.setColor(Color.WHITE);
        // Ten units taller than the row and top-aligned, so the patch hangs over only the bottom
        // edge and just its top rounded corners fall inside the row's bounds. With the sound and
        // vibration rows this forms one block whose only rounded corners are its outer ones.
        background.setSize(group.getWidth(), group.getHeight() + ScaleHelper.scale(10));
        background.setPosition(group.getWidth() / 2f, group.getHeight(), Align.top);
        group.addActor(background);

        // Music icon
        Image musicIcon = new Image(atlas.findRegion("settings_music_icon"));
        ScaleHelper.setSize(musicIcon, 15, 16);
        musicIcon.setColor(new Color(0xBDB4ACFF));
        musicIcon.setPosition(ScaleHelper.scale(18), group.getHeight() / 2f, Align.left);
        group.addActor(musicIcon);

        // Music label
        Label music = new Label(LocalizationManager.get("SETTINGS_MUSIC"),
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold),
                        new Color(0x4A4646FF)));
        ScaleHelper.setFontScale(music, 14);
        music.pack();
        music.setPosition(musicIcon.getRight() + ScaleHelper.scale(9), musicIcon.getY(Align.center),
                Align.left);
        group.addActor(music);

        // Music switcher
        Image switchBG = new Image(darkerBG);
        ScaleHelper.setSize(switchBG, 48, 28);
        switchBG.setPosition(group.getWidth() - ScaleHelper.scale(14),
                group.getHeight() / 2f,
                Align.right);
        group.addActor(switchBG);

        Image switchBlock = new Image(atlas.findRegion("settings_switcher_block"));
        ScaleHelper.setSize(switchBlock, 24, 24);
        // The knob is never positioned directly, so it starts at the group origin and reaches its
        // place during the first 0.1 s that checkSwitch's action plays.
        group.addActor(switchBlock);

        // Muted puts the knob 2 units inside the track's left edge, and unmuted 2 units inside its
        // right edge. The 48-unit track and 24-unit knob leave 20 units of travel. Clearing
        // actions first makes a quick second tap restart from the current spot rather than stack
        // moves.
        Runnable checkSwitch = () -> {
            boolean disabled = CoreManager.getInstance().getAudioController().getState().isMusicMuted();

            if (disabled) {
                switchBG.clearActions();
                switchBG.addAction(Actions.color(DISABLED_SWITCHER_COLOR, 0.1f, Interpolation.fade));

                switchBlock.clearActions();
                switchBlock.addAction(Actions.moveToAligned(switchBG.getX() + ScaleHelper.scale(2),
                        switchBG.getY(Align.center), Align.left,
                        0.1f, Interpolation.smooth));
            } else {
                switchBG.clearActions();
                switchBG.addAction(Actions.color(ENABLED_SWITCHER_COLOR, 0.1f, Interpolation.fade));

                switchBlock.clearActions();
                switchBlock.addAction(Actions.moveToAligned(switchBG.getRight() - ScaleHelper.scale(2),
                        switchBG.getY(Align.center), Align.right,
                        0.1f, Interpolation.smooth));
            }
        };

        checkSwitch.run();

        group.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                AudioHelper.playSound(SoundType.tap);
                // The state lives in the audio controller, so the tap writes the inverse of its
                // current value and the switch redraws from the stored value, not from a local
                // flag.
                boolean disabled = CoreManager.getInstance().getAudioController().getState().isMusicMuted();
                CoreManager.getInstance().getAudioController().setMusicMuted(!disabled);

                checkSwitch.run();
            }
        });

        return group;
    }

    /**
     * Same toggle layout as the music row, bound to the sound mute state, for the middle of the
     * stacked block.
     */
    private Actor createSoundPlate() {
        Group group = new ScissorGroup();
        ScaleHelper.setSize(group, 240, 52);

        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());
        NinePatch darkerBG = TextureHelper.scaleNinePatch(
                atlas.createPatch("rectangle_r4"));

        Image background = new Image(darkerBG);
        background.setColor(Color.WHITE);
        background.setSize(group.getWidth(), group.getHeight() + ScaleHelper.scale(10));
        // Centered and 10 units taller, so the patch hangs 5 units past each edge and none of its
        // rounded corners fall inside the row.
        background.setPosition(group.getWidth() / 2f,
                group.getHeight() / 2f, Align.center);
        group.addActor(background);

        // Sound icon
        Image soundIcon = new Image(atlas.findRegion("settings_sound_icon"));
        ScaleHelper.setSize(soundIcon, 18, 16);
        soundIcon.setColor(new Color(0xBDB4ACFF));
        soundIcon.setPosition(ScaleHelper.scale(18), group.getHeight() / 2f, Align.left);
        group.addActor(soundIcon);

        // Sound label
        Label sound = new Label(LocalizationManager.get("SETTINGS_SOUND"),
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold),
                        new Color(0x4A4646FF)));
        ScaleHelper.setFontScale(sound, 14);
        sound.pack();
        sound.setPosition(soundIcon.getRight() + ScaleHelper.scale(9), soundIcon.getY(Align.center),
                Align.left);
        group.addActor(sound);

        // Sound switcher
        Image switchBG = new Image(darkerBG);
        ScaleHelper.setSize(switchBG, 48, 28);
        switchBG.setPosition(group.getWidth() - ScaleHelper.scale(14),
                group.getHeight() / 2f,
                Align.right);
        group.addActor(switchBG);

        Image switchBlock = new Image(atlas.findRegion("settings_switcher_block"));
        ScaleHelper.setSize(switchBlock, 24, 24);
        group.addActor(switchBlock);

        // Same knob and track behavior as in the music row, but driven by isSoundMuted.
        Runnable checkSwitch = () -> {
            boolean disabled = CoreManager.getInstance().getAudioController().getState().isSoundMuted();

            if (disabled) {
                switchBG.clearActions();
                switchBG.addAction(Actions.color(DISABLED_SWITCHER_COLOR, 0.1f, Interpolation.fade));

                switchBlock.clearActions();
                switchBlock.addAction(Actions.moveToAligned(switchBG.getX() + ScaleHelper.scale(2),
                        switchBG.getY(Align.center), Align.left,
                        0.1f, Interpolation.smooth));
            } else {
                switchBG.clearActions();
                switchBG.addAction(Actions.color(ENABLED_SWITCHER_COLOR, 0.1f, Interpolation.fade));

                switchBlock.clearActions();
                switchBlock.addAction(Actions.moveToAligned(switchBG.getRight() - ScaleHelper.scale(2),
                        switchBG.getY(Align.center), Align.right,
                        0.1f, Interpolation.smooth));
            }
        };

        checkSwitch.run();

        group.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                AudioHelper.playSound(SoundType.tap);
                boolean disabled = CoreManager.getInstance().getAudioController().getState().isSoundMuted();
                // Flips the sound mute flag in the audio controller, then redraws the switch from
                // the stored value.
                CoreManager.getInstance().getAudioController().setSoundMuted(!disabled);

                checkSwitch.run();
            }
        });

        return group;
    }

    /**
     * Same toggle layout bound to the vibration flag; it closes the stacked block at the bottom.
     */
    private Actor createVibrationPlate() {
        Group group = new ScissorGroup();
        ScaleHelper.setSize(group, 240, 52);

        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());
        NinePatch darkerBG = TextureHelper.scaleNinePatch(
                atlas.createPatch("rectangle_r4"));

        Image background = new Image(darkerBG);
        background.setColor(Color.WHITE);
        background.setSize(group.getWidth(), group.getHeight() + ScaleHelper.scale(10));
        // Bottom-aligned and 10 units taller, so only the bottom rounded corners fall inside the
        // row.
        background.setPosition(group.getWidth() / 2f, 0, Align.bottom);
        group.addActor(background);

        // Vibration icon
        Image vibrationIcon = new Image(atlas.findRegion("settings_vibro_icon"));
        ScaleHelper.setSize(vibrationIcon, 18, 16);
        vibrationIcon.setColor(new Color(0xBDB4ACFF));
        vibrationIcon.setPosition(ScaleHelper.scale(18), group.getHeight() / 2f, Align.left);
        group.addActor(vibrationIcon);

        // Vibro label
        Label vibration = new Label(LocalizationManager.get("SETTINGS_VIBRATION"),
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold),
                        new Color(0x4A4646FF)));
        ScaleHelper.setFontScale(vibration, 14);
        vibration.pack();
        vibration.setPosition(vibrationIcon.getRight() + ScaleHelper.scale(9),
                vibrationIcon.getY(Align.center),
                Align.left);
        group.addActor(vibration);

        // Vibration switcher
        Image switchBG = new Image(darkerBG);
        ScaleHelper.setSize(switchBG, 48, 28);
        switchBG.setPosition(group.getWidth() - ScaleHelper.scale(14),
                group.getHeight() / 2f,
                Align.right);
        group.addActor(switchBG);

        Image switchBlock = new Image(atlas.findRegion("settings_switcher_block"));
        ScaleHelper.setSize(switchBlock, 24, 24);
        group.addActor(switchBlock);

        Runnable checkSwitch = () -> {
            // This flag has the opposite sense to the mute flags: true means on, so the negated
            // value picks the disabled look.
            boolean enabled = CoreManager.getInstance().getAudioController().getState().isVibrationEnabled();

            if (!enabled) {
                switchBG.clearActions();
                switchBG.addAction(Actions.color(DISABLED_SWITCHER_COLOR, 0.1f, Interpolation.fade));

                switchBlock.clearActions();
                switchBlock.addAction(Actions.moveToAligned(switchBG.getX() + ScaleHelper.scale(2),
                        switchBG.getY(Align.center), Align.left,
                        0.1f, Interpolation.smooth));
            } else {
                switchBG.clearActions();
                switchBG.addAction(Actions.color(ENABLED_SWITCHER_COLOR, 0.1f, Interpolation.fade));

                switchBlock.clearActions();
                switchBlock.addAction(Actions.moveToAligned(switchBG.getRight() - ScaleHelper.scale(2),
                        switchBG.getY(Align.center), Align.right,
                        0.1f, Interpolation.smooth));
            }

        };

        checkSwitch.run();

        group.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                AudioHelper.playSound(SoundType.tap);
                boolean enabled = CoreManager.getInstance().getAudioController().getState().isVibrationEnabled();
                // Writes the inverse of the current vibration flag, then redraws the switch from
                // it.
                CoreManager.getInstance().getAudioController().setVibration(!enabled);

                checkSwitch.run();
            }
        });

        return group;
    }

    /**
     * Builds the support link row: a title and subtitle on the left and an icon on the right; a
     * tap asks CoreManager to start a message to the developers.
     */
    private Actor createMailPlate() {
        Group group = new ScissorGroup();
        ScaleHelper.setSize(group, 240, 54);

        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());
        NinePatch darkerBG = TextureHelper.scaleNinePatch(
                atlas.createPatch("rectangle_r4"));

        Image background = new Image(darkerBG);
        background.setColor(Color.WHITE);
        // Bottom-aligned and 10 units taller, so only the bottom corners are rounded and the top
        // meets the link row above.
        background.setSize(group.getWidth(), group.getHeight() + ScaleHelper.scale(10));
        background.setPosition(group.getWidth() / 2f, 0, Align.bottom);
        group.addActor(background);

        // Mail icon
        Image mailIcon = new Image(atlas.findRegion("settings_mail_icon"));
        ScaleHelper.setSize(mailIcon, 19, 14);
        mailIcon.setColor(new Color(0xBDB4ACFF));
        mailIcon.setPosition(group.getWidth() - ScaleHelper.scale(14),
                group.getHeight() / 2f,
                Align.right);
        group.addActor(mailIcon);

        // Mail label
        Label mail = new Label(LocalizationManager.get("SETTINGS_SUPPORT"),
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold),
                        new Color(0x4A4646FF)));
        ScaleHelper.setFontScale(mail, 18);
        mail.pack();
        // The title's top is 14 units below the row's top, and the subtitle hangs 2 units under
        // the title's bottom.
        mail.setPosition(ScaleHelper.scale(14), group.getHeight() - ScaleHelper.scale(14),
                Align.topLeft);
        group.addActor(mail);

        // Subtitle
        Label subtitle = new Label(LocalizationManager.get("STATISTICS_TO_DEVELOPERS_EMAIL"),
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular),
                        new Color(0x957369FF)));
        ScaleHelper.setFontScale(subtitle, 12);
        subtitle.pack();
        subtitle.setPosition(ScaleHelper.scale(14), mail.getY() - ScaleHelper.scale(2),
                Align.topLeft);
        group.addActor(subtitle);

        // Listener
        group.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                AudioHelper.playSound(SoundType.tap);
                CoreManager.getInstance().writeToDevelopers();
            }
        });

        return group;
    }

    /**
     * Builds the social link row from the SETTINGS_SOCIAL_VK keys. The subtitle shows the
     * localized address text, and a tap opens that same text as a web page.
     */
    private Actor createVKPlate() {
        Group group = new ScissorGroup();
        ScaleHelper.setSize(group, 240, 54);

        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());
        NinePatch darkerBG = TextureHelper.scaleNinePatch(
                atlas.createPatch("rectangle_r4"));

        Image background = new Image(darkerBG);
        background.setColor(Color.WHITE);
        // Twenty units taller and centered, so the patch hangs 10 units past both edges and no
        // rounded corners fall inside the row.
        background.setSize(group.getWidth(), group.getHeight() + ScaleHelper.scale(20));
        background.setPosition(group.getWidth() / 2f, group.getHeight() / 2f, Align.center);
        group.addActor(background);

        // VK icon
        Image vkIcon = new Image(atlas.findRegion("settings_vk_icon"));
        ScaleHelper.setSize(vkIcon, 21, 12);
        vkIcon.setColor(new Color(0xBDB4ACFF));
        vkIcon.setPosition(group.getWidth() - ScaleHelper.scale(14),
                group.getHeight() / 2f,
                Align.right);
        group.addActor(vkIcon);

        // VK label
        Label vk = new Label(LocalizationManager.get("SETTINGS_SOCIAL_VK"),
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold),
                        new Color(0x4A4646FF)));
        ScaleHelper.setFontScale(vk, 18);
        vk.pack();
        vk.setPosition(ScaleHelper.scale(14), group.getHeight() - ScaleHelper.scale(14),
                Align.topLeft);
        group.addActor(vk);

        // Subtitle
        Label subtitle = new Label(LocalizationManager.get("SETTINGS_SOCIAL_VK_URL"),
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular),
                        new Color(0x957369FF)));
        ScaleHelper.setFontScale(subtitle, 12);
        subtitle.pack();
        subtitle.setPosition(ScaleHelper.scale(14), vk.getY() - ScaleHelper.scale(2),
                Align.topLeft);
        group.addActor(subtitle);

        // Listener
        group.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                AudioHelper.playSound(SoundType.tap);
                // The URL is made by adding the https scheme to the same localized value shown in
                // the subtitle, so that value must carry no scheme of its own.
                CoreManager.getInstance().getPlatformConnector().openUrl(String.format(Locale.ENGLISH, "https://%s",
                        LocalizationManager.get("SETTINGS_SOCIAL_VK_URL")));
            }
        });

        return group;
    }

    /**
     * Builds a link row with the same structure as createVKPlate, from the SETTINGS_SOCIAL_FB
     * keys, with a top-aligned background so only its top corners are rounded.
     */
    private Actor createFBPlate() {
        Group group = new ScissorGroup();
        ScaleHelper.setSize(group, 240, 54);

        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());
        NinePatch darkerBG = TextureHelper.scaleNinePatch(
                atlas.createPatch("rectangle_r4"));

        Image background = new Image(darkerBG);
        background.setColor(Color.WHITE);
        background.setSize(group.getWidth(), group.getHeight() + ScaleHelper.scale(10));
        background.setPosition(group.getWidth() / 2f, group.getHeight(), Align.top);
        group.addActor(background);

        // FB icon
        Image fbIcon = new Image(atlas.findRegion("settings_fb_icon"));
        ScaleHelper.setSize(fbIcon, 24, 24);
        fbIcon.setColor(new Color(0xBDB4ACFF));
        fbIcon.setPosition(group.getWidth() - ScaleHelper.scale(14),
                group.getHeight() / 2f,
                Align.right);
        group.addActor(fbIcon);

        // Fb label
        Label fb = new Label(LocalizationManager.get("SETTINGS_SOCIAL_FB"),
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold),
                        new Color(0x4A4646FF)));
        ScaleHelper.setFontScale(fb, 18);
        fb.pack();
        fb.setPosition(ScaleHelper.scale(14), group.getHeight() - ScaleHelper.scale(14),
                Align.topLeft);
        group.addActor(fb);

        // Subtitle
        Label subtitle = new Label(LocalizationManager.get("SETTINGS_SOCIAL_FB_URL"),
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular),
                        new Color(0x957369FF)));
        ScaleHelper.setFontScale(subtitle, 12);
        subtitle.pack();
        subtitle.setPosition(ScaleHelper.scale(14), fb.getY() - ScaleHelper.scale(2),
                Align.topLeft);
        group.addActor(subtitle);

        // Listener
        group.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                AudioHelper.playSound(SoundType.tap);
                // Adds the https scheme to the localized address and asks the platform connector
                // to open it.
                CoreManager.getInstance().getPlatformConnector().openUrl(String.format(Locale.ENGLISH, "https://%s",
                        LocalizationManager.get("SETTINGS_SOCIAL_FB_URL")));
            }
        });

        return group;
    }

    // endregion

    @Override
    public void applySafeArea(SafeArea area) {
        // Repeats the constructor's placement with insets: the left inset is added to x and the
        // top inset subtracted from the top-edge y. With scale as identity, a height of 800, a
        // left inset of 30 and a top inset of 44 put the button's top-left at 40, 746.
        closeButton.setPosition(
                area.left + ScaleHelper.scale(10),
                getHeight() - ScaleHelper.scale(10) - area.top, Align.topLeft
        );
    }
}
