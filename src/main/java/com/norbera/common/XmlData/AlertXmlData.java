/*
 * Keeps one parsed alert document, filled from a locally stored alert.xml or, when none is found,
 * from the bundled asset, and notifies its observers after each parse. A failed download falls
 * back to ReadAlertData, and a finished one re-parses the stored file. GetAlertItemsAsHtmlFragment
 * walks the parsed items and keeps those whose start and stop window covers the current date and
 * minute, whose location boundary (if any) is active, and whose type is alert. It builds an HTML
 * block from them and counts each one as viewed in the user profile.
 */
package com.norbera.common.XmlData;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.norbera.common.App;
import com.norbera.common.Manifest.AlertXml;
import com.norbera.common.UrlFileStore;
import com.norbera.common.UserProfileHelper;
import com.norbera.common.Utils.EPBoundary;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;

public class AlertXmlData extends XmlData implements UrlFileStore.UrlFileStoreHandler {

	static final private String TAG="AlertXmlData";

	/**
	 * Created lazily by GetAlertXml; GetNumItems reads this field directly, so it expects
	 * GetAlertXml or ReadAlertData to have run first.
	 */
	private AlertXml alertXml = null;

	public AlertXml GetAlertXml() {
		if (alertXml == null) {
			alertXml = new AlertXml(null, "alert");
		}
		return alertXml;
	}

	public int GetNumItems() {
		return alertXml.GetNumItems();
	}

	/**
	 * The stored file takes priority over the asset. True means a stream was handed to the parser
	 * and observers were notified; the parse result itself is not checked. False means the asset
	 * could not be opened.
	 */
	public boolean ReadAlertData() {
		alertXml = GetAlertXml();
		InputStream is = OpenFileInputStream("alert.xml");
		if (is != null) {
			LogUtil.d(TAG, "ReadAlertData - attempting to retrieve stored alert.xml");
			alertXml.parseXmlFile(is, true);
			NotifyObservers();
			LogUtil.d(TAG, "ReadAlertData - notified observers");
			return true;
		} else {
			AssetManager assetMngr = App.getAppContext().getAssets();
			try {
				is = assetMngr.open("data/alert.xml");
				if (is != null) {
					LogUtil.d(TAG, "ReadAlertData - attempting to retrieve stored alert.xml");
					alertXml.parseXmlFile(is, true);
					NotifyObservers();
					return true;
				}
				LogUtil.d(TAG, "ReadAlertData - no stored alert.xml");
				LogUtil.d(TAG,"AlertData Update Failed");
			} catch (IOException e) {
				LogUtil.e(TAG, "Unable to get alert.xml from assets");
			}
			return false;
		}
	}

