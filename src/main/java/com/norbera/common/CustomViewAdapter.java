/*
 * Lets a list view be driven by a DefinesListViewHandler: the row count and each row's view, with
 * the recycled convertView passed through, both come from the handler. getItem returns null, so
 * callers must use the position itself; each item id equals its position.
 */
package com.norbera.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norbera.common.Defines.DefinesListView;

public class CustomViewAdapter extends BaseAdapter {
    DefinesListView.DefinesListViewHandler ldHandler;

    public CustomViewAdapter(DefinesListView.DefinesListViewHandler ldHandler)
    {
        this.ldHandler = ldHandler;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return ldHandler.DefinesListViewItemView(convertView, parent, position);
    }

    @Override
    public int getCount() {
        return ldHandler.NumDefinesListViewItems();
    }

    @Override
    public Object getItem(int position) {
        // currently not used
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
