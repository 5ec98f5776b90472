/*
 * Holds one lazily created instance each of the alert and connect data managers and of the alert,
 * agenda and message notification managers. Every getter is synchronized, so concurrent first
 * calls still create only one instance. The constructor creates the three notification managers up
 * front, while the data managers are created on first use in run() or a getter. Broadcasts
 * reaching this manager are ignored.
 */
package com.norbera.common.Manager;

import android.content.Context;
import android.os.Bundle;

//##################################################################################################

public class BackgroundManager extends EPManager
{

    //--------------------------------------------------------------------------
    
    private AlertDataMgr alertDataMgr = null;
    private EPConnectDataMgr epConnectDataMgr = null;
    private AlertNotificationMgr  alertNotMgr    = null;
    private AgendaNotificationMgr agendaNotMgr   = null;
    private MessageNotificationMgr messageNotMgr = null;
    

    
    
    //--------------------------------------------------------------------------
    //Construction

    public BackgroundManager()
    {
    	//Initialize the notification managers on construction
    	getAlertNotificationMgr();
    	getAgendaNotificationMgr();
    	getMessageNotificationMgr();
    }


    //--------------------------------------------------------------------------
    
    @Override
    public void run()
    {
        // Switches the alert manager to slow updates before running it. The first run() call also
        // creates it, which sets up the shared AlertDbData.
        getAlertDataManager().setUpdateSlow();
        getAlertDataManager().run();

        // The connect manager is only switched to slow updates here; it is not run.
        getEPConnectDataManager().setUpdateSlow();        
    }

    
    //--------------------------------------------------------------------------

    public synchronized AlertDataMgr getAlertDataManager()
    {
        // Created on the first call only; later calls return the same instance.
        if(alertDataMgr == null)
        {
            alertDataMgr = new AlertDataMgr();
        }
        
        return alertDataMgr;
    }
    
    

    //--------------------------------------------------------------------------
    
    
    public synchronized EPConnectDataMgr getEPConnectDataManager()
    {
        if(epConnectDataMgr == null)
        {
            epConnectDataMgr = new EPConnectDataMgr();
        }
        
        return epConnectDataMgr;
    }

    
    //--------------------------------------------------------------------------

    public synchronized AlertNotificationMgr getAlertNotificationMgr()
    {
        if(alertNotMgr == null)
        {
            alertNotMgr = new AlertNotificationMgr();
        }

        return alertNotMgr;
    }

    public synchronized AgendaNotificationMgr getAgendaNotificationMgr()
    {
        if (agendaNotMgr == null)
        {
            agendaNotMgr = new AgendaNotificationMgr();
        }

        return agendaNotMgr;
    }

    public synchronized MessageNotificationMgr getMessageNotificationMgr()
    {
        if(messageNotMgr == null)
        {
            messageNotMgr = new MessageNotificationMgr();
        }

        return messageNotMgr;
    }

    //--------------------------------------------------------------------------
    //Managed Broadcast Receivers    

	@Override
	protected void onReceiveBroadcast(Context aContext, Bundle aBundle)
	{
	}

    
    //--------------------------------------------------------------------------
    
}

//##################################################################################################
