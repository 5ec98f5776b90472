/*
 * Adapts an AgendaTabBar to the DefinesView interface.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.view.View;

import com.norbera.common.View.AgendaTabBar;

public class DefinesAgendaTabBar extends DefinesView {
	private AgendaTabBar tabBar;
	public DefinesAgendaTabBar(Context context,
			AgendaTabBar.AgendaTabBarInterface i,
			AgendaTabBar.AgendaTabBarListener li) {
		// The bar is built once here; BuildView returns this same instance and ignores the context
		// it receives.
		tabBar = new AgendaTabBar(context, i, li);
	}
	public AgendaTabBar GetTabBar() { return tabBar; }

	@Override
	public View BuildView(Context context) {
		return tabBar;
	}

}
