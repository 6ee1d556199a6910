/*
 * Builds a chest whose atlas and skeleton paths come from the type's lower-cased name; for
 * example, RARE loads spines/chests/rare/skeleton.atlas and spines/chests/rare/skeleton.json.
 */
package com.torromex.digga.view.chestSpine;

import com.badlogic.gdx.assets.AssetManager;
import com.torromex.common.ScaleHelper;

import java.util.Locale;

/**
 * The chest of a given look; each type has its own skeleton under spines/chests/<type>/.
 */
public class CommonChest extends BaseChestSpine {

    private static final String ATLAS_PATH = "spines/chests/%s/skeleton.atlas";
    private static final String SKELETON_PATH = "spines/chests/%s/skeleton.json";

    public enum Type {
        GOLD,
        CRYSTALS,
        MINERALS,
        GREAT,
        RARE,
        EPIC,
        GOOD_USUAL,
        GOOD_UNUSUAL;

        String folder() {
            return toString().toLowerCase(Locale.ENGLISH);
        }
    }

    public CommonChest(AssetManager assetManager, Type type) {
        super(assetManager,
                String.format(ATLAS_PATH, type.folder()),
                String.format(SKELETON_PATH, type.folder()),
                ScaleHelper.scale(0.5f));
    }
}
