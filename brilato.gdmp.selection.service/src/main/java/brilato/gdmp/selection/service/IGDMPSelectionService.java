/*
 * Declares a contract for setting and reading a selection that maps GDMPElements keys to strings.
 */
package brilato.gdmp.selection.service;

import brilato.gdmp.GDMPElements;

import java.util.Map;

public interface IGDMPSelectionService {

	void setSelection(Map<GDMPElements, String> selection);

	Map<GDMPElements, String> getSelection();
	
}
