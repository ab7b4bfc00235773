package app.theme;

public final class StyleIds {
    /**
     * Fixed resource id values, kept equal to the generated ones.
     */
    public final static int FIRST_STYLE=0x7f110092;
    public final static int SECOND_STYLE=0x7f1101d8;
    public final static int THIRD_STYLE=0x7f1101d9;
    public final static int FOURTH_STYLE=0x7f1101da;
}
