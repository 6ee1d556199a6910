/*
 * Holds the read-only contents of one popup card, which only the nested Builder can fill because
 * the constructor is private and the class has no setters. A caller creates a Builder, chains the
 * setters it needs and calls build, then the card display reads the getters. ProgressModel bundles
 * what a progress bar needs; the current value is pulled through progressGetter rather than
 * stored.
 */
package com.torromex.digga.model.ingameNotifications.entities;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.torromex.digga.model.game.entities.Gift;
import com.torromex.utils.delegates.Function;

/**
 * A card shown over the mine (quest progress or completion): icon, title, description, the reward
 * it leads to, an optional progress bar and a tap action. Built through {@link Builder}.
 */
public class Popup {
    private int id;
    private String title;
    private String description;
    private Image icon;
    private Gift gift;
    private Color background;
    private boolean confetti;
    /**
     * Stays null unless the builder's progressModel is called, and then the card shows no progress
     * bar.
     */
    private ProgressModel progressModel;
    /**
     * Stays null unless the builder's onClickAction is called.
     */
    private Runnable onClickAction;

    private Popup() {
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Image getIcon() {
        return icon;
    }

    public Gift getGift() {
        return gift;
    }

    /**
     * Null keeps the card's own colour.
     */
    public Color getBackground() {
        return background;
    }

    public boolean hasConfetti() {
        return confetti;
    }

    public ProgressModel getProgressModel() {
        return progressModel;
    }

    public Runnable getOnClickAction() {
        return onClickAction;
    }

    /**
     * A progress bar from minValue to maxValue in steps of step; progressGetter is asked for the
     * current value every frame.
     */
    public static class ProgressModel {
        /**
         * Takes no argument (Void) and returns the current progress as a Double.
         */
        public final Function<Void, Double> progressGetter;
        public final double minValue;
        public final double maxValue;
        public final double step;

        public ProgressModel(Function<Void, Double> progressGetter, double minValue, double maxValue, double step) {
            this.progressGetter = progressGetter;
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.step = step;
        }
    }

    public static class Builder {
        /**
         * Each Builder owns exactly one Popup. Every setter writes straight into it, and build
         * returns that same object rather than a copy, so calls made on the builder after build
         * still change the popup already returned.
         */
        private final Popup popup = new Popup();

        public Builder id(int id) {
            popup.id = id;
            return this;
        }

        public Builder title(String title) {
            popup.title = title;
            return this;
        }

        public Builder description(String description) {
            popup.description = description;
            return this;
        }

        public Builder icon(Image icon) {
            popup.icon = icon;
            return this;
        }

        public Builder reward(Gift gift) {
            popup.gift = gift;
            return this;
        }

        /**
         * Confetti can only be switched on; a popup built without this call has none.
         */
        public Builder hasConfetti() {
            popup.confetti = true;
            return this;
        }

        public Builder progressModel(ProgressModel progressModel) {
            popup.progressModel = progressModel;
            return this;
        }

        public Builder onClickAction(Runnable onClickAction) {
            popup.onClickAction = onClickAction;
            return this;
        }

        public Popup build() {
            return popup;
        }
    }
}
