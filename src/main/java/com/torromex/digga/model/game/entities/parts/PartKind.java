package com.torromex.digga.model.game.entities.parts;

/**
 * Kinds of digger parts. The values are the part kind ids of the configuration (recipe part kind
 * probabilities, effect "part_id", artifact captions "..._FOR_PART_n") and of the PART_n keys.
 */
public enum PartKind {
    None(0, "none"),
    Engine(1, "engine"),
    Drill(2, "drill"),
    Scoop(3, "scoop"),
    Battery(4, "battery"),
    Container(5, "container"),
    Artifact(6, "artifact");

    private final int value;
    private final String name;

    PartKind(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public static PartKind fromValue(int value) {
        for (PartKind kind : values()) {
            if (kind.value == value) return kind;
        }
        return None;
    }

    public static PartKind byValue(int value) {
        return fromValue(value);
    }
}
