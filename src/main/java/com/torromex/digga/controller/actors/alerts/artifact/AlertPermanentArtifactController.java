/*
 * Shows a full-screen alert for an artifact that permanently boosts one digger part. The alert has
 * a darkened backdrop, a rotating shine, the digger model, a spine animation of the artifact, and
 * a card comparing the part's value before and after the boost. The constructor builds the
 * persistent actors and hides the shine, the digger and the card. onAlertSet takes the
 * ArtifactSimplePartPower from the alert info and passes it to show, which fills the card, creates
 * the spine and starts a timed action sequence. That sequence reveals the actors in stages,
 * scatters stars, animates the part on the digger and ends by calling closeRequest after 4.9
 * seconds of delays.
 */
package com.torromex.digga.controller.actors.alerts.artifact;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.torromex.common.FontUtils;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.controller.actors.alerts.AlertController;
import com.torromex.digga.controller.actors.alerts.digger.AlertDiggerController;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.game.entities.artifacts.ArtifactSimplePartPower;
import com.torromex.digga.model.game.entities.digger.DiggerData;
import com.torromex.digga.model.game.entities.parts.Part;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.view.artifact.ArtifactSpine;

import java.util.Locale;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

/**
 * applySafeArea is empty, so every position here is measured against the full game size with no
 * safe-area insets.
 */
public class AlertPermanentArtifactController extends AlertController implements ISafeAreaSlave {

    /**
     * createStar picks one of these three colors at random for each star.
     */
    private static final Color[] STAR_COLORS = new Color[]{
            new Color(0xFDC006FF),
            new Color(0x67A4C3FF),
            new Color(0x86C461FF)
    };

    /**
     * The digger model is centered 75 scaled units above the alert's middle, the same point the
     * shine rotates around, so the shine turns behind it.
     */
    private AlertDiggerController diggerController;

    private Image background;
    private Image shine;
    private Image partIcon;

    private Group infoGroup;

    /**
     * Set by show and read again later by the animation lambda that scales this part on the
     * digger.
     */
    private Part part;
    private Label title;
    private Label subTitle;

    /**
     * These two values sit on either side of the arrow in the card, 18 scaled units from its
     * center line: the part's value without the artifact and with it.
     */
    private Label oldValue;
    private Label nextValue;

    /**
     * nextPercent is the boost of this artifact level, drawn inside the green pill. totalPercent
     * is the large total figure above it.
     */
    private Label nextPercent;
    private Label totalPercent;

    /**
     * A new spine actor is created on every show call.
     */
    private ArtifactSpine artifactSpine;

    /**
     * Kept as a field because the last animation stage swaps the shine's region to another one
     * from this atlas.
     */
    private TextureAtlas alertAtlas;
    private TextureAtlas atlas;

    private AssetManager assetManager;

    /**
     * Sizes the alert to the whole game area so the background and the random star positions cover
     * the screen. Actors are added in draw order: background, shine, digger, card.
     */
    public AlertPermanentArtifactController(AlertContainerController container, AssetManager assetManager) {
        super(container);
        this.setSize(DiggerGame.getGameWidth(), DiggerGame.getGameHeight());

        this.assetManager = assetManager;
        this.atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());

        background = new Image(TextureHelper.singleWhiteTexture());
        background.setColor(new Color(0x312C26FF));
        background.setFillParent(true);
        // The alpha(0f) action makes the background start invisible; startAnimations later fades
        // it to 0.9.
        background.addAction(alpha(0f));
        addActor(background);

        createShine();

        diggerController = new AlertDiggerController(assetManager);
        diggerController.setTouchable(Touchable.disabled);
        diggerController.setPosition(getWidth() / 2, getHeight() / 2 + ScaleHelper.scale(75), Align.center);
        diggerController.setOrigin(Align.center);
        // Loads the current digger's parts into the model once, at construction time; the second
        // argument is null.
        diggerController.setParts(CoreManager.getInstance().getGameManager().getState().getDigger().getParts(), null);
        addActor(diggerController);

        createInfoGroup();

