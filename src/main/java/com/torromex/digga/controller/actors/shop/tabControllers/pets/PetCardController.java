/*
 * Builds and drives one shop card for a pet, drawn as a scene2d group sized from fixed base
 * dimensions. The constructor builds every actor once in createViews. Each later change goes
 * through refresh on the render thread: setPet, the craft callback and the two pet-manager events
 * all post it. refresh first returns the shared views to their defaults in resetViews, then shows
 * one of three states: locked by kilometers, craftable with part requirements, or the active pet
 * with its countdown. While the countdown is shown, act updates the timer text every frame, and
 * dispose must be called to end both event subscriptions.
 */
package com.torromex.digga.controller.actors.shop.tabControllers.pets;

import com.annimon.stream.Stream;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.common.DateUtils;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.comparators.Comparator;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.digga.controller.actors.kilometerCounter.GoldCounterNumeric;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.pets.PetManager;
import com.torromex.digga.model.pets.entities.PetPart;
import com.torromex.digga.model.pets.entities.kinds.AlivedVialPet;
import com.torromex.digga.model.pets.entities.kinds.ElephantPet;
import com.torromex.digga.model.pets.entities.kinds.ManekiNekoPet;
import com.torromex.digga.model.pets.entities.kinds.Pet;
import com.torromex.digga.model.pets.entities.kinds.TurtlePet;
import com.torromex.digga.view.pets.PetPartPieceView;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import rx.Subscription;

public class PetCardController extends Group implements Disposable {

    private static final float WIDTH = 282f;
    private static final float HEIGHT = 404f;

    /**
     * Localization key patterns. The %s is filled with the pet kind in upper case, so a kind named
     * TURTLE gives the key PET_TURTLE_NAME.
     */
    private static final String PET_NAME = "PET_%s_NAME";
    private static final String PET_DESC = "PET_%s_DESC";

    /**
     * Atlas region pattern for the large preview. It is filled with the lower-case kind, so TURTLE
     * looks up pt_turtle_big.
     */
    private static final String PET_PREVIEW_PATH = "pt_%s_big";

    /**
     * Tints for topBackground. resetViews sets the default, refresh sets the active tint for the
     * running pet, and showLockedView sets the locked tint.
     */
    private static final Color ACTIVE_COLOR = new Color(0xeb2dc3ff);
    private static final Color LOCKED_COLOR = new Color(0x796954ff);
    private static final Color DEFAULT_COLOR = Color.WHITE;

    private Image icon;
    private Label petName;
    private Label petDescription;

    private HorizontalGroup horizontalGroup;

    private TextButton craftButton;
    private Image exchangeButton;

    private Group clocks;
    private Image topBackground;

    /**
     * Countdown text inside clocks. act rewrites it each frame, but only while clocks is visible.
     */
    private Label timerLabel;

    private Group durationGroup;

    private Label durationUnit;
    private Label duration;

    private Label extraText;
    private Image extraLine;

    /**
     * Speech bubble pointing at the first missing part. It is not a child until addHint attaches
     * it, and its x position comes from indexHint.
     */
    private Group hintExchange;
    /**
     * One-based slot of the part view the hint points at. refresh sets it to the child count
     * before that view is added, plus one, so the first part gives 1.
     */
    private int indexHint;

    /**
     * Pet shown on this card. It is null until setPet, and while it is null refresh leaves only
     * the reset defaults.
     */
    private Pet pet;
    private AssetManager assetManager;
    private PetManager petManager;

    private Group lockKmGroup;
    private Group lockPlate;

    /**
     * Ten digit regions, indexed by digit value. Every counter built in showLockedView shares
     * them.
     */
    private TextureRegion[] digitRegions;

    /**
     * Held only so dispose can unsubscribe them. Without that, events would keep posting refreshes
     * for a card that is gone.
     */
    private Subscription partsUpdateSub;
    private Subscription petChangeSub;

