package com.norbera.common.Manifest;

import android.content.res.AssetManager;

import com.norbera.common.App;
import com.norbera.common.NetworkStream;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * ManifestParser provides a unified method for parsing any
 * manifest.xml file contained in assets, remote location, or saved local storage
 *
 */


public class ManifestParser
{
    private static final String TAG = "ManifestParser";

    private ManifestParser() {
    }

    /**
     * A single pass fills the one-element arrays. It returns the build attribute of the last
     * Manifest tag, or -1. If the XML fails partway, the build and item count read so far are
     * kept.
     */
    private static int parseManifest(InputStream is, String[] app_version, int[] rate, int[] item_count)
    {
        int         build = -1;

        // Reset here so the count covers only this stream, even when the caller reuses the array.
        item_count[0] = 0;

        try
        {
            XmlPullParserFactory    factory = XmlPullParserFactory.newInstance();
            XmlPullParser           parser = factory.newPullParser();

            // A null encoding lets the parser detect the encoding from the document itself.
            parser.setInput(is, null);

            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
            {
                String name = "";

                switch (event)
                {
                case XmlPullParser.START_DOCUMENT:
                    break;

                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if (name.compareTo("Manifest") == 0)
                    {
                        String  build_string = parser.getAttributeValue(null, "build");
                        app_version[0] = parser.getAttributeValue(null, "app_version");

                        String  rate_string = parser.getAttributeValue(null, "rate");
                        try
                        {
                            // A missing attribute makes trim() throw, so missing and non-numeric
                            // rates both fall back to the default. For example " 45 " gives 45 and
                            // "abc" gives 30.
                            rate[0] = Integer.parseInt(rate_string.trim());
                        }
                        catch (Exception e)
                        {
                            rate[0] = App.getManifestManager().DEFAULT_REQUEST_RATE;      // default
                        }

                        try
                        {
                            // On failure build keeps its previous value: -1, or the build of an
                            // earlier Manifest tag.
                            build = Integer.parseInt(build_string.trim());
                        }
                        catch (Exception e)
                        {
                            LogUtil.e(TAG, "parseManifest: Manifest Integer.parse exception");
                        }
                    }
                    else if (name.compareTo("Item") == 0)
                    {
                        item_count[0]++;    // do a quick count
                    }
                    break;

                case XmlPullParser.END_TAG:
                    break;

                case XmlPullParser.END_DOCUMENT:
                    break;

                default:
                    break;
                }
            }
        }
        catch(XmlPullParserException e)
        {
            LogUtil.e(TAG, "parseManifest: XmlPullParserException: "+e.getLocalizedMessage());
        }
        catch(IOException e)
        {
            LogUtil.e(TAG, "parseManifest: IOException: "+e.getLocalizedMessage());
        }

        return build;
    }

    /**
     * Parses the Remote manifest for the version.
     * @param manifest_url Url of the manifest to parse
     * @return  the version of the manifest parsed or -1 on failure
     */
    public static int parseManifestRemoteForVersion(String manifest_url)
    {
        String app_version[] = new String[1];
        int         rate[] = new int[1];
        int         item_count[] = new int[1];

        return parseManifestRemoteForVersion(manifest_url, app_version, rate, item_count);
    }

    /**
     * Parses the Remote manifest for the version, app version, rate, and item count
     * @param manifest_url Url of the manifest to parse
     * @param app_version Data store for version
     * @param rate Data store for rate
     * @param item_count Data store for item count
     * @return the version of the manifest parsed or -1 on failure
     */
    public static int parseManifestRemoteForVersion(String manifest_url, String[] app_version, int[] rate, int[] item_count)
    {
        InputStream         stream[] = new InputStream[1];
        NetworkStream       ns = new NetworkStream();

        ns.SetAuthentication(EPUtility.genAuthParam1(), EPUtility.genAuthParam2());
        int responseCode = ns.ReadStreamFromNetwork(manifest_url, stream);
        // Any nonzero code is treated as failure; only 0 lets parsing go ahead.
        if (responseCode != 0 )
        {
            LogUtil.e(TAG, "parseManifestRemoteForVersion(" + manifest_url + ") network failure. responseCode= " + responseCode);
            return -1;
        }

        if (stream[0] == null)
        {
            LogUtil.e(TAG, "parseManifestRemoteForVersion(" + manifest_url + ") InputStream == null");
            return -1;
        }
        int build = parseManifest(stream[0], app_version, rate, item_count);
        try {
            // A close failure is only logged; the parsed build is still returned.
            stream[0].close();
        } catch (IOException e) {
            LogUtil.w(TAG, "parseManifestRemoteForVersion: IOException: "+e.getLocalizedMessage());
        }
        stream[0] = null;

        return build;
    }

