package com.torromex.digga.model.core.saving.saveservice;

/**
 * A save as the platform's cloud save service keeps it: the save file's content, the slot name and
 * a description shown to the player (the kilometer reached).
 */
public class StateData {
    public final String data;
    public final String name;
    public final String description;

    public StateData(String data, String name, String description) {
        this.data = data;
        this.name = name;
        this.description = description;
    }
}
