package brilato.theme;

import org.eclipse.swt.graphics.Color;

/**
 * The five colours of a theme, in this order: hardColor (shell background), header (text and
 * outlines), blockBackground (fill of blocks and charts), softColor (soft background) and button
 * (button background).
 */
public class Theme {

	private Color[] colors;

	public Theme() {
		// All five colours are null here, so every getter returns null.
		this(new Color[5]);
	}

	public Theme(Color[] colors) {
		// The array is kept, not copied. One shorter than five makes the later getters throw.
		this.colors = colors;
	}

	public Color hardColor() {
		return colors[0];
	}

	public Color header() {
		return colors[1];
	}

	public Color blockBackground() {
		return colors[2];
	}

	public Color softColor() {
		return colors[3];
	}

	public Color button() {
		return colors[4];
	}

}
