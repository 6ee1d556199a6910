package com.torromex.clanplatform.ui.model.sheets;

/**
 * Keys of the values a sheet is opened with (SheetData.info).
 */
public enum SheetInfo {
    clan("clan"),
    playerProfile("playerProfile"),
    callback("callback");

    public final String key;

    SheetInfo(String key) {
        this.key = key;
    }
}
