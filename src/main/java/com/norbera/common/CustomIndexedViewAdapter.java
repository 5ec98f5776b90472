/*
 * Adds SectionIndexer support, used by list fast scrolling, to CustomViewAdapter by forwarding
 * each of the three index calls to the indexed list handler; the same handler object is also
 * passed to the parent constructor.
 */
package com.norbera.common;

import android.widget.SectionIndexer;

import com.norbera.common.Defines.DefinesListView;

public class CustomIndexedViewAdapter extends CustomViewAdapter implements SectionIndexer {

	DefinesListView.DefinesIndexedListViewHandler indexHandler;
	public CustomIndexedViewAdapter(DefinesListView.DefinesIndexedListViewHandler handler) {
		super(handler);
		indexHandler = handler;
	}
	@Override
	public int getPositionForSection(int section) {
		return indexHandler.DefinesIndexedListViewPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return indexHandler.DefinesIndexedListViewSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		return indexHandler.DefinesIndexedListViewSections();
	}
}
