/*
 * Builds a clickable list whose row texts, icons and clicks all go through a handler. A view is
 * built only when a handler is set, either through the constructor or through SetHandler before
 * BuildView.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norbera.common.Adapter.MoreAdapter;
import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;

public class DefinesBasicListView extends DefinesView {
	private DefinesBasicListViewHandler handler;
	
	public DefinesBasicListView() {
		super();
	}
	
	public DefinesBasicListView(NorbeRaElement ep) {
		super(ep);
	}
	
	public DefinesBasicListView(NorbeRaElement ep, DefinesBasicListViewHandler h) { 
		super(ep);
		handler = h;
	}
	
	public void SetHandler(DefinesBasicListViewHandler h) { handler = h; }

	@Override
	public View BuildView(Context context) {
		// With no handler there is no view, so callers must handle a null return.
		if (handler == null) {
			return null;
		}
		
		ArrayList<String> titleList = new ArrayList<String>();
		ArrayList<String> iconList = new ArrayList<String>();
		
		// Rows are read for indices 0 up to the handler's count. Each icon, URL or name, is stored
		// as given, and the handler must not return null because startsWith is called on it.
		for (int i = 0, sz = handler.NumDefinesListViewItems(); i<sz; i++) {
			titleList.add(handler.DefinesListViewText(i));
			String icon = handler.DefinesListViewIcon(i);
			if (icon.startsWith("http")) {
				iconList.add(icon);
			} else if (icon.length() > 0) {
				iconList.add(icon);
			} else {
				iconList.add("");
			}
		}
          
		ListView listView = new ListView(context);
		listView.setClickable(true);
		listView.setBackgroundColor(Color.TRANSPARENT);

	    listView.setId(100); // To support onItemClick
		
		listView.setAdapter(new MoreAdapter(titleList, iconList));
		
		// A tap passes the row view and its position to the handler; the position matches the
		// index used above.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				LogUtil.i("NorbeRaActivity", "onItemClick()");
				handler.DefinesListViewOnItemClick(view, position);	
			}
		});
		
		return listView;
	}
	
	/**
	 * The count sets the valid index range for the text and icon getters.
	 */
	public interface DefinesBasicListViewHandler {
		public int NumDefinesListViewItems(); 
		public String DefinesListViewText(int i);
		public String DefinesListViewIcon(int i);
		public void DefinesListViewOnItemClick(View view, int position);
	}
	
}
