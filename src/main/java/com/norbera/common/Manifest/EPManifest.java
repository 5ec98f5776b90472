package com.norbera.common.Manifest;

import android.util.Pair;

import com.norbera.common.App;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.io.File;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The manifest of the current event. The manifest is parsed at once (local copy, else the asset one);
 * on the first start of the primary event the bundled files of mAssetList are set up in the
 * background, and isInitialized() turns true when that is done.
 */
public class EPManifest extends BaseManifest {
    private static final String TAG = "EPManifest";

    private final Thread mSetupThread;
    private volatile boolean bInitialized = false;
    private LocalizeXml mLocalizeXml = null;

    public EPManifest() {
        setConfid(App.data().getCurrentConfid());
        mManifestVersion = parseManifest();
        LogUtil.i(TAG, "Manifest " + mConfid + " build " + mManifestVersion + ", " + mManifestList.size() + " items");

        mSetupThread = new Thread(new Runnable() {
            @Override
            public void run() {
                setupEventFiles();
                bInitialized = true;
            }
        }, TAG);
        mSetupThread.start();
    }

    public String getConfid() {
        return mConfid;
    }

    public boolean isInitialized() {
        return bInitialized;
    }

    // Copies/unpacks the bundled event files on the first start; manifest.xml goes last as it marks the set-up done
    private void setupEventFiles() {
        if (manifestExists() || !mConfid.equals(App.data().getPrimaryConfid()))
            return;

        LogUtil.i(TAG, "First start of " + mConfid + ": setting up the bundled files");
        Pair<String, String> manifest = null;
        for (Pair<String, String> asset : mAssetList) {
            if (asset.second.equals("manifest.xml"))
                manifest = asset;
            else
                setupAsset(asset);
        }
        if (manifest != null)
            setupAsset(manifest);
    }

    private void setupAsset(Pair<String, String> asset) {
        boolean done;
        if (asset.second.length() == 0)     // an archive whose entries carry their folders
            done = FilesUtil.unzipAssetToFile(mConfid, asset.first, "", true);
        else
            done = EPUtility.copyAssetToFile(asset.first, FilesUtil.getFile(mConfid, asset.second));
        LogUtil.i(TAG, (done ? "Set up " : "Not set up (absent?) ") + asset.first);
    }

    @Override
    public int parseManifest() {
        int version = super.parseManifest();

        // The item factory cannot make these xml items, so they are added here
        InputStream in = FilesUtil.openFileInput(mConfid, "manifest.xml");
        try {
            if (in == null)
                in = App.getAppContext().getAssets().open("data/manifest.xml");
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(in, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG || !parser.getName().equals("Item"))
                    continue;
                String s = parser.getAttributeValue(null, "s");
                if (("activity".equals(s) || "localize".equals(s)) && "xml".equals(parser.getAttributeValue(null, "type")))
                    addXmlItem(s, Integer.parseInt(parser.getAttributeValue(null, "vers").trim()), parser.getAttributeValue(null, "url"));
            }
            in.close();
        } catch (Exception e) {
            LogUtil.e(TAG, "parseManifest (activity/localize items): " + e.getLocalizedMessage());
        }
        return version;
    }

    // Same lookup as ManifestParser: <dir>/<s>_<vers>.xml, else asset data/<s>_<vers>.xml, else version 0
    private void addXmlItem(String s, int vers, String url) {
        String file = s + "_" + vers + ".xml";
        if (!ManifestItemFactory.FileExistsLocal(file, mConfid) && !ManifestItemFactory.FileExistsResources(file)) {
            vers = 0;
            file = s + "_0.xml";
        }
        NorbeRaXml item = s.equals("activity") ? new ActivityXml(url, s) : new LocalizeXml(url, s);
        item.filePath = file;
        item.SetBuildVersion(vers);
        item.SetConfid(mConfid);
        mManifestList.add(item);
    }

    public synchronized LocalizeXml getLocalizeXml() {
        if (mLocalizeXml == null) {
            LocalizeXml xml = (LocalizeXml) getItem("localize");
            if (xml != null && xml.OpenFile())
                mLocalizeXml = xml;
        }
        return mLocalizeXml;
    }

    // The event database opens (after the first-start set-up has finished)
    public boolean checkDatabase() {
        try {
            mSetupThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return getDatabase() != null;
    }

    // As the base, but files still named by the manifest (items whose version is below the build) are kept
    @Override
    public boolean CleanupManifestFilesBG() {
        Set<String> inUse = new HashSet<String>();
        for (ManifestItem item : mManifestList)
            inUse.add(item.GetFileName());

        String dir = FilesUtil.getDir(mConfid);
        for (int i = 0; i < mManifestVersion; i++) {
            for (String zip : new String[] {"package", "image", "eventimages", "staticimages"})
                new File(dir + zip + "_" + i + ".zip").delete();

            for (ManifestItem item : mManifestList) {
                String ext = "xml";
                if (item.GetType() == ManifestItem.ManifestType.ManifestTypeDb)
                    ext = "jet";
                else if (item.GetType() == ManifestItem.ManifestType.ManifestTypeIdx)
                    ext = "idx";
                else if (item.GetType() == ManifestItem.ManifestType.ManifestTypePng)
                    ext = "png";
                String file = item.GetName() + "_" + i + "." + ext;
                if (!inUse.contains(file) && new File(dir + file).delete())
                    LogUtil.i(TAG, "Removed file: " + dir + file);
            }
        }
        return !mManifestList.isEmpty();
    }
}
