package org.eclipse.wb.swt;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Stand-in for WindowBuilder's SWTResourceManager, which WindowBuilder generates into a project: written
 * from its callers in this project, with only the members they call. The colours and fonts are shared and
 * cached for the current display, so callers never dispose them.
 */
public class SWTResourceManager {

	private static final Map<RGB, Color> COLORS = new HashMap<>();

	private static final Map<String, Font> FONTS = new HashMap<>();

	/**
	 * The system colour with the given SWT.COLOR_* id; must run on the UI thread.
	 */
	public static Color getColor(int systemColorID) {
		return Display.getCurrent().getSystemColor(systemColorID);
	}

	public static Color getColor(int r, int g, int b) {
		return COLORS.computeIfAbsent(new RGB(r, g, b), rgb -> new Color(Display.getCurrent(), rgb));
	}

	/**
	 * The font of the given family name, height in points and SWT.NORMAL/BOLD/ITALIC style.
	 */
	public static Font getFont(String name, int height, int style) {
		return FONTS.computeIfAbsent(name + '|' + height + '|' + style,
				key -> new Font(Display.getCurrent(), new FontData(name, height, style)));
	}

}