    /**
     * Parses the Local manifest for the version
     * @param local_path Path to the manifest to parse
     * @return the version of the parsed manifest or -1 on failure
     */
    public static int parseManifestLocalForVersion(String local_path)
    {
        String app_version[] = new String[1];
        int         rate[] = new int[1];
        int         item_count[] = new int[1];

        return parseManifestLocalForVersion(local_path, app_version, rate, item_count);
    }

    /**
     * Parses the Local manifest for the version, app version, rate, and item count
     * @param local_path Path to the manifest.xml parse
     * @param app_version Data store for the app version
     * @param rate Data store for the rate
     * @param item_count Data store for the number of items
     * @return the version of the parsed manifest or -1 on failure
     */
    public static int parseManifestLocalForVersion(String local_path, String[] app_version, int[] rate, int[] item_count)
    {
        int         build = -1;

        try {
            FileInputStream fis = FilesUtil.openFileInput(local_path, "manifest.xml");
            // With no stream the output arrays are left untouched, so item_count is not reset in
            // this case.
            if (fis == null)
                return build;
            build = parseManifest(fis, app_version, rate, item_count);
            fis.close();
        } catch (FileNotFoundException e) {
            LogUtil.e(TAG, "parseManifestLocalForVersion: FileNotFoundException: "+e.getLocalizedMessage());
        } catch (IOException e) {
            LogUtil.e(TAG, "parseManifestLocalForVersion: IOException: "+e.getLocalizedMessage());
        }

        return build;
    }

    /**
     * Parses the ''asset'' manifest for the version
     * @return the version of the manifest parsed or -1 on failure
     */
    public static int parseManifestAssetForVersion()
    {
        String app_version[] = new String[1];
        int         rate[] = new int[1];
        int         item_count[] = new int[1];

        return parseManifestAssetForVersion(app_version, rate, item_count);
    }

    /**
     * Parses the ''asset'' manifest for the version, app version, rate, and item count
     * @param app_version Data store for the app version
     * @param rate Data store for the rate
     * @param item_count Data store for the number of items
     * @return the version of the manifest parsed or -1 on failure
     */
    public static int parseManifestAssetForVersion(String[] app_version, int[] rate, int[] item_count)
    {
        int build = -1;

        AssetManager    aMngr = App.getAppContext().getAssets();
        InputStream     istr;

        try
        {
            istr = aMngr.open("data/manifest.xml");
            build = parseManifest(istr, app_version, rate, item_count);
        }
        catch (IOException e)
        {
            LogUtil.e(TAG, "parseManifestAssetForVersion: IOException: "+e.getLocalizedMessage());
        }

        return build;
    }


