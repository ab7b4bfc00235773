/*
 * Holds two literal int identifiers; LanguagePickerDialog loads both as parallel string arrays.
 */
package app.res.ids;

public final class StringArrayIds {
    public static final int names = 2130903044;
    public static final int extensions = 2130903045;
}
