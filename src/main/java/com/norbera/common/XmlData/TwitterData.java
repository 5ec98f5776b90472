/*
 * Downloads a Twitter-style Atom feed through UrlFileStore, stores it as twitter.xml, parses it
 * into a TwitterXml tree and renders its entries as HTML. Request starts the download.
 * UrlFileUpdate renames and parses the downloaded file and tells the handler, while
 * ReadTwitterData reparses a stored copy without network access. The Write methods append to the
 * shared htmlStr buffer, so a page is built by calling the header, table header, entries, table
 * footer and footer in that order. GetTwitterAsHtmlRotating pages through entries three at a time,
 * keeping its place in lastTwitterIndex and raising bTwitterCycled when it wraps.
 */
package com.norbera.common.XmlData;

import com.norbera.common.App;
import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Manifest.TwitterXml;
import com.norbera.common.UrlFileStore;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.io.File;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TwitterData extends XmlData implements UrlFileStore.UrlFileStoreHandler {

	/* Debug constants */
	private static final String TAG = "TwitterData";

	/**
	 * Callback told after each parse of the feed, or when a download or a read of the stored file
	 * fails.
	 */
	public interface TwitterDataHandler {
		void TwitterDataUpdate();
		void TwitterDataUpdateFailed();
	}

	private TwitterXml  	twitterXml 	 = null;
	private TwitterDataHandler handler   = null;
	/**
	 * Output buffer for the Write methods; WriteHtmlHeader and GetTwitterNoItemsFoundAsHtml clear
	 * it, and so does the ranged build once it has a tree.
	 */
	private String htmlStr		 = "";
	/**
	 * Set to true when the rotation wraps; ResetTwitterCycled clears it so a caller can detect the
	 * next full cycle.
	 */
	private boolean bTwitterCycled = true; 
	/**
	 * Start index of the next rotating page. Unless the feed holds more than 100000000 items, the
	 * first rotating call takes the last branch, resets this to 0 and returns an empty string.
	 */
	private int lastTwitterIndex = 100000000;
	private int maxTwitterIndex	 = 0;


	public TwitterData(TwitterDataHandler _handler) {
		handler = _handler;
	}

	/** Returns the twitter feed xml, creating it on first use. */
	TwitterXml GetTwitterXml() {
		if (twitterXml == null)
			twitterXml = new TwitterXml(null, "twitter");
		return twitterXml;
	}

	/**
	 * Unlike XmlData.Request, no username or password is set on this store; it is created once and
	 * reused for later requests.
	 */
	@Override
	public boolean Request(String url) {
		// Load using UrlFileStore
    	if (urlFileStore == null){
    		urlFileStore = new UrlFileStore(this, true);
    	}
    	boolean rval = urlFileStore.loadData(url, this);
    	return rval;
	}
	
	public boolean TwitterCycled(){
		return bTwitterCycled;
	}
	public void ResetTwitterCycled(){
		bTwitterCycled = false;
	}
	
	@Override
	public void UrlFileUpdate(String url, String filePath, String fileName) {
		//parse xml file, notify handlers
		twitterXml = GetTwitterXml();

		// The download is renamed to twitter.xml so ReadTwitterData can find it later. The bare
		// name is then opened through FilesUtil, because it holds no '/'.
		File oldFile = new File(filePath,fileName);
		oldFile.renameTo(new File(filePath,"twitter.xml"));
		InputStream inputStream = OpenFileInputStream("twitter.xml");
		twitterXml.parseXmlFile(inputStream, true);
		// The handler is called only after parsing, so it reads the new tree.
		handler.TwitterDataUpdate();
	}

    /**
     * Returns true and calls TwitterDataUpdate when a stored twitter.xml opens; otherwise calls
     * TwitterDataUpdateFailed and returns false.
     */
    public boolean ReadTwitterData(){ 	
	    twitterXml = GetTwitterXml();
		if (twitterXml != null) {
	    	InputStream inputStream = OpenFileInputStream("twitter.xml");
	    	if(inputStream != null){
	    		LogUtil.d(TAG,"ReadAlertData - attempting to retrieve stored twitter.xml");
	    		twitterXml.parseXmlFile(inputStream, true);
	    		handler.TwitterDataUpdate();
	    		return true;
	    	} else{
		    	LogUtil.d(TAG,"ReadAlertData - no stored twitter.xml");	    		
				handler.TwitterDataUpdateFailed();
	    	}
		}
    	return false;
    }
	
	@Override
	public void UrlFileUpdateFailed(String url, int returnCode) {
		handler.TwitterDataUpdateFailed();
	}

	/**
	 * Starts a new page: clears htmlStr, writes the doctype and the inline CSS used by the time,
	 * text and author classes, then opens the twitter div that WriteHtmlFooter closes.
	 */
	public void WriteHtmlHeader() {
		htmlStr = "";
		htmlStr += "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">";
		htmlStr += "<html xmlns=\"http://www.w3.org/1999/xhtml\">";
		htmlStr += "<head>";	
			htmlStr += "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />";
			htmlStr +=	"<meta name = \"viewport\" content = \"width = device-width\">";
			htmlStr += "<title>Twitter Feed</title>\n";
			htmlStr += "<style type=\"text/css\">\n";
			htmlStr += "<!--\n";
			htmlStr += "body {\n";
			htmlStr += "    font-family:Verdana, Geneva, sans-serif;\n";
			htmlStr += "    font-size:medium;\n";
			htmlStr += "}\n";
			htmlStr += "img {\n";
			htmlStr += "    padding-right:5px;\n";
			htmlStr += "    padding-top:5px;\n";
			htmlStr += "}\n";
			htmlStr += ".text {\n";
			htmlStr += "    padding-left:5px;\n";
			htmlStr += "    padding-top:3px;\n";
			htmlStr += "    padding-bottom:5px;\n";
			htmlStr += "    word-wrap:break-word;\n";
			htmlStr += "    width:100%;\n";
			htmlStr += "}\n";
			htmlStr += ".time {\n";
			htmlStr += "    color:#999;\n";
			htmlStr += "    text-align:left;\n";
			htmlStr += "    font-size:12px;\n";
			htmlStr += "    padding-right:5px;\n";
			htmlStr += "    padding-bottom:3px;\n";
			htmlStr += "}\n";
			htmlStr += ".author {\n";
			htmlStr += "    font-weight:bold;\n";
			htmlStr += "    color:#666;\n";
			htmlStr += "    text-decoration:none;\n";
			htmlStr += "    font-style:italic;\n";
			htmlStr += "}\n";
			htmlStr += "a {\n";
			htmlStr += "    text-decoration:none;\n";
			htmlStr += "    color:#87cefa;\n";
			htmlStr += "}\n";
			htmlStr += "td {\n";
			htmlStr += "    vertical-align:top;\n";
			htmlStr += "    border-bottom:thin solid #CCC;\n";
			htmlStr += "}\n";
			htmlStr += "-->\n";
			htmlStr += "</style>\n";
		htmlStr += "</head>\n";			
		// Body colors are read from the App defines on every call.
		htmlStr += "<body bgcolor=\"";
		htmlStr += App.data().defines().EP_BACKGROUND_COLOR;
		htmlStr += "\" TEXT=\"";
		htmlStr += App.data().defines().EP_FOREGROUND_COLOR;
		htmlStr += "\">\n";
		htmlStr += "<div id='twitter'>";			
	}
	
	/**
	 * Closes the div, body and html opened by WriteHtmlHeader, so it must come after it.
	 */
	public void WriteHtmlFooter() {
		htmlStr += "</div>";
		htmlStr += "</body>";
		htmlStr += "</html>";		
	}
	public void WriteTableHeader() {
		htmlStr += "<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n";
	}
	
	/**
	 * Appends one row. The left cell holds a 48x48 avatar linked to authorlink, with the time
	 * below it. The right cell holds the linked author name followed by the text.
	 */
	public void WriteTableEntry(String img, String time, String author, String authorlink, String text){
		htmlStr += "<tr>\n";
		htmlStr += "<td>\n";
		htmlStr += "<a href=\"" + authorlink +"\">";
			htmlStr += "<img src=\"";		
			htmlStr += img;
			htmlStr += "\" width=\"48\" height=\"48\" border=\"0\"/>\n";
		htmlStr += "</a>\n";
		htmlStr += "<div class=\"time\"> \n";
			htmlStr += time;
		htmlStr += "</div>\n";	
		htmlStr += "</td>\n";
		htmlStr += "<td>";
		htmlStr += "<div class=\"text\">";
			htmlStr += "<a href=\"";
			htmlStr += authorlink;
			htmlStr += "\">";
			htmlStr += "<span class=\"author\">\n";
			htmlStr += author;
			htmlStr += "</span>";
			htmlStr += "</a> \n";
			htmlStr += text;
		htmlStr += "</div>\n";
		htmlStr += "</td>\n";
		htmlStr += "</tr>\n";

	}
	public void WriteTableFooter() {
		htmlStr += "</table>\n";
	}
	
	/**
	 * Counts the entries under the feed's first child, creating the tree if needed.
	 */
	public int GetNumTwitterItems(){
		return GetTwitterXml().getNumSubItems(0);
	}
	/**
	 * The avatar URL is the href of the entry's second link element; returns "" if there is no
	 * tree, no entry or fewer than two links.
	 */
	public String GetTwitterItemImg(int index){

    	String strtemp = "";
    	if(twitterXml != null && twitterXml.getNumSubItems(0) != 0){
   			
			ArrayList<NorbeRaElement> elems = new ArrayList<NorbeRaElement>();
			twitterXml.GetSubElements("link",0,index,elems);
			if(elems.size() > 1){
				NorbeRaElement link = elems.get(1);
				strtemp = link.GetAttribute("href");
			}


    	}

    	return strtemp;
	}
	/**
	 * The order matters. The first pattern removes tags closed on the same line (. does not match
	 * newlines). The second removes a tag still open at a newline. replaceFirst then drops text up
	 * to the first leftover '>'. Example: "<p>Hi</p>" gives " Hi ".
	 */
	public String GetTwitterItemText(int index){

    	String strtemp = "";
    	if(twitterXml != null && twitterXml.getNumSubItems(0) != 0){
    		NorbeRaElement elemCont = twitterXml.GetSubElement("content", 0, index);
    		if (elemCont != null){
    			strtemp = elemCont.GetText()
    			.replaceAll("<(.*?)\\>", " ")//Removes all items in brackets
    			.replaceAll("<(.*?)\\\n", " ")//Must be underneath
    			.replaceFirst("(.*?)\\>", " ")//Removes everything up to the first remaining closing bracket
    			.replaceAll("&nbsp;", " ")
    			.replaceAll("&amp;", " ")
				;
    		}
    	}

    	return strtemp;
	}
	
	
	/**
	 * Returns the text of the entry's author/name element.
	 */
	public String GetTwitterItemAuthor(int index){

    	String strtemp = "";
    	if(twitterXml != null && twitterXml.getNumSubItems(0) != 0){
    		NorbeRaElement elemAuthor = twitterXml.GetSubElement("author", 0, index);
    		if(elemAuthor != null){
    			NorbeRaElement name = elemAuthor.GetSubElement("name");
    			strtemp = name.GetText();
    		}

    	}

    	return strtemp;
	}
	
	/**
	 * Parses published as a UTC timestamp and gives the elapsed time. Example: 5400 s is not under
	 * 3600 but is under 86400, so 5400/3600 gives "1h ago", truncated.
	 */
	public String GetTwitterItemTime(int index){

    	String strtemp = "";
    	if(twitterXml != null && twitterXml.getNumSubItems(0) != 0){
    		NorbeRaElement elemPublished = twitterXml.GetSubElement("published", 0, index);
    		if(elemPublished != null){
    			String dateString = elemPublished.GetText();
    			//2009-06-26T13:06:03Z
    			SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss'Z'" );
    			// The quoted 'Z' is matched as a literal, not a zone, so GMT has to be set for the
    			// value to be read as UTC.
    			sdf.setTimeZone( TimeZone.getTimeZone( "GMT" ) );
    			
    			long milliseconds = EPTime.GetTimeMs(EPTime.LOC_UTC);
    			Calendar utc = Calendar.getInstance();
    			utc.setTimeInMillis(milliseconds);
    			Date now = new Date();
    			int day = now.getDate();
    			Date published = new Date();
    			// If parsing fails, published keeps a time taken just after now, so duration
    			// rounds to 0 and the result is "0m ago".
    			try {
					published = sdf.parse(dateString);
				} catch (ParseException e) {
					e.printStackTrace();
				}
    			
				long duration = (now.getTime() - published.getTime()) / 1000;
				if (duration < 60 * 60)
	    			strtemp = duration/60 + "m ago";
				else if (duration < 60 * 60 * 24)
					strtemp = duration/(60 * 60) + "h ago";
				else 
					strtemp = duration/(60 * 60 * 24) + "d ago";
    		}

    	}

    	return strtemp;
	}
	
	/**
	 * Builds a full page of all entries; with no tree the range end is 0.
	 */
	public String GetTwitterItemsAsHtml() {
		
		return GetTwitterItemsAsHtml(true, 0, twitterXml != null ? twitterXml.getNumSubItems(0) : 0);
        
	}
	/**
	 * Writes a full header followed by a paragraph holding a localized string from EPLocal.
	 */
	public String GetTwitterNoItemsFoundAsHtml() {
		htmlStr = "";
		WriteHtmlHeader();
		htmlStr += "\n<html><body><p>" + EPLocal.getString(80) + "</p></body></html>";
		return htmlStr;
	}
	/**
	 * Renders the entries in [start, end); full adds the page header and footer, otherwise only
	 * the table is written. Returns null for an empty feed, or a range past the count: size 5,
	 * start 3, end 6 gives null.
	 */
	public String GetTwitterItemsAsHtml(boolean full, int start, int end) {
		int count =0;
		// Build the html table of twitter items
		if(twitterXml == null){
			LogUtil.i(TAG, "TwitterXml is null");
			if (full)
				WriteHtmlHeader();		
			WriteTableHeader();
			WriteTableFooter();
			if (full)
				WriteHtmlFooter();
			return htmlStr;
		}
		htmlStr = "";

		int size = twitterXml.getNumSubItems(0);
		if (size <= 0 || start >= size || end > size)
			return null;
		
		if (full)
			WriteHtmlHeader();	
		WriteTableHeader();
		for(int i = start; i < end; i++){
			count = i;
			
   			String img 	 		= "";
			String time 		= "";
			String author 		= "";
			String authorLink 	= "";
			String text 		= "";
			
			// Each field is looked up on its own. Any missing piece clears ok, and the entry is
			// skipped rather than shown in part.
			ArrayList<NorbeRaElement> elems = new ArrayList<NorbeRaElement>();
			twitterXml.GetSubElements("link",0,count,elems);
			boolean ok = true;
			if(elems.size() > 1){
				NorbeRaElement link = elems.get(1);
				if(link != null)
					img = link.GetAttribute("href");
				else
					ok = false;
			}else
				ok = false;

			// Here the time comes from EPUtility.GetTimeSinceGMTTime, not from GetTwitterItemTime.
			NorbeRaElement elemPublished = twitterXml.GetSubElement("published", 0, count);
			if(elemPublished != null)
				time = EPUtility.GetTimeSinceGMTTime(elemPublished.GetText());
			else
				ok = false;
			
			NorbeRaElement elemAuthor = twitterXml.GetSubElement("author", 0, count);
			if(elemAuthor != null){
				NorbeRaElement name = elemAuthor.GetSubElement("name");
				if (name != null)
					author = name.GetText();
				else
					ok = false;
			}else
				ok = false;
   			
			NorbeRaElement elemAuthor2 = twitterXml.GetSubElement("author", 0, count);
			if(elemAuthor2 != null){
				NorbeRaElement uri = elemAuthor2.GetSubElement("uri");
				if (uri != null)
					authorLink = uri.GetText();
				else
					ok = false;
			}else
				ok = false;
			
    		NorbeRaElement elemCont = twitterXml.GetSubElement("content", 0, count);
    		if (elemCont != null){
    			// Content goes through EPUtility.unescapeHTML rather than the tag stripping in
    			// GetTwitterItemText.
    			text = EPUtility.unescapeHTML(elemCont.GetText(),0);
    		}	else
    			ok = false;
    		
			if(ok)
				WriteTableEntry(img,time,author,authorLink,text);
			
		}//end for loop
		WriteTableFooter();

		if (full)
			WriteHtmlFooter();

		return htmlStr;
	}
	/**
	 * Returns the next three entries as a bare table on each call. Example with size 7: items 0-2
	 * (index 3), then items 3-5 (index 6). 6 is not under 4, so the last call gives item 6, resets
	 * to 0 and sets bTwitterCycled. An empty feed returns "".
	 */
	public String GetTwitterAsHtmlRotating(){
		int size 		= GetNumTwitterItems();
		
		maxTwitterIndex = size;
		String retString = "";
		if(lastTwitterIndex < size - 3){
			retString = GetTwitterItemsAsHtml(false,lastTwitterIndex,lastTwitterIndex + 3);
		    lastTwitterIndex = lastTwitterIndex + 3;
		} else if(lastTwitterIndex < size){
			retString = GetTwitterItemsAsHtml(false,lastTwitterIndex,size);
			lastTwitterIndex = 0;
			bTwitterCycled = true; 		
		} else{
			lastTwitterIndex = 0;
			bTwitterCycled = true; 		
		}

		return retString;
	}

}