    /**
     * Checks that every item listed in the manifest exists locally, validates
     * database items and unpacks zip items.
     */
    public static boolean parseManifestAllLocal(String assets_path, InputStream instr, int[] build)
    {
        // Set before any check so a false return always leaves build[0] at -1 unless a Manifest
        // tag was read.
        build[0] = -1;
        if (instr == null)
        {
            LogUtil.e(TAG, "parseManifestAllLocal: Invalid is to parse getManifest for local files");
            return false;
        }

        try
        {
            XmlPullParserFactory    factory = XmlPullParserFactory.newInstance();
            XmlPullParser           parser = factory.newPullParser();

            parser.setInput(instr, null);

            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
            {
                String        name = "";

                try
                {
                    switch (event)
                    {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if (name.compareTo("Manifest") == 0)
                        {
                            // A bad build attribute is only logged. It does not fail the check,
                            // and build[0] stays -1.
                            try
                            {
                                String  build_string = parser.getAttributeValue(null, "build");
                                build[0] = Integer.parseInt(build_string.trim());
                                LogUtil.v(TAG, "parseManifestAllLocal: Manifest found: " +
                                        parser.getAttributeValue(null, "major") + "." +
                                        parser.getAttributeValue(null, "minor") + "." +
                                        build_string);
                            }
                            catch (Exception e)
                            {
                                LogUtil.e(TAG, "parseManifestAllLocal: Manifest Integer.parse exception: ");
                            }
                        }
                        else if (name.compareTo("Item") == 0)
                        {
                            // A missing or non-numeric vers throws here, which the catch below
                            // turns into false.
                            int        vers = Integer.parseInt(parser.getAttributeValue(null, "vers"));
                            String     s = parser.getAttributeValue(null, "s");
                            String     type = parser.getAttributeValue(null, "type");

                            // The item file name is s_vers.type. For example s="logo", vers=3,
                            // type="zip" gives "logo_3.zip".
                            String     fqFileName = FilesUtil.getFile(assets_path, s + "_" + vers + "." + type);
                            if (!FilesUtil.fileExists(fqFileName))
                            {
                                LogUtil.e(TAG, "parseManifestAllLocal: Manifest Item does not exist: " + assets_path + ": " + s + "_" + vers + "." + type);
                                return false;
                            }

                            if (type.equals("jet"))
                            {
                                boolean res = NorbeRaDatabase.checkDatabaseWithPath(fqFileName);
                                if (!res)
                                {
                                    LogUtil.e(TAG, "parseManifestAllLocal: Manifest contains an invalid database item: " + assets_path + ": " + s + "_" + vers + "." + type);
                                    return false;
                                }
                            }

                            if (type.equals("zip"))
                            {
                                String[] file = new String[1];
                                FilesUtil.unpack7ZipImageLib(FilesUtil.getDir(assets_path), s + "_" + vers + "." + type, file);
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        break;

                    case XmlPullParser.END_DOCUMENT:
                        break;

                    default:
                        break;
                    }

                }
                catch(Exception e)
                {
                    LogUtil.e(TAG, "parseManifestAllLocal: Exception" + e.getLocalizedMessage());
                    return false;
                }
            }
        }
        catch(XmlPullParserException e)
        {
            LogUtil.e(TAG, "parseManifestAllLocal: XmlPullParserException" + e.getLocalizedMessage());
            return false;
        }
        catch(IOException e)
        {
            LogUtil.e(TAG, "parseManifestAllLocal: IOException" + e.getLocalizedMessage());
            return false;
        }
        catch(Exception e)
        {
            LogUtil.e(TAG, "parseManifestAllLocal: Exception" + e.getLocalizedMessage());
            return false;
        }

        return true;
    }

    /**
     * Parses the Local manifest for the content
     * @param local_path Path to the manifest to parse
     * @param items Data store for the manifest items
     * @return the version of the parsed manifest or -1 on failure
     */
    public static int parseManifestLocalForContent(String local_path, List< ManifestItem > items)
    {
        int         build = -1;

        try {
            FileInputStream fis = FilesUtil.openFileInput(local_path, "manifest.xml");
            // With no stream, items is neither cleared nor filled, and -1 is returned.
            if (fis == null)
            {
                LogUtil.w(TAG, "FileInputStream is null for manifest.xml");
            }
            else
            {
                build = parseManifestForContent(local_path, fis, items);
                fis.close();
            }
        } catch (FileNotFoundException e) {
            LogUtil.e(TAG, "parseManifestLocalForContent: FileNotFoundException: "+e.getLocalizedMessage());
        } catch (IOException e) {
            LogUtil.e(TAG, "parseManifestLocalForContent: IOException: "+e.getLocalizedMessage());
        }

        return build;
    }

    /**
     * Parses the ''asset'' manifest for the content
     * @param conf_dir  Directory to the conference
     * @param items Datastore for the manifest items
     * @return the version of the parsed manifest or -1 on failure
     */
    public static int parseManifestAssetForContent(String conf_dir, List< ManifestItem > items)
    {
        AssetManager    aMngr = App.getAppContext().getAssets();
        InputStream     istr;

        try
        {
            istr = aMngr.open("data/manifest.xml");
            return parseManifestForContent(conf_dir, istr, items);
        }
        catch (IOException e)
        {
            LogUtil.e(TAG, "parseManifestAssetForVersion: IOException: "+e.getLocalizedMessage());
            return -1;
        }
    }

    /**
     * Parses and input stream for the content
     * @param conf_dir  Directory for the Conference
     * @param istr  Input stream
     * @param items Datastore for manifest items
     * @return the version of the parsed manifest or -1 on failure
     */
    public static int parseManifestForContent(String conf_dir, InputStream istr, List< ManifestItem > items)
    {
        // Cleared first, so after any failure the list holds only the items added before it.
        items.clear();
        int         vers = -1;

        try
        {
            XmlPullParserFactory    factory = XmlPullParserFactory.newInstance();
            XmlPullParser           parser = factory.newPullParser();

            parser.setInput(istr, null);

            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
            {
                String        name = "";

                try
                {
                    switch (event)
                    {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if (name.compareTo("Manifest") == 0)
                        {
                            try
                            {
                                String  build_string = parser.getAttributeValue(null, "build");
                                vers = Integer.parseInt(build_string.trim());
                                LogUtil.v(TAG, "Manifest found: " +
                                        parser.getAttributeValue(null, "major") + "." +
                                        parser.getAttributeValue(null, "minor") + "." +
                                        build_string);
                            }
                            catch (Exception e)
                            {
                                LogUtil.e(TAG, "Integer.parse exception");
                            }
                        }
                        else if (name.compareTo("Item") == 0)
                        {
                            int     iVers = Integer.parseInt(parser.getAttributeValue(null, "vers"));
                            String  file = parser.getAttributeValue(null, "s");
                            String  type = parser.getAttributeValue(null, "type");
                            String  url = parser.getAttributeValue(null, "url");

                            // Lookup order is the local conference file, then bundled resources,
                            // then a version-0 entry. For example, if "agenda_5.xml" exists in
                            // neither place, the item is added with version 0.
                            boolean bLocalXMLExists = ManifestItemFactory.FileExistsLocal(file + "_" + iVers + "." + type, conf_dir);
                            if (bLocalXMLExists)
                            {
                                LogUtil.v(TAG, "========== Local: " + file);
                                createAndAddManifestItem(items, file, iVers, type, url, conf_dir);
                            }
                            else if (ManifestItemFactory.FileExistsResources(file + "_" + iVers + "." + type))
                            {
                                LogUtil.v(TAG, "========== Resource: " + file);
                                createAndAddManifestItem(items, file, iVers, type, url, conf_dir);
                            }
                            else
                            {
                                LogUtil.v(TAG, "ERROR ERROR ERROR ERROR: Retrieving " + file + "from raw/ version=0");
                                LogUtil.v(TAG, "========== Resource(0): " + file);
                                // Still added, so every non-zip Item in the manifest yields an
                                // entry unless the factory returns null.
                                createAndAddManifestItem(items, file, 0, type, url, conf_dir);
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        break;

                    case XmlPullParser.END_DOCUMENT:
                        break;

                    default:
                        break;
                    }
                }
                catch(Exception e)
                {
                    LogUtil.e(TAG, "parseManifestForContent: Exception: "+e.getLocalizedMessage());
                    // A failure on one element stops parsing but keeps the items already added,
                    // and returns the build read so far.
                    return vers;
                }
            }
        }
        catch(XmlPullParserException e)
        {
            LogUtil.e(TAG, "parseManifestForContent: XmlPullParserException: "+e.getLocalizedMessage());
        }
        catch(IOException e)
        {
            LogUtil.e(TAG, "parseManifestForContent: IOException: "+e.getLocalizedMessage());
        }
        catch(Exception e)
        {
            LogUtil.e(TAG, "parseManifestForContent: Exception: "+e.getLocalizedMessage());
        }

        return vers;
    }

    private static ManifestItem createAndAddManifestItem(List< ManifestItem > items,
            String file, int iVers, String type, String url, String conf_dir) {

        // Zip items give null here, the same as a factory failure, so callers cannot tell them
        // apart by the return value.
        if (type.equals("zip")) {       // zip items are not added as content items
            return null;                // see parseManifestAllLocal, which unpacks them
        }

        ManifestItem mi = ManifestItemFactory.CreateManifestItem(file, iVers, type, url);
        if (mi != null)
        {
            // The conference directory is set before the item becomes visible in the list.
            mi.SetConfid(conf_dir);

            items.add(mi);
        }
        return mi;
    }
}
