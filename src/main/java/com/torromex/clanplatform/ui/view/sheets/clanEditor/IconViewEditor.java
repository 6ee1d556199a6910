/*
 * Connects a ClanIcon model to its ClanIconView. The constructor registers a listener that turns
 * each index change into an atlas region or palette color. Regions are looked up by name plus
 * index in the icon-builder sheet, and colors come from the TextureUtils palettes. The result goes
 * to the matching on* method of the view. randomize writes random indices back into the model
 * rather than into the view.
 */
package com.torromex.clanplatform.ui.view.sheets.clanEditor;

import com.annimon.stream.Stream;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.torromex.clanplatform.model.ClanIcon;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.utils.TextureUtils;

import java.util.List;

public class IconViewEditor {

    private static final String BG_REGION_NAME = "clan_bg";
    private static final String BORDER_REGION_NAME = "clan_border";
    private static final String ICON_REGION_NAME = "clan_icon";

    TextureAtlas atlas;

    ClanIconView iconView;
    ClanIcon clanIcon;

    ClanIcon.ChangeListener clanIconListener;


    public IconViewEditor(ClanIconView iconView, ClanIcon clanIcon) {
        // Resolves the same scale-specific icon-builder sheet that ClanIconBuilder uses, so region
        // indices mean the same in both.
        String folderName = ClansCore.getInstance().getResourceManager().getHelperProvider().getScaleHelper().getFolderName();
        atlas = ClansCore.getInstance().getAssetManager().get(TextureUtils.getIconBuilderSheetPath(folderName));
        this.iconView = iconView;
        this.clanIcon = clanIcon;

        // The listener is kept in a field so the same instance can be referenced later.
        this.clanIcon.addListener(clanIconListener = new ClanIcon.ChangeListener() {
            @Override
            public void onBgTextureChange(int index) {
                // findRegion returns null when no region has this index, and that null is passed
                // on to the view.
                TextureAtlas.AtlasRegion region = atlas.findRegion(BG_REGION_NAME, index);
                setBackgroundTexture(region);
            }

            @Override
            public void onBgColorChange(int index) {
                List<Color> colors = TextureUtils.getBackgroundColors();
                Color color = getColorFromList(colors, index);
                setBackgroundColor(color);
            }

            @Override
            public void onBorderTextureChange(int index) {
                TextureAtlas.AtlasRegion region = atlas.findRegion(BORDER_REGION_NAME, index);
                setBorderTexture(region);
            }

            @Override
            public void onBorderColorChange(int index) {
                List<Color> colors = TextureUtils.getClanIconBorderColors();
                Color color = getColorFromList(colors, index);
                setBorderColor(color);
            }

            @Override
            public void onSymbolChange(String newSymbol) {
                setSymbol(newSymbol);
            }

            @Override
            public void onSymbolColorChange(int index) {
                // Symbol colors are indexed into the background palette, not a palette of their
                // own.
                List<Color> colors = TextureUtils.getBackgroundColors();
                Color color = getColorFromList(colors, index);
                setSymbolColor(color);
            }

            @Override
            public void onDefaultSymbolChange(int index) {
                // Negative indices are ignored, and the view also ignores a null region from a
                // missing index.
                if (index < 0) {
                    return;
                }
                TextureAtlas.AtlasRegion region = atlas.findRegion(ICON_REGION_NAME, index);
                setDefaultSymbol(region);
            }
        });
    }

    public void setBackgroundTexture(TextureRegion region) {
        iconView.onBackgroundLayerChanged(region);
    }

    public void setBorderTexture(TextureRegion region) {
        iconView.onBorderChanged(region);
    }

    public void setBorderColor(Color color) {
        iconView.onBorderColorChanged(color);
    }

    public void setBackgroundColor(Color color) {
        iconView.onColorChanged(color);
    }

    public void setDefaultSymbol(TextureRegion region) {
        iconView.onDefaultIconChanged(region);
    }

    public void setSymbolColor(Color color) {
        iconView.onSymbolColorChanged(color);
    }

    public void setSymbol(CharSequence symbol) {
        iconView.onSymbolChanged(symbol);
    }

    private Color getColorFromList(List<Color> list, int index) {
        // Out-of-range indices fall back to the first color: index 7 on a five-color list returns
        // list.get(0); an empty list throws.
        if (index >= 0 && index < list.size()) {
            return list.get(index);
        }

        if (list.size() > 0) {
            return list.get(0);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public void randomize() {
        if (clanIcon == null) {
            return;
        }

        // Each list holds every region stored under that name, and its size sets the range of
        // random indices.
        List<TextureRegion> bgRegions = Stream.ofNullable(atlas.findRegions(BG_REGION_NAME))
                .map(region -> (TextureRegion) region)
                .toList();

        List<TextureRegion> borderRegions = Stream.ofNullable(atlas.findRegions(BORDER_REGION_NAME))
                .map(region -> (TextureRegion) region)
                .toList();

        TextureRegion[] iconRegions = Stream.ofNullable(atlas.findRegions(ICON_REGION_NAME))
                .map(region -> (TextureRegion) region)
                .toArray(TextureRegion[]::new);

        // MathUtils.random(n) is inclusive of n, so size minus 1 picks an index from 0 up to the
        // last entry.
        clanIcon.setBgTextureIndex(MathUtils.random(bgRegions.size() - 1));
        clanIcon.setBgColorIndex(MathUtils.random(TextureUtils.getBackgroundColors().size() - 1));
        clanIcon.setDefaultSymbolIndex(MathUtils.random(iconRegions.length - 1));
        clanIcon.setBorderColorIndex(MathUtils.random(TextureUtils.getClanIconBorderColors().size() - 1));
        clanIcon.setBorderTextureIndex(MathUtils.random(borderRegions.size() - 1));
        clanIcon.setSymbolColorIndex(MathUtils.random(TextureUtils.getBackgroundColors().size() - 1));
    }
}
