/*
 * Builds a full-screen alert where the player gives up one owned pet part, or a configured amount
 * of crystals, to exchange for parts of the quality stored in the alert info. updateView reads
 * that quality and an optional pet, fills a grid of owned parts, and dims or locks those that
 * cannot be offered. Clicking a selectable tile opens the exchange curtain with the item in the
 * slot. The exchange button then plays a timed animation, calls the pet manager's exchangePart and
 * shows the rewards in the result group. The fields chosenQuality, changingPart and neededPet
 * carry the selection between these steps, and a null changingPart marks the crystal path.
 */
package com.torromex.digga.controller.actors.alerts.pets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.torromex.base.GlobalEventBus;
import com.torromex.common.FontUtils;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.PressListener;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.controller.actors.alerts.AlertController;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.pets.IPetState;
import com.torromex.digga.model.pets.entities.PetPart;
import com.torromex.digga.model.pets.entities.PetPartQuality;
import com.torromex.digga.model.pets.entities.kinds.Pet;
import com.torromex.digga.view.ParticleActor;
import com.torromex.digga.view.pets.ExchangeCard;
import com.torromex.digga.view.pets.ExchangeCrystalsView;
import com.torromex.digga.view.pets.ExchangePartView;
import com.torromex.digga.view.pets.PetPartView;
import com.torromex.digga.view.pets.SimplePetPartView;

import java.util.Locale;
import java.util.Map;

/**
 * The constructor sizes the alert to its container and builds every actor once. Later alert data
 * only refills the parts table and the card text; it never rebuilds the layout.
 */
public class AlertPetExchange extends AlertController implements ISafeAreaSlave {
    private static final String SMOKE_PARTICLE = "particles/tutorial/smoke";
    private static final String SPARKS_PARTICLE = "particles/tutorial/sparks";

    /**
     * These colors are built from packed RGBA8888 ints through libGDX's Color(int) constructor.
     */
    private static final Color BG = new Color(942613759);
    private static final Color PLATE_BG = new Color(2036946175);
    /**
     * createStar picks one of these at random for each star.
     */
    private static final Color[] STAR_COLORS = { new Color(-37746945), new Color(1738851327), new Color(-2033950209) };

    private AssetManager assetManager;

    private Group exchangeGroup;
    private Group resultGroup;

    private Image tableCard;
    private Table partsTable;
    private Image crystal;

    private TintFixedSizeButton closeButton;
    private ExchangeCard exchangeCard;
    private Group arrows;
    private Image exchangeSlot;
    private SimplePetPartView exchangePartView;
    private Label exchangeNeedValue;
    private Button exchangeButton;

    /**
     * Holds UNKNOWN until updateView replaces it with the quality from the alert info.
     * isAvailableQuality returns false for UNKNOWN, so no part is selectable before that.
     */
    private PetPartQuality chosenQuality = PetPartQuality.UNKNOWN;
    /**
     * Set only by onPartSelect and cleared by resetPart. onExchangeClick treats null as "no part
     * chosen" and then takes the crystal branch if the crystal icon is showing.
     */
    private PetPart changingPart;

    /**
     * May be null. When set, parts listed in its data's part map get a lock overlay in
     * fillPartsTable.
     */
    private Pet neededPet;

    public AlertPetExchange(AlertContainerController controller, AssetManager assetManager) {
        super(controller);

        this.assetManager = assetManager;

        // The size must be set before createViews, because every layout step there positions
        // actors from getWidth() and getHeight().
        setSize(controller.getWidth(), controller.getHeight());

        createViews();
    }

    @Override
    protected void updateView() {
        // Both keys must be present with these types. A wrong type fails the cast, and a missing
        // quality fails at accentColor on the next line.
        Map<String, Object> info = getAlert().alertInfo;
        chosenQuality = (PetPartQuality)info.get(AlertInfo.petPartQuality.key);
        neededPet = (Pet)info.get(AlertInfo.pet.key);

        exchangeCard.setColor(chosenQuality.accentColor);
        // The localization key is built from the quality's string form, giving one title per
        // quality.
        exchangeCard.setType(LocalizationManager.get(String.format("PETS_EXCHANGE_%s", chosenQuality)));

        Map<PetPartQuality, Integer> exchangeGet = GameConfiguration.getInstance().getPetPartExchangeGet();

        exchangeCard.setValue(String.valueOf(exchangeGet.get(chosenQuality)));

        // The arrows stay dimmed until a part or crystals are picked. The select handlers raise
        // alpha to 1 and resetPart dims them again.
        arrows.getColor().a = 0.1f;

        fillPartsTable();
        checkPartsForBlock();
    }

