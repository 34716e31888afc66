/*
 * Wraps the selection service's map of problem entries into a GDMP on each call, returning null
 * when nothing is selected. setSelectionService must be called before getSelection.
 */
package brilato.gdmp.selection.service.provider;

import brilato.gdmp.GDMP;
import brilato.gdmp.GDMPElements;
import brilato.gdmp.selection.service.IGDMPSelectionService;
import brilato.gdmp.service.IGDMPService;

import java.util.Map;

/**
 * Gives the problem the selection service holds, as a GDMP.
 */
public class GDMPServiceProvider implements IGDMPService {

	private IGDMPSelectionService selectionService;

	public void setSelectionService(IGDMPSelectionService selectionService) {
		this.selectionService = selectionService;
	}

	@Override
	public GDMP getSelection() {
		Map<GDMPElements, String> selection = selectionService.getSelection();
		// Each call builds a new GDMP, a HashMap copy of the entries, so callers never hold the
		// selection service's own map.
		return selection != null ? new GDMP(selection) : null;
	}

}
