package org.eclipse.wb.swt;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

/**
 * Stand-in for WindowBuilder's ResourceManager, which WindowBuilder generates into a project: written
 * from its callers in this project, with only the member they call besides the inherited ones.
 */
public class ResourceManager extends SWTResourceManager {

	private static final Map<URL, Image> IMAGES = new HashMap<>();

	/**
	 * The image at the given path inside the bundle with the given symbolic name, cached; null when
	 * the bundle, the entry or the image cannot be had.
	 */
	public static Image getPluginImage(String symbolicName, String path) {
		Bundle bundle = Platform.getBundle(symbolicName);
		URL url = (bundle == null || path == null) ? null : bundle.getEntry(path);
		if (url == null) {
			return null;
		}
		Image image = IMAGES.get(url);
		if (image == null) {
			try (InputStream stream = url.openStream()) {
				image = new Image(Display.getCurrent(), stream);
			} catch (IOException | RuntimeException e) {
				return null;
			}
			IMAGES.put(url, image);
		}
		return image;
	}

}
