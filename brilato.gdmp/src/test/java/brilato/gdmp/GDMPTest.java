/*
 * Checks GDMP's readers. The structure is returned as stored, and experts and criteria are split
 * on ";" with a trailing empty item dropped. Blank or missing entries read as empty lists, and a
 * missing structure reads as null.
 */
package brilato.gdmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class GDMPTest {

	@Test
	public void entriesAreReadAsTheArrayRelationsCountThem() {
		Map<GDMPElements, String> entries = new HashMap<>();
		entries.put(GDMPElements.structure, "brilato.fpr");
		// The trailing ";" yields three experts, not four, since String.split drops trailing empty
		// strings.
		entries.put(GDMPElements.experts, "e1;e2;e3;");
		entries.put(GDMPElements.criteria, "price");
		GDMP gdmp = new GDMP(entries);
		assertEquals("brilato.fpr", gdmp.getStructure());
		assertEquals(List.of("e1", "e2", "e3"), gdmp.getExperts());
		assertEquals(List.of("price"), gdmp.getCriteria());
	}

	@Test
	public void missingOrBlankEntriesHaveNoItems() {
		Map<GDMPElements, String> entries = new HashMap<>();
		// A single space counts as blank, giving no experts.
		entries.put(GDMPElements.experts, " ");
		GDMP gdmp = new GDMP(entries);
		assertTrue(gdmp.getExperts().isEmpty());
		assertTrue(gdmp.getCriteria().isEmpty());
		assertNull(gdmp.getStructure());
	}

}
