package com.torromex.mtg.model.game;

/**
 * A tile of the tower game board: its value (1 and up; two equal tiles merge into the next value)
 * and its cell.
 */
public class Tile {
    private int value;
    private int row;
    private int column;

    Tile(int value, int row, int column) {
        this.value = value;
        this.row = row;
        this.column = column;
    }

    public int getValue() {
        return value;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    void setValue(int value) {
        this.value = value;
    }

    void moveTo(int row, int column) {
        this.row = row;
        this.column = column;
    }
}
