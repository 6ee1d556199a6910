/*
 * Shows the pets entry as an icon, a labeled button, a red badge at the top-right corner and a
 * decorative line under the group. checkDisabled decides whether pets are unlocked, from the
 * current mine level's kilometers or the pets welcome tutorial. checkInfo then fills the badge
 * with the active pet's remaining work time or with a count of things waiting for the player. Pet
 * and chest events from PetManager re-run this on the render thread. The icon and button also
 * depend on isActive, but they are refreshed only when updateState runs.
 */
package com.torromex.digga.view.levelling;

import com.annimon.stream.Stream;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.DateUtils;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.TintButton;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.game.entities.level.Level;
import com.torromex.digga.model.ingameNotifications.entities.GameNotification;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.pets.IPetState;
import com.torromex.digga.model.pets.PetManager;

import java.util.Locale;

public class PetsButton extends Group {
    public static final Color DEFAULT_NOTIF_COLOR = new Color(0xe74c4cff);

    private TextureAtlas atlas;
    private Image image;
    private Label infoLabel;
    private TintButton button;
    private Image infoBackgroundImage;
    private Image line;
    private Group infoGroup;
    private boolean isActive;
    /**
     * Set by the extra-chest event and cleared by onClick while the button is active. While set,
     * it adds one to the badge count.
     */
    private boolean hasExtraChestNotification;
    private AssetManager assetManager;

    public PetsButton(AssetManager assetManager) {
        ScaleHelper.setSize(this, 136, 51);
        atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);
        this.assetManager = assetManager;
        createIcon(atlas);
        createButton(assetManager);
        createInfoCounter();
        // The line is added after the badge, so it is the last child drawn.
        creteBottomLine(atlas);

