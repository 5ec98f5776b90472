/*
 * Builds the HTML for a WebView page from a named template and loads it. A template comes from a
 * bundled asset, the custom media table or the newest suitable versioned row. GetHTML then scans
 * it for ##CODE## markers and gathers parallel lists of codes and values from standard app values,
 * the listener and the interface manager. It expands EP_DRAW_ and enabled EP_WIDGET_ codes into
 * their own fetched HTML and substitutes everything in one replaceEach pass. The listener can add
 * replacements and veto widgets, and receives height and launch events. Every scan also records
 * the codes it finds in the shared hashcodes map that HasHashCode reads.
 */
package com.norbera.common;

import android.webkit.WebView;

import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.UserData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Table.DefinesTable;
import com.norbera.common.Table.MediaTable;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class BaseEPWebView2Handler
{
    /**
     * Name of the template to fetch. An empty string selects the built-in default page. It must
     * not be null, because FetchTemplateHTML calls equals on it.
     */
    String template_name;
    /**
     * Receives replacement, widget and event callbacks. Most methods call it without a null check,
     * so it must be set before GetHTML or DoStringReplacements runs.
     */
    BaseEPWebView2Interface listener;
    /**
     * Used only by CreateStandardReplacementArrays, which lets it append further code/value pairs
     * after the standard ones.
     */
    InterfaceMgr interfaceMgr;

    /**
     * Leaves all three fields null; they must be assigned before any page is built.
     */
    public BaseEPWebView2Handler()
    {
    }
    
    public BaseEPWebView2Handler(String template_name, BaseEPWebView2Interface listener, InterfaceMgr interfaceMgr)
    {
        this.template_name = template_name;
        this.listener = listener;
        this.interfaceMgr = interfaceMgr;
    }

    /**
     * Appends paired entries so that index i of myhashcodes is replaced by index i of myvalues.
     * The two lists must stay the same length, or replaceEach throws IllegalArgumentException. A
     * null value makes replaceEach skip that pair, so its marker stays in the page.
     */
    void CreateStandardReplacementArrays(ArrayList<String> myhashcodes, ArrayList<String> myvalues)
    {
        // Used in place of the local development domain so the page can reach that server from the
        // device.
        final String HOSTNAME_LOCALHOST = "http://10.0.2.2:8888/";
        String ROOT_DOMAIN = App.data().getDefine("ROOT_DOMAIN");
        String SERVER_NAME = "";
        boolean has_internet = true;

        if (ROOT_DOMAIN.equals("http://localhost:8888/"))
        {
            ROOT_DOMAIN = HOSTNAME_LOCALHOST;
            SERVER_NAME = ROOT_DOMAIN.replace("http://", "");
        }

        if (SERVER_NAME.isEmpty())
            SERVER_NAME = ROOT_DOMAIN.replace("https://", "");

        // Checked once per call, so ##HAS_INTERNET## reflects connectivity when the page is built,
        // not later.
        if (!ConnectivityUtil.isOnline())
            has_internet = false;
        
        String BANNER_COLOR = App.data().getDefine("BANNER_COLOR");
        
        String JQUERY_SCRIPTBLOCK2 = "<script src=\"file:///android_asset/jquery/EPSystemInterface.js\"></script>\n" +
                                        "<script>var epSystem = new EPSystemInterface();\n" +
                                          "epSystem.Init(epSystemListener);</script>";

        // usertype stays empty unless the user's own data is found, the user is logged in and a
        // user/profile/type item exists.
        UserProfile userProfile = App.data().getUserProfile(); 
        UserData userData = new UserData();
        String usertype = "";
        
        if (userProfile.GetUserDataFromId(userProfile.GetMyId(), userData))
        {
            if (userProfile.IsLoggedIn())
            {
                UserProfileItem profileItem = userProfile.GetItem("user", "profile", "type");
                
                if (profileItem != null)
                    usertype = profileItem.GetVal();
            }
        }
        
        String APP_AUTH_1 = EPUtility.genAuthParam1();
        String APP_AUTH_2 = EPUtility.genAuthParam2();
        
        String JQUERY_SCRIPTBLOCK = "<script src=\""+ "file:///android_asset/jquery/" + "jquery-1.11.1.min.js" + "\"></script>";

        myhashcodes.add("##CONFID##");
        myvalues.add(App.data().getCurrentConfid());
        myhashcodes.add("##LOGGEDIN##");
        myvalues.add((userProfile.IsLoggedIn()) ? "true" : "false" );
        myhashcodes.add("##DEVICE_WIDTH##");
        myvalues.add("device-width");
        myhashcodes.add("##EP_USERPROFILE_POWERED_BY##");
        myvalues.add(App.data().getDefine("EP_USERPROFILE_POWERED_BY"));

        myhashcodes.add("##JQUERY_PATH##");
        myvalues.add("file:///android_asset/jquery/");
        myhashcodes.add("##JQUERY_SCRIPTBLOCK##");
        myvalues.add(JQUERY_SCRIPTBLOCK);
        myhashcodes.add("##JQM_PATH##");
        myvalues.add("file:///android_asset/jquery/");
        myhashcodes.add("##IMAGES_PATH##");
        myvalues.add("file:///android_asset/images/");
        myhashcodes.add("##WWW_PATH##");
        myvalues.add("file:///android_asset/html/");
        myhashcodes.add("##RES_IMG_PATH##");
        myvalues.add("file:///android_asset/images");
        myhashcodes.add("##ROOT_DOMAIN##");
        myvalues.add(ROOT_DOMAIN);
        myhashcodes.add("##SERVER_NAME##");
        myvalues.add(SERVER_NAME);

        myhashcodes.add("##MODAL##");
        myvalues.add("false");
        
        // The integer define is formatted as six upper-case hex digits with the top byte masked
        // off; for example 0xFF3366CC gives #3366CC. ##PRIMARY_COLOR## instead takes the string
        // define as stored.
        myhashcodes.add("##BANNER_COLOR##");
        myvalues.add(String.format("#%06X", (0xFFFFFF & App.data().defines().BANNER_COLOR)));
        myhashcodes.add("##CREATEEPSYSTEM##");
        myvalues.add(JQUERY_SCRIPTBLOCK2);

        myhashcodes.add("##HAS_INTERNET##");
        myvalues.add(has_internet ? "true" : "false");
        myhashcodes.add("##PRIMARY_COLOR##");
        myvalues.add(BANNER_COLOR);
        myhashcodes.add("##USERNAME##");
        myvalues.add(App.data().getUsername("urn:norbera:udent:oso"));
        myhashcodes.add("##USERTYPE##");
        myvalues.add(usertype);

        myhashcodes.add("##APP_AUTH_1##");
        myvalues.add(APP_AUTH_1);
        myhashcodes.add("##APP_AUTH_2##");
        myvalues.add(APP_AUTH_2);
        
        // Called last, so its pairs follow the standard ones. When a code appears twice,
        // replaceEach keeps the earlier entry at a given position, so this manager cannot override
        // a standard code.
        interfaceMgr.GetReplacementStrings(myhashcodes, myvalues);
    }

    /**
     * Applies the standard pairs plus the listener's HashCodeStandardReplace pairs to html in one
     * replaceEach pass. Replaced text is not rescanned, so a marker inside an inserted value stays
     * literal.
     */
    protected String DoStringReplacements(String html, boolean replace_any_remaining_hashcodes)
    {
        ArrayList<String> myhashcodes = new ArrayList<String>();
        ArrayList<String> myvalues = new ArrayList<String>();

        CreateStandardReplacementArrays(myhashcodes, myvalues);
        listener.HashCodeStandardReplace(myhashcodes, myvalues);
        String ret = StringUtils.replaceEach(html, myhashcodes.toArray(new String[0]), myvalues.toArray(new String[0]));

        return ret;
    }

    /**
     * Every code found by any GetHashCodesFromHTML call is added here and never removed.
     * HasHashCode therefore answers for all html this handler has scanned, including draw and
     * widget html.
     */
    HashMap<String, String> hashcodes = new HashMap<String, String>();

    /**
     * Finds ##...## markers in html[0] with a non-greedy pattern, so "##A## text ##B##" yields A
     * and B. Because . does not match line breaks, a marker cannot span lines. With a prefix, the
     * pattern becomes ##prefix...## and the stored key keeps the prefix. Each code is stored in
     * both maps with key equal to value, and the method returns true in every case.
     */
    boolean GetHashCodesFromHTML(String[] html, HashMap<String, String> myhashcodes, String prefix)
    {
        boolean ret = true;
        String search_string;
        
        if (prefix != null)
        {
            search_string = "##" + prefix + "(.*?)##";
        }
        else
        {
            search_string = "##(.*?)##";
        }

        List<String> allMatches = new ArrayList<String>();

        Matcher m = Pattern.compile(search_string).matcher(html[0]);

        while (m.find())
        {
            allMatches.add(m.group());
        }

        for (int i = 0; i < allMatches.size(); i++)
        {
           String m_i = allMatches.get(i);

           // The whole match, delimiters included, must be 5 to 49 characters. ##ROOT_DOMAIN## (15
           // characters) becomes ROOT_DOMAIN, while #### or an overlong match is only logged.
           if (m_i.length() < 50 && m_i.length() > 4)
           {
               String tmp = m_i.substring(2, m_i.length()-2);

               myhashcodes.put(tmp, tmp);
               hashcodes.put(tmp, tmp);
           }
           else
           {
              String tmp = m_i.substring(2, m_i.length()-2);
              LogUtil.i("BaseEPWebView2Handler", "Invalid match: " + tmp);
              LogUtil.i("BaseEPWebView2Handler", "Invalid match: " + tmp);
           }
        }

        return ret;
    }

    /**
     * Chooses html from the rows GetTableDataLikeName returns for table_name. A row id splits on
     * '-', and its second part is the version with '_' read as '.', so X-9_1_0 gives 9.1.0.
     * Returns true only when html[0] ends up non-empty. When no row is returned, html is left
     * untouched.
     */
    boolean FetchVersionedHTML(String table, String table_name, final String[] html, String[] error)
    {
        boolean ret = false;
        // Fetch the versioned html out of table
        ArrayList<MediaData> mediaData = new ArrayList<MediaData>(); 
        MediaTable mtable = (MediaTable)App.data().getTable(table);
        
        if (mtable.GetTableDataLikeName(table_name, mediaData, error) > 0)
        {
            String desc = "";
            // A row must compare strictly greater than lastver, so a row versioned 0.0.0 is never
            // chosen.
            String lastver = "0.0.0";
            
            for (int i = 0; i < mediaData.size(); i++)
            {
                String ids[] = mediaData.get(i).GetId().split("-");

                // Only the part after the first dash is read as the version; any further
                // dash-separated parts are ignored.
                if (ids.length > 1)
                {
                    String ver = ids[1].replace('_', '.');
                    int compare[] = new int[1];

                    // Pick the newest version not newer than the app version
                    if (EPUtility.CompareAppVersions("9.2.5", ver, compare) && compare[0] >= 0)
                    {
                        // Strictly greater only, so of two rows with the same version the first
                        // one read is kept.
                        if (EPUtility.CompareAppVersions(ver, lastver, compare) && compare[0] > 0)
                        {
                            desc = mediaData.get(i).GetDesc();
                            lastver = ver;
                        }
                    }
                }
                else
                {
                    // A row without a dash is a fallback. If several exist, the last one read
                    // wins, and any chosen versioned row replaces it below.
                    html[0] = mediaData.get(i).GetDesc();
                }
            }

            if (!desc.isEmpty())
            {
                html[0] = desc;
            }

            if (html[0] != null && !html[0].isEmpty())
            {
                ret = true;
            }

        }

        return ret;
    }

    /**
     * Resolves template_name in this order: a bundled asset for the two names checked first,
     * falling through when that asset is missing or empty; then the custom table's primary data;
     * then the newest versioned templates row. An empty name yields the built-in default page.
     * Returns false, with an error naming the template, only when both table lookups fail.
     */
    boolean FetchTemplateHTML(final String[] html, String[] error)
    {
        boolean ret = true;

        if (template_name.equals("map_view"))
        {
            String _html = EPUtility.GetStringFromAssets("map_view.html");

            if (_html != null && !_html.isEmpty())
            {
                html[0] = _html;
                return ret;
            }
        }
        
        if (template_name.equals("rating_description"))
        {
            String _html = EPUtility.GetStringFromAssets("templates/rating_description.html");

            if (_html != null && !_html.isEmpty())
            {
                html[0] = _html;
                return ret;
            }
        }

        if (template_name.length() > 0)
        {
            MediaData mediaData = new MediaData(); 
            MediaTable mtable = (MediaTable)App.data().getTable("custom");
            
            // For custom html allow it to come from "custom" media table
            // primary table only
            if (mtable.GetTableDataMainOnly(template_name, mediaData))
            {
                // Taken as is, even if empty; true is still returned.
                html[0] = mediaData.GetDesc();
            }
            // Fetch latest versioned html from templates table
            else if (!FetchVersionedHTML("templates", template_name, html, error))
            {
                error[0] = "No views item w/ id ";
                error[0] += template_name;
                return false;
            }
        }
        else
        {
            // Default page. Its ##DEVICE_WIDTH##, ##WWW_PATH##, ##JQUERY_PATH## and
            // ##EP_DATA_DESCRIPTION## markers are left for the later replacement pass.
            html[0] = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n" + 
                "                    <html xmlns=\"http://www.w3.org/1999/xhtml\">\n" + 
                "                    <head>\n" + 
                "            <meta name=\"viewport\" content=\"width=##DEVICE_WIDTH##, initial-scale=1\">\n" + 
                "                    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n" + 
                "                    <meta name='HandheldFriendly' content='TRUE' />\n" + 
                "            <title>Agenda</title>\n" + 
                "            <style>body, html {}</style>\n" + 
                "            <!-- Uncomment and comment below to debug in web browser\n" + 
                "            <script src=\"jquery-1.7.2.min.js\" type=\"text/javascript\"></script>\n" + 
                "                    -->\n" + 
                "            <link rel=\"stylesheet\" href=\"##WWW_PATH##custom_styles.css\" />\n" + 
                "                    <script src=\"##JQUERY_PATH##jquery-1.11.1.min.js\"></script>\n" + 
                "                    </head>\n" + 
                "            <body>\n" + 
                "            <div id='content' style='height:100%;'>\n" + 
                "            ##EP_DATA_DESCRIPTION##\n" + 
                "            <div style='font-size:0.4em;opacity:0.2;'>default</div>\n" + 
                "                </div>\n" + 
                "                </body>\n" + 
                "                </html>";
        }

        return ret;
    }

    /**
     * Fetches the newest versioned templates row for draw_name and fills its own markers from the
     * listener's HashCodeReplace pairs only; standard values are not applied here. On a fetch
     * failure, any error text from the table lookup is overwritten by a fixed message.
     */
    boolean FetchDrawHTML(String draw_name, final String[] draw_html, String[] error)
    {
        boolean ret = false;
        if (FetchVersionedHTML("templates", draw_name, draw_html, error))
        {
            ArrayList<String> myhashcodes = new ArrayList<String>();
            ArrayList<String> myvalues = new ArrayList<String>();
            HashMap<String, String> myhashcodes_hmap = new HashMap<String, String>();

            // Get hashcodes which represent modules
            if (GetHashCodesFromHTML(draw_html, myhashcodes_hmap, null))
            {
                listener.HashCodeReplace(myhashcodes_hmap, myhashcodes, myvalues);

                String hashcodes_str_array[] = myhashcodes.toArray(new String[0]);
                String values_str_array[] = myvalues.toArray(new String[0]);

                draw_html[0] = StringUtils.replaceEach(draw_html[0], hashcodes_str_array, values_str_array);

                ret = true;
            }

        }
        else
        {
            error[0] = "GetTableDataFromPrimaryTableOnly failed";
        }

        return ret;
    }
    
    /**
     * Same steps as FetchDrawHTML but reads the widgets table. GetHTML later also runs the
     * standard replacements on the result.
     */
    boolean FetchWidgetHTML(String widget_name, final String[] widgethtml, String[] error)
    {
        boolean ret = false;
        if (FetchVersionedHTML("widgets", widget_name, widgethtml, error))
        {
            ArrayList<String> myhashcodes = new ArrayList<String>();
            ArrayList<String> myvalues = new ArrayList<String>();
            HashMap<String, String> myhashcodes_hmap = new HashMap<String, String>();
            
            // Get hashcodes which represent modules
            if (GetHashCodesFromHTML(widgethtml, myhashcodes_hmap, null))
            {
                listener.HashCodeReplace(myhashcodes_hmap, myhashcodes, myvalues);

                String hashcodes_str_array[] = myhashcodes.toArray(new String[0]);
                String values_str_array[] = myvalues.toArray(new String[0]);

                widgethtml[0] = StringUtils.replaceEach(widgethtml[0], hashcodes_str_array, values_str_array);

                ret = true;
            }

        }
        else
        {
            error[0] = "GetTableDataFromPrimaryTableOnly failed";
        }

        return ret;
    }

    /**
     * Builds the page through GetHTML and loads it as UTF-8 HTML with no base URL. When building
     * fails, the WebView is not touched and false is returned.
     */
    boolean LoadPage(final WebView wv, String[] error)
    {
        boolean ret = false;

        LogUtil.i("BaseEPWebView2Handler", "LoadPage");

        // Get the html from library of templates if we have
        // a template name
        final String[] html = new String[1];

        if (GetHTML(html, error))
        {
            wv.loadDataWithBaseURL(null, html[0], "text/html", "UTF-8",
                    null);
            ret = true;
        }

        return ret;
    }

    public void onContentLoadFinished(WebView view, String loadedUrl)
    {
    }
    
    /**
     * Order matters. The template comes first, then the standard pairs, then a scan of its codes
     * so the listener sees them in HashCodeReplace, then draw modules and widgets, each appended
     * as a ##NAME## pair, and finally one replaceEach over the template. Unlike
     * DoStringReplacements, this path does not call HashCodeStandardReplace for the page itself. A
     * draw module or enabled widget that cannot be fetched makes the whole call return false.
     */
    public boolean GetHTML(String[] html, String [] error)
    {
        boolean ret = false;

        ArrayList<String> myhashcodes = new ArrayList<String>();
        ArrayList<String> myvalues = new ArrayList<String>();
        
        if (FetchTemplateHTML(html, error))
        {
            CreateStandardReplacementArrays(myhashcodes, myvalues);

            HashMap<String, String> myhashcodes_hmap = new HashMap<String, String>();

            // Get hashcodes which represent modules
            if (GetHashCodesFromHTML(html, myhashcodes_hmap, null))
            {
                listener.HashCodeReplace(myhashcodes_hmap, myhashcodes, myvalues);

                // Get html for draw modules
                Map<String, String> draw_html_map = EPUtility.FindPrefix(myhashcodes_hmap, "EP_DRAW_");

                Iterator<Map.Entry<String, String>> it = draw_html_map.entrySet().iterator();

                // For all draw modules
                while (it.hasNext())
                {
                    Map.Entry<String, String> pairs = (Map.Entry<String, String>) it
                            .next();

                    String key = pairs.getKey();
                    String widget_name = pairs.getValue();

                    final String[] draw_html = new String[1];

                    // Three draw names are swapped for bundled assets when those are non-empty.
                    // The swap happens after FetchDrawHTML, so the asset text gets no code
                    // replacement, and the single final pass leaves its markers literal.
                    if (FetchDrawHTML(widget_name, draw_html, error))
                    {                        
                        if (widget_name.equals("EP_DRAW_CONTEXTMENU"))
                        {
                            String _html = EPUtility.GetStringFromAssets("templates/EP_DRAW_CONTEXTMENU.html");
                
                            if (_html != null && !_html.isEmpty())
                            {
                                draw_html[0] = _html;
                            }
                        }
                        
                        if (widget_name.equals("EP_DRAW_UI"))
                        {
                            String _html = EPUtility.GetStringFromAssets("templates/EP_DRAW_UI.html");
                
                            if (_html != null && !_html.isEmpty())
                            {
                                draw_html[0] = _html;
                            }
                        }
                        
                        if (widget_name.equals("EP_DRAW_CHAT"))
                        {
                            String _html = EPUtility.GetStringFromAssets("templates/EP_DRAW_CHAT.html");
                
                            if (_html != null && !_html.isEmpty())
                            {
                                draw_html[0] = _html;
                            }
                        }
                        
                        // Appended after the standard and listener pairs, so if the listener
                        // already mapped this code, the listener's value is the one used.
                        myhashcodes.add("##" + widget_name + "##");
                        myvalues.add(draw_html[0]);
                    }
                    else
                    {
                        error[0] = "FetchWidgetHTML failed: ";
                        error[0] += widget_name;
                        return false;
                    }
                }

                // Get html for widget modules
                Map<String, String> widget_collection = EPUtility.FindPrefix(myhashcodes_hmap, "EP_WIDGET_");
                Iterator<Map.Entry<String, String>> widget_it;
                // Kept across iterations; with a null listener it stays true.
                boolean use_widget = true;
                // Widget enabling is read from this table. When the table is missing, no
                // replacement at all is applied and false is returned with an error.
                DefinesTable definesTable = (DefinesTable)App.data().getTable("defines");

                if (definesTable != null)
                {
                    widget_it = widget_collection.entrySet().iterator();

                    // For all widgets
                    while (widget_it.hasNext())
                    {
                        Map.Entry<String, String> pairs = (Map.Entry<String, String>) widget_it
                                .next();

                        String key = pairs.getKey();
                        String widget_name = pairs.getValue();
                        
                        // Let impl determine who gets what hash-codes
                        if (listener != null)
                            use_widget = listener.UseWidget(widget_name);

                        // The define must read exactly "true" (case-sensitive) and the listener
                        // must agree.
                        String val[] = new String[1];

                        // Only include widgets that are turned on in defines
                        if (definesTable.GetDefine(widget_name, val) && val[0].equals("true") && use_widget)
                        {
                            String widget_html[] = new String[1];

                            // Five names are overridden by bundled assets when non-empty. Unlike
                            // draw modules, every widget, overridden or not, then goes through
                            // DoStringReplacements, because the final single pass would not reach
                            // markers inside inserted html.
                            if (FetchWidgetHTML(widget_name, widget_html, error))
                            {
                                if (widget_name.equals("EP_WIDGET_SESSION_STATUS"))
                                {
                                    String _html = EPUtility.GetStringFromAssets("EP_WIDGET_SESSION_STATUS.html");
                        
                                    if (_html != null && !_html.isEmpty())
                                    {
                                        widget_html[0] = _html;
                                    }
                                }

                                if (widget_name.equals("EP_WIDGET_EVENT_DOWNLOAD"))
                                {
                                    String _html = EPUtility.GetStringFromAssets("EP_WIDGET_EVENT_DOWNLOAD.html");
                        
                                    if (_html != null && !_html.isEmpty())
                                    {
                                        widget_html[0] = _html;
                                    }
                                }
                                
                                if (widget_name.equals("EP_WIDGET_AGENDA_FEED_RATING"))
                                {
                                    String _html = EPUtility.GetStringFromAssets("widgets/EP_WIDGET_AGENDA_FEED_RATING-9_0_0.html");
                        
                                    if (_html != null && !_html.isEmpty())
                                    {
                                        widget_html[0] = _html;
                                    }
                                }
                                
                                if (widget_name.equals("EP_WIDGET_RATING"))
                                {
                                    String _html = EPUtility.GetStringFromAssets("widgets/EP_WIDGET_RATING-9_0_0.html");
                        
                                    if (_html != null && !_html.isEmpty())
                                    {
                                        widget_html[0] = _html;
                                    }
                                }
                                
                                if (widget_name.equals("EP_WIDGET_CHAT"))
                                {
                                    String _html = EPUtility.GetStringFromAssets("widgets/EP_WIDGET_CHAT.html");
                                    
                                    if (_html != null && !_html.isEmpty())
                                    {
                                        widget_html[0] = _html;
                                    }
                                }
                                
                                widget_html[0] = DoStringReplacements(widget_html[0], true);
                                myhashcodes.add("##" + widget_name + "##");
                                myvalues.add(widget_html[0]);
                            }
                            else
                            {
                                error[0] = "FetchWidgetHTML failed: ";
                                error[0] += widget_name;
                                return false;
                            }
                        }
                        else
                        {
                            // Disabled or vetoed widgets still get a pair, so their marker is
                            // removed rather than left as ##NAME##.
                            myhashcodes.add("##" + widget_name + "##");
                            myvalues.add("");
                        }
                    }

                    // One pass over the template: inserted draw and widget html is not rescanned,
                    // and any code with no pair or with a null value remains as written.
                    String hashcodes_str_array[] = myhashcodes.toArray(new String[0]);
                    String values_str_array[] = myvalues.toArray(new String[0]);
    
                    html[0] = StringUtils.replaceEach(html[0], hashcodes_str_array, values_str_array);
    
                    ret = true;
                }
                else
                {
                    error[0] = "definesTable NULL ";
                }
            }
            else
            {
                error[0] = "GetHashCodesFromHTML failed: " + error[0];
            }
        }

        return ret;
    }

    /**
     * True for any code seen by any scan on this handler, not only codes in the current page's
     * template.
     */
    boolean HasHashCode(String hashcode)
    {
        boolean ret = false;

        if (hashcodes.get(hashcode) != null)
            ret = true;

        return ret;
    }

    /**
     * Forwards to the listener after logging; the listener must be non-null.
     */
    boolean HashCodeReplace(HashMap<String, String> hashcodes, ArrayList<String> myhashcodes, ArrayList<String> myvalues)
    {
        LogUtil.i("BaseEPWebView2Handler", "HashCodeReplace");
        return listener.HashCodeReplace(hashcodes, myhashcodes, myvalues);
    }

    /**
     * Forwards the veto decision to the listener, which GetHTML also consults directly while
     * placing widgets.
     */
    boolean UseWidget(String widget_name)
    {
        return listener.UseWidget(widget_name);
    }

    /**
     * Logs the call and passes the new content height on to the listener.
     */
    void HeightUpdated(int contentHeight)
    {
        LogUtil.i("BaseEPWebView2Handler", "HeightUpdated");
        listener.HeightUpdated(contentHeight);
    }

    boolean Launch(String transition)
    {
        return listener.Launch(transition);
    }

    boolean CallToNative(String filename, String line)
    {
        boolean ret = true;
        
        return ret;
    }
}
