/*
 * Stores a selection map from GDMPElements to strings and hands it out through the
 * IGDMPSelectionService getter and setter.
 */
package brilato.gdmp.selection.service.provider;

import brilato.gdmp.GDMPElements;
import brilato.gdmp.selection.service.IGDMPSelectionService;

import java.util.Map;

public class GDMPSelectionServiceProvider implements IGDMPSelectionService {
	/**
	 * Null until setSelection runs; the map is kept and returned by reference.
	 */
	private Map<GDMPElements, String> selection = null;
	
	public void setSelection(Map<GDMPElements, String> selection) {
		this.selection = selection;
	}
	
	public Map<GDMPElements, String> getSelection() {
		return this.selection; 
	}	
}