        PetManager petManager = CoreManager.getInstance().getPetManager();
        // Each callback goes through Gdx.app.postRunnable, so the actors are changed on the render
        // thread rather than on the thread that fired the event.
        petManager.getState().getPetChangeEvent().subscribe(v -> Gdx.app.postRunnable(this::checkInfo));
        petManager.getState().getPartsUpdateEvent().subscribe(v -> Gdx.app.postRunnable(this::checkInfo));
        // This only raises the flag. The badge shows the extra count the next time checkInfo runs.
        petManager.getExtraChestAvailable().subscribe(v -> Gdx.app.postRunnable(() -> hasExtraChestNotification = true));
        // checkInfo sets isActive before updateState reads it to choose the icon and button skin.
        checkInfo();
        updateState();
    }

    public Image getLine() {
        return line;
    }

    private void checkInfo() {
        checkDisabled();
        // While pets are locked, the badge is hidden and no timer or count is shown.
        if (!isActive()) {
            setInformationVisible(false);
            return;
        }

        IPetState petState = CoreManager.getInstance().getPetManager().getState();

        if (petState.isAnyPetActive()) {
            // The text uses the coarsest nonzero unit: days first, then hours:minutes, then
            // minutes:seconds.
            DateUtils.DateDiff diff = DateUtils.diffFromZero((long) (petState.getActivePet().getWorkLeft() * 1000));
            String infoText;
            if (diff.totalDays > 0) {
                long days = diff.totalDays;
                // The day count is rounded up when the hours pass whole days. For example,
                // totalDays 1 and totalHours 30 give 24 < 30, so the text is "2" followed by the
                // first character of the localized days text.
                if (diff.totalDays * 24 < diff.totalHours) {
                    days++;
                }
                String translatedDays = LocalizationManager.format("COUNTED_DAYS", days).substring(0, 1);
                infoText = String.format("%s%s", days, translatedDays);
            } else if (diff.totalHours > 0) {
                // Locale.ENGLISH keeps the digits fixed, so for example 3 hours and 5 minutes
                // gives "03:05".
                infoText = String.format(Locale.ENGLISH, "%02d:%02d", diff.totalHours, diff.minutes);
            } else {
                infoText = String.format(Locale.ENGLISH, "%02d:%02d", diff.totalMinutes, diff.seconds);
            }

            updateText(infoText);
            setInformationVisible(true);
        }

        // A non-empty notification value replaces the timer text. If there is none, the badge is
        // hidden unless a pet is active.
        String value = getNotificationValue();
        if (value != null && !value.isEmpty()) {
            updateText(value);
            setInformationVisible(true);
        } else if (!petState.isAnyPetActive()) {
            setInformationVisible(false);
        }
    }

    private void createIcon(TextureAtlas atlas) {
        AtlasRegion atlasRegion = atlas.findRegion(getImageFilename());
        image = new Image(atlasRegion);
        ScaleHelper.setSize(image, 51, 51);
        image.setPosition(0, getHeight(), Align.topLeft);
        addActor(image);
    }

    private void creteBottomLine(TextureAtlas atlas) {
        AtlasRegion atlasRegion = atlas.findRegion("pets_line");
        line = new Image(atlasRegion);
        ScaleHelper.setSize(line, 148, 51);
        line.setPosition(getWidth() / 2, -ScaleHelper.scale(7), Align.top);
        line.setTouchable(Touchable.disabled);
        addActor(line);
    }

    private void createButton(AssetManager assetManager) {
        NinePatch patch = TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, getButtonDesign());
        Drawable drawable = new NinePatchDrawable(patch);

        button = new TintButton(drawable);
        button.setSize(ScaleHelper.scale(80), ScaleHelper.scale(26));
        // Places the button's right edge on the group's right edge and its top edge 13 scaled
        // units below the group's top.
        button.setPosition(getWidth(), getHeight() - ScaleHelper.scale(13), Align.right | Align.topRight);
        addActor(button);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.fontColor = getButtonFontColor();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
        Label label = new Label(getMessage(), labelStyle);
        label.setAlignment(Align.center);
        label.pack();
        label.setFontScale(ScaleHelper.scaleFont(8f));

        button.add(label).padTop(12);
        button.toBack();
    }

    private String getNotificationValue() {
        PetManager petManager = CoreManager.getInstance().getPetManager();
        // Counts items waiting for the player: the craftable pets, plus one each for an ads chest,
        // a welcome chest and a pending extra chest.
        long availablePetsCount = Stream.ofNullable(petManager.getAvailableForCraftPets()).count();
        if (petManager.getState().isAdsChestAvailable())
            availablePetsCount++;
        if (petManager.getState().isWelcomeChestAvailable())
            availablePetsCount++;
        if (hasExtraChestNotification)
            availablePetsCount++;

        // More than one returns the number, so two craftable pets plus an ads chest give "3".
        // Exactly one returns "!", and zero returns null, which keeps the timer text or hides the
        // badge.
        if (availablePetsCount > 1) {
            return String.valueOf(availablePetsCount);
        }
        if (availablePetsCount == 1) {
            return "!";
        }

        return null;
    }

    private void checkDisabled() {
        Level currentLevel = CoreManager.getInstance().getGameManager().getState().getMine().getCurrentLevel();
        boolean petsWelcomeCompleted = CoreManager.getInstance().getTutorialManager().getState().isPetsWelcomeCompleted();
        if (currentLevel != null) {
            // Pets unlock when the level's kilometers reach the configured unlock distance or the
            // pets welcome tutorial is done. With no current level they stay locked.
            isActive = currentLevel.getLevelData().getKilometers() >= GameConfiguration.getInstance().getPetSettings().getUnlockKm() || petsWelcomeCompleted;
        } else {
            isActive = false;
        }
    }

    public void addAction(Runnable action) {
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The listener reacts to every click, but the runnable runs only while pets are
                // unlocked.
                super.clicked(event, x, y);
                if (isActive()) {
                    action.run();
                }
            }
        });
    }

    public void updateState() {
        AtlasRegion atlasRegion = atlas.findRegion(getImageFilename());
        image.setDrawable(new TextureRegionDrawable(atlasRegion));
        // Like the icon, the button is rebuilt rather than restyled, because its skin, font color
        // and label text are chosen only when it is built.
        removeActor(button);
        createButton(assetManager);
    }

    protected final void setInformationVisible(boolean visible) {
        infoGroup.setVisible(visible);
    }

    private void createInfoCounter() {
        infoGroup = new Group();
        infoGroup.setSize(ScaleHelper.scale(21), ScaleHelper.scale(21));
        // The badge's center sits on the group's right edge, 10 scaled units below the top, so it
        // overlaps the button's top-right corner. Touch is disabled so clicks fall through to what
        // lies beneath.
        infoGroup.setPosition(getWidth(), getHeight() - ScaleHelper.scale(10), Align.center);
        infoGroup.setTouchable(Touchable.disabled);

        NinePatch patch = new NinePatch(atlas.findRegion("red_dot_bg"), 10, 10, 10, 10);
        // The nine-patch is scaled so that its total height comes out at 21 scaled units.
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(21), patch.getTotalHeight());
        patch.scale(scale, scale);
        infoBackgroundImage = new Image(new NinePatchDrawable(patch));
        infoBackgroundImage.setColor(DEFAULT_NOTIF_COLOR);
        infoBackgroundImage.setHeight(ScaleHelper.scale(21));

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        infoLabel = new Label(null, labelStyle);
        infoLabel.setFontScale(ScaleHelper.scaleFont(10f));
        infoLabel.setPosition(infoBackgroundImage.getWidth() / 2, ScaleHelper.scale(5), Align.center);
        infoLabel.setAlignment(Align.center);
        infoLabel.pack();

        addActor(infoGroup);
        infoGroup.addActor(infoBackgroundImage);
        infoGroup.addActor(infoLabel);
        infoGroup.toFront();
        // Runs the sizing logic once so the background starts at its 21-unit width before any text
        // is set.
        updateText("");
    }

    protected void updateText(String text) {
        infoLabel.setText(text);
        infoLabel.pack();
        infoLabel.setPosition(infoBackgroundImage.getWidth() / 2, ScaleHelper.scale(5), Align.center);

        // Short text keeps a round 21-unit badge, while wider text gets 6 units of padding. For
        // example, a label 12 units wide gives a width of 21, and one 30 units wide gives 36.
        float newWidth = infoLabel.getWidth() < ScaleHelper.scale(15) ? ScaleHelper.scale(21) : infoLabel.getWidth() + ScaleHelper.scale(6);
        infoBackgroundImage.setWidth(newWidth);
        // After resizing, the background is re-centered on the label's center so the text stays in
        // the middle.
        infoBackgroundImage.setPosition(infoLabel.getX(Align.center),
                infoLabel.getY(Align.center),
                Align.center);
    }

    private String getButtonDesign() {
        return isActive() ? "green_button_leveling" : "gray_inactive_button";
    }

    private Color getButtonFontColor() {
        return isActive() ? Color.WHITE : new Color(0xa3a3a3ff);
    }

    protected void onClick() {
        // With pets locked, a click raises a negative in-game notification that names the unlock
        // distance. With pets unlocked, it clears the extra-chest flag so that item drops out of
        // the count on the next checkInfo.
        if (!isActive()) {
            String message = LocalizationManager.format("NOTIFICATION_PET_AVAILABILITY",
                    GameConfiguration.getInstance().getPetSettings().getUnlockKm());

            CoreManager.getInstance().getIngameNotificationManager()
                    .addNotification(new GameNotification(GameNotification.NotificationType.Negative, message));
        } else {
            hasExtraChestNotification = false;
        }
    }

    protected String getImageFilename() {
        return isActive() ? "pets" : "pets_disabled";
    }

    protected String getMessage() {
        // An active button shows the uppercased pets title, and a locked one shows the inactive
        // text formatted with the unlock kilometers.
        return isActive() ? LocalizationManager.get("LEVELLING_PETS_TITLE").toUpperCase()
                : LocalizationManager.format("LEVELLING_TELEPORT_PETS_INACTIVE", GameConfiguration.getInstance().getPetSettings().getUnlockKm());
    }

    public boolean isActive() {
        return isActive;
    }
}