    public PetCardController(AssetManager assetManager, PetManager petManager) {
        ScaleHelper.setSize(this, WIDTH, HEIGHT);
        this.assetManager = assetManager;
        this.petManager = petManager;
        createViews();

        // State events may fire off the render thread. Posting the refresh defers all scene-graph
        // changes to the render thread. Both are removed in dispose.
        partsUpdateSub = petManager.getState().getPartsUpdateEvent().subscribe((value) -> Gdx.app.postRunnable(this::refresh));
        petChangeSub = petManager.getState().getPetChangeEvent().subscribe((value) -> Gdx.app.postRunnable(this::refresh));
    }

    @Override
    public void dispose() {
        partsUpdateSub.unsubscribe();
        petChangeSub.unsubscribe();
    }

    @Override
    public void act(float delta) {
        // The base class runs child actions first, which keeps the hint fade animation going.
        super.act(delta);

        if (pet == null) return;
        // clocks is visible only when refresh found this card's pet to be the active one, so other
        // cards skip the formatting work.
        if (!clocks.isVisible()) return;

        // The remaining work time is in seconds and is turned into milliseconds, e.g. 3725.4 s
        // becomes 3725400 ms. Each printed field is zero-padded to two digits. A field wider than
        // two digits prints in full and is not cut.
        DateUtils.DateDiff dateDiff = DateUtils.diffFromZero((long) (pet.getWorkLeft() * 1000));
        timerLabel.setText(String.format(Locale.ENGLISH, "%02d:%02d:%02d",
                dateDiff.totalHours,
                dateDiff.minutes,
                dateDiff.seconds));
    }

    /**
     * The pet is stored at once, so getPet returns it immediately. The views only change on the
     * next posted refresh.
     */
    public void setPet(Pet pet) {
        this.pet = pet;
        Gdx.app.postRunnable(this::refresh);
    }

    public void addHint() {
        addActor(hintExchange);
    }

    public void startAnimationHint() {
        // Clearing first makes a repeated call restart the delay instead of stacking a second
        // sequence. The bubble stays for 2 s, fades over 0.1 s and is then detached from the card.
        hintExchange.clearActions();
        hintExchange.addAction(Actions.sequence(Actions.delay(2f),
                Actions.alpha(0f, 0.1f),
                Actions.run(() -> removeActor(hintExchange))
        ));
    }

    public Pet getPet() {
        return pet;
    }

    private void onExchangeButtonClick() {
        CoreManager.getInstance().getAlertManager().openExchange();
    }

    /**
     * The completion callback is posted to the render thread before it touches actors. It
     * re-checks pet because setPet may have cleared the field before the callback runs. It then
     * refreshes, so the button and part states reflect the craft.
     */
    private void onCraftButtonClick() {
        petManager.craftPet(pet, () -> Gdx.app.postRunnable(() -> {
            if (pet != null) {
                CoreManager.getInstance().getAlertManager().showPetCrafted(pet.getData().getKind());
            }
            refresh();
        }), null);
    }


