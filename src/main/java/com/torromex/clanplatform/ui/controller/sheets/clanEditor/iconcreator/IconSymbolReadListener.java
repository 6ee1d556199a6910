package com.torromex.clanplatform.ui.controller.sheets.clanEditor.iconcreator;

import com.torromex.clanplatform.model.ClanIcon;
import com.torromex.clanplatform.ui.controller.sheets.clanEditor.iconcreator.utils.WideCharacterKeyboardListener;
import com.torromex.clanplatform.ui.view.sheets.clanEditor.ClanIconView;

/**
 * Listener that sets the entered symbol on the icon
 */
class IconSymbolReadListener extends WideCharacterKeyboardListener {
    private ClanIconView clanIconView;
    private ClanIcon clanIcon;

    // Buffer for character build
    private StringBuilder currentSymbol = new StringBuilder();

    IconSymbolReadListener(ClanIconView clanIconView, ClanIcon clanIcon) {
        this.clanIconView = clanIconView;
        this.clanIcon = clanIcon;
    }

    @Override
    public void receivedSimple(char character) {
        // The buffer holds at most one character: each simple key replaces the previous symbol
        // rather than appending.
        currentSymbol.delete(0, currentSymbol.length());
        currentSymbol.append(character);

        // Setting the symbol on the model fires its onSymbolChange listeners.
        clanIcon.setSymbol(currentSymbol.toString());
    }

    @Override
    public void receivedWide(String characters) {
        // Wide characters only clear the buffer; the symbol is not changed.
        currentSymbol.delete(0, currentSymbol.length());
    }
}
