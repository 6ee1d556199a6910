/*
 * Plays a short celebration when a pet is crafted. The constructor builds a dimmed background,
 * randomly placed coloured stars, a hidden shine, yellow foreground stars and a digger parked
 * below the bottom edge. updateView creates the pet actor for the kind in the alert info above the
 * top edge, and startWork then builds the title, drops the pet and raises the digger. When the
 * digger arrives, petAttached makes act pin the pet and shine to it while it sinks, and hide
 * finally fades everything and drops the digger before closeRequest runs. updateView must run
 * before startWork, which reads pet and kind.
 */
package com.torromex.digga.controller.actors.alerts.pets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.controller.actors.alerts.AlertController;
import com.torromex.digga.controller.actors.mine.DiggerController;
import com.torromex.digga.controller.actors.mine.digger.pets.AlivedVialController;
import com.torromex.digga.controller.actors.mine.digger.pets.CheetahController;
import com.torromex.digga.controller.actors.mine.digger.pets.ElephantController;
import com.torromex.digga.controller.actors.mine.digger.pets.ManekiNekoController;
import com.torromex.digga.controller.actors.mine.digger.pets.MonsterTrapController;
import com.torromex.digga.controller.actors.mine.digger.pets.TurtleController;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.pets.entities.kinds.Pet;

import java.util.Map;

public class AlertPetCraftedController extends AlertController {

    /**
     * Each background star picks one of these three colours at random in createStar.
     */
    private static final Color[] STAR_COLORS = {new Color(0xFDC006FF), new Color(0x67A4C3FF), new Color(0x86C461FF)};

    private AssetManager assetManager;

    private Image shine;
    private DiggerController digger;
    private Group titleGroup;

    /**
     * Set in the digger's arrival callback; until then act leaves the pet and shine to their own
     * actions.
     */
    private boolean petAttached;

    private Actor pet;
    private Pet.Kind kind;

    //region Lifecycle
    public AlertPetCraftedController(AlertContainerController container, AssetManager assetManager) {
        super(container);
        this.assetManager = assetManager;
        setSize(container.getWidth(), container.getHeight());
        createView();
    }
    //endregion Lifecycle

    //region Override Methods
    @Override
    protected void updateView() {
        Map<String, Object> info = getAlert().alertInfo;
        // The kind selects the pet actor here and the title's localisation key in showAll.
        kind = (Pet.Kind) info.get(AlertInfo.petKind.key);
        if (kind == Pet.Kind.ELEPHANT) {
            pet = new ElephantController(assetManager);
        } else if (kind == Pet.Kind.TURTLE) {
            TurtleController turtle = new TurtleController(assetManager);
            pet = turtle;
            // Turtle, maneki neko and alived vial have their own UI hidden; the other three kinds
            // are added as constructed.
            turtle.hideUi();
        } else if (kind == Pet.Kind.MANEKI_NEKO) {
            ManekiNekoController manekiNeko = new ManekiNekoController(assetManager, null);
            pet = manekiNeko;
            manekiNeko.hideUi();
        } else if (kind == Pet.Kind.ALIVED_VIAL) {
            AlivedVialController alivedVial = new AlivedVialController(assetManager);
            pet = alivedVial;
            alivedVial.hideUi();
        } else if (kind == Pet.Kind.MONSTER_TRAP) {
            pet = new MonsterTrapController(assetManager);
        } else if (kind == Pet.Kind.CHEETAH) {
            pet = new CheetahController(assetManager);
        }

        // For a kind not listed above, pet keeps its previous value (null on first use) and
        // nothing is added.
        if (pet == null) {
            return;
        }

        // The pet's bottom starts at the alert's top edge, off-screen, so the move in startWork
        // brings it in from above.
        pet.setPosition(getWidth() / 2, getHeight(), Align.bottom);
        pet.toBack();

        addActor(pet);
    }

    @Override
    protected void startWork() {
        super.startWork();

        // Input stays blocked during the entry animation and is reopened to children only when the
        // digger arrives.
        setTouchable(Touchable.disabled);

        showAll();

        // The pet lands bottom-aligned 80 scaled units above centre in 0.4 s with a small
        // overshoot.
        pet.addAction(Actions.moveToAligned(getWidth() / 2, getHeight() / 2 + ScaleHelper.scale(80), Align.bottom, 0.4f, new Interpolation.SwingOut(0.5f)));

        // The digger rises over the same 0.4 s as the pet but with a stronger overshoot (2 against
        // 0.5). The callback then fades in and spins the shine, attaches the pet and sends the
        // digger into its slow descent.
        digger.addAction(
                Actions.sequence(
                        Actions.moveToAligned(getWidth() / 2, getHeight() / 2 + ScaleHelper.scale(50), Align.center, 0.4f, new Interpolation.SwingOut(2f)),
                        Actions.run(() -> {

                            setTouchable(Touchable.childrenOnly);

                            shine.addAction(Actions.sequence(
                                    Actions.alpha(1f, 0.3f, Interpolation.exp5Out),
                                    Actions.forever(Actions.rotateBy(360, 10))
                            ));


                            // From the next act call on, the pet and shine follow the digger every
                            // frame.
                            petAttached = true;

                            // Eases the digger from 50 scaled units above centre to 50 below over
                            // 3 s, and starts hide only when that move ends.
                            digger.addAction(Actions.sequence(
                                    Actions.moveToAligned(getWidth() / 2, getHeight() / 2 - ScaleHelper.scale(50), Align.center, 3f, Interpolation.exp5Out),
                                    Actions.run(this::hide)
                            ));
                        })
                )
        );
        UIStack.onOpen(UIStack.Controller.PetCraftedAlert);
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();
        UIStack.controllerClosed();
    }

