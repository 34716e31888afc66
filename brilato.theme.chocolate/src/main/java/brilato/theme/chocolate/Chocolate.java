/*
 * Supplies a five-color palette, mixing fixed RGB values and SWT system colors from
 * SWTResourceManager, wrapped in one static Theme that every getTheme call returns.
 */
package brilato.theme.chocolate;

import brilato.theme.Theme;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.wb.swt.SWTResourceManager;

public class Chocolate extends Theme {
    // Mix of RGB colors and SWT system color ids
    private static final Color[] THEME_COLORS = new Color[]{
            SWTResourceManager.getColor(255, 235, 205),
            SWTResourceManager.getColor(128, 0, 0),
            SWTResourceManager.getColor(SWT.COLOR_WHITE),
            SWTResourceManager.getColor(248, 248, 255),
            SWTResourceManager.getColor(SWT.COLOR_GRAY)
    };

    /**
     * Static fields initialize in source order, so THEME_COLORS is already filled when this Theme
     * is built once at class load; the object is a plain Theme, not a Chocolate.
     */
    private static Theme THEME = new Theme(THEME_COLORS);

    public static Theme getTheme() {
        return THEME;
    }
}
