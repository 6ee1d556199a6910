/*
 * Holds four on/off switches; toString lists the enabled ones as letters in the fixed order i, c,
 * b, f, e.g. codes and files give "cf" and none gives "".
 */
package com.torromex.sqba.entities;

public class Modules {

    public boolean innaps;
    public boolean codes;
    public boolean bunnesr;
    public boolean files;

    public void setAll(boolean val) {
        innaps = codes = bunnesr = files = val;
    }

    public String toString() {
        String res = "";
        res += innaps ? "i" : "";
        res += codes ? "c" : "";
        res += bunnesr ? "b" : "";
        res += files ? "f" : "";
        return res;
    }
}
