/*
 * Builds the pets tab button. It stays disabled, with a lock icon and a dimmed image, until the
 * current level reaches the configured unlock kilometers and the pets welcome tutorial is
 * completed. Once enabled, its badge shows the active pet's remaining work time, or a notification
 * value that takes the timer's place. That value is built from craftable pets, the ad chest, the
 * welcome chest and an extra chest flag. checkInfo recomputes both the disabled state and the
 * badge; it runs at construction, on pet and parts events, and every REFRESH_RATE seconds from
 * act. Level change events update only the disabled state.
 */
package com.torromex.digga.controller.actors.shop.bottomTapBar;

import com.annimon.stream.Stream;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.DateUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.actors.shop.ShopState;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.game.entities.Mine;
import com.torromex.digga.model.game.entities.level.Level;
import com.torromex.digga.model.ingameNotifications.entities.GameNotification;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.pets.IPetState;
import com.torromex.digga.model.pets.PetManager;

import java.util.Locale;

public class PetsTabBarButton extends InformationTabBarButton {

    /**
     * Time in seconds between periodic checkInfo calls from act.
     */
    private static final float REFRESH_RATE = 0.5f;
    private Image lockIcon;
    /**
     * Read once from configuration at construction. It is used both for the lock check and in the
     * locked-click message.
     */
    private final long unlockKm;
    private float timer;
    /**
     * Set by the extra chest event and cleared only by a click while the button is enabled. While
     * set, it adds one to the notification count.
     */
    private boolean hasExtraChestNotification;

    public PetsTabBarButton(AssetManager assetManager) {
        super(assetManager);

        // The badge starts hidden; checkInfo at the end of the constructor decides whether to show
        // it.
        setInformationVisible(false);

        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);
        lockIcon = new Image(atlas.findRegion("landing_lock_icon"));
        ScaleHelper.setSize(lockIcon, 14, 20);
        // Centered on the button; sizeChanged centers it again after a resize.
        lockIcon.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        addActor(lockIcon);
        lockIcon.setTouchable(Touchable.disabled);

        unlockKm = GameConfiguration.getInstance().getPetSettings().getUnlockKm();

        Mine mine = CoreManager.getInstance().getGameManager().getState().getMine();
        // Must run after lockIcon and unlockKm are assigned, because the setDisabled override
        // touches lockIcon and the check compares against unlockKm.
        checkDisabled();

        PetManager petManager = CoreManager.getInstance().getPetManager();

        // A null level is ignored here and leaves the state unchanged, whereas checkDisabled
        // treats a missing current level as disabled.
        mine.getLevelChangedEvent().subscribe((level) -> Gdx.app.postRunnable(() -> {
            if (level == null)
                return;

            boolean isPetWelcomeCompleted = CoreManager.getInstance().getTutorialManager().getState().isPetsWelcomeCompleted();
            setDisabled(level.getLevelData().getKilometers() < unlockKm || !isPetWelcomeCompleted);
        }));

        petManager.getState().getPetChangeEvent().subscribe((e) -> Gdx.app.postRunnable(this::checkInfo));
        petManager.getState().getPartsUpdateEvent().subscribe((e) -> Gdx.app.postRunnable(this::checkInfo));

        // Only sets the flag. The badge shows it on the next checkInfo, at most REFRESH_RATE
        // seconds later.
        petManager.getExtraChestAvailable().subscribe((e) -> Gdx.app.postRunnable(() -> hasExtraChestNotification = true));

        checkInfo();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        timer -= delta;

