/*
 * Shows the description of one table record, either as HTML built from a template in a web view or
 * as plain text in a text view. The constructor works out a template define from the table name
 * and, only when both table and id are non-empty, creates a data manager and an HTML handler;
 * whether that handler exists decides which path BuildView takes. Generated HTML is cached in app
 * data under "table:id", so later builds load the cached copy instead of generating it again. In
 * web mode the text view starts invisible and onPageFinished hides it and reveals the web view;
 * Launch, Close and UI-thread work are forwarded to the LaunchInterface given at construction.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbera.common.ActivityIndicatorInterface;
import com.norbera.common.App;
import com.norbera.common.BaseEPWebView2Handler;
import com.norbera.common.BaseEPWebView2Interface;
import com.norbera.common.Data.BaseDataMgr;
import com.norbera.common.Data.DataMgrFactory;
import com.norbera.common.EPWebView2;
import com.norbera.common.InterfaceMgr;
import com.norbera.common.LaunchInterface;
import com.norbera.common.ToastHandler;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class DefinesDescriptionView extends DefinesView implements BaseEPWebView2Interface, ActivityIndicatorInterface, ToastHandler, LaunchInterface, DefinesWebView.DefinesWebViewHandler
{
    private EPWebView2 mWebView;
    private TextView mTextView;
    private final String mTable;
    private final String mTid;
    private final LaunchInterface launchInterface;

    /**
     * Null when table or id is empty; the hash-code replace callbacks then leave their lists
     * untouched but still report success.
     */
    private BaseDataMgr dataMgr;

    /**
     * Cached root layout: BuildView returns it on later calls instead of building again, and
     * BuildNewView clears it to force a rebuild.
     */
    private LinearLayout builtView = null;
    /**
     * Plain text for the text view; it is trimmed when applied and skipped when null.
     */
    private String desc = "";

    /**
     * Lets the owner decide which widgets template processing may use; without one, UseWidget
     * accepts every widget.
     */
    public interface DefinesDescriptionViewInterface
    {
        boolean UseWidget(String widget);
    }

    /**
     * Non-null only when table and id were both non-empty; null means text-only mode throughout
     * BuildView.
     */
    private BaseEPWebView2Handler baseEPWebView2Handler = null;
    private DefinesDescriptionViewInterface descriptionViewInterface = null;

    /**
     * Same as the four-argument constructor with no widget filter, so UseWidget accepts every
     * widget.
     */
    public DefinesDescriptionView(String table, String tid, LaunchInterface launch)
    {
        this(table, tid, launch, null);
    }

    public DefinesDescriptionView(String table, String tid, LaunchInterface launch, DefinesDescriptionViewInterface dd)
    {
        mTable = table;
        mTid = tid;
        launchInterface = launch;
        descriptionViewInterface = dd;
        // Both table and id must be non-empty; otherwise no data manager or HTML handler is made
        // and the view stays text only.
        if (mTable != null && !mTable.isEmpty() && mTid != null && !mTid.isEmpty())
        {
            dataMgr = DataMgrFactory.getMgr(mTable, mTid);
            String definesTag = "EP_" + mTable.toUpperCase() + "_DESCRIPTION_TEMPLATE";
            // The tag is EP_<TABLE>_DESCRIPTION_TEMPLATE, with a trailing lowercase 's' dropped
            // first, so table "events" gives EP_EVENT_DESCRIPTION_TEMPLATE.
            if (mTable.endsWith("s"))
            {
                definesTag = "EP_" + mTable.substring(0, mTable.length() - 1).toUpperCase() + "_DESCRIPTION_TEMPLATE";
            }
            // The define's value is the template name handed to the HTML handler, which also gets
            // an InterfaceMgr built on the caller's launch interface.
            String templateName = App.getManifest().getDefinesXml().getDefine(definesTag);
            InterfaceMgr interfaceMgr = new InterfaceMgr(launchInterface);
            baseEPWebView2Handler = new BaseEPWebView2Handler(templateName, this, interfaceMgr);
        }
    }

    /**
     * Only stores the text; an already built view picks it up on the next BuildView call, and only
     * in text-only mode.
     */
    public void SetDescription(String d)
    {
        desc = d;
    }

    /**
     * Drops the cached root so BuildView creates a fresh layout, web view and text view for the
     * given context.
     */
    public View BuildNewView(Context context)
    {
        builtView = null;
        return BuildView(context);
    }

    @Override
    public View BuildView(Context context)
    {
        if (builtView == null)
        {
            builtView = new LinearLayout(context);
            builtView.setOrientation(LinearLayout.VERTICAL);
            if (baseEPWebView2Handler != null)
            {
                int padding = EPUtility.DP(10);
                // This object is passed to the web view as its callbacks and as its handler, so
                // page events come back to the methods below.
                InterfaceMgr interfaceMgr = new InterfaceMgr(this);
                mWebView = new EPWebView2(context, null, this, this, this, interfaceMgr);
                mWebView.SetHandler(this);
                mWebView.setTag("WebView");
                mWebView.setPaddingRelative(0, padding, 0, padding);
                // Single-slot arrays act as out parameters: after a successful GetHTML, urn[0]
                // holds the content that is cached and loaded; tmplt is not read here.
                String[] urn = new String[1];

                String[] tmplt = new String[1];
                // Cache key is "table:id", for example "events:42"; cached content is loaded
                // straight away and the web view is left visible.
                String oldContent = App.data().getDesc(mTable + ":" + mTid);
                long startMS = System.currentTimeMillis();
                if (oldContent != null)
                {
                    LogUtil.i("DefinesDescription", oldContent);
                    mWebView.loadString(oldContent);
                }
                else
                {
                    String loadStr;
                    // A failed first attempt gets exactly one retry; only a success is cached, so
                    // a double failure leaves no entry and the next build tries again.
                    boolean html_create_success = baseEPWebView2Handler.GetHTML(urn,tmplt);
                    if(html_create_success)
                    {
                        loadStr = urn[0];
                        App.data().setDesc(mTable + ":" + mTid,loadStr);
                        mWebView.loadString(loadStr);
                    }
                    else
                    {
                        // Retry once before showing the error text
                        html_create_success = baseEPWebView2Handler.GetHTML(urn,tmplt);
                        if(html_create_success)
                        {
                            loadStr = urn[0];
                            App.data().setDesc(mTable + ":" + mTid,loadStr);
                            mWebView.loadString(loadStr);
                        }
                        else
                        {
                            String err = "Unable to load content";
                            mWebView.loadString(err);
                        }
                    }
                    // Freshly generated content, or the error text, starts hidden until
                    // onPageFinished makes the web view visible.
                    mWebView.setVisibility(View.INVISIBLE);
                }

                // The logged time covers the cache lookup, any HTML generation and the load call.
                long endMS = System.currentTimeMillis();
                LogUtil.d("DefinesDescriptionView", "BuildView loadString(" + (endMS - startMS) + "ms):\n");
                builtView.addView(mWebView);
            }
            // The text view is added in both modes; in web mode it is invisible here and set GONE
            // once the page finishes.
            int padding = EPUtility.DP(15);
            mTextView = new TextView(context);
            mTextView.setTag("TextView");
            mTextView.setPaddingRelative(padding, padding, padding, padding);
            // Color.parseColor throws if the foreground colour define is not a colour it can
            // parse.
            mTextView.setTextColor(Color.parseColor(App.data().defines().EP_FOREGROUND_COLOR));
            mTextView.setLineSpacing(0.0f, 1.2f);
            if (desc != null)
            {
                mTextView.setText(desc.trim());
            }
            mTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            // LinkMovementMethod makes links inside the description text tappable.
            mTextView.setMovementMethod(LinkMovementMethod.getInstance());
            if (baseEPWebView2Handler != null)
            {
                mTextView.setVisibility(View.INVISIBLE);
            }


            builtView.addView(mTextView);
            builtView.setPaddingRelative(0, 0, 0, padding);
        }
        //refresh.
        else if(baseEPWebView2Handler == null)
        {
            if(desc != null)
            {
                mTextView.setText(desc.trim());
            }
        }
        return builtView;
    }

    public EPWebView2 getWebView()
    {
        return mWebView;
    }

    //******************  BaseEPWebView2Handler Interface (Handling BaseEPWebView2Handler updates material) ******************

    @Override
    public boolean HashCodeStandardReplace(ArrayList<String> fixed, ArrayList<String> proc)
    {
        // Token replacement is done by the data manager; true is returned whether or not a manager
        // exists.
        if(dataMgr != null)
        {
            dataMgr.HashCodeStandardReplace(fixed,proc);
        }
        return true;
    }

    @Override
    public boolean HashCodeReplace(HashMap<String, String> params, ArrayList<String> fixed, ArrayList<String> proc)
    {
        if(dataMgr != null)
        {
            dataMgr.HashCodeReplace(params,fixed,proc);
        }
        return true;
    }

    @Override
    public boolean UseWidget(String widgetName)
    {
        // Defers to the owner's filter when one was supplied; otherwise every widget is allowed.
        if(descriptionViewInterface != null)
        {
            return descriptionViewInterface.UseWidget(widgetName);
        }
        return true;
    }

    //******************  BaseEPWebView2Interface  Interface ******************

    @Override
    public void startActivityIndicator(String status)
    {
    }

    @Override
    public void stopActivityIndicator()
    {
    }

    @Override
    public void executeOnUIThread(Runnable runnable)
    {
        // Requires the launch interface passed to the constructor to be non-null, as do Launch,
        // Close and onPageFinished.
        launchInterface.executeOnUIThread(runnable);
    }

    @Override
    public void displayToast(String status, View via)
    {
    }

    @Override
    public EPWebView2 GetWebView()
    {
        return mWebView;
    }

    @Override
    public void Redraw(String table)
    {
    }

    @Override
    public void WebViewCreated(WebView view)
    {
    }

    @Override
    public boolean Launch(String item)
    {
        return launchInterface.Launch(item);
    }

    @Override
    public void Close()
    {
        launchInterface.Close();
    }

    /**
     * Swaps the fallback text for the loaded page: the text view is removed from layout, the web
     * view shown, and the launch interface told the content finished loading; the checks skip
     * calls when the state is already right.
     */
    @Override
    public void onPageFinished(WebView webView, String url)
    {
        if(mTextView != null && mTextView.getVisibility() != View.GONE)
        {
            mTextView.setVisibility(View.GONE);
        }
        if(mWebView != null && mWebView.getVisibility() != View.VISIBLE)
        {
            mWebView.setVisibility(View.VISIBLE);
        }
        launchInterface.onContentLoadFinished(webView,url);
    }

    @Override
    public void HeightUpdated(int height)
    {
    }

    @Override
    public void PostMessage(String msg)
    {
    }

    /**
     * The web view's navigation hooks here all do nothing and report true.
     */
    @Override
    public boolean LoadURN(String urn, String signature)
    {
        return true;
    }

    @Override
    public boolean LoadURN(String urn)
    {
        return true;
    }

    @Override
    public boolean WebLoad(String url)
    {
        return true;
    }

    public boolean WebLink(String link)
    {
        return true;
    }

    @Override
    public void WebError()
    {
    }

    @Override
    public void OnCancel()
    {
    }

    // DefinesWebView.DefinesWebViewHandler overrides
    @Override
    public void onContentLoadFinished(WebView view, String url)
    {

    }

}
