/*
 * Builds and maintains a top-of-screen panel showing the player's coin and crystal balances, a
 * subscription badge, and buttons that close the current window and send an event on the global
 * bus. The constructor creates the actors in a fixed order and then runs one full refresh. After
 * that, shop-state events keep the labels and badge current through rx subscriptions, which
 * dispose() cancels. Inside the plate, children are laid out from right to left: crystals, coins,
 * divider, buy button, badge. The plate's background width is then derived from how far left the
 * coin icon ended up. Two invisible groups on the plate turn taps into the same actions as the two
 * buttons.
 */
package com.torromex.digga.controller.actors;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.base.GlobalEventBus;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.common.views.TintButton;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.objectCollecting.CollectableObjectType;
import com.torromex.digga.controller.objectCollecting.ObjectCollector;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.shop.IShopState;
import com.torromex.digga.model.shop.entities.ProSubscription;

import rx.Subscription;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;

/**
 * Touchable.childrenOnly in the constructor lets taps on the empty parts of this full-width group
 * pass through, so only its children receive input.
 */
public class CommonInfoPanelController extends Group implements Disposable {
    private Group plate;
    private Image plateBg;
    private Image divider;
    private Button bigShopButton;
    private Image coinImage;
    private Label coinLabel;
    private Image crystalImage;
    private Label crystalLabel;
    private Group tapableLeft;
    private Group tapableRight;
    private Image subscriberSign;
    private Image shining;
    private Button buySubsButton;

    private ObjectCollector coinsCollector;
    private ObjectCollector crystalsCollector;

    private AssetManager assetManager;

    private Runnable closeCurrentWindow;
    /**
     * Stays false while the constructor builds children. This lets coinsUpdated and
     * crystalsUpdated skip layout until tapableRight and every other laid-out actor exists.
     */
    private boolean initialized = false;

    private Subscription subscriberSub;
    private Subscription coinsIncreaseSub;
    private Subscription crystalsIncreaseSub;

    private Subscription coinsDecreaseSub;
    private Subscription crystalsDecreaseSub;

    /**
     * The create* calls must keep this order. createPlate positions the plate from bigShopButton's
     * X, and the subscriber and currency builders add to plate. forceUpdateViews runs before
     * onSubscriptionChanged so that coinImage already has its final X when the plate width is
     * computed.
     */
    public CommonInfoPanelController(AssetManager assetManager) {
        this.assetManager = assetManager;

        setSize(DiggerGame.getGameWidth(), ScaleHelper.scale(44));

        TextureAtlas spriteAtlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());
        setTouchable(Touchable.childrenOnly);

        createShade(spriteAtlas);
        createBigButton(spriteAtlas);
        createPlate(spriteAtlas);
        createSubscriberInfo();
        createCurrenciesInfo(spriteAtlas);

        initialized = true;

