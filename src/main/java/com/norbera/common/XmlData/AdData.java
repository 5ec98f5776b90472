package com.norbera.common.XmlData;

import com.norbera.common.App;
import com.norbera.common.Manifest.AdXml;
import com.norbera.common.UrlFileStore;
import com.norbera.common.Utils.LogUtil;

import java.io.InputStream;

public class AdData extends XmlData implements UrlFileStore.UrlFileStoreHandler {
	private final static String TAG = "AdData";

	/**
	 * Static, so every AdData instance shares one throttle.
	 */
	private static long lastUpdateUnixTime = 0L;
	public static AdXml adXml = null;

	private AdDataHandler handler = null;

	public AdData(AdDataHandler handler) {
		super();
		this.handler = handler;
	}

	@Override
	public boolean Request(String url) {
		// Only update if the query rate has expired since last updated
		long queryRate = App.data().getQueryRate();
		// Times are in seconds, and abs makes a clock set backwards count as elapsed time. For
		// example, last update 1000, now 1400 and query rate 300 give a span of 400, which exceeds
		// 300, so a request is made.
		long timespan = Math.abs((long) (System.currentTimeMillis() / 1000) - lastUpdateUnixTime);
		if (timespan > queryRate) {
			return super.Request(url);
		}
		return true;
	}

	public static AdXml GetAdXml(AdData xmlData) {
		if (adXml == null) {
			// adXml is set before ReadAdData because ReadAdData calls back into GetAdXml. The
			// non-null value makes that nested call return at once instead of recursing.
			adXml = new AdXml(null, "ad");
			// initialize the ad data with content from storage
			xmlData.ReadAdData();
			// determine whether update is required
			long queryRate = App.data().getQueryRate();
			long timespan = Math.abs((long) (System.currentTimeMillis() / 1000) - lastUpdateUnixTime);
			if (timespan > queryRate) {
				// update the xml
				String tmp_url;
				tmp_url = App.data().defines().getDomain() + App.data().getDefine("AD_URL");
				LogUtil.i("ApplicationData", "Ad URL = " + tmp_url);
				xmlData.Request(tmp_url);
			}
		}
		return adXml;
	}

	int GetNumItems() {
		return adXml.GetNumItems();
	}

	public boolean ReadAdData() {
		// get the ad xml
		adXml = GetAdXml(this);
		// is there stored data, if so use it
		InputStream fileInputStream = OpenFileInputStream("ad.xml");
		if (fileInputStream != null) {
			LogUtil.d("AdData", "ReadAdData - attempting to retrieve stored ad.xml");
			// read from file to init the data
			adXml.parseXmlFile(fileInputStream, true);
			if(handler != null) {
				handler.adDataUpdate();
			}
			return true;
		}
		LogUtil.d("AdData", "ReadAdData - no stored ad.xml");
		if(handler != null) {
			handler.adDataUpdateFailed();
		}
		return false;
	}

	@Override
	public void UrlFileUpdate(String url, String content_type, String success_email_address) {
		// get the ad xml
		adXml = GetAdXml(this);
		InputStream fileInputStream = OpenFileInputStream("ad.xml");
		adXml.parseXmlFile(fileInputStream, true);
		lastUpdateUnixTime = (long) (System.currentTimeMillis() / 1000);
		if(handler != null) {
			handler.adDataUpdate();
		}
	}

	@Override
	public void UrlFileUpdateFailed(String url, int update_result) {
		// if failed, make sure we check again after the query rate
		lastUpdateUnixTime = (long) (System.currentTimeMillis() / 1000);
		ReadAdData();
	}

	public interface AdDataHandler {
		void adDataUpdate();
		void adDataUpdateFailed();
	}
}