	//Alert Items Web Display
	String GetAlertItemsAsHtmlFragment() {
		// Both the minute and the date are read once, so every item is judged against the same
		// moment.
		int curTimeInMin = EPTime.GetMinuteOfDay(EPTime.LOC_CONF);
		String currentDate = EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);
		AlertXml xml = GetAlertXml();
		String alertsHtml = "";
		if (xml!=null) {
			// The item count comes from the first element; index a is then used both for the Get*
			// accessors and as the sub-index of element 0.
			int numAlertItems = xml.getNumSubItems(0);
			String html = "<div class='alerts'>";

			for ( int a = 0; a < numAlertItems; a++ ) {
				String startStr = xml.GetStart(a);
				String stopStr = xml.GetStop(a);
				// An item lacking either bound can never be placed in time, so it is skipped.
				if (startStr.equals("") || stopStr.equals("")) {
					LogUtil.d(TAG, "Alert " + a + " missing start/stop time");
					continue;
				}

				int iStartTimeMin = EPUtility.GetTimeInMinutesFromDateTime(startStr);
				int iEndTimeMin = EPUtility.GetTimeInMinutesFromDateTime(stopStr);
				String iStartTimeDate = EPUtility.GetDateFromDateTime(startStr);
				String iEndTimeDate = EPUtility.GetDateFromDateTime(stopStr);
				// An item is dropped when the comparison with its start date is negative or the
				// one with its end date is positive. A result of zero means that bound falls on
				// today, and the minute-of-day checks below then decide.
				int iStartTimeComp = EPUtility.CompareDate2(currentDate, iStartTimeDate);
				int iEndTimeComp = EPUtility.CompareDate2(currentDate, iEndTimeDate);
				boolean bIgnore = false;

				if ( iStartTimeComp < 0 || iEndTimeComp > 0 ) {
					bIgnore = true;
				}

				if (!bIgnore) {
					// Pull Out Alert Icon, if it starts with this then we have to check the location
					// of the user.
					String alertIcon = xml.GetIcon(a).trim();

					// Check if HasLocationIcon and if it does then check to see whether
					// we're AtLocation or Not.
					EPBoundary epb = null;
					// Only icons carrying this location prefix get a boundary check, and an
					// inactive boundary hides the item.
					if ( alertIcon.startsWith("urn:norbera:all:location:")) {
						epb = new EPBoundary(alertIcon, xml.GetId(a));
					}

					if ( epb != null && !epb.isActive() ) {
						bIgnore = true;
					}
				}

				// Check current time on the start and end dates
				if (!bIgnore) {

					// On the start day, a current minute of 500 against a start minute of 540
					// hides the item; on the end day, 1000 against an end minute of 960 hides it.
					if (iStartTimeComp == 0) {
						// Check current time
						if (curTimeInMin < iStartTimeMin) {
							bIgnore = true;
						}
					}

					if (iEndTimeComp == 0) {
						// Check current time
						if (curTimeInMin > iEndTimeMin) {
							bIgnore = true;
						}
					}
					// Items that pass every time check still produce no markup unless the s
					// attribute of their Type element equals alert.
					if(!bIgnore && xml.GetElement(0,a).GetSubElement("Type").GetAttribute("s").equals("alert")){
						// Get Alert Item Data, Name, Description, and URL
						String alertName = xml.GetName(a);
						String alertDescription = xml.GetElement(a).GetSubElement("Desc").GetText();
						String alertUrl =xml.GetURL(a);
						Boolean hasUrl=false;
						// Every inserted value goes through htmlText, so ids, names, URLs and
						// descriptions are HTML-encoded; the title is wrapped in a link only when
						// a URL was found.
						html += "<div class='alert' data-id='"+ htmlText(xml.GetId(a))+"'>";
						if(null!=alertUrl && alertUrl!="")
						{
							html +="<a href='"+htmlText(alertUrl)+"'>";
							hasUrl=true;
						}
						html += "<div class='alert_title'>" + htmlText(alertName) + "</div>";
						if(hasUrl){
							html +="</a>";
						}
						html += "<div class='alert_desc'>" + htmlText(alertDescription) + "</div>";
						html += "</div>";
						// Each call that renders an item counts another view, so rebuilding the
						// fragment increments the count again.
						UserProfileHelper.incrementViewed(App.data().getUserProfile(), "privt", "alert",xml.GetId(a));
					}
				}
			}
			// With no qualifying items the result is still the bare alerts container, not an empty
			// string.
			html += "</div>";
			alertsHtml = html;
		}
		LogUtil.i(TAG, "No alert items found");
		return alertsHtml;
	}

	/**
	 * Null becomes an empty string so concatenation never inserts the word null.
	 */
	private static String htmlText(String s) {
		return s == null ? "" : TextUtils.htmlEncode(s);
	}

	@Override
	public void UrlFileUpdate(String url, String filename, String content) {
		alertXml = GetAlertXml();
		InputStream is = OpenFileInputStream("alert.xml");
		alertXml.parseXmlFile(is, true);
		NotifyObservers();
	}

	@Override
	public void UrlFileUpdateFailed(String url, int statusCode) {
		this.ReadAlertData();
	}

	public void NotifyObservers() {
		setChanged();
		notifyObservers();
	}
}