        // These stay hidden until the action sequence in startAnimations reveals them one after
        // another.
        shine.setVisible(false);
        diggerController.setVisible(false);
        infoGroup.setVisible(false);
    }

    /**
     * Builds the 280x152 card, anchored bottom-center 20 units above the alert's bottom edge.
     * Child positions are in card coordinates with y counted up from the bottom. The initial label
     * texts are overwritten by show.
     */
    private void createInfoGroup() {
        infoGroup = new Group();
        ScaleHelper.setSize(infoGroup, 280, 152);
        infoGroup.setPosition(getWidth() / 2, ScaleHelper.scale(20), Align.bottom);
        addActor(infoGroup);

        Image infoBackground = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "rectangle_r8"));
        infoBackground.setColor(Color.WHITE);
        infoBackground.setSize(infoGroup.getWidth(), infoGroup.getHeight());
        infoGroup.addActor(infoBackground);

        Image halfRectangle = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "half_rectangle_r8"));
        halfRectangle.setColor(new Color(0xEDDFC3FF));
        halfRectangle.setSize(infoGroup.getWidth(), ScaleHelper.scale(44));
        // Pins the 44-unit header strip to the top of the card: y = 152 − 44 = 108 in unscaled
        // units.
        halfRectangle.setY(infoGroup.getHeight() - halfRectangle.getHeight(), Align.bottom);
        infoGroup.addActor(halfRectangle);

        partIcon = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "battery_ic"));
        partIcon.setColor(new Color(0xCCC0AAFF));
        ScaleHelper.setSize(partIcon, 26, 20);
        // The icon's top-left corner sits 12 units in from both the card's left edge and its top
        // edge.
        partIcon.setPosition(ScaleHelper.scale(12), infoGroup.getHeight() - ScaleHelper.scale(12), Align.topLeft);
        infoGroup.addActor(partIcon);

        Image line = new Image(TextureHelper.fromColor(new Color(0xEEEEEEFF)));
        ScaleHelper.setSize(line, 240, 2);
        line.setPosition(infoGroup.getWidth() / 2, ScaleHelper.scale(57), Align.bottom);
        infoGroup.addActor(line);

        Label.LabelStyle medium = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), new Color(0x4A4646FF));

        // This arrow marks the center line between oldValue and nextValue.
        Image plus = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "pet_right_arrow"));
        plus.setColor(new Color(0xD2CCBEFF));
        ScaleHelper.setSize(plus, 16, 16);
        plus.setPosition(infoGroup.getWidth() / 2, ScaleHelper.scale(20), Align.bottom);
        infoGroup.addActor(plus);

        title = new Label("ЭНЕРГОБЛОК", medium);
        title.setAlignment(Align.center);
        title.setFontScale(ScaleHelper.scaleFont(12));
        infoGroup.addActor(title);
        title.setPosition(infoGroup.getWidth() / 2, infoGroup.getHeight() - ScaleHelper.scale(7), Align.top);

        Label.LabelStyle dark = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), new Color(0x957369FF));

        subTitle = new Label("UH-1000 [2]", dark);
        subTitle.setAlignment(Align.center);
        subTitle.setFontScale(ScaleHelper.scaleFont(11));
        infoGroup.addActor(subTitle);
        subTitle.setPosition(infoGroup.getWidth() / 2, infoGroup.getHeight() - ScaleHelper.scale(30), Align.center);

        Label.LabelStyle digits = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Digits), new Color(0x1E1D19FF));

        totalPercent = new Label("1000%", digits);
        totalPercent.setAlignment(Align.center);
        totalPercent.setFontScale(ScaleHelper.scaleFont(25));
        infoGroup.addActor(totalPercent);
        totalPercent.setPosition(infoGroup.getWidth() / 2, ScaleHelper.scale(72), Align.bottom);

        Group percentGroup = new Group();
        ScaleHelper.setSize(percentGroup, 64, 20);
        percentGroup.setPosition(infoGroup.getWidth() / 2, ScaleHelper.scale(48), Align.bottom);
        infoGroup.addActor(percentGroup);

        // The borders stretch 15 pixels left and right and nothing vertically, so the patch widens
        // into a pill. calculateNinepatchScale gives the factor that targets a height of 21 scaled
        // units.
        NinePatch green = new NinePatch(atlas.findRegion("red_dot_bg"), 15, 15, 0, 0);
        float greenScale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(21), green.getTotalHeight());
        green.scale(greenScale, greenScale);

        Image greenBg = new Image(new NinePatchDrawable(green));
        greenBg.setColor(new Color(0x86C45CFF));
        greenBg.setFillParent(true);
        percentGroup.addActor(greenBg);

        Label.LabelStyle white = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Digits), Color.WHITE);

        nextPercent = new Label("+100%", white);
        nextPercent.setFontScale(ScaleHelper.scaleFont(11));
        // The label is packed first so its size is known when setPosition anchors its right edge
        // 13 units inside the pill's right edge, vertically centered on the pill background.
        nextPercent.pack();
        nextPercent.setAlignment(Align.center);
        nextPercent.setPosition(percentGroup.getWidth() - ScaleHelper.scale(13), greenBg.getY() + greenBg.getHeight() / 2, Align.right);
        percentGroup.addActor(nextPercent);

        Label.LabelStyle grey = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Digits), new Color(0xCCCCCCFF));

        oldValue = new Label("100 ff", grey);
        oldValue.setFontScale(ScaleHelper.scaleFont(20));
        oldValue.setAlignment(Align.right);
        oldValue.setOrigin(Align.right);
        // The right edge of oldValue ends 18 units left of the card center; nextValue starts 18
        // units right of it.
        oldValue.setPosition(infoGroup.getWidth() / 2 - ScaleHelper.scale(18), ScaleHelper.scale(28), Align.right);
        infoGroup.addActor(oldValue);

        Label.LabelStyle yellow = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Digits), new Color(0x2A2C2EFF));

        nextValue = new Label("500 ff", yellow);
        nextValue.setFontScale(ScaleHelper.scaleFont(20));
        nextValue.setAlignment(Align.left);
        oldValue.setOrigin(Align.left);
        nextValue.setPosition(infoGroup.getWidth() / 2 + ScaleHelper.scale(18), ScaleHelper.scale(28), Align.left);
        infoGroup.addActor(nextValue);
    }

    /**
     * Places 20 stars at uniformly random points across the alert. Because they are added after
     * the card, they draw above it until the card is brought to the front.
     */
    private void createStars(TextureAtlas atlas) {
        TextureAtlas.AtlasRegion simple = atlas.findRegion("simple_star");
        for (int i = 0; i < 20; i++) {
            Image star = createStar(simple);
            star.setPosition((float) Math.random() * getWidth(), (float) Math.random() * getHeight());
            addActor(star);
        }
    }

    private Image createStar(TextureRegion region) {
        Image star = new Image(region);
        star.setColor(STAR_COLORS[MathUtils.random(STAR_COLORS.length - 1)]);
        // MathUtils.random(int, int) includes both bounds, so sizes run from 6 to 16 units. The
        // rotation below runs from 0 to 45 degrees.
        float size = MathUtils.random(6, 16);
        ScaleHelper.setSize(star, size, size);
        star.setOrigin(Align.center);
        star.setRotation(MathUtils.random(45));
        return star;
    }

    /**
     * The shine is a 434-unit square, stretched to fill exactly. Its origin is at the center so
     * rotateBy spins it in place around the digger's center.
     */
    private void createShine() {
        alertAtlas = assetManager.get(TextureHelper.getAlertSpritePackPath());
        TextureAtlas.AtlasRegion shineRegion = alertAtlas.findRegion("shininess");

        shine = new Image(shineRegion);
        ScaleHelper.setSize(shine, 434, 434);
        shine.setScaling(Scaling.stretch);
        shine.setOrigin(Align.center);
        shine.setPosition(getWidth() / 2, getHeight() / 2 + ScaleHelper.scale(75), Align.center);
        addActor(shine);
    }

    /**
     * Looks up the digger's part of the artifact's kind, fills the card, computes the before and
     * after values, sets the icon, adds a new spine and starts the animations. Each call adds
     * another spine and another action sequence.
     */
    public void show(ArtifactSimplePartPower artifactPower) {
        part = CoreManager.getInstance().getGameManager().getState().getDigger().getPartByKind(artifactPower.getPartKind());

        String key = String.format("PART_%s", part.getPartKind().getValue());
        title.setText(LocalizationManager.get(key));
        // The subtitle is the artifact title in upper case followed by its level in brackets, for
        // example a level of 3 gives "NAME [3]".
        subTitle.setText(String.format("%s [%s]", artifactPower.getTitle().toUpperCase(Locale.ENGLISH), String.valueOf(artifactPower.getArtifactData().getLevel())));
        subTitle.pack();

        // Shrinks the subtitle to fit the card width minus 72 units. With a 280 card the limit is
        // 208; a title that packs to 260 at base scale s gets scale s × 208 / 260 = 0.8s, which
        // brings it to about 208.
        if (subTitle.getWidth() > infoGroup.getWidth() - ScaleHelper.scale(72)) {
            subTitle.setFontScale((ScaleHelper.scaleFont(11) * (infoGroup.getWidth() - ScaleHelper.scale(72))) / subTitle.getWidth());
        } else {
            subTitle.setFontScale(ScaleHelper.scaleFont(11));
        }

        // A second pack makes the width match the new font scale before the label is re-centered.
        subTitle.pack();

        subTitle.setPosition(infoGroup.getWidth() / 2, infoGroup.getHeight() - ScaleHelper.scale(30), Align.center);

        totalPercent.setText(artifactPower.getTotalPower().concat("%"));
        nextPercent.setText(artifactPower.getEffectPowerLabel().concat("%"));

        DiggerData baseDiggerData = GameConfiguration.getInstance().getBaseDiggerData();
        // Subtracts the artifact's contribution, base power times the effect power, from the
        // part's current power. Example: power 3.5, base power 2, effect power 0.25 gives old 3.0
        // and new 3.5. Each value is then multiplied by the configured base stat for that part
        // kind.
        double oldPower = part.getPower() - part.getPartData().getBasePower() * artifactPower.createEffect().getEffectData().getPower();
        double newPower = part.getPower();
        String oldString = null;
        String newString = null;

        // Only these four part kinds set a unit and base stat; for any other kind both strings
        // stay null.
        if (artifactPower.getPartKind() == PartKind.Drill) {
            oldString = String.format("%s %s", CurrencyHelper.getLetterFormattedAmount(oldPower * baseDiggerData.getBaseWattSpendingSpeed()), LocalizationManager.get("WATT"));
            newString = String.format("%s %s", CurrencyHelper.getLetterFormattedAmount(newPower * baseDiggerData.getBaseWattSpendingSpeed()), LocalizationManager.get("WATT"));
        } else if (artifactPower.getPartKind() == PartKind.Scoop) {
            oldString = String.format("%s %s", CurrencyHelper.getLetterFormattedAmount(oldPower * baseDiggerData.getBaseMiningSpeed()), LocalizationManager.get("RESOURCE_PER_SECOND"));
            newString = String.format("%s %s", CurrencyHelper.getLetterFormattedAmount(newPower * baseDiggerData.getBaseMiningSpeed()), LocalizationManager.get("RESOURCE_PER_SECOND"));
        } else if (artifactPower.getPartKind() == PartKind.Container) {
            // For containers the old value is cast to float before formatting, and both strings
            // are upper-cased.
            oldString = String.format("%s %s", CurrencyHelper.getLetterFormattedAmount((float) (oldPower * baseDiggerData.getBaseMineralBoxCapacity())).toUpperCase(Locale.ENGLISH), LocalizationManager.get("TONNES"));
            newString = String.format("%s %s", CurrencyHelper.getLetterFormattedAmount(newPower * baseDiggerData.getBaseMineralBoxCapacity()).toUpperCase(Locale.ENGLISH), LocalizationManager.get("TONNES"));
        } else if (artifactPower.getPartKind() == PartKind.Battery) {
            oldString = String.format("%s %s", CurrencyHelper.getLetterFormattedAmount(oldPower * baseDiggerData.getBaseEnergyCapacity()), LocalizationManager.get("JOULE"));
            newString = String.format("%s %s", CurrencyHelper.getLetterFormattedAmount(newPower * baseDiggerData.getBaseEnergyCapacity()), LocalizationManager.get("JOULE"));
        }

        oldValue.setText(oldString);
        oldValue.pack();
        nextValue.setText(newString);
        nextValue.pack();

        // Each value may take up half the card minus 24 units: 116 for a 280 card. Both labels get
        // the same ratio so they stay the same size. The ratio is taken from oldValue when it
        // overflows and otherwise from nextValue. Example: oldValue 145 wide gives scaleToFit =
        // 116 / 145 = 0.8.
        float valueOffset = infoGroup.getWidth() / 2 - ScaleHelper.scale(24);

        float scaleToFit = 1f;

        if (oldValue.getWidth() > valueOffset) {
            scaleToFit = valueOffset / oldValue.getWidth();
        } else if (nextValue.getWidth() > valueOffset) {
            scaleToFit = valueOffset / nextValue.getWidth();
        }

        oldValue.setFontScale(ScaleHelper.scaleFont(20) * scaleToFit);
        nextValue.setFontScale(ScaleHelper.scaleFont(20) * scaleToFit);

        // The labels are repacked at the new scale, then repositioned with the same anchors the
        // constructor used.
        nextValue.pack();
        oldValue.pack();

        oldValue.setPosition(infoGroup.getWidth() / 2 - ScaleHelper.scale(18), ScaleHelper.scale(28), Align.right);
        nextValue.setPosition(infoGroup.getWidth() / 2 + ScaleHelper.scale(18), ScaleHelper.scale(28), Align.left);

        partIcon.setDrawable(new TextureRegionDrawable(atlas.findRegion(artifactPower.getIcPath())));

        // File names come from the part kind's lower-cased name; a name of Drill gives
        // spines/artifacts/drill.atlas and spines/artifacts/drill.json.
        String atlasPath = String.format("spines/artifacts/%s.atlas", part.getPartKind().getName().toLowerCase(Locale.ENGLISH));
        String spinePath = String.format("spines/artifacts/%s.json", part.getPartKind().getName().toLowerCase(Locale.ENGLISH));

        artifactSpine = new ArtifactSpine(assetManager, atlasPath, spinePath);
        // Drawn at half scale and centered on the alert, 75 units below the digger and shine
        // center. Because it is added last, it draws above them.
        artifactSpine.setScale(0.5f);
        artifactSpine.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        addActor(artifactSpine);

        startAnimations();
    }

    /**
     * The timeline runs as follows. At 0 s the background fades in over 0.5 s and the spine idles.
     * At 0.5 s the digger appears and the shine turns once every 7 s. At 2.0 s the card and stars
     * appear. At 2.9 s the shine changes and the nested sequence starts. At 4.9 s the alert
     * closes.
     */
    private void startAnimations() {
        background.addAction(alpha(0.9f, 0.5f));

        artifactSpine.setAnimation(ArtifactSpine.Kind.IDLE);

        addAction(sequence(
                delay(0.5f),
                run(() -> {
                    diggerController.setVisible(true);
                    diggerController.push(true);

                    shine.setVisible(true);
                    shine.addAction(forever(Actions.rotateBy(-360, 7f)));
                }),
                delay(1.5f),
                run(() -> {
                    infoGroup.setVisible(true);
                    createStars(assetManager.get(TextureHelper.getDefaultSpritePackPath()));
                    // The stars were just added above the card, so this puts the card back on top
                    // of them.
                    infoGroup.toFront();
                }),
                delay(0.9f),
                run(() -> {
                    diggerController.push(false);
                    // This nested sequence runs on the alert alongside the outer one. It scales
                    // the part at 3.2 s and calls the digger's show at 4.1 s, both before the
                    // close at 4.9 s.
                    addAction(sequence(
                            delay(0.3f),
                            run(() -> diggerController.scalePart(part.getPartKind())),
                            delay(0.9f),
                            run(() -> diggerController.show(null))));

                    // Clearing the 7-second spin before adding the 5-second one keeps the two
                    // rotations from stacking. The shine keeps its current angle and becomes 70%
                    // opaque.
                    shine.clearActions();
                    shine.setDrawable(new TextureRegionDrawable(alertAtlas.findRegion("shining_alpha")));
                    shine.getColor().a = 0.7f;
                    shine.addAction(forever(Actions.rotateBy(-360, 5f)));
                }),
                delay(2f),
                run(this::closeRequest)

        ));
    }

    /**
     * The alert info entry under the artifact key must be an ArtifactSimplePartPower; any other
     * type throws ClassCastException at the cast.
     */
    @Override
    protected void onAlertSet() {
        super.onAlertSet();
        show((ArtifactSimplePartPower) getAlert().alertInfo.get(AlertInfo.artifact.key));
    }

    @Override
    protected void updateView() {

    }

    @Override
    public void applySafeArea(SafeArea area) {

    }

    @Override
    public void dispose() {
        super.dispose();
    }

    /**
     * The last step of the action sequence calls this; it only delegates to the superclass.
     */
    @Override
    protected void closeRequest() {
        super.closeRequest();
    }
}
