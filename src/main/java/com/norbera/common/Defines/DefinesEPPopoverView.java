/*
 * Wraps an EPPopoverView so it can be placed as a defines view, passing filter queries and actions
 * straight through to it. The popover is created in the constructor with this object as its
 * handler, so its button presses come back through PopoverButtonPress and are relayed to the
 * handler the caller supplied.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.view.View;

import com.norbera.common.EPPopoverView;
import com.norbera.common.PopoverView;

import java.util.ArrayList;

public class DefinesEPPopoverView extends DefinesView implements PopoverView.PopoverViewHandler
{
    protected EPPopoverView popoverView = null;
    protected PopoverView.PopoverViewHandler handler = null;

    public DefinesEPPopoverView(Context context, ArrayList<String> titles, ArrayList<String> values, ArrayList<String> types, ArrayList<Boolean> states, int height, int width, int primaryFilterLayoutId,
                         String storePrefs, boolean clearMetaFilterStates, PopoverView.PopoverViewHandler handler)
    {
        this.handler = handler;
        EPPopoverView popover = null;
        if (popover == null)
        {
            popoverView = new EPPopoverView(context,titles,values,types,states,height,width,primaryFilterLayoutId,storePrefs,this);
        }

        // The clear-meta-filter flag is handed to the popover's store settings right after it is
        // created.
        popoverView.SetStoreSettings(clearMetaFilterStates);

    }
    public EPPopoverView GetPopover()
    {
        return popoverView;
    }

    @Override
    public View BuildView(Context inContext)
    {
        // Returns the same popover on every call and ignores the context; the popover was built
        // with the constructor's context.
        return popoverView;
    }

    public boolean IsPrimaryFilter(String base)
    {
        return popoverView.IsPrimaryFilter(base);
    }

    @Override
    public boolean PopoverButtonPress(String primary, boolean filterWasChanged)
    {
        // The caller's handler must be non-null, since presses are relayed to it without a check.
        return handler.PopoverButtonPress(primary,filterWasChanged);
    }

    public String GetCurrentFilterString(String base)
    {
        return popoverView.GetCurrentFilterString(base);
    }

    public String GetCurrentMetafilterString()
    {
        return popoverView.GetCurrentMetafilterString();
    }

    public void ClearAllFilters()
    {
        popoverView.ClearAllFilters();
    }

    public void UpdateFilterState()
    {
        popoverView.UpdateFilterState();
    }
}