    @Override
    public void act(float delta) {
        // super.act runs first so the digger's actions move it this frame before the pet and shine
        // are snapped to it.
        super.act(delta);

        if (!petAttached) {
            return;
        }

        // The pet stands 30 scaled units above the digger's centre and the shine is centred 125
        // above; only positions are set, so the shine's rotation action keeps running.
        pet.setPosition(digger.getX(Align.center), digger.getY(Align.center) + ScaleHelper.scale(30), Align.bottom);
        shine.setPosition(digger.getX(Align.center), digger.getY(Align.center) + ScaleHelper.scale(125), Align.center);
    }

    //endregion Override Methods

    //region Private Methods
    private void hide() {

        digger.setAnimated(true);

        // The title pulses to 1.2x and back over 0.2 s, then fades out over 0.2 s after a 0.1 s
        // pause.
        titleGroup.addAction(
                Actions.sequence(
                        Actions.scaleTo(1.2f, 1.2f, 0.1f),
                        Actions.scaleTo(1, 1, 0.1f),
                        Actions.delay(
                                0.1f,
                                Actions.alpha(0, 0.2f)
                        )
                )
        );

        shine.addAction(Actions.alpha(0, 0.1f));

        // Moves the digger so its top ends one digger height below y = 0, accelerating over 0.6 s;
        // the alert closes only once that move completes.
        digger.addAction(Actions.sequence(
                Actions.moveToAligned(getWidth() / 2, -digger.getHeight(), Align.top, 0.6f, Interpolation.exp10In),
                Actions.run(this::closeRequest)
        ));
    }

    private void showAll() {
        titleGroup = new Group();

        // The title key is built from the kind's toString, so a kind printing ELEPHANT looks up
        // PET_ELEPHANT_NAME.
        Label title = new Label(LocalizationManager.get(String.format("PET_%s_NAME", kind.toString())), new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE));
        ScaleHelper.setFontScale(title, 40);
        title.pack();

