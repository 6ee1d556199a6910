/*
 * Shows the mine's monster indicator and an anti-monster offer icon inside a small scaled group
 * whose children reach past its bounds. The monster image swings and drifts through three endless
 * animations, and an invisible hit actor over it plays a tap sound and opens the monster alert. A
 * game-state event toggles the whole monster part. act() re-checks each frame whether the offer
 * icon shows: only while a monster appearance is pending and the subscription lacks the
 * anti-monster feature.
 */
package com.torromex.digga.controller.actors;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.shop.entities.SubscriberFeature;

public class MonsterInMineController extends Group {
    private static final float ANIMATION_TIME = 5.0f; //sec
    private static final float ANIMATION_DX = 10f; //pixels
    private static final float ANIMATION_DY = 5f; //pixels

    private static final float ANIMATION_SHAKE_TIME = 2f; //sec
    private static final float ANIMATION_SHAKE_ANGLE = 4f; //degrees

    private Group monsterButton;
    private Image antimonsterButton;

    public MonsterInMineController(AssetManager assetManager) {
        ScaleHelper.setSize(this, 60f, 80f);
        // Only children take touches, so taps reach the offer icon or the hit actor, never the
        // empty group area.
        setTouchable(Touchable.childrenOnly);

        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);

        antimonsterButton = new Image(atlas.findRegion("antiegro_icon"));
        ScaleHelper.setSize(antimonsterButton, 80f, 80f);
        antimonsterButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                CoreManager.getInstance().getAlertManager().showSubscriberAntiMonsterAlert();
            }
        });
        // The icon's right edge sits 23 scaled units past the group's right edge, vertically
        // centred.
        antimonsterButton.setPosition(getWidth() + ScaleHelper.scale(23), getHeight() / 2, Align.right);
        addActor(antimonsterButton);

        monsterButton = new Group();
        // Holds the monster image and its hit actor so a single visibility flag hides both.
        monsterButton.setSize(getWidth(), getHeight());
        addActor(monsterButton);

        Image monster = new Image(atlas.findRegion("mine_monster"));
        ScaleHelper.setSize(monster, 163f, 129f);
        // The 163x129 image is larger than the group; its top-right corner is anchored 73 scaled
        // units right of the group's right edge.
        monster.setPosition(getWidth() + ScaleHelper.scale(73), getHeight(), Align.topRight);
        monsterButton.addActor(monster);

        monster.setOrigin(Align.center);
        // Pre-tilting by the shake angle makes the +8 then -8 degree sequence swing between -4 and
        // +4 degrees, one full swing every 4 seconds.
        monster.rotateBy(-ANIMATION_SHAKE_ANGLE);
        monster.addAction(Actions.forever(Actions.sequence(
                Actions.rotateBy(ANIMATION_SHAKE_ANGLE * 2, ANIMATION_SHAKE_TIME, Interpolation.fade),
                Actions.rotateBy(-ANIMATION_SHAKE_ANGLE * 2, ANIMATION_SHAKE_TIME, Interpolation.fade)
        )));
        // Steps of +10, -20 and +10 each take 5/3 s, so every 5-second loop ends back at the
        // start; these offsets are not passed through ScaleHelper.
        monster.addAction(Actions.forever(Actions.sequence(
                Actions.moveBy(ANIMATION_DX, 0, ANIMATION_TIME / 3, Interpolation.fade),
                Actions.moveBy(-ANIMATION_DX * 2, 0, ANIMATION_TIME / 3, Interpolation.fade),
                Actions.moveBy(ANIMATION_DX, 0, ANIMATION_TIME / 3, Interpolation.fade)
        )));
        // Steps of +5, -10 and +5 each take 1.25 s, a 3.75-second loop, so vertical and horizontal
        // drift fall out of step and the path keeps varying.
        monster.addAction(Actions.forever(Actions.sequence(
                Actions.moveBy(0, ANIMATION_DY, ANIMATION_TIME / 4, Interpolation.fade),
                Actions.moveBy(0, -ANIMATION_DY * 2, ANIMATION_TIME / 4, Interpolation.fade),
                Actions.moveBy(0, ANIMATION_DY, ANIMATION_TIME / 4, Interpolation.fade)
        )));
        // Touch goes to the separate hit actor instead, so the moving image never shifts the tap
        // area.
        monster.setTouchable(Touchable.disabled);

        Actor handler = new Actor();
        ScaleHelper.setSize(handler, 60f, 80f);
        // The 60x80 hit area is aligned to the group's top-right and lowered by 21 scaled units.
        handler.setPosition(getWidth(), getHeight() - ScaleHelper.scale(21), Align.topRight);
        monsterButton.addActor(handler);
        handler.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);
                CoreManager.getInstance().getAlertManager().showMonsterAlert();
            }
        });
        // Visibility of the monster part follows each value this event delivers.
        CoreManager.getInstance().getGameManager().getState().getMonsterActiveValueChangedEvent().subscribe(this::onMonsterActiveChanged);
    }

    private void onMonsterActiveChanged(boolean active) {
        monsterButton.setVisible(active);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        float timer = CoreManager.getInstance().getGameManager().getState().getFeaturedTimeToMonsterAppear();
        boolean monsterAppearing = timer > 0.0f;
        boolean antimonsterActive = CoreManager.getInstance().getShopManager().getState().getSubscription().isAvailable(SubscriberFeature.ANTI_MONSTER);
        // The offer shows only while the appearance timer is positive and the anti-monster feature
        // is unavailable.
        antimonsterButton.setVisible(monsterAppearing && !antimonsterActive);
    }
}