    @Override
    protected void startWork() {
        super.startWork();

        // Pairs with UIStack.closed in closeRequest so the stack knows this alert is open.
        UIStack.onOpen(UIStack.Controller.PetPartExchangeAlert);
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();

        UIStack.closed(UIStack.Controller.PetPartExchangeAlert);
    }

    @Override
    public boolean onBackPressed() {
        // While a selection is open, back only collapses it and reports the event as handled.
        // Closing the alert then needs a second back press.
        if (exchangeGroup.isVisible()) {
            resetPart();
            return true;
        }
        return super.onBackPressed();
    }

    private void checkPartsForBlock() {
        CoreManager.getInstance().getPetManager().getState();
        GameConfiguration.getInstance().getPetPartExchangeNeed();
    }

    /**
     * Leaves changingPart untouched. onExchangeClick therefore chooses the crystal branch only
     * when no part is still selected and the crystal icon is visible.
     */
    private void onCrystalsSelect(BBNumber crystals) {
        exchangeGroup.setVisible(true);
        exchangePartView.setVisible(false);
        crystal.setVisible(true);

        arrows.getColor().a = 1f;

        exchangeNeedValue.setText(crystals.toString());
    }

    private void onPartSelect(PetPart part) {
        exchangeGroup.setVisible(true);
        exchangePartView.setVisible(true);
        crystal.setVisible(false);

        exchangePartView.setPart(part);

        // Shows how many copies of the offered part the exchange costs, looked up by that part's
        // own quality.
        Map<PetPartQuality, Integer> need = GameConfiguration.getInstance().getPetPartExchangeNeed();

        exchangeNeedValue.setText(String.valueOf(need.get(part.getQuality())));

        arrows.getColor().a = 1f;

        // Stored last; startExchanging and the analytics call read it later.
        changingPart = part;
    }

    private void onExchangeClick() {
        // With no part selected, the crystal path is taken only if the crystal icon is showing.
        // The animation starts only inside the spend callback, so nothing moves unless the shop
        // manager runs it.
        if (changingPart == null) {
            if (crystal.isVisible()) {
                CoreManager.getInstance().getShopManager().spendCrystals(GameConfiguration.getInstance().getPetPartExchangeCrystals(), () -> {
                    GlobalEventBus.sendEvent(116);
                    startExchanging(true);
                }, null);
            }
            // Reached when neither a part nor crystals are selected; the click does nothing.
            return;
        }

        startExchanging(false);
    }

