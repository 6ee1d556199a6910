/*
 * Shows a fixed-size button image that opens the golden-era alert when clicked, with a count
 * badge. The badge shows how many free recipes the game state has left. The constructor subscribes
 * to the recipe-purchased event and also runs the handler once, so the badge is correct before any
 * purchase happens.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.recipe.Recipe;

public class GoldenEraButton extends ActorContainerWithNotification<Image>
{
    public GoldenEraButton(AssetManager assetManager)
    {
        super(assetManager);
        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());
        Image image = new Image(atlas.findRegion("golden_era_button"));
        image.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // Calls the ClickListener default first, then opens the alert, passing null.
                super.clicked(event,x,y);
                CoreManager.getInstance().getAlertManager().showGoldenEraAlert(null);
            }
        });
        ScaleHelper.setSize(image, 45, 45);
        setActor(image);
        CoreManager.getInstance().getGameManager().getRecipePurchasedEvent().subscribe(this::onRecipePurchased);
        // Runs the handler once by hand with a null recipe; the handler ignores its argument and
        // reads the count from the state.
        onRecipePurchased(null);
    }

    private void onRecipePurchased(Recipe recipe)
    {
        int freeRecipes = CoreManager.getInstance().getGameManager().getState().getAvailableFreeRecipes();
        // A count of zero or less passes null, so no number is shown; e.g. 3 free recipes shows
        // "3".
        setText(freeRecipes > 0 ? String.valueOf(freeRecipes) : null);
    }
}
