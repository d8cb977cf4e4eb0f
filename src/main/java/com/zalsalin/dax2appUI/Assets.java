/*
 * Loads three typefaces from bundled font assets into static fields and hands them out by style.
 * init must run, with any Context, before getFont, or every lookup returns null.
 */
package com.zalsalin.dax2appUI;

import android.content.Context;
import android.graphics.Typeface;

public class Assets {

    private static Typeface sFontRegular;
    private static Typeface sFontLight;
    private static Typeface sFontBold;

    public static void init(Context context) {
        sFontRegular = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular.otf");
        sFontLight = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Light.otf");
        sFontBold = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Semibold.otf");
    }

    enum FontType {
        REGULAR, LIGHT, BOOK, BOLD
    }

    /**
     * BOOK has no case of its own, so it falls to default and gets the regular typeface.
     */
    static Typeface getFont(final FontType fontType) {
        switch (fontType) {
            case REGULAR:
                return sFontRegular;
            case LIGHT:
                return sFontLight;
            case BOLD:
                return sFontBold;
            default:
                return sFontRegular;
        }
    }
}
