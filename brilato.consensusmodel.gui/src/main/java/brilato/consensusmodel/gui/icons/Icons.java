/*
 * Holds one public string per button icon, each null until assigned; the chart manager passes
 * start, back, next, end and save_chart as image paths within its plugin.
 */
package brilato.consensusmodel.gui.icons;

/**
 * Manager of icons for user interface (buttons, etc.).
 * 
 */
public class Icons {
	
	public String 		apply;
	public String 		metrics;
	public String 		close;
	public String		cancel;

	public String 		start;
	public String 		back;
	public String 		next;
	public String 		end;

	public String 		save_chart;

	public String		modify_preferences;
	public String		with_feedback;
	public String		without_feedback;

}
