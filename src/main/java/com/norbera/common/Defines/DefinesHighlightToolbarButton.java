/*
 * Toolbar button that picks between a highlight icon and its normal icon by asking the handler
 * about its own name whenever the enabled icon is looked up; Refresh reapplies the image after the
 * highlight state changes.
 */
package com.norbera.common.Defines;

public class DefinesHighlightToolbarButton extends DefinesToolbarButton {
	
	private String icon_highlight;
	
	private DefinesHandoutView.DefinesHighlightHandoutButtonHandler handler;

	public DefinesHighlightToolbarButton(DefinesHandoutView.DefinesHighlightHandoutButtonHandler hdl, boolean enabled, String name, String key, String icon_h, String title, String icon_n) {
		
		super(hdl, enabled, name, key, title, icon_n);
		
		icon_highlight = icon_h;
		handler = hdl;
	}
	
	@Override
	public String GetIconEnabledName(int count) {
		if (handler.IsHandoutButtonHighlighted(GetName()))	return icon_highlight;
		return icon;
	}

	public void Refresh() {
		SetImage(button);
	}
}
