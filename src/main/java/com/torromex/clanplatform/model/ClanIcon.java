/*
 * Mutable Android clan emblem: indexes for background and border textures and colours, plus a
 * symbol, decoded from short JSON keys. Each setter stores its value and then calls every
 * registered listener with it. A newly added listener is sent the full current state at once, so
 * it starts in step with the icon. Setting a custom symbol sets the default symbol index to -1,
 * and the copy constructor carries over values but not listeners.
 */
package com.torromex.clanplatform.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ClanIcon {
    /**
     * Each callback receives only the new value; onDefaultSymbolChange receives the default symbol
     * index.
     */
    public interface ChangeListener {
        void onBgTextureChange(int txtIndex);
        void onBgColorChange(int colorIndex);
        void onBorderTextureChange(int txtIndex);
        void onBorderColorChange(int colorIndex);
        void onSymbolChange(String symbolIndex);
        void onSymbolColorChange(int colorIndex);
        void onDefaultSymbolChange(int colorIndex);
    }

    @JsonProperty("bg_t")
    private int bgTextureIndex;
    @JsonProperty("bg_c")
    private int bgColorIndex;
    @JsonProperty("b_t")
    private int borderTextureIndex;
    @JsonProperty("b_c")
    private int borderColorIndex;
    /**
     * Empty by default, so a fresh icon reports "" to a new listener rather than null.
     */
    @JsonProperty("s")
    private String symbol = "";
    @JsonProperty("s_di")
    private int defaultSymbolIndex;
    @JsonProperty("s_ci")
    private int symbolColorIndex;

    /**
     * Ignored by Jackson and not taken over by the copy constructor, so a copy starts with no
     * listeners.
     */
    @JsonIgnore
    private List<ChangeListener> listeners = new ArrayList<>();

    public ClanIcon() {

    }

    /**
     * Copies all seven appearance values without firing any callback, since the new instance has
     * no listeners yet.
     */
    public ClanIcon(ClanIcon other) {
        this();
        bgTextureIndex = other.bgTextureIndex;
        bgColorIndex = other.bgColorIndex;
        borderTextureIndex = other.borderTextureIndex;
        borderColorIndex =  other.borderColorIndex;
        symbol = other.symbol;
        defaultSymbolIndex = other.defaultSymbolIndex;
        symbolColorIndex = other.symbolColorIndex;
    }

    @JsonIgnore
    public int getBgTextureIndex() {
        return bgTextureIndex;
    }

    @JsonIgnore
    public void setBgTextureIndex(int bgTextureIndex) {
        this.bgTextureIndex = bgTextureIndex;

        // Listeners run in registration order after the field is updated, so a listener that calls
        // the getter sees the new value.
        for (ChangeListener listener : listeners) {
            listener.onBgTextureChange(bgTextureIndex);
        }
    }

    @JsonIgnore
    public int getBgColorIndex() {
        return bgColorIndex;
    }

    @JsonIgnore
    public void setBgColorIndex(int bgColorIndex) {
        this.bgColorIndex = bgColorIndex;

        for (ChangeListener listener : listeners) {
            listener.onBgColorChange(bgColorIndex);
        }
    }

    @JsonIgnore
    public int getBorderTextureIndex() {
        return borderTextureIndex;
    }

    @JsonIgnore
    public void setBorderTextureIndex(int borderTextureIndex) {
        this.borderTextureIndex = borderTextureIndex;

        for (ChangeListener listener : listeners) {
            listener.onBorderTextureChange(borderTextureIndex);
        }
    }

    @JsonIgnore
    public int getBorderColorIndex() {
        return borderColorIndex;
    }

    @JsonIgnore
    public void setBorderColorIndex(int borderColorIndex) {
        this.borderColorIndex = borderColorIndex;

        for (ChangeListener listener : listeners) {
            listener.onBorderColorChange(borderColorIndex);
        }
    }

    @JsonIgnore
    public String getSymbol() {
        return symbol;
    }

    /**
     * Also sets defaultSymbolIndex to -1 without firing onDefaultSymbolChange, so listeners hear
     * only about the symbol.
     */
    @JsonIgnore
    public void setSymbol(String symbol) {
        this.symbol = symbol;

        this.defaultSymbolIndex = -1;

        for (ChangeListener listener : listeners) {
            listener.onSymbolChange(symbol);
        }
    }

    @JsonIgnore
    public int getSymbolColorIndex() {
        return symbolColorIndex;
    }

    @JsonIgnore
    public void setSymbolColorIndex(int symbolColorIndex) {
        this.symbolColorIndex = symbolColorIndex;

        for (ChangeListener listener : listeners) {
            listener.onSymbolColorChange(symbolColorIndex);
        }
    }

    public int getDefaultSymbolIndex() {
        return defaultSymbolIndex;
    }

    /**
     * Leaves symbol unchanged, so a custom symbol and a default index can both be set at once.
     */
    public void setDefaultSymbolIndex(int defaultSymbolIndex) {
        this.defaultSymbolIndex = defaultSymbolIndex;

        for (ChangeListener listener : listeners) {
            listener.onDefaultSymbolChange(defaultSymbolIndex);
        }
    }

    /**
     * A null listener is ignored. Adding the same listener twice registers it twice, and it then
     * hears each later change twice. The seven initial callbacks always run in the fixed order
     * shown, after the listener has been added.
     */
    public void addListener(ChangeListener listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);

        listener.onBgTextureChange(bgTextureIndex);
        listener.onBgColorChange(bgColorIndex);
        listener.onBorderTextureChange(borderTextureIndex);
        listener.onBorderColorChange(borderColorIndex);
        listener.onSymbolChange(symbol);
        listener.onSymbolColorChange(symbolColorIndex);
        listener.onDefaultSymbolChange(defaultSymbolIndex);
    }

    /**
     * Removes one registration; passing a listener that was never added changes nothing.
     */
    public void removeListener(ChangeListener listener) {
        listeners.remove(listener);
    }
}