        // The timer field starts at 0, so the first act call runs checkInfo at once.
        if (timer <= 0) {
            checkInfo();
            timer = REFRESH_RATE;
        }
    }


    @Override
    protected String getClosedImageName() {
        return "landing_tabbar_icon_pet";
    }

    @Override
    protected String getUnselectedImageName() {
        return "shop_tabbar_icon_pet";
    }

    @Override
    protected String getSelectedImageName() {
        return "shop_tabbar_icon_selected_pet";
    }

    @Override
    protected String getDescription() {
        return "TABBAR_PET";
    }

    @Override
    protected ShopState getButtonState() {
        return ShopState.Pets;
    }

    @Override
    public void setDisabled(boolean disabled) {
        super.setDisabled(disabled);
        lockIcon.setVisible(disabled);
        // Dims the button image to 0.7 alpha while locked and restores full alpha when unlocked.
        getImage().getColor().a = disabled ? 0.7f : 1;
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        lockIcon.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
    }

    @Override
    protected void onClick() {
        super.onClick();

        if (isDisabled()) {
            // The message receives the unlock distance as its format argument.
            String message = LocalizationManager.format("NOTIFICATION_PET_AVAILABILITY", unlockKm);

            CoreManager.getInstance()
                    .getIngameNotificationManager()
                    .addNotification(
                            new GameNotification(GameNotification.NotificationType.Negative,
                                    message));

        } else
            hasExtraChestNotification = false;
    }

    private void checkInfo() {
        // The disabled state is refreshed first, so a button that has just become locked hides its
        // badge and skips the rest.
        checkDisabled();

        if (isDisabled()) {
            setInformationVisible(false);
            return;
        }

        IPetState petState = CoreManager.getInstance().getPetManager().getState();
        if (petState.isAnyPetActive()) {
            // Work left is multiplied by 1000 before being passed to diffFromZero.
            DateUtils.DateDiff dateLeft = DateUtils.diffFromZero((long) (petState.getActivePet().getWorkLeft() * 1000f));
            String timeLeft;

            if (dateLeft.totalDays > 0) {
                long daysLeft = dateLeft.totalDays;
                // Rounds days up when hours are left over. For example, totalDays 2 and totalHours
                // 50 gives 48 < 50, so 3 is shown.
                if (dateLeft.totalDays * 24 < dateLeft.totalHours) {
                    daysLeft += 1;
                }

                // Shows the day count followed by the first character of the localized days text.
                timeLeft = String.format("%s%s", daysLeft, LocalizationManager.format("COUNTED_DAYS", daysLeft).substring(0, 1));
            } else if (dateLeft.totalHours > 0) {
                // Under a day the badge shows hours and minutes; under an hour, the branch below
                // shows minutes and seconds.
                timeLeft = String.format(Locale.ENGLISH, "%02d:%02d", dateLeft.totalHours, dateLeft.minutes);
            } else {
                timeLeft = String.format(Locale.ENGLISH, "%02d:%02d", dateLeft.totalMinutes, dateLeft.seconds);
            }

            updateText(timeLeft);

            setInformationVisible(true);
        }

        // A notification value takes priority over the pet timer and replaces its text. When there
        // is no notification the badge is hidden, unless a pet is active.
        String notificationValue = getNotificationValue();

        // A non-empty notification value replaces the timer text set above and forces the badge
        // visible.
        if (notificationValue != null && !notificationValue.isEmpty()) {
            updateText(notificationValue);
            setInformationVisible(true);
        } else if (!petState.isAnyPetActive()) {
            setInformationVisible(false);
        }
    }

    private String getNotificationValue() {
        PetManager manager = CoreManager.getInstance().getPetManager();

        // A null pet list counts as zero.
        long count = Stream.ofNullable(manager.getAvailableForCraftPets()).count();

        if (manager.getState().isAdsChestAvailable()) {
            count++;
        }

        if (manager.getState().isWelcomeChestAvailable()) {
            count++;
        }

        if (hasExtraChestNotification) {
            count++;
        }

        // A count above one shows the number; for example, one craftable pet plus the ad chest
        // gives "2". Exactly one shows "!", and zero returns null.
        if (count > 1) {
            return String.valueOf(count);
        }

        if (count == 1) {
            return "!";
        }
        return null;
    }

    private void checkDisabled() {
        Mine mine = CoreManager.getInstance().getGameManager().getState().getMine();
        Level currentLevel = mine.getCurrentLevel();
        boolean isPetWelcomeCompleted = CoreManager.getInstance().getTutorialManager().getState()
                .isPetsWelcomeCompleted();

        // With no current level, the button stays disabled whatever the tutorial state.
        if (currentLevel != null) {
            setDisabled(currentLevel.getLevelData().getKilometers() < unlockKm || !isPetWelcomeCompleted);
        } else {
            setDisabled(true);
        }
    }
}
