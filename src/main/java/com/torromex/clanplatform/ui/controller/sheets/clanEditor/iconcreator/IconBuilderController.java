/*
 * Lays out the clan icon editor: a title at the top, the icon preview at the bottom-left and the
 * tab bar of spinners built by ControllersPagesBuilder over it. Spinners and the symbol alert
 * write into the shared ClanIcon model, and every change callback of the model is forwarded to one
 * outside listener together with the icon itself. The symbol alert borrows the preview view and
 * hands it back when it closes.
 */
package com.torromex.clanplatform.ui.controller.sheets.clanEditor.iconcreator;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.model.ClanIcon;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.controller.sheets.clanEditor.iconcreator.tabcontroller.TabBarController;
import com.torromex.clanplatform.ui.view.sheets.clanEditor.ClanIconView;
import com.torromex.clanplatform.ui.view.sheets.clanEditor.IconViewEditor;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;

/**
 * UI block which edits {@link #iconModel}
 */
public class IconBuilderController extends Group {
    /**
     * Unscaled sizes; the scale helper converts them when the size is set.
     */
    private static final float WIDTH = 216;
    private static final float HEIGHT = 212;

    private ClanIcon iconModel;
    private IScaleHelper scaleHelper;

    private Label title;
    private ClanCreatorIconView iconViewContainer;
    private TabBarController tabBarController;

    /** This action will be called every icon parameter change */
    private Action<ClanIcon> changeListener;

    public IconBuilderController(ClanIcon clanIcon) {
        this.iconModel = clanIcon;

        scaleHelper = ClansCore.getInstance().getScaleHelper();
        // The size is set before the title is created because the title's y is read from
        // getHeight.
        scaleHelper.setSize(this, WIDTH, HEIGHT);

        IL10nHelper l10nHelper = ClansCore.getInstance().getL10nHelper();
        initTitle(l10nHelper.get("CLANS_CREATION_ICON_LABEL"));

        {
            iconViewContainer = new ClanCreatorIconView(scaleHelper, clanIcon);
            iconViewContainer.setPosition(0, 0);
            addActor(iconViewContainer);

            ClanIconView clanIconView = iconViewContainer.getIconView();
            ControllersPagesBuilder tabBarBuilder = new ControllersPagesBuilder(scaleHelper, l10nHelper);
            // changeClanSymbolRequest becomes the symbol input's click handler, so tapping that
            // control opens the symbol alert.
            this.tabBarController = tabBarBuilder.build(clanIcon, clanIconView, this::changeClanSymbolRequest);
            tabBarController.setSize(getWidth(), scaleHelper.scale(194));
            tabBarController.setOnSelectHandler(this::onTabSelected);
            // Added after the preview, so the tab bar draws on top of it and receives touches
            // first where the two overlap.
            addActor(tabBarController);
        }

        // Each of the seven change callbacks passes the whole icon, not the new value, to whatever
        // listener is set at that moment.
        clanIcon.addListener(new ClanIcon.ChangeListener() {
            @Override public void onBgTextureChange(int newValue)     { DelegateHelper.invoke(changeListener, clanIcon); }
            @Override public void onBgColorChange(int newValue)       { DelegateHelper.invoke(changeListener, clanIcon); }
            @Override public void onBorderTextureChange(int newValue) { DelegateHelper.invoke(changeListener, clanIcon); }
            @Override public void onBorderColorChange(int newValue)   { DelegateHelper.invoke(changeListener, clanIcon); }
            @Override public void onSymbolChange(String newValue)      { DelegateHelper.invoke(changeListener, clanIcon); }
            @Override public void onSymbolColorChange(int newValue)   { DelegateHelper.invoke(changeListener, clanIcon); }
            @Override public void onDefaultSymbolChange(int newValue) { DelegateHelper.invoke(changeListener, clanIcon); }
        });
    }

    public void setChangeListener(Action<ClanIcon> changeListener) {
        this.changeListener = changeListener;
    }

    private void initTitle(String text) {
        BitmapFont middleFont = ClansCore.getInstance().getResourceManager().getFontManager()
                .get(FontManager.Font.MuseoSansCyrl_500);
        title = new Label(text, new Label.LabelStyle(middleFont, Color.WHITE));
        title.setFontScale(scaleHelper.scaleFont(12f));
        title.pack();
        // Packed first so its height is known, then pinned to the top edge.
        title.setPosition(0, getHeight() - title.getHeight());
        addActor(title);
    }

    private void onTabSelected(Integer index) {
    }

    /* --------------- Symbol Alert --------------- */

    private void changeClanSymbolRequest() {
        // The live preview view is handed to the alert, and onAlertClose puts it back in the
        // container.
        ClansCore.getInstance().getAlertSystem()
                .showChangeClanSymbolAlert(iconViewContainer.getIconView(), this::onAlertClose);
    }

    private void onAlertClose(String symbol) {
        // Recentring runs on every close; only a non-null symbol is written to the model.
        iconViewContainer.resetIconViewPositionAndParent();
        if (symbol != null)
            iconModel.setSymbol(symbol);
    }

    public ClanIcon getClanIcon() {
        return iconModel;
    }

    /**
     * Sets random values on the icon through its editor
     */
    public void randomize(){
        // Goes through the preview's editor rather than the model directly.
        ClanIconView iconView = iconViewContainer.getIconView();
        IconViewEditor editor = iconView.getEditor();
        editor.randomize();
    }
}
