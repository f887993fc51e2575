/*
 * Holds shared lookups for subclasses. Kind values and display texts are parallel arrays matched
 * index by index, ignoring case, with "" or -1 returned when nothing matches. It also escapes
 * quotes for SQL literals.
 */
package com.welrotia.jzben.model;

public abstract class Model {
    /**
     * For example, with values {a, b} and texts {X, Y}, the value B gives Y. The texts array must
     * be at least as long as the values array.
     */
    static String getKindTextByValue(String[] kindTexts, String[] kindValues, String kindValue) {
        for (int i = 0; i < kindValues.length; i++) {
            if (kindValues[i].equalsIgnoreCase(kindValue))
                return kindTexts[i];
        }

        return "";
    }

    static String getKindValueByText(String[] kindTexts, String[] kindValues, String kindText) {
        for (int i = 0; i < kindTexts.length; i++) {
            if (kindTexts[i].equalsIgnoreCase(kindText))
                return kindValues[i];
        }

        return "";
    }

    static int getKindIndexByValue(String[] kindValues, String kindValue) {
        for (int i = 0; i < kindValues.length; i++) {
            if (kindValues[i].equalsIgnoreCase(kindValue))
                return i;
        }

        return -1;
    }

    /**
     * Null becomes an empty string, and O'Neil becomes O''Neil.
     */
    public String escSQL(String s) {
        return s == null ? "" : s.replace("'", "''");
    }
}