        Label subtitle = new Label(LocalizationManager.get("PET_ALERT_READY"), new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), new Color(0xEDDFC3FF)));
        ScaleHelper.setFontScale(subtitle, 10);
        subtitle.pack();

        TextureAtlas atlas = assetManager.get(TextureHelper.getAlertSpritePackPath());

        Image leftLeaf = new Image(atlas.findRegion("alert_prize_branch"));
        ScaleHelper.setSize(leftLeaf, 48, 59);
        Image righLeaf = new Image(atlas.findRegion("alert_prize_branch"));
        ScaleHelper.setSize(righLeaf, 48, 59);
        // A scaleX of -1 mirrors this branch, drawing it leftward from its x.
        righLeaf.setScale(-1, 1);

        // The title is placed while righLeaf is still at x = 0, so its top-left overlaps the
        // branch's right edge by 6 scaled units.
        title.setPosition(righLeaf.getRight() - ScaleHelper.scale(6), righLeaf.getTop() - ScaleHelper.scale(4), Align.topLeft);

        // The second branch starts 6 scaled units before the title's right edge, so its right edge
        // becomes the group width.
        leftLeaf.setPosition(title.getRight() - ScaleHelper.scale(6), 0);

        subtitle.setPosition(title.getX(Align.center), title.getY() - ScaleHelper.scale(2), Align.top);

        titleGroup.setSize(leftLeaf.getRight(), leftLeaf.getHeight());
        // Because of the mirror, setting x to the branch's width makes it cover 0 to width inside
        // the group.
        righLeaf.setX(righLeaf.getWidth());

        titleGroup.addActor(righLeaf);
        titleGroup.addActor(leftLeaf);
        titleGroup.addActor(title);
        titleGroup.addActor(subtitle);

        titleGroup.setPosition(getWidth() / 2, getHeight() / 2 - ScaleHelper.scale(34), Align.top);

        addActor(titleGroup);

        // The title starts invisible at 3x, then fades in over 0.4 s while shrinking to 1x in 0.3
        // s; the centre origin makes it shrink about its middle.
        titleGroup.getColor().a = 0;
        titleGroup.setOrigin(Align.center);
        titleGroup.addAction(
                Actions.sequence(
                        Actions.scaleTo(3, 3),
                        Actions.parallel(
                                Actions.alpha(1, 0.4f),
                                Actions.scaleTo(1, 1, 0.3f)
                        )
                )
        );
    }

    private void createView() {

        Image backColor = new Image(TextureHelper.singleWhiteTexture());
        backColor.setColor(new Color(0x534A41F0));
        backColor.setFillParent(true);
        addActor(backColor);

        TextureAtlas atlas = assetManager.get(TextureHelper.getAlertSpritePackPath());

        TextureAtlas defaultAtlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());

        createStars(defaultAtlas);

        shine = new Image(atlas.findRegion("shininess"));
        ScaleHelper.setSize(shine, 370, 370);
        // Alpha 0 keeps the shine hidden until the digger arrives, and the centre origin lets its
        // endless rotation spin it in place.
        shine.setPosition(getWidth() / 2, getHeight() / 2 + ScaleHelper.scale(80), Align.center);

        shine.getColor().a = 0;
        shine.setOrigin(Align.center);

        addActor(shine);

        // Added after the shine and before the digger, so these stars draw over the shine and
        // under the digger.
        createForegroundStars(atlas);

        digger = new DiggerController(assetManager, null);
        digger.setTouchable(Touchable.disabled);

        digger.setOrigin(Align.center);
        digger.setScale(1.15f);

        // The digger's top sits at y = 0, so it starts fully below the visible area.
        digger.setPosition(getWidth() / 2, 0, Align.top);
        digger.setPet(null);
        addActor(digger);
    }

    private void createForegroundStars(TextureAtlas atlas) {
        TextureAtlas.AtlasRegion starRegion = atlas.findRegion("alert_yellow_star");

        for (int i = 0; i < 5; i++) {
            Image star = new Image(starRegion);
            // The star size is a random integer from 34 to 42, inclusive, before scaling.
            float scale = MathUtils.random(34, 42);
            star.setScaling(Scaling.fit);
            ScaleHelper.setSize(star, scale, scale);

            star.setOrigin(Align.center);
            star.setRotation(MathUtils.random(20));

            // Each offset has a random sign and a size of 50 scaled units plus up to a quarter of
            // the width. With unit scale and width 400, each offset is between 50 and 150, leaving
            // a clear box around the point 125 above centre.
            float deltaX = MathUtils.randomSign() * (ScaleHelper.scale(50) + MathUtils.random(getWidth() / 4));
            float deltaY = MathUtils.randomSign() * (ScaleHelper.scale(50) + MathUtils.random(getWidth() / 4));

            star.setPosition(getWidth() / 2 + deltaX, getHeight() / 2 + ScaleHelper.scale(125) + deltaY, Align.center);

            addActor(star);
            star.getColor().a = 0;
            star.setScale(2);
            // Like the background stars, these appear after 0.5 s, fading in while shrinking to
            // normal size over 0.25 s.
            star.addAction(
                    Actions.delay(
                            0.5f,
                            Actions.sequence(
                                    Actions.parallel(
                                            Actions.alpha(1, 0.25f),
                                            Actions.scaleTo(1, 1, 0.25f)
                                    )
                            )
                    )
            );
        }
    }

    private void createStars(TextureAtlas atlas) {
        TextureAtlas.AtlasRegion starRegion = atlas.findRegion("simple_star");

        // Scatters 25 stars uniformly over the whole alert; their lower-left corners are random,
        // so some may overhang the edges.
        for (int i = 0; i < 25; i++) {
            Image star = createStar(starRegion);
            star.setPosition((float) Math.random() * getWidth(), (float) Math.random() * getHeight());

            addActor(star);
            star.getColor().a = 0;
            star.setScale(3);
            star.addAction(
                    Actions.delay(
                            0.5f,
                            Actions.sequence(
                                    Actions.parallel(
                                            Actions.alpha(1, 0.25f),
                                            Actions.scaleTo(1, 1, 0.25f)
                                    )
                            )
                    )
            );
        }
    }

    private Image createStar(TextureRegion region) {
        Image star = new Image(region);

        // MathUtils.random(int) includes its bound, so every index from 0 to length - 1 can be
        // picked.
        star.setColor(STAR_COLORS[MathUtils.random(STAR_COLORS.length - 1)]);

        // Background stars are smaller than the foreground ones, 6 to 16 units before scaling,
        // with up to 45 degrees of random tilt.
        float scale = MathUtils.random(6, 16);
        ScaleHelper.setSize(star, scale, scale);

        star.setOrigin(Align.center);
        star.setRotation(MathUtils.random(45));

        return star;
    }
    //endregion Private Methods
}