        forceUpdateViews();
        onSubscriptionChanged();
    }

    /**
     * Added first so that, by Group draw order, the shade renders behind every other child.
     */
    private void createShade(TextureAtlas spriteAtlas) {
        Image shade = new Image(spriteAtlas.findRegion("landing_info_shade"));
        setSize(getWidth(), getHeight());
        setPosition(0, 0);
        addActor(shade);
    }

    /**
     * The 22x28 button has its top-right corner 9 units in from the group's right edge and 10 down
     * from its top. The tinted plus icon is added as a child of the button, centred in it, so it
     * moves and reacts along with the button.
     */
    private void createBigButton(TextureAtlas spriteAtlas) {
        NinePatch patch = spriteAtlas.createPatch("info_panel_button");
        bigShopButton = new TintButton(new NinePatchDrawable(patch));
        ScaleHelper.setSize(bigShopButton, 22, 28);
        bigShopButton.setPosition(getWidth() - ScaleHelper.scale(9),
                getHeight() - ScaleHelper.scale(10), Align.topRight);
        bigShopButton.center();

        bigShopButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                bigShopButtonClicked();
            }
        });
        addActor(bigShopButton);

        Image bigShopIcon = new Image(spriteAtlas.findRegion("plus_icon"));
        bigShopIcon.setOrigin(Align.center);
        ScaleHelper.setSize(bigShopIcon, 10, 10);
        bigShopIcon.setColor(new Color(0x33561eff));
        bigShopIcon.setPosition(bigShopButton.getWidth() / 2f, bigShopButton.getHeight() / 2f, Align.center);

        bigShopButton.addActor(bigShopIcon);
    }

    public void setCloseCurrentWindow(Runnable closeCurrentWindow) {
        this.closeCurrentWindow = closeCurrentWindow;
    }

    /**
     * Closes whatever window was registered through setCloseCurrentWindow, if any, before sending
     * the event, so the bus listener runs with that window already closed. tapableRight uses this
     * path too.
     */
    private void bigShopButtonClicked() {
        if (this.closeCurrentWindow != null) {
            this.closeCurrentWindow.run();
        }
        GlobalEventBus.sendEvent(1007);
    }

    /**
     * Same pattern as bigShopButtonClicked but sends a different event id. buySubsButton and
     * tapableLeft both use it.
     */
    private void subsButtonClicked() {
        if (this.closeCurrentWindow != null) {
            this.closeCurrentWindow.run();
        }
        GlobalEventBus.sendEvent(1006);
    }

    /**
     * The plate has width 0 and its top-right corner sits 2 units left of the big button, so its
     * right edge is local x = 0. Every child placed relative to plate.getWidth() therefore gets a
     * negative x and grows leftwards. plateBg starts with width 0 and gets its real width in
     * updatePlateWidth.
     */
    private void createPlate(TextureAtlas atlas) {
        plate = new Group();
        plateBg = new Image(atlas.createPatch("rectangle_r2"));
        plateBg.setColor(new Color(0x282727ff));
        plateBg.setSize(0, ScaleHelper.scale(28));
        plate.addActor(plateBg);

        plate.setSize(0, ScaleHelper.scale(28));
        plate.setPosition(bigShopButton.getX() - ScaleHelper.scale(2), getHeight() - ScaleHelper.scale(10), Align.topRight);
        addActor(plate);
        plate.setOrigin(Align.topRight);

        divider = new Image(TextureHelper.fromColor(0x33));
        ScaleHelper.setSize(divider, 2, 12);
        plate.addActor(divider);
    }

    /**
     * The shine behind the badge spins a full turn every 5 seconds, forever, at 40% alpha. Only
     * onSubscriptionChanged toggles whether it is visible.
     */
    private void createSubscriberInfo() {
        shining = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "landing_shine_bg"));
        ScaleHelper.setSize(shining, 40, 40);
        shining.getColor().a = 0.4f;
        shining.setOrigin(Align.center);
        shining.addAction(forever(Actions.rotateBy(360, 5)));
        shining.setVisible(false);

        plate.addActor(shining);

        subscriberSign = new Image();
        ScaleHelper.setSize(subscriberSign, 21.86f, 23.86f);

        // At this point this is only a provisional position, since the badge has not been placed
        // yet. Both layout paths re-centre the shine on the badge later.
        shining.setPosition(subscriberSign.getX(Align.center), subscriberSign.getY(Align.center), Align.center);

        // The callback only posts onSubscriptionChanged to the render thread. This means
        // tapableLeft, which is created further down in this method, exists before the handler can
        // run, and actor changes are made on the render thread.
        subscriberSub = CoreManager.getInstance().getShopManager().getState()
                .getSubscriptionChangedEvent().subscribe((subscription) -> {
                    Gdx.app.postRunnable(this::onSubscriptionChanged);
                });

        plate.addActor(subscriberSign);

        buySubsButton = new ImageButton(new TextureRegionDrawable(
                TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "to_shop_subs_button")));
        buySubsButton.setSize(ScaleHelper.scale(12), ScaleHelper.scale(12));
        plate.addActor(buySubsButton);

        buySubsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                subsButtonClicked();
            }
        });

        // An invisible tap zone over the badge area that triggers the subscription action. Its
        // width is reset in onSubscriptionChanged, and it is hidden while a subscription is
        // active.
        tapableLeft = new Group();
        tapableLeft.setSize(ScaleHelper.scale(40), plate.getHeight());
        plate.addActor(tapableLeft);

        tapableLeft.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                subsButtonClicked();
            }
        });
    }

    /**
     * Each event is handled differently. A coin increase refreshes after a 2-second stage action,
     * which runs only while this group is acted on. A crystal increase is posted to the render
     * thread. Both decreases refresh immediately on whichever thread emits them.
     */
    private void createCurrenciesInfo(TextureAtlas spriteAtlas) {

        createCrystalInfoElements(spriteAtlas);

        createCoinsInfoElements(spriteAtlas);

        IShopState shop = CoreManager.getInstance().getShopManager().getState();

        coinsIncreaseSub = shop.getCoinsValueIncreasedEvent().subscribe((number) -> {
            addAction(delay(2, run(this::coinsUpdated)));
        });

        crystalsIncreaseSub = shop.getCrystalsValueIncreasedEvent().subscribe((number) -> {
            Gdx.app.postRunnable(this::crystalsUpdated);
        });

        coinsDecreaseSub = shop.getCoinsValueDecreasedEvent().subscribe((number) -> {
            coinsUpdated();
        });

        crystalsDecreaseSub = shop.getCrystalsValueDecreasedEvent().subscribe((number) -> {
            crystalsUpdated();
        });

        plate.addActor(coinImage);
        plate.addActor(coinLabel);
        plate.addActor(crystalImage);
        plate.addActor(crystalLabel);

        // This zone covers the plate from the right edge of tapableLeft to 14 units past plateBg's
        // right edge, and sends taps to the shop action. Its width here is provisional until
        // layout runs.
        tapableRight = new Group();
        tapableRight.setSize(plateBg.getWidth() + ScaleHelper.scale(14) - tapableLeft.getWidth(), plate.getHeight());
        plate.addActor(tapableRight);

        tapableRight.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                bigShopButtonClicked();
            }
        });

        updateCurrenciesPositions();
    }

    /**
     * The label starts with null text. Its real text and packed size come from crystalsUpdated.
     */
    private void createCrystalInfoElements(TextureAtlas spriteAtlas) {
        crystalImage = new Image(spriteAtlas.findRegion("icon_crystal_small"));
        ScaleHelper.setSize(crystalImage, 19, 19);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        labelStyle.fontColor = Color.WHITE;

        crystalLabel = new Label(null, labelStyle);
        crystalLabel.setFontScale(ScaleHelper.scaleFont(14));
        crystalLabel.pack();
        crystalLabel.setAlignment(Align.right);
    }

    private void createCoinsInfoElements(TextureAtlas spriteAtlas) {
        coinImage = new Image(spriteAtlas.findRegion("icon_coin_small"));
        ScaleHelper.setSize(coinImage, 19, 19);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        labelStyle.fontColor = Color.WHITE;

        coinLabel = new Label(null, labelStyle);
        coinLabel.setFontScale(ScaleHelper.scaleFont(14));
        coinLabel.pack();
        coinLabel.setAlignment(Align.right);
    }

    /**
     * pack() after setText keeps the label's width equal to its text. updateCurrenciesPositions
     * relies on that width, because right alignment turns it into the label's left x.
     */
    private void coinsUpdated() {
        BBNumber coinsNumber = CoreManager.getInstance().getShopManager().getState().getCoins();

        coinLabel.setText(CurrencyHelper.getLetterFormattedAmount(coinsNumber));
        coinLabel.pack();

        if (!initialized) return;
        updateCurrenciesPositions();
    }

    private void crystalsUpdated() {
        BBNumber crystalsNumber = CoreManager.getInstance().getShopManager().getState().getCrystals();

        crystalLabel.setText(CurrencyHelper.getLetterFormattedAmount(crystalsNumber));
        crystalLabel.pack();

        if (!initialized) return;
        updateCurrenciesPositions();
    }

    /**
     * Each element is right-aligned 2 units left of the previous element's left edge, and
     * vertically centred on the plate. For example, with each scaled value taken as its raw
     * number, a 30-wide crystal label spans -38..-8. The 19-wide crystal icon then spans -59..-40,
     * a 40-wide coin label spans -101..-61, and the coin icon spans -122..-103.
     */
    private void updateCurrenciesPositions() {
        crystalLabel.setPosition(plate.getWidth() - ScaleHelper.scale(8), plate.getHeight() / 2f, Align.right);
        crystalImage.setPosition(crystalLabel.getX() - ScaleHelper.scale(2), plate.getHeight() / 2f, Align.right);

        coinLabel.setPosition(crystalImage.getX() - ScaleHelper.scale(2), plate.getHeight() / 2f, Align.right);
        coinImage.setPosition(coinLabel.getX() - ScaleHelper.scale(2), plate.getHeight() / 2f, Align.right);
        updateOtherInfoPositions();
    }

    /**
     * The divider and buy button continue the right-to-left chain from the coin icon.
     * updatePlateWidth must run before the badge and tap zones are placed, because their positions
     * depend on plateBg's new x and width.
     */
    private void updateOtherInfoPositions() {
        divider.setPosition(coinImage.getX() - ScaleHelper.scale(8), plate.getHeight() / 2f, Align.right);
        buySubsButton.setPosition(divider.getX() - ScaleHelper.scale(7), plate.getHeight() / 2f, Align.right);

        updatePlateWidth();

        subscriberSign.setPosition(plateBg.getX() + ScaleHelper.scale(8), plate.getHeight() / 2f, Align.left);
        shining.setPosition(subscriberSign.getX(Align.center), subscriberSign.getY(Align.center), Align.center);
        // Recomputed from the new plateBg width, using whatever width tapableLeft currently has.
        tapableRight.setWidth(plateBg.getWidth() + ScaleHelper.scale(14) - tapableLeft.getWidth());

        tapableLeft.setPosition(plateBg.getX(), plate.getHeight() / 2f, Align.left);
        tapableRight.setPosition(plateBg.getX() + tapableLeft.getWidth(), plate.getHeight() / 2f, Align.left);
    }

    /**
     * With an active subscription the region name is "dr-" plus the kind's byte value, so kind 3
     * gives "dr-3". Otherwise it is the literal "dr-default", because that format string has no
     * placeholder. If the atlas has no such region, the badge keeps its previous drawable.
     */
    private void onSubscriptionChanged() {
        ProSubscription sub = CoreManager.getInstance().getShopManager().getState().getSubscription();

        String regionName;
        if (sub.isAnySubscriptionActive()) {
            regionName = String.format("dr-%s", Integer.valueOf(sub.getKind().byteValue));
            tapableLeft.setVisible(false);
            buySubsButton.setVisible(false);
            shining.setVisible(true);
        } else {
            regionName = String.format("dr-default", Integer.valueOf(sub.getKind().byteValue));
            tapableLeft.setVisible(true);
            buySubsButton.setVisible(true);
            shining.setVisible(false);
        }

        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);

        TextureAtlas.AtlasRegion subsRegion = atlas.findRegion(regionName);
        if (subsRegion != null) {
            subscriberSign.setDrawable(new TextureRegionDrawable(subsRegion));
        }

        // The plate width depends on the subscription state, so it is recomputed here. The badge,
        // shine and tap zones are then re-placed against the resulting plateBg.
        updatePlateWidth();

        subscriberSign.setPosition(plateBg.getX() + ScaleHelper.scale(8), plate.getHeight() / 2f, Align.left);
        shining.setPosition(subscriberSign.getX(Align.center), subscriberSign.getY(Align.center), Align.center);

        // tapableLeft is hidden while subscribed, so the 40-unit width in that case only shifts
        // where tapableRight begins. The 52-unit width applies when tapableLeft is visible and
        // clickable.
        if (sub.isAnySubscriptionActive()) {
            tapableLeft.setWidth(ScaleHelper.scale(40));
        } else {
            tapableLeft.setWidth(ScaleHelper.scale(52));
        }

        tapableRight.setWidth(plateBg.getWidth() + ScaleHelper.scale(14) - tapableLeft.getWidth());
        tapableLeft.setPosition(plateBg.getX(), plate.getHeight() / 2f, Align.left);
        tapableRight.setPosition(plateBg.getX() + tapableLeft.getWidth(), plate.getHeight() / 2f, Align.left);
    }

    /**
     * coinImage's x is negative, because plate has width 0, so its absolute value is the distance
     * from the plate's right edge to the coin icon's left edge. The background is that distance
     * plus 62 units when there is no active subscription, or 52 units when there is one. For
     * example, a coin icon at x = -122 with no subscription gives a width of 184. Anchoring the
     * top-right corner at (0, plate height) makes the background grow leftwards.
     */
    private void updatePlateWidth() {
        boolean isPro = CoreManager.getInstance().getShopManager().getState()
                .getSubscription().isAnySubscriptionActive();

        float subs =  ScaleHelper.scale(isPro ? 52 : 62);

        plateBg.setWidth(Math.abs(coinImage.getX()) + subs);
        plateBg.setPosition(plate.getWidth(), plate.getHeight(), Align.topRight);
    }

    /**
     * Refreshes both labels from the current shop state. Once initialized is true, it also re-lays
     * out the whole plate.
     */
    public void forceUpdateViews() {
        coinsUpdated();
        crystalsUpdated();
    }

    /**
     * Unsubscribes all five shop-state subscriptions and clears the references, so calling dispose
     * again does nothing. Actions already queued or posted from earlier events are not cancelled
     * here.
     */
    @Override
    public void dispose() {
        if (subscriberSub != null) {
            subscriberSub.unsubscribe();
            subscriberSub = null;
        }

        if (coinsIncreaseSub != null) {
            coinsIncreaseSub.unsubscribe();
            coinsIncreaseSub = null;
        }

        if (crystalsIncreaseSub != null) {
            crystalsIncreaseSub.unsubscribe();
            crystalsIncreaseSub = null;
        }

        if (coinsDecreaseSub != null) {
            coinsDecreaseSub.unsubscribe();
            coinsDecreaseSub = null;
        }

        if (crystalsDecreaseSub != null) {
            crystalsDecreaseSub.unsubscribe();
            crystalsDecreaseSub = null;
        }
    }

    /**
     * Created on first call and cached, so every caller shares one instance. Its position is the
     * coin icon's bottom-left corner converted from plate space to stage coordinates. It is
     * computed on each call, so it follows any later layout changes. updateState refreshes the
     * coin label immediately.
     */
    public ObjectCollector getCoinsCollector() {
        if(coinsCollector == null)
            coinsCollector = new ObjectCollector() {
                @Override
                public Vector2 getAbsolutePos() {
                    return plate.localToStageCoordinates(
                            new Vector2(coinImage.getX(), coinImage.getY()));
                }

                @Override
                public CollectableObjectType getObjectType() {
                    return CollectableObjectType.COIN;
                }

                @Override
                public void updateState() {
                    coinsUpdated();
                }
            };
        return coinsCollector;
    }
    /**
     * Mirrors getCoinsCollector, but for the crystal icon and label, and reports the CRYSTAL type.
     */
    public ObjectCollector getCrystalCollector() {
        if(crystalsCollector == null)
            crystalsCollector = new ObjectCollector() {
                @Override
                public Vector2 getAbsolutePos() {

                    return plate.localToStageCoordinates(
                            new Vector2(crystalImage.getX(), crystalImage.getY()));
                }

                @Override
                public CollectableObjectType getObjectType() {
                    return CollectableObjectType.CRYSTAL;
                }

                @Override
                public void updateState() {
                    crystalsUpdated();
                }
            };
        return crystalsCollector;
    }


}