    /**
     * Timeline: slot UI, arrows, close and exchange buttons fade in 0.1s. The offered item slides
     * to center, scales to 1.5 and fades; particles fire at 0.1s. The parallel block lasts 0.4s
     * (its longest action), then a 0.3s delay runs. The card fades in 0.1s, so exchangePart is
     * called about 0.8s after the click.
     */
    private void startExchanging(boolean crystals) {
        arrows.addAction(Actions.fadeOut(0.1f));
        exchangeSlot.addAction(Actions.fadeOut(0.1f));
        exchangeNeedValue.addAction(Actions.fadeOut(0.1f));

        closeButton.addAction(Actions.fadeOut(0.1f));
        exchangeButton.addAction(Actions.fadeOut(0.1f));

        // The crystal icon and the part view sit at the same anchor, so either one can be animated
        // the same way.
        Actor source = crystals ? crystal : exchangePartView;
        source.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.moveToAligned(getWidth() / 2, source.getY(), Align.bottom, 0.4f, Interpolation.swingOut),
                        Actions.delay(0.1f, Actions.run(() -> runParticles(getWidth() / 2, exchangeCard.getY(Align.center)))),
                        Actions.scaleTo(1.5f, 1.5f, 0.2f),
                        Actions.alpha(0.0f, 0.2f)),
                Actions.delay(0.3f, Actions.run(() -> {

                    source.setVisible(false);

                    exchangeCard.addAction(Actions.sequence(
                            Actions.parallel(
                                    Actions.alpha(0.0f, 0.1f),
                                    Actions.run(() -> runParticles(getWidth() / 2, exchangeCard.getY(Align.center)))),
                            Actions.run(() -> {
                                Map<PetPart, BBNumber> get;
                                if (crystals) {
                                    // The crystal exchange uses the quality-based overload; only
                                    // the part path passes the offered part.
                                    get = CoreManager.getInstance().getPetManager().exchangePart(chosenQuality, -1);
                                } else {
                                    // Checked again because a back press during the animation runs
                                    // resetPart and clears changingPart. In that case the exchange
                                    // is skipped and control goes back to onBackPressed.
                                    if (changingPart == null) {
                                        onBackPressed();
                                        return;
                                    }
                                    get = CoreManager.getInstance().getPetManager().exchangePart(changingPart, chosenQuality);
                                }

                                // The curtain is swapped for the result group only after the
                                // exchange returns, so fillResult always receives the manager's
                                // result map.
                                exchangeGroup.setVisible(false);
                                resultGroup.setVisible(true);

                                fillResult(get);
                            })
                    ));
                }))));

        // The card slides to center with the same 0.4s swingOut as the offered item, so both meet
        // in the middle.
        exchangeCard.addAction(Actions.moveToAligned(getWidth() / 2, exchangeCard.getY(), Align.bottom, 0.4f, Interpolation.swingOut));

        // Logged when the animation starts, not when the exchange completes. changingPart is
        // non-null here on the part path because onExchangeClick returned early otherwise.
        CoreManager.getInstance().getAnalyticsManager().onPetPartExchange(crystals ? "crystals" : changingPart.getQuality().toString(), chosenQuality.toString());
    }

    private void resetPart() {
        // Undoes both select handlers: hides the curtain, dims the arrows and forgets the offered
        // part.
        exchangeGroup.setVisible(false);

        arrows.getColor().a = 0.1f;

        changingPart = null;
    }

    /**
     * Lays reward views out left to right in rows centered on the alert. Each view is counted at
     * 1.5 times its width, with a scaled 12 gap between views and between rows. The first row's
     * top sits at 72% of the height.
     */
    private void fillResult(Map<PetPart, BBNumber> result) {
        Group rowGroup;

        float deltaX = ScaleHelper.scale(12);
        float deltaY = getHeight() * 0.72f;
        float xPos = 0f;
        float delay = 0f;
        rowGroup = new Group();
        for (Map.Entry<PetPart, BBNumber> entry : result.entrySet()) {
            PetPartView view = new PetPartView(assetManager, entry.getKey(), entry.getValue());

            view.setPosition(0f,0f);
            // Starts at zero scale so each reward stays invisible until its delayed pop action
            // begins.
            view.setScale(0f);
            // Example with width 1000, view width 100 and gap 12: views land at x = 0, 162, 324,
            // 486, 648. The sixth would push xPos to 960, which is 0.96 of the width, so it starts
            // a new row.
            view.setX(rowGroup.hasChildren() ? xPos + deltaX : 0f);
            xPos = view.getX() + view.getWidth() * 1.5f;
            // A full row is positioned and added to the alert itself. The next row's top is the
            // previous row's bottom minus the gap.
            if (xPos / getWidth() > 0.95f) {
                rowGroup.setPosition(getWidth() / 2, deltaY, Align.top);
                deltaY = rowGroup.getY() - deltaX;
                addActor(rowGroup);
                rowGroup = new Group();
                view.setX(0f);
                xPos = view.getX() + view.getWidth() * 1.5f;
            }

            view.setOrigin(Align.center);
            // Each reward pops 0.4s after the previous one. It grows from 0 to 1.5 around its
            // center while rotating from 135 to 0 degrees. The moveBy of a quarter width and
            // height shifts the grown view so it spans x to x + 1.5w, which matches the xPos
            // bookkeeping.
            view.addAction(Actions.delay(delay, Actions.sequence(
                    Actions.scaleTo(0f, 0f),
                    Actions.rotateTo(90f + 45f),
                    Actions.parallel(
                            Actions.scaleTo(1.5f, 1.5f, 0.3f, Interpolation.swingOut),
                            Actions.rotateTo(0f, 0.3f, Interpolation.swingOut),
                            Actions.moveBy(view.getWidth() / 2f * 0.5f, view.getHeight() / 2f * 0.5f, 0.2f))
            )));

            rowGroup.addActor(view);

            // The row width is the running right edge, so the Align.top positioning centers the
            // whole row horizontally.
            rowGroup.setSize(xPos, Math.max(rowGroup.getHeight(), 1.5f * view.getHeight()));

            delay = delay + 0.4f;
        }

        rowGroup.setPosition(getWidth() / 2, deltaY, Align.top);

        // Only the final row is added to resultGroup.
        resultGroup.addActor(rowGroup);
    }

    /**
     * Builds one ExchangePartView per available part, five to a row, then appends a crystal tile
     * when crystals are configured. Each tile is dimmed, locked or given a click listener
     * depending on quality, owned amount and the needed pet.
     */
    private void fillPartsTable() {
        IPetState petState = CoreManager.getInstance().getPetManager().getState();

        Iterable<PetPart> parts = petState.getAvailableParts();
        Map<PetPartQuality, Integer> need = GameConfiguration.getInstance().getPetPartExchangeNeed();

        int column = 0;

        for (PetPart part : parts) {
            BBNumber amount = petState.getPartAmount(part);

            ExchangePartView view = new ExchangePartView(assetManager);
            view.setPart(part);
            view.setTotalAmount(amount);

            PetPartQuality quality = part.getQuality();

            // Unboxed to int, so every quality among the available parts needs an entry in the
            // need map.
            int value = need.get(quality);

            view.setValue(value);

            // Whether this part's quality may be offered for the card's quality; see
            // isAvailableQuality.
            boolean isAvailable = isAvailableQuality(chosenQuality, quality);

            Group lockView = null;

            // A part counts as needed only if the pet's data lists its id.
            boolean isNeeded = neededPet != null && neededPet.getData().getPartToAmount().keySet().contains(part.getId());

            if (isNeeded) {
                lockView = new Group();
                lockView.setSize(view.getWidth(), view.getHeight());

                // The lock overlay is a translucent plate with the pet kind's big image scaled to
                // fit over the tile.
                Image back = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "rectangle_r5"));
                back.setSize(lockView.getWidth(), lockView.getHeight());
                back.setColor(new Color(2036946175));
                back.getColor().a = 0.85f;
                lockView.addActor(back);

                String regionKey = String.format(Locale.ENGLISH, "pt_%s_big", neededPet.getData().getKind().toString().toLowerCase(Locale.ENGLISH));

                Image img = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, regionKey));
                img.setScaling(Scaling.fit);
                img.setSize(lockView.getWidth(), lockView.getHeight());

                lockView.addActor(img);

                view.setLockView(lockView);
            }

            BBNumber required = NumberFactory.fromDouble(value);

            boolean clickable = true;

            // Parts the pet does not need are dimmed and made unclickable when their quality is
            // not accepted or too few are owned. Example: need 5 and owned 3 gives a dimmed tile.
            if (lockView == null && (!isAvailable || amount.compareTo(required) < 0)) {
                Image back = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "rectangle_r5"));
                back.setSize(view.getWidth(), view.getHeight());
                back.setColor(new Color(2036946175));
                back.getColor().a = 0.85f;
                view.addActor(back);

                clickable = false;
            }

            // Needed parts are locked when their quality is not accepted. Otherwise they are
            // locked when paying the cost would leave fewer than the pet needs. Example: owned 10,
            // cost 5, pet needs 6: 5 < 6, so locked. If the pet needs 5, the tile stays clickable.
            if (lockView != null) {
                if (!isAvailable) {
                    view.setLockEnabled(true);
                } else {
                    BBNumber needFoPet = neededPet.getData().getPartToAmount().get(part.getId());
                    view.setLockEnabled(amount.subtract(required).compareTo(needFoPet) < 0);
                }
                clickable = !view.isLockEnabled();
            }

            if (clickable) {
                view.addListener(new ClickListener(){
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);

                        onPartSelect(part);
                    }
                });
            }

            // Starts a new table row before every sixth tile, after which the counter resets.
            if (column % 5 == 0 && column > 0) {
                partsTable.row();
                column = 0;
            }

            partsTable.add(view).space(ScaleHelper.scale(5));

            ++column;
        }

        BBNumber crystalsForExchange = GameConfiguration.getInstance().getPetPartExchangeCrystals();
        // The crystal tile appears only when the configured crystal cost is non-zero. It is added
        // after the loop without a row check, so it can become an extra cell on the last row.
        if (!crystalsForExchange.isZero()) {
            ExchangeCrystalsView crystalsView = new ExchangeCrystalsView(assetManager);

            BBNumber crystals = CoreManager.getInstance().getShopManager().getState().getCrystals();
            // The tile is clickable only if the player's crystals cover the cost; otherwise it
            // gets the same dimming plate as unaffordable parts.
            if (crystals.compareTo(crystalsForExchange) >= 0) {
                crystalsView.addListener(new ClickListener(){
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);

                        onCrystalsSelect(crystalsForExchange);
                    }
                });
            } else {
                Image back = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "rectangle_r5"));
                back.setSize(crystalsView.getWidth(), crystalsView.getHeight());
                back.setColor(new Color(2036946175));
                back.getColor().a = 0.85f;
                crystalsView.addActor(back);
            }

            partsTable.add(crystalsView);
        }

        // Packed first so its size is known. It is then anchored by its top 48 scaled units below
        // the plate's top, so createTablePlate must already have run.
        partsTable.pack();

        partsTable.setPosition(getWidth() / 2, tableCard.getTop() - ScaleHelper.scale(48), Align.top);
    }

    /**
     * Accepted offers by card quality: RARE accepts any part, COMMON accepts COMMON or RARE, EPIC
     * accepts RARE or EPIC, and any other card quality accepts nothing.
     */
    private static boolean isAvailableQuality(PetPartQuality card, PetPartQuality part) {
        if (card == PetPartQuality.RARE) {
            return true;
        } else if (card == PetPartQuality.COMMON) {
            return part == PetPartQuality.COMMON || part == PetPartQuality.RARE;
        } else if (card == PetPartQuality.EPIC) {
            return part == PetPartQuality.RARE || part == PetPartQuality.EPIC;
        }

        return false;
    }

    private void runParticles(float x, float y) {
        // Loads synchronously when needed; finishLoadingAsset blocks until the effect is
        // available.
        if (!assetManager.isLoaded(SMOKE_PARTICLE)) {
            // need to load asset
            assetManager.load(SMOKE_PARTICLE, ParticleEffect.class);
            assetManager.finishLoadingAsset(SMOKE_PARTICLE);
        }

        // The loaded effect is copied into a new ParticleEffect, so every call plays its own
        // instance.
        ParticleEffect smokeEffect = new ParticleEffect(assetManager.get(SMOKE_PARTICLE, ParticleEffect.class));

        float scale = 1.0f;
        smokeEffect.scaleEffect(scale);

        ParticleActor smokeParticle = new ParticleActor(smokeEffect);
        smokeParticle.setScale(1.5f);
        smokeParticle.setPosition(x, y);
        // Each effect plays once and removes its actor when done, so repeated calls do not pile up
        // actors.
        smokeParticle.setRepeatable(false);
        smokeParticle.allowCompletion();
        smokeParticle.start();

        addActor(smokeParticle);

        if (!assetManager.isLoaded(SPARKS_PARTICLE)) {
            // need to load asset
            assetManager.load(SPARKS_PARTICLE, ParticleEffect.class);
            assetManager.finishLoadingAsset(SPARKS_PARTICLE);
        }

        ParticleEffect sparksEffect = new ParticleEffect(assetManager.get(SPARKS_PARTICLE, ParticleEffect.class));

        sparksEffect.scaleEffect(scale);

        ParticleActor sparksParticle = new ParticleActor(sparksEffect);
        sparksParticle.setScale(1.5f);
        sparksParticle.setPosition(x, y);
        sparksParticle.setRepeatable(false);
        sparksParticle.allowCompletion();
        sparksParticle.start();

        addActor(sparksParticle);

        // Brings the card in front of the particles just added, so the smoke and sparks appear
        // behind it.
        exchangeCard.toFront();

        smokeParticle.setOnComplete(() -> removeActor(smokeParticle));
        sparksParticle.setOnComplete(() -> removeActor(sparksParticle));
    }

    /**
     * Call order sets drawing order: background, slot, plate and parts table, exchange curtain,
     * arrows, card, result group, close button. The arrows and card therefore show above the
     * curtain, the result group covers them, and the close button stays on top.
     */
    private void createViews() {
        Image back = new Image(TextureHelper.singleWhiteTexture());
        back.setColor(BG);
        back.setFillParent(true);
        addActor(back);

        createSlot();
        createTablePlate();
        createCurtain();
        createArrows();
        createCard();
        createResultGroup();
        createCloseButton();
    }

    /**
     * Builds the reward screen. It stays hidden until startExchanging finishes, and its bottom
     * button closes the alert.
     */
    private void createResultGroup() {

        resultGroup = new Group();
        resultGroup.setSize(getWidth(), getHeight());

        Image back = new Image(TextureHelper.singleWhiteTexture());
        back.setColor(new Color(824977151));
        back.getColor().a = 0.95f;
        back.setFillParent(true);
        resultGroup.addActor(back);

        Image background = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "pet_ambient_glow"));
        ScaleHelper.setSize(background, 514f, 514f);
        background.setPosition(getWidth() / 2f, getHeight() * 0.18f, Align.bottom);
        resultGroup.addActor(background);

        addActor(resultGroup);

        NinePatch black_button = new NinePatch(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "button_buy_active"), 50, 50, 0, 0);
        // Scales the nine-patch so its total height matches 45 scaled units, the button's height.
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(45), black_button.getTotalHeight());
        black_button.scale(scale, scale);

        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(
                new NinePatchDrawable(black_button),
                new NinePatchDrawable(black_button).tint(new Color(0.95f, 0.95f, 0.95f, 1.0f)),
                new NinePatchDrawable(black_button),
                FontUtils.getInstance().get(FontUtils.Font.Bold));

        style.fontColor = Color.WHITE;

        TextButton closeButton = new TextButton(LocalizationManager.get("MONEYBOX_GRAB_BUTTON"), style);
        ScaleHelper.setSize(closeButton, 186, 55);
        closeButton.center();
        closeButton.getLabelCell().padBottom(ScaleHelper.scale(4));
        closeButton.addListener(new PressListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                closeRequest();
            }
        });
        closeButton.setPosition(getWidth() / 2f, ScaleHelper.scale(14), Align.bottom);

        resultGroup.addActor(closeButton);

        resultGroup.setVisible(false);

        createStars(resultGroup);
    }

    private void createCurtain() {

        exchangeGroup = new Group();
        exchangeGroup.setSize(getWidth(), getHeight());

        Image back = new Image(TextureHelper.singleWhiteTexture());
        back.setColor(new Color(824977151));
        back.getColor().a = 0.95f;
        back.setFillParent(true);
        exchangeGroup.addActor(back);

        Image background = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "pet_ambient_glow"));
        ScaleHelper.setSize(background, 514f, 514f);
        background.setPosition(getWidth() / 2f, getHeight() * 0.18f, Align.bottom);
        exchangeGroup.addActor(background);

        addActor(exchangeGroup);

        exchangeButton = new Button(new NinePatchDrawable(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "button_orange")));
        ScaleHelper.setSize(exchangeButton, 180f, 45f);

        Image exchangeIcon_mini = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "pet_exchange_icon_mini"));
        ScaleHelper.setSize(exchangeIcon_mini, 25, 25);

        exchangeButton.add(exchangeIcon_mini);

        Label exchange = new Label(LocalizationManager.get("PETS_EXCHANGE_BUTTON"),
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE));
        ScaleHelper.setFontScale(exchange, 16f);
        exchange.pack();

        exchangeButton.add(exchange).space(ScaleHelper.scale(4));

        exchangeButton.center();
        exchangeButton.addListener(new PressListener() {
            // A one-shot flag plus disabling touch ensures the exchange can start only once per
            // listener.
            boolean clicked = false;

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                if (clicked) {
                    return;
                }

                exchangeButton.setTouchable(Touchable.disabled);

                onExchangeClick();

                clicked = true;
            }
        });
        exchangeButton.setPosition(getWidth() / 2f, ScaleHelper.scale(20), Align.bottom);

        exchangeGroup.addActor(exchangeButton);

        NinePatch slotRegion = TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "border_rectangle_r5");
        slotRegion.scale(1.5f, 1.5f);

        // This outline sits exactly over the slot image from createSlot (same size and anchor) but
        // is drawn above the curtain, so the slot stays visible while selecting.
        exchangeSlot = new Image(slotRegion);
        exchangeSlot.setColor(Color.BLACK);
        exchangeSlot.getColor().a = 0.2f;

        ScaleHelper.setSize(exchangeSlot, 100f, 133f);
        exchangeSlot.setPosition(getWidth() / 2f - ScaleHelper.scale(20), getHeight() - ScaleHelper.scale(79), Align.top | Align.right);

        exchangeGroup.addActor(exchangeSlot);

        exchangePartView = new SimplePetPartView(assetManager);
        exchangePartView.setScale(1.5f);
        exchangePartView.setOrigin(Align.top);
        // The part view and the crystal share this anchor, centered on the slot 16 scaled units
        // below its top, so either one fills the slot.
        exchangePartView.setPosition(exchangeSlot.getX(Align.center), exchangeSlot.getTop() - ScaleHelper.scale(16), Align.top);

        exchangeGroup.addActor(exchangePartView);

        crystal = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "icon_crystal_giant"));
        crystal.setScaling(Scaling.fit);
        ScaleHelper.setSize(crystal, 72f, 72f);
        crystal.setPosition(exchangeSlot.getX(Align.center), exchangeSlot.getTop() - ScaleHelper.scale(16), Align.top);

        crystal.setVisible(false);

        exchangeGroup.addActor(crystal);

        // Starts with no text; the select handlers fill in the cost.
        exchangeNeedValue = new Label(null, new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE));
        ScaleHelper.setFontScale(exchangeNeedValue, 20f);
        exchangeNeedValue.pack();

        exchangeNeedValue.setWidth(exchangeSlot.getWidth());
        exchangeNeedValue.setAlignment(Align.center);

        exchangeNeedValue.setPosition(exchangeSlot.getX(Align.center), exchangeSlot.getY() + ScaleHelper.scale(16), Align.bottom);

        exchangeGroup.addActor(exchangeNeedValue);

        exchangeGroup.setVisible(false);
    }

    private void createTablePlate() {
        tableCard = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "pet_card_bg"));
        tableCard.setColor(PLATE_BG);
        // The plate covers the bottom 60% of the alert and holds the title and the parts grid.
        tableCard.setSize(getWidth(), getHeight() * 0.6f);
        tableCard.setPosition(getWidth() / 2, 0f, Align.bottom);

        addActor(tableCard);

        Label title = new Label(LocalizationManager.get("PETS_EXCHANGE_ALERT_TITLE"), new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE));

        ScaleHelper.setFontScale(title, 16f);
        title.pack();

        title.setPosition(getWidth() / 2, tableCard.getTop() - ScaleHelper.scale(10), Align.top);

        addActor(title);

        partsTable = new Table();
        partsTable.pad(ScaleHelper.scale(5));

        addActor(partsTable);
    }

    private void createSlot() {
        TextureRegion slotRegion = TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "pet_exchange_slot");
        Image slot = new Image(slotRegion);
        ScaleHelper.setSize(slot, 100f, 133f);
        // The slot's right edge sits 20 scaled units left of center, the card's left edge 12 right
        // of center, and the arrows sit between them at center.
        slot.setPosition(getWidth() / 2f - ScaleHelper.scale(20), getHeight() - ScaleHelper.scale(79), Align.top | Align.right);

        addActor(slot);
    }

    private void createArrows() {
        arrows = new Group();
        arrows.setWidth(ScaleHelper.scale(14));

        // Three arrows are stacked 20 scaled units apart. The group height of 54 covers two gaps
        // plus one 14-unit arrow.
        for (int i = 0; i < 3; i++) {
            Image arrow = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "pet_right_arrow"));
            arrow.setColor( new Color(-304102401));
            ScaleHelper.setSize(arrow, 14, 14);
            arrow.setY(ScaleHelper.scale(20) * i);

            arrows.addActor(arrow);
        }

        arrows.setHeight(ScaleHelper.scale(54));
        arrows.setPosition(getWidth() / 2f, getHeight() - ScaleHelper.scale(119), Align.top);

        addActor(arrows);
    }

    private void createCard() {
        exchangeCard = new ExchangeCard(assetManager);

        ScaleHelper.setSize(exchangeCard, 116f, 149f);
        exchangeCard.setPosition(getWidth()/2f + ScaleHelper.scale(12), getHeight() - ScaleHelper.scale(74), Align.top | Align.left);

        addActor(exchangeCard);
    }

    private void createCloseButton() {
        TextureRegion region = TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "navigation_button_left");
        closeButton = new TintFixedSizeButton(new TextureRegionDrawable(region));
        ScaleHelper.setSize(closeButton, 55f, 55f);
        closeButton.setPosition(ScaleHelper.scale(10), getHeight() - ScaleHelper.scale(10), Align.top | Align.left);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                AudioHelper.playSound(SoundType.tap);

                // Mirrors onBackPressed: an open selection is collapsed first, otherwise the alert
                // closes.
                if (exchangeGroup.isVisible()) {
                    resetPart();
                } else {
                    closeRequest();
                }
            }
        });

        addActor(closeButton);
    }

    /**
     * Places eleven stars at fixed fractions of the parent's size; only their color, size and
     * rotation vary.
     */
    private void createStars(Group parent) {
        TextureRegion region = TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "simple_star");

        Image star = createStar(region);
        star.setPosition(parent.getWidth() / 2f, parent.getHeight() - ScaleHelper.scale(40));
        parent.addActor(star);

        star = createStar(region);
        star.setPosition(parent.getWidth() * 0.25f, parent.getHeight() / 2f + ScaleHelper.scale(16));
        parent.addActor(star);

        star = createStar(region);
        star.setPosition(parent.getWidth() * 0.16f, parent.getHeight() / 2f + ScaleHelper.scale(48));
        parent.addActor(star);

        star = createStar(region);
        star.setPosition(parent.getWidth() * 0.3f, parent.getHeight() / 2f + ScaleHelper.scale(106));
        parent.addActor(star);

        star = createStar(region);
        star.setPosition(parent.getWidth() * 0.8f, parent.getHeight() / 2f + ScaleHelper.scale(70));
        parent.addActor(star);

        star = createStar(region);
        star.setPosition(parent.getWidth() * 0.9f, parent.getHeight() / 2f + ScaleHelper.scale(25));
        parent.addActor(star);

        star = createStar(region);
        star.setPosition(parent.getWidth() * 0.87f, parent.getHeight() / 2f - ScaleHelper.scale(120));
        parent.addActor(star);

        star = createStar(region);
        star.setPosition(parent.getWidth() * 0.92f, parent.getHeight() / 2f - ScaleHelper.scale(183));
        parent.addActor(star);

        star = createStar(region);
        star.setPosition(parent.getWidth() * 0.02f, parent.getHeight() / 2f - ScaleHelper.scale(60));
        parent.addActor(star);

        star = createStar(region);
        star.setPosition(parent.getWidth() * 0.05f, ScaleHelper.scale(20));
        parent.addActor(star);

        star = createStar(region);
        star.setPosition(parent.getWidth() * 0.98f, ScaleHelper.scale(16));
        parent.addActor(star);
    }

    private Image createStar(TextureRegion region) {
        Image star = new Image(region);
        // MathUtils.random(int) is inclusive, so the index ranges over every array entry.
        star.setColor(STAR_COLORS[MathUtils.random(STAR_COLORS.length - 1)]);
        // Size is an integer from 6 to 16 inclusive, and rotation is an integer from 0 to 45
        // degrees.
        float size = MathUtils.random(6, 16);
        ScaleHelper.setSize(star, size, size);
        star.setOrigin(Align.center);
        star.setRotation(MathUtils.random(45));
        return star;
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        // Repeats the placement from createCloseButton, offset by the left and top safe-area
        // insets.
        closeButton.setPosition(ScaleHelper.scale(10) + safeArea.left, getHeight() - ScaleHelper.scale(10) - safeArea.top, Align.top | Align.left);
    }
}