    private void refresh() {
        // Every branch below only turns on what it needs. The reset must therefore run first, or
        // views from an earlier pet or state would stay visible.
        resetViews();

        if (pet == null) return;

        // The card is locked while the current mine level's kilometers are below the pet's unlock
        // value. That path returns early, so the part list, name, icon and bonus text are not
        // rebuilt.
        if (CoreManager.getInstance().getGameManager().getState()
                .getMine().getCurrentLevel().getLevelData()
                .getKilometers() < pet.getData().getUnlockKm()) {

            showLockedView();
            return;
        }

        // The part ids are sorted by key, so the part views appear in the same order on every
        // refresh, whatever order the map iterates in.
        Iterator<Map.Entry<Integer, BBNumber>> iterator = Stream.of(pet.getData().getPartToAmount().entrySet())
                .sorted((e1, e2) -> Comparator.compare(e1.getKey(), e2.getKey())).toList().iterator();

        float maxHeight = 0f;

        while (iterator.hasNext()) {
            Map.Entry<Integer, BBNumber> entry = iterator.next();

            PetPart part = petManager.getState().getPartById(entry.getKey());

            PetPartPieceView petPartPieceView = new PetPartPieceView(assetManager);
            petPartPieceView.setPart(part);
            petPartPieceView.setNeedValue(entry.getValue());

            BBNumber currentAmount = petManager.getState().getPartAmount(part);
            petPartPieceView.setValue(currentAmount);

            // A part counts as missing when the owned amount is strictly below the required
            // amount. Any single missing part disables crafting and makes that part view
            // clickable, which opens the exchange for that part's quality.
            if (currentAmount.compareTo(entry.getValue()) < 0) {
                Image exchangeIcon = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT,
                        "pet_exchange_icon_mini_inverted"));
                ScaleHelper.setSize(exchangeIcon, 16f, 16f);
                exchangeIcon.setPosition(petPartPieceView.getWidth() - ScaleHelper.scale(3),
                        petPartPieceView.getHeight() - ScaleHelper.scale(28), Align.topRight);

                petPartPieceView.addActor(exchangeIcon);
                petPartPieceView.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        CoreManager.getInstance().getAlertManager().showExchange(part.getQuality(), pet);
                    }
                });
                craftButton.setDisabled(true);

                // While the hint is still hidden, each missing part overwrites the slot. Once a
                // part makes the hint visible, later parts leave the slot alone, so the hint keeps
                // pointing at the first missing part that made it visible.
                if (!hintExchange.isVisible()) {
                    indexHint = horizontalGroup.getChildren().size + 1;
                }

                // The hint is shown only when no pet is active and the pets chest tutorial step is
                // complete. It is evaluated again for each missing part.
                hintExchange.setVisible(!petManager.getState().isAnyPetActive() &&
                        CoreManager.getInstance().getTutorialManager().getState().isPetsChestCompleted());
            }

            horizontalGroup.addActor(petPartPieceView);
            maxHeight = Math.max(petPartPieceView.getHeight(), maxHeight);
        }

        // The horizontal group's height is set to the tallest part view, so parts of different
        // heights share one row height.
        horizontalGroup.setHeight(maxHeight);

        // Another active pet blocks crafting, and the button text names that pet through its
        // localized name key.
        if (petManager.getState().isAnyPetActive()) {
            craftButton.setDisabled(true);
            Pet activePet = petManager.getState().getActivePet();
            craftButton.setText(LocalizationManager
                    .format("PET_OTHER_PET_ACTIVE", LocalizationManager.get(String.format(Locale.ENGLISH,
                            PET_NAME, activePet.getData().getKind().toString().toUpperCase(Locale.ENGLISH)))));

            // Pets are matched by id. For the running pet, the craft and exchange controls and the
            // duration badge are replaced by the countdown clock that act updates.
            if (activePet.getId() == pet.getId()) {
                craftButton.setVisible(false);
                exchangeButton.setVisible(false);
                clocks.setVisible(true);

                topBackground.setColor(ACTIVE_COLOR);
                durationGroup.setVisible(false);
            }
        } else {
            craftButton.setText(LocalizationManager.get("PET_CRAFT"));
        }

        String petNameText = pet.getData().getKind().toString().toUpperCase(Locale.ENGLISH);
        petName.setText(LocalizationManager.get(String.format(Locale.ENGLISH, PET_NAME, petNameText)));
        // pack resizes the label to its text, so the description is placed below the name's new
        // position. The description's wrap width is set again after its own pack, because pack
        // narrows it to its text.
        petName.pack();
        petDescription.setText(LocalizationManager.get(
                String.format(Locale.ENGLISH, PET_DESC, petNameText)));
        petDescription.pack();
        petDescription.setWidth(getWidth() * 0.86f);
        petDescription.setPosition(petName.getX(), petName.getY() - ScaleHelper.scale(6), Align.topLeft);

        // The badge shows only the largest unit that is not zero. E.g. 0 days and 5 hours shows 5
        // with the COUNTED_HOURS text. A duration under one minute falls through to minutes and
        // shows 0.
        DateUtils.DateDiff dateDiff = DateUtils.diffFromZero((long) (pet.getData().getDuration() * 1000));

        if (dateDiff.totalDays > 0) {
            duration.setText(String.valueOf(dateDiff.totalDays));
            durationUnit.setText(LocalizationManager.format("COUNTED_DAYS", dateDiff.totalDays));
        } else if (dateDiff.totalHours > 0) {
            duration.setText(String.valueOf(dateDiff.totalHours));
            durationUnit.setText(LocalizationManager.format("COUNTED_HOURS", dateDiff.totalHours));
        } else {
            duration.setText(String.valueOf(dateDiff.totalMinutes));
            durationUnit.setText(LocalizationManager.format("COUNTED_MINUTES", dateDiff.totalMinutes));
        }

        TextureAtlas textureAtlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());
        TextureRegion petIconRegion = textureAtlas.findRegion(String.format(Locale.ENGLISH, PET_PREVIEW_PATH,
                pet.getData().getKind().toString().toLowerCase(Locale.ENGLISH)));
        icon.setDrawable(new TextureRegionDrawable(petIconRegion));
        // The icon takes half of the region's pixel size, using integer division before scaling,
        // so a 237-pixel-wide region gives 118.
        icon.setSize(ScaleHelper.scale(petIconRegion.getRegionWidth() / 2),
                ScaleHelper.scale(petIconRegion.getRegionHeight() / 2));
        icon.setPosition(getWidth() / 2, ScaleHelper.scale(264), Align.bottom);

        //bonus text and line
        String text = getPetText();
        extraText.setText(text);

        // With bonus text, the line is the text's preferred width plus 63 scaled units, so it
        // extends under the text. With no text, it keeps the default 54-unit width set in
        // createExtraInfo. Either way it stays right-aligned to the card edge.
        extraLine.setWidth(extraText.getText().length > 0 ?
                extraText.getPrefWidth() + ScaleHelper.scale(9 * 7) : ScaleHelper.scale(9 * 6));
        extraLine.setX(getWidth(), Align.right);

        // The bubble's right edge follows the slot: 48 + 51 × indexHint − 10 scaled units. Slot 1
        // gives 89 and slot 2 gives 140.
        hintExchange.setPosition(ScaleHelper.scale(48) + indexHint * ScaleHelper.scale(51) - ScaleHelper.scale(10),
                ScaleHelper.scale(141), Align.bottomRight);
    }

    private void resetViews() {
        // Part views are children of horizontalGroup and are built again on every refresh, so the
        // old ones are dropped here.
        horizontalGroup.clear();

        craftButton.setDisabled(false);
        hintExchange.setVisible(false);
        clocks.setVisible(false);
        topBackground.setColor(DEFAULT_COLOR);
        craftButton.setVisible(true);
        exchangeButton.setVisible(true);
        durationGroup.setVisible(true);

        extraText.setVisible(true);
        extraLine.setVisible(true);

        lockPlate.setVisible(false);
        lockKmGroup.setVisible(false);
        // showLockedView places each digit at the group's current width, so the width and children
        // must start empty, or the digits would be appended after the earlier ones.
        lockKmGroup.setWidth(0);
        lockKmGroup.clearChildren();
    }

    private void showLockedView() {
        topBackground.setColor(LOCKED_COLOR);
        craftButton.setDisabled(true);

        lockPlate.setVisible(true);
        craftButton.setVisible(false);
        exchangeButton.setVisible(false);
        lockKmGroup.setVisible(true);
        durationGroup.setVisible(false);

        extraText.setVisible(false);
        extraLine.setVisible(false);

        // The digits are split off from the least significant end and pushed on a stack. Popping
        // then lays them out left to right. E.g. 1250 pushes 0, 5, 2, 1 and shows 1 2 5 0. An
        // unlock value of 0 or less builds no digits.
        long unlockKm = pet.getData().getUnlockKm();

        Stack<GoldCounterNumeric> counterStack = new Stack<>();

        while (unlockKm > 0) {
            int dig = (int) (unlockKm % 10);
            GoldCounterNumeric counter = new GoldCounterNumeric(digitRegions);
            counter.showDigit(dig);

            counterStack.push(counter);

            unlockKm /= 10;
        }

        while (!counterStack.empty()) {
            GoldCounterNumeric counter = counterStack.pop();
            counter.setPosition(lockKmGroup.getWidth(), 0);
            lockKmGroup.addActor(counter);
            // The width grows to each counter's right edge, so the next counter sits right after
            // it with no gap.
            lockKmGroup.setWidth(counter.getRight());
        }

        // The group's bottom-center is placed again only now, because its final width is known
        // only after all digits are added.
        lockKmGroup.setPosition(lockPlate.getX(Align.center), lockPlate.getTop() + ScaleHelper.scale(9), Align.bottom);
    }

    private void createViews() {
        // Order matters here. lockPlate is placed relative to craftButton, extraInfo is placed
        // relative to durationGroup, and actors added later are drawn above earlier ones.
        TextureAtlas textureAtlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());

        topBackground = new Image(textureAtlas.createPatch("pet_card_bg"));
        topBackground.setSize(getWidth(), getHeight() - ScaleHelper.scale(100));
        topBackground.setPosition(getWidth() / 2, getHeight(), Align.top);
        addActor(topBackground);

        // The same patch as the top background, in the locked tint and rotated 180 degrees about
        // its center. It covers the lower 182 scaled units behind the parts and the button.
        Image bottomBackground = new Image(textureAtlas.createPatch("pet_card_bg"));
        bottomBackground.setColor(new Color(0x796954ff));
        bottomBackground.setSize(getWidth(), ScaleHelper.scale(182));
        bottomBackground.setOrigin(Align.center);
        bottomBackground.setRotation(180);
        addActor(bottomBackground);

        icon = new Image();
        ScaleHelper.setSize(icon, 118f, 118f);
        icon.setAlign(Align.center);
        icon.setPosition(getWidth() / 2, getHeight(), Align.top);
        addActor(icon);

        Label.LabelStyle petNameStyle = new Label.LabelStyle(FontUtils.getInstance()
                .get(FontUtils.Font.Bold), new Color(0x2a2c2eff));
        petName = new Label(null, petNameStyle);
        petName.setFontScale(ScaleHelper.scaleFont(20));
        petName.setAlignment(Align.topLeft);
        petName.setPosition(ScaleHelper.scale(20), getHeight() - ScaleHelper.scale(160), Align.topLeft);
        addActor(petName);

        Label.LabelStyle petDescStyle = new Label.LabelStyle(FontUtils.getInstance()
                .get(FontUtils.Font.Regular), new Color(0x4a4646ff));
        petDescription = new Label(null, petDescStyle);
        petDescription.setFontScale(ScaleHelper.scaleFont(12));
        petDescription.setAlignment(Align.topLeft);
        petDescription.setWrap(true);
        petDescription.setWidth(getWidth() * 0.86f);
        petDescription.setPosition(petName.getX(), petName.getY() - ScaleHelper.scale(6), Align.topLeft);
        addActor(petDescription);

        horizontalGroup = new HorizontalGroup();
        horizontalGroup.space(ScaleHelper.scale(5));
        horizontalGroup.center();
        horizontalGroup.setPosition(getWidth() / 2, ScaleHelper.scale(80), Align.bottom);
        addActor(horizontalGroup);

        createButton(textureAtlas);

        createClocks(textureAtlas);
        createDuration(textureAtlas);
        createExtraInfo(textureAtlas);
        createHintExchange(textureAtlas);

        // durationGroup is brought to the front so it is drawn over the extraLine and extraText
        // added after it.
        durationGroup.toFront();

        lockPlate = new Group();
        ScaleHelper.setSize(lockPlate, 216f, 56f);
        lockPlate.setPosition(getWidth() / 2, craftButton.getTop() + ScaleHelper.scale(28), Align.bottom);

        Image plate = new Image(textureAtlas.findRegion("pet_kilometer_plate"));
        ScaleHelper.setSize(plate, 216f, 56f);
        lockPlate.addActor(plate);

        Label labelStyle = new Label(LocalizationManager.get("PET_LOCK_KILOMETER"),
                new Label.LabelStyle(FontUtils.getInstance()
                        .get(FontUtils.Font.Bold), Color.WHITE));
        labelStyle.setFontScale(ScaleHelper.scaleFont(15));
        labelStyle.pack();
        labelStyle.setPosition(plate.getX(Align.center), plate.getTop() - ScaleHelper.scale(10), Align.top);
        lockPlate.addActor(labelStyle);

        addActor(lockPlate);

        lockKmGroup = new Group();
        lockKmGroup.setPosition(lockPlate.getX(Align.center), lockPlate.getTop() + ScaleHelper.scale(9), Align.bottom);
        ScaleHelper.setSize(lockKmGroup, 0f, 34f);
        addActor(lockKmGroup);

        lockPlate.setVisible(false);
        lockKmGroup.setVisible(false);

        // The atlas entries share one name and differ by index, and digit i is stored at slot i
        // for GoldCounterNumeric.
        digitRegions = new TextureRegion[10];
        for (int i = 0; i < 10; ++i) {
            digitRegions[i] = textureAtlas.findRegion("gold_counter_digit", i);
        }
    }

    /**
     * Builds the top-right duration badge. A tinted nine-patch fills the group. The number sits
     * just above the middle and the unit label sits just below the number.
     */
    private void createDuration(TextureAtlas textureAtlas) {
        durationGroup = new Group();
        ScaleHelper.setSize(durationGroup, 34f, 36f);
        durationGroup.setPosition(getWidth() - ScaleHelper.scale(5), getHeight() - ScaleHelper.scale(100),
                Align.topRight);
        addActor(durationGroup);

        // Unlike the craft button patches, this patch is scaled through TextureHelper and not by
        // an explicit height calculation.
        NinePatch banner = TextureHelper.scaleNinePatch(textureAtlas.createPatch("rectangle_r2"));
        Image bannerLabel = new Image(new NinePatchDrawable(banner));
        bannerLabel.setFillParent(true);
        bannerLabel.setColor(new Color(0x483f32ff));
        durationGroup.addActor(bannerLabel);

        duration = new Label(null,
                new Label.LabelStyle(FontUtils.getInstance()
                        .get(FontUtils.Font.Bold), Color.WHITE));
        duration.setFontScale(ScaleHelper.scaleFont(15));
        duration.setAlignment(Align.bottom);
        duration.setPosition(durationGroup.getWidth() / 2,
                durationGroup.getHeight() / 2 - ScaleHelper.scale(4), Align.bottom);
        durationGroup.addActor(duration);

        durationUnit = new Label(null,
                new Label.LabelStyle(FontUtils.getInstance()
                        .get(FontUtils.Font.Regular), new Color(0xffc51dff)));
        durationUnit.setFontScale(ScaleHelper.scaleFont(9));
        durationUnit.setAlignment(Align.center);
        durationUnit.setPosition(duration.getX(Align.center), duration.getY() - ScaleHelper.scale(2), Align.top);
        durationGroup.addActor(durationUnit);
    }

    /**
     * Builds the bonus line and its text. Both are centered vertically on the duration badge, so
     * createDuration must run first. The text's right edge sits 8 scaled units left of the badge.
     */
    private void createExtraInfo(TextureAtlas textureAtlas) {
        NinePatch ninePatch = TextureHelper.scaleNinePatch(textureAtlas.createPatch("pet_line"));

        extraLine = new Image(ninePatch);
        extraLine.setHeight(ScaleHelper.scale(29));
        extraLine.setWidth(ScaleHelper.scale(9 * 6));
        extraLine.setPosition(getWidth(), durationGroup.getY(Align.center), Align.right);
        extraLine.setColor(new Color(0xffc51dff));
        addActor(extraLine);

        extraText = new Label(null,
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold),
                        new Color(0x573f21ff)));
        extraText.setFontScale(ScaleHelper.scaleFont(12));
        extraText.setPosition(durationGroup.getX() - ScaleHelper.scale(8), extraLine.getY(Align.center), Align.right);
        extraText.setAlignment(Align.right);
        addActor(extraText);
    }

    /**
     * Builds the active-pet countdown: a clock image at the left and the timer label centered 46
     * scaled units from the right edge. refresh shows it only for the running pet.
     */
    private void createClocks(TextureAtlas textureAtlas) {
        clocks = new Group();
        ScaleHelper.setSize(clocks, 126f, 48f);
        clocks.setPosition(getWidth() / 2, ScaleHelper.scale(16), Align.bottom);
        addActor(clocks);

        Image clock = new Image(textureAtlas.findRegion("pet_clock"));
        ScaleHelper.setSize(clock, 36f, 44f);
        clocks.addActor(clock);

        timerLabel = new Label(null,
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE));
        timerLabel.setFontScale(ScaleHelper.scaleFont(20));
        timerLabel.setAlignment(Align.center);
        timerLabel.setPosition(clocks.getWidth() - ScaleHelper.scale(46),
                clocks.getHeight() / 2 - ScaleHelper.scale(4), Align.center);
        clocks.addActor(timerLabel);
    }

    /**
     * The hint is built hidden and not touchable. Added over a part view, it does not take the
     * click that opens that part's exchange.
     */
    private void createHintExchange(TextureAtlas textureAtlas) {
        hintExchange = new Group();
        hintExchange.setSize(ScaleHelper.scale(77), ScaleHelper.scale(45));

        Image mainImage = new Image(textureAtlas.findRegion("exchange_bubble"));
        mainImage.setSize(hintExchange.getWidth(), hintExchange.getHeight());
        hintExchange.addActor(mainImage);

        Label.LabelStyle textStyle2 = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold),
                new Color(0x201f1fff));
        Label text2 = new Label(LocalizationManager.get("PET_EXCHANGE_HINT"), textStyle2);
        text2.setFontScale(ScaleHelper.scaleFont(12));
        text2.pack();
        text2.setPosition(hintExchange.getWidth() / 2,
                hintExchange.getHeight() / 2 + ScaleHelper.scale(1.5f), Align.center);
        hintExchange.addActor(text2);

        hintExchange.setVisible(false);
        hintExchange.setTouchable(Touchable.disabled);
    }

    private void createButton(TextureAtlas textureAtlas) {
        // The left and right 50 pixels stay unstretched and there is no vertical border. The scale
        // factor makes the patch height match the button's scaled 45-unit height.
        NinePatch active = new NinePatch(textureAtlas.findRegion("button_buy_active"), 50, 50, 0, 0);
        float scaleFactor = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(45), active.getTotalHeight());
        active.scale(scaleFactor, scaleFactor);

        // Up, down and checked use the same patch. The pressed state is only tinted slightly
        // darker.
        TextButton.TextButtonStyle tStyle = new TextButton.TextButtonStyle(new NinePatchDrawable(active),
                new NinePatchDrawable(active).tint(new Color(0.95f, 0.95f, 0.95f, 1f)),
                new NinePatchDrawable(active), FontUtils.getInstance().get(FontUtils.Font.Bold));

        NinePatch inactive = new NinePatch(textureAtlas.findRegion("button_buy_inactive"), 50, 50, 0, 0);
        float scaleFactor1 = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(45), inactive.getTotalHeight());
        inactive.scale(scaleFactor1, scaleFactor1);

        tStyle.disabled = new NinePatchDrawable(inactive).tint(new Color(0x948777ff));
        tStyle.disabledFontColor = new Color(0x948777ff);
        tStyle.fontColor = Color.WHITE;

        exchangeButton = new Image(textureAtlas.findRegion("pet_exchange_icon"));
        ScaleHelper.setSize(exchangeButton, 40f, 40f);
        exchangeButton.setPosition(ScaleHelper.scale(15), ScaleHelper.scale(44f), Align.left);
        exchangeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onExchangeButtonClick();
            }
        });
        addActor(exchangeButton);

        craftButton = new TextButton(LocalizationManager.get("PET_CRAFT"), tStyle);
        ScaleHelper.setSize(craftButton, 205f, 45f);
        craftButton.center();
        craftButton.getLabelCell().padBottom(ScaleHelper.scale(4));
        craftButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // A disabled TextButton still sends clicks to its listeners, so this check keeps
                // missing parts, a locked pet or another active pet from starting a craft.
                if (craftButton.isDisabled()) return;
                onCraftButtonClick();
            }
        });
        // This is the initial state only. Each refresh resets it and then sets it again.
        craftButton.setDisabled(petManager.getState().isAnyPetActive());
        craftButton.setPosition(getWidth() - ScaleHelper.scale(15), ScaleHelper.scale(20), Align.bottomRight);
        addActor(craftButton);
    }

    /**
     * Returns the bonus line text for the pet's kind, or null when there is no pet or the kind has
     * no case below. The template key is the upper-case kind inside PET_%s_EXTRA_INFO, and each
     * case fills in its own arguments.
     */
    public String getPetText() {
        if (pet == null) return null;

        Pet.Kind kind = pet.getData().getKind();

        String template = LocalizationManager.get(String.format("PET_%s_EXTRA_INFO", kind.toString().toUpperCase()));

        switch (kind) {
            case MANEKI_NEKO:
                // This local variable shadows the pet field for the rest of the case. The cast is
                // valid only if MANEKI_NEKO pets are always created as ManekiNekoPet.
                ManekiNekoPet pet = (ManekiNekoPet) this.pet;

                BBNumber maxValue = pet.calcMaxValue();

                String timeToMax;

                // The cast applies before the multiplication, so fractional seconds are dropped
                // first: 90.7 s becomes 90 s, then 90000 ms.
                DateUtils.DateDiff dateDiff = DateUtils.diffFromZero((long) pet.getTotalTimeToMax() * 1000);

                // The largest unit that is not zero is joined to its localized suffix with no
                // space, such as 2 and the DAYS text. Under one minute, the argument is an empty
                // string.
                if (dateDiff.totalDays > 0) {
                    timeToMax = String.format("%s%s", dateDiff.totalDays,
                            LocalizationManager.format("DAYS", dateDiff.totalDays));
                } else if (dateDiff.totalHours > 0) {
                    timeToMax = String.format("%s%s", dateDiff.totalHours,
                            LocalizationManager.format("HOURS", dateDiff.totalHours));
                } else if (dateDiff.totalMinutes > 0) {
                    timeToMax = String.format("%s%s", dateDiff.totalMinutes,
                            LocalizationManager.format("MINUTES", dateDiff.totalMinutes));
                } else {
                    timeToMax = "";
                }

                return String.format(template, CurrencyHelper.getLetterFormattedAmount(maxValue), timeToMax);

            case ALIVED_VIAL:
                AlivedVialPet alivedVialPet = (AlivedVialPet) this.pet;

                float bonus = alivedVialPet.getBonus();

                // The fractional bonus is shown as a whole percentage, truncated: 0.255 gives 25.
                return String.format(template, (int) (bonus * 100f));

            case TURTLE:
                TurtlePet turtlePet = (TurtlePet) this.pet;

                BBNumber sellValue = turtlePet.calculateReward();

                return String.format(template, CurrencyHelper.getLetterFormattedAmount(sellValue));

            case ELEPHANT:
                ElephantPet elephantPet = (ElephantPet) this.pet;

                // Handled like the vial bonus: a 0.4 boost gives 40 after the int cast.
                double blocksAdd = elephantPet.getMaxBoost() * 100.0;

                return String.format(template, (int) blocksAdd);

            // These kinds' templates take no arguments, so the localized text is returned
            // unformatted.
            case CHEETAH:
            case MONSTER_TRAP:
                return template;
        }

        return null;
    }
}
