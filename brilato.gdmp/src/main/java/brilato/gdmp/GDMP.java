package brilato.gdmp;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A group decision-making problem: its entries by GDMPElements name, each a String with ";" between
 * items.
 */
public class GDMP extends HashMap<GDMPElements, String> {

	private static final long serialVersionUID = 1L;

	public static final String SEPARATOR = ";";

	/**
	 * The entries are copied into this map, so later changes to the caller's map do not reach the
	 * problem.
	 */
	public GDMP(Map<GDMPElements, String> entries) {
		super(entries);
	}

	public String getStructure() {
		return get(GDMPElements.structure);
	}

	public List<String> getExperts() {
		return items(GDMPElements.experts);
	}

	public List<String> getCriteria() {
		return items(GDMPElements.criteria);
	}

	/**
	 * The items of an entry, counted as the array relations count them: none for a missing or blank
	 * entry, and trailing empty items dropped.
	 */
	private List<String> items(GDMPElements element) {
		String value = get(element);
		// Whitespace only, such as " ", counts as blank.
		if (value == null || value.trim().isEmpty()) {
			return Collections.emptyList();
		}
		// String.split drops trailing empty strings, so "e1;e2;e3;" gives three items. The list is
		// fixed-size.
		return Arrays.asList(value.split(SEPARATOR));
	}

}
