/*
 * A player's row whose place and floors come from the top data at construction, while the name and
 * avatar come later through setPlayerProfile. The avatar arrives through a callback and is set
 * through Gdx.app.postRunnable, so the actor tree is changed on the render thread.
 */
package com.torromex.mtg.view.top;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.torromex.mtg.model.entities.PlayerProfile;
import com.torromex.mtg.model.network.entity.TopTowerData;
import com.torromex.utils.delegates.DelegateHelper;

/**
 * A player's row of the tower top; a tap opens his tower.
 */
public class TowerTopEntryView extends TopEntryView {
    private final TopTowerData tower;

    public TowerTopEntryView(TopTowerData tower, Runnable onClick) {
        this.tower = tower;
        // A null tower leaves place and floors blank; the click listener is still added.
        if (tower != null) {
            setPlace(tower.getPlace());
            setFloors(tower.getLevel());
        }
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // ClickListener's own handling runs first, then the callback is run through
                // DelegateHelper on each tap.
                super.clicked(event, x, y);
                DelegateHelper.run(onClick);
            }
        });
    }

    public TopTowerData getTower() {
        return tower;
    }

    public void setPlayerProfile(PlayerProfile profile) {
        setTitle(profile.nickname);
        profile.getAvatar(texture -> Gdx.app.postRunnable(() -> {
            // A null texture keeps whatever icon the row already has.
            if (texture != null) {
                setIcon(new Image(texture));
            }
        }));
    }
}
