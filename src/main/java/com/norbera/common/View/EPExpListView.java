/*
 * Sets up an ExpandableListView whose group indicator comes from a drawable looked up by name.
 * setEPAdapter makes an EPExpListAdapter both the data source and the child-click handler, and
 * passes it only the long presses made on children. noCollapse and hideDividers are optional
 * tweaks, called after construction.
 */
package com.norbera.common.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.norbera.common.Adapter.EPExpListAdapter;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

/** ExpandableListView of the list screens, wired to an EPExpListAdapter (child clicks, long presses on children). */
public class EPExpListView extends ExpandableListView {

    public EPExpListView(Context context) {
        super(context);
        init(context);
    }

    public EPExpListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        int rid = FilesUtil.getResourceByName("carat_w_xml", "drawable", context);
        // A zero id means the drawable was not found, so the list shows no group indicator instead
        // of failing.
        setGroupIndicator(rid != 0 ? context.getResources().getDrawable(rid, null) : null);
        // The indicator spans from 5 dp to 40 dp measured from the left edge.
        setIndicatorBounds(EPUtility.DP(5), EPUtility.DP(5) + EPUtility.DP(35));
        setCacheColorHint(0);
    }

    public void setEPAdapter(final EPExpListAdapter adapter) {
        setAdapter(adapter);
        setOnChildClickListener(adapter);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Long presses report flat list positions. Converting to a packed position lets
                // group rows return false, so only children reach the adapter.
                long packed = getExpandableListPosition(position);
                return getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD
                        && adapter.onItemLongClick(parent, view, position, id);
            }
        });
    }

    // groups stay open: no indicator and group clicks are swallowed
    public void noCollapse() {
        setGroupIndicator(null);
        setOnGroupClickListener(new OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so the default expand or collapse never runs.
                return true;
            }
        });
    }

    public void hideDividers() {
        setDivider(null);
        setChildDivider(null);
        setDividerHeight(0);
    }
}
