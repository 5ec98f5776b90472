/*
 * Static helpers for the app's per-conference storage: they resolve folders, open streams, load
 * bitmaps and resource ids with optional warning toasts, unpack zip and 7z archives, and do small
 * file tasks. getDir is the base of the path work; getFile, the openFile methods, the event
 * directory checks and unzipAssetToFile all build on its slash-terminated folder path. The two 7z
 * methods share the static bDecompressing flag. While one extraction runs, a call to either 7z
 * method returns true without extracting. unzip_universal tries zip first and falls back to 7z.
 */
package com.norbera.common.Utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.norbera.common.AndUn7z;
import com.norbera.common.App;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FilesUtil {
    private FilesUtil()
    {
    }

    private static final String TAG = "FilesUtil";

    /**
     * Set at the start of each 7z method and cleared at its end; while it is true, unpack7Zip2 and
     * unpack7ZipImageLib return true at once.
     */
    static boolean bDecompressing = false;

    // Standard buffer size.
    private static final int IO_BUFFER_SIZE = 4 * 1024;

    /**
     * Resolves the folder of the conference that App.data() currently reports.
     */
    public static String getDir()
    {
        String sConfID = App.data().getCurrentConfid();
        return getDir(sConfID);
    }

    public static String getDir(String confid)
    {
        // A null or empty confid falls back to the current conference, which is how
        // openFileInput(afile) and openFileOutput land in the current conference folder.
        if (confid == null || confid.equals(""))
        {
            confid = App.data().getCurrentConfid();
        }

        boolean bOK = false;
        File dir = null;

        // getExternalFilesDir returns null when shared storage is unavailable, which sends control
        // to the internal-storage branch.
        File f = App.getAppContext().getExternalFilesDir(null);

        // First try external storage:
        if (f != null)
        {   // External storage available:
            String sdDirName = f.getAbsolutePath() + "/" + confid + "/";
            dir = new File(sdDirName);
            if (!dir.exists())
            {
                dir.mkdirs();
            }
            // bOK is true only if the folder exists after mkdirs; otherwise the internal files
            // folder is tried.
            bOK = dir.exists();
        }

        if (!bOK)
        {   // No SD, try internal storage:
            String sDir = App.getAppContext().getFilesDir().getAbsolutePath() + "/" + confid + "/";
            dir = new File(sDir);
            if (!dir.exists())
            {
                dir.mkdirs();
            }
        }

        // The result always ends in "/" so callers append file names directly; for example, confid
        // "abc" gives ".../files/abc/" and getFile("abc", "x.db") gives ".../files/abc/x.db".
        return dir.getAbsolutePath() + "/";
    }


    public static String getFile(String confid, String file)
    {
        return (getDir(confid)+file);
    }

    public static String getDatabaseFile(final String dbname) {
        return App.getAppContext().getDatabasePath(dbname).getAbsolutePath();
    }

    /**
     * Returns null instead of throwing when the file is missing; callers must check for null and
     * close the stream.
     */
    public static FileInputStream openFileInput(String confid, String file)
    {
        String apath = getFile(confid, file);
        File ff = new File(apath);
        try
        {
            return new FileInputStream(ff);
        }
        catch (FileNotFoundException e)
        {
            LogUtil.w(TAG, "openFileInput(" + confid + ") failed: "+apath);
            return null;
        }
    }

    public static FileInputStream openFileInput(String afile)
    {
        return openFileInput("", afile);
    }

    /**
     * The empty confid resolves to the current conference folder, an existing file is truncated,
     * and null is returned on failure.
     */
    public static FileOutputStream openFileOutput(String fname)
    {
        FileOutputStream fos;

        try
        {   // Create output file in default folder; always overwrites
            String anAdditionalPath = "";
            String apath = getFile(anAdditionalPath, fname);
            fos = new FileOutputStream(apath);
        }
        catch (FileNotFoundException exception)
        {
            LogUtil.e(TAG, "OpenFileOutput failed: " + fname + ": "+exception.getLocalizedMessage());
            fos = null;
        }
        catch (SecurityException exception)
        {
            LogUtil.e(TAG, "OpenFileOutput SecurityException: " + fname + ": "+exception.getLocalizedMessage());
            fos = null;
        }

        return fos;
    }

    public static int getResourceByName(String resource, String
            resource_type, Context context) {
        // Looks the name up under the package reported by App.data(), not the context's own
        // package; 0 means not found.
        int resource_id = context.getResources().getIdentifier(resource,
                resource_type, App.data().getPackageName());
        return resource_id;
    }

    public static int getLayoutResource(String name, Context context){
        // Builds a fully qualified "package:layout/name" string, so getIdentifier needs no
        // separate type or package.
        String str = context.getPackageName() + ":layout/";
        int resource = context.getResources().getIdentifier(str + name, null, null);

        if (resource == 0)
        {
            String msg = "Resource Error, unable to find resource layout: " + name;
            // The duration 0 is Toast.LENGTH_SHORT.
            Toast.makeText(context, msg, 0).show();
        }
        return resource;
    }

    public static Bitmap getBitmapFromPath(String path){
        // decodeFile returns null both for a missing file and for one it cannot decode; the toast
        // appears only when warnings are enabled.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null)
        {
            return bitmap;
        }
        else if(App.data().defines().bWarningMessagesEnabled)
        {   // Image file not found:
            String errMsg = "Assets Error, unable to find image: "+path;
            Toast toast = Toast.makeText(App.getAppContext(), errMsg, Toast.LENGTH_SHORT);

            toast.show();
        }
        return null;
    }

    public static Bitmap getBitmap(String file)
    {
        Bitmap bitmap = EPUtility.CreateBitmapFromAssets("images/" + file+".png");
        if (bitmap != null)
        {
            return bitmap;
        }
        else if(App.data().defines().bWarningMessagesEnabled)
        {   // Asset file not found:
            String errMsg = "Assets Error, unable to find image: images/" + file+".png";
            // Toast creation is guarded so that a failure to show the warning is logged and the
            // method still returns null.
            try
            {
                Toast toast = Toast.makeText(App.getAppContext(), errMsg, Toast.LENGTH_SHORT);

                toast.show();
            }
            catch (Exception e)
            {
                LogUtil.e(TAG, "Toast Exception: " + e.getLocalizedMessage());
            }
        }
        return null;
    }

    public static Bitmap getBitmapFromAssetImages(String file){
        // Here file is a path from the assets root; only ".png" is appended.
        Bitmap bitmap = EPUtility.CreateBitmapFromAssets(file+".png");
        if (bitmap != null)
        {
            return bitmap;
        }
        else if(App.data().defines().bWarningMessagesEnabled)
        {   // Asset file not found:
            String errMsg = "Assets Error, unable to find image: " + file+".png";
            Toast toast = Toast.makeText(App.getAppContext(), errMsg, Toast.LENGTH_SHORT);

            toast.show();
        }
        return null;
    }
    public static Bitmap getStaticEventBitmap(String file)
    {
        Bitmap bitmap = EPUtility.CreateBitmapFromAssets("event_static_images/"+file+".png");
        if (bitmap != null)
        {
            return bitmap;
        }
        else if(App.data().defines().bWarningMessagesEnabled)
        {   // Asset file not found:
            String errMsg = "Assets Error, unable to find image: event_static_images/"+file+"_sta_p.png";
            Toast toast = Toast.makeText(App.getAppContext(), errMsg, Toast.LENGTH_SHORT);
            toast.show();
        }
        return null;
    }

    public static int getDrawableResource(String name){
        return getDrawableResourceWithOptions(name, false);
    }
    /**
     * Builds "package:drawable/name" and returns 0 when nothing matches; bSilent suppresses the
     * warning toast even when warnings are enabled.
     */
    public static int getDrawableResourceWithOptions(String name, boolean bSilent)
    {
        String sPackageName = App.data().getPackageName();
        String sTypeDrawable = ":drawable/";
        String sPath = sPackageName+sTypeDrawable+name;

        int resource = App.getAppContext().getResources().getIdentifier(sPath, null, null);

        if (resource == 0)
        {   // Only warn about errors if enabled:
            if(App.data().defines().bWarningMessagesEnabled && !bSilent)
            {
                String msg = "Resource Error, unable to find resource: " + name;
                Toast toast = Toast.makeText(App.getAppContext(), msg, Toast.LENGTH_SHORT);
                toast.show();
            }
            return 0;
        }

        return resource;
    }

    public static boolean eventDirectoryExists(String confid)
    {
        // getDir already tries to create the folder, so this is false only when that creation
        // failed.
        String targetPathName = getDir(confid);

        File targetDirectory = new File(targetPathName, "");
        if (targetDirectory.isDirectory())
        {
            return true;
        }

        return false;
    }

    public static boolean createEventDirectory(String confid)
    {
        String targetPathName = getDir(confid);

        File targetDirectory = new File(targetPathName, "");
        // An existing folder counts as success; mkdirs is tried again only when getDir could not
        // create it.
        if (targetDirectory.isDirectory())
        {
            LogUtil.i(TAG, "Directory already exists: " + targetPathName);
            return true;
        }

        if (targetDirectory.mkdirs())
        {
            return true;
        }

        LogUtil.e(TAG, "Unable to create directory: " + targetPathName);
        return false;
    }

    // Checks if local file exists
    public static boolean fileExists(String path){
        // Logs at verbose level on a hit and at warning level on a miss, then returns whether the
        // path exists.
        File FptrLocal = new File(path);
        boolean found = FptrLocal.exists();
        if(found){
            LogUtil.v(TAG, "FileExistsLocal: File exists: " + path);
        }else{
            LogUtil.w(TAG, "FileExistsLocal: File does not exist: " + path);
        }
        return found;
    }

    /**
     * With useEntryPaths each entry keeps its relative path below outputPath; without it, every
     * entry is written to the single file outputPath, so later entries overwrite earlier ones.
     * Returns false when no file was written or an IOException occurs.
     */
    public static boolean unzip(InputStream inputStream, String outputPath, boolean useEntryPaths)
    {
        try
        {
            ZipInputStream zipinputstream = new ZipInputStream(new BufferedInputStream(inputStream));
            int zipCount = 0;
            while (true)
            {
                ZipEntry entry = zipinputstream.getNextEntry();
                if (entry == null)
                {
                    break;
                }

                FileOutputStream fileoutputstream;
                if (useEntryPaths)
                {
                    // Keep the entry's relative path below the output folder
                    String entryPath = outputPath + File.separatorChar + entry.getName();

                    // Both separator styles are normalised; for example, outputPath "/x/y" and
                    // entry "img/a.png" give "/x/y/img/a.png".
                    entryPath = entryPath.replace('/', File.separatorChar); // Replace \ and / in path with local convention.
                    entryPath = entryPath.replace('\\', File.separatorChar);

                    File entryFile = new File(entryPath);

                    // Entries whose canonical path resolves outside outputPath, such as
                    // "../a.txt", are skipped rather than written.
                    if (!isInsideFolder(outputPath, entryFile))
                    {
                        LogUtil.w(TAG, "Unzip: skipping entry outside output folder: " + entry.getName());
                        zipinputstream.closeEntry();
                        continue;
                    }

                    if (entry.isDirectory())
                    {
                        // Directory entries only create folders and are not counted; if a folder
                        // cannot be made, the whole loop stops.
                        if (!entryFile.mkdirs() && !entryFile.isDirectory())
                        {
                            break;
                        }
                        continue;
                    }

                    fileoutputstream = new FileOutputStream(entryPath);
                }
                else
                {
                    fileoutputstream = new FileOutputStream(outputPath);
                }

                BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(fileoutputstream);
                byte tempBuffer[] = new byte[1024];
                do
                {
                    // Reads the current entry in 1024-byte chunks until read returns -1 at the end
                    // of that entry.
                    int n = zipinputstream.read(tempBuffer, 0, tempBuffer.length);
                    if (n < 0)
                    {
                        break;
                    }
                    bufferedoutputstream.write(tempBuffer, 0, n);
                }
                while (true);
                bufferedoutputstream.close();
                zipinputstream.closeEntry();
                zipCount++;
            }
            zipinputstream.close();

            // zipCount counts only files written, so an archive holding only directories returns
            // false.
            if (zipCount == 0)
            {
                return false;
            }
        }
        catch (IOException e)
        {
            LogUtil.e(TAG, "Unzip: " + e.getLocalizedMessage());
            return false;
        }
        return true;
    }

    /**
     * error receives a message only from the 7z path; it must have at least one slot.
     */
    public static boolean unzip_universal(String outputFolder, String filename, String[] error)
    {
        boolean res = unzip(outputFolder, filename);
        if(!res)
        {
             res = unpack7Zip2(outputFolder, filename, error);
        }
        return res;
    }

    /**
     * Reads outputPath+filename, so outputPath is expected to end with a separator, as getDir
     * returns. A file that is not a zip yields no entries and returns false, which makes
     * unzip_universal try 7z.
     */
    public static boolean unzip(String outputPath, String filename)
    {
        boolean unzipped = false;
        try
        {
            FileInputStream fileInputStream = new FileInputStream(outputPath+filename);
            ZipInputStream zipinputstream = new ZipInputStream(new BufferedInputStream(fileInputStream));
            while (true)
            {
                ZipEntry entry = zipinputstream.getNextEntry();
                if (entry == null)
                {
                    break;
                }

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                byte buffer[] = new byte[1024];

                String name = entry.getName();
                // manifest.xml is stored as manifest_tmp.xml, matching the rename done in
                // unpack7Zip2.
                if(name.equals("manifest.xml"))
                    name = "manifest_tmp.xml";

                if (!isInsideFolder(outputPath, new File(outputPath + name)))
                {
                    LogUtil.w(TAG, "Unzip: skipping entry outside output folder: " + name);
                    zipinputstream.closeEntry();
                    continue;
                }

                FileOutputStream fout = new FileOutputStream(outputPath + name);

                int byteRead;
                // Each chunk passes through baos, is written out, and baos is then reset, so baos
                // never holds more than one chunk.
                while ((byteRead = zipinputstream.read(buffer)) != -1)
                {
                    baos.write(buffer, 0, byteRead);
                    fout.write(baos.toByteArray());
                    baos.reset();
                }

                fout.close();
                zipinputstream.closeEntry();
                unzipped = true;
            }
            zipinputstream.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
        return unzipped;
    }


    // Unzip an asset into the event's storage folder

    public static boolean unzipAssetToFile(String confid, String assetPath, String destPath)
    {
        return unzipAssetToFile(confid, assetPath, destPath, false);
    }
    /**
     * Opens the asset, resolves destPath inside the conference folder, makes sure the folder
     * exists, then unzips; returns false when the asset cannot be opened.
     */
    public static boolean unzipAssetToFile(String confid, String assetPath, String destPath, boolean useEntryPaths)
    {
        AssetManager mAssets = App.getAppContext().getAssets();

        InputStream is = null;
        try
        {
            is = mAssets.open(assetPath);
        }
        catch (IOException e) {
            LogUtil.e(TAG, "IOException: " + destPath + ": " + e.getLocalizedMessage());
            is = null;
        }

        if(is != null){
            String path = getFile(confid, destPath);
            createEventDirectory(confid);

            boolean unzipped = FilesUtil.unzip(is, path, useEntryPaths);
            return unzipped;
        }
        else
        {
            LogUtil.e(TAG, "Invalid asset stream: " + assetPath);
            return false;
        }
    }

    public static boolean unpack7Zip2(final String outputFolder, String filename, String[] error)
    {
        boolean result = false;

        if(!bDecompressing) {
            bDecompressing = true;
            try {

                // Extracts into outputFolder+"tmp/" first; each extracted top-level file is then
                // moved up into outputFolder.
                int res = AndUn7z.extract7z(outputFolder + filename,outputFolder + "tmp/");

                if(res == 0) {
                    File tmpdir=new File(outputFolder + "tmp/");
                    for(File zpfile : tmpdir.listFiles())
                    {
                        // Renamed to manifest_tmp.xml to match the zip path in unzip(String,
                        // String).
                        if(zpfile.getName().equals("manifest.xml")) {
                            File newFile = new File(outputFolder + "manifest_tmp.xml");
                            zpfile.renameTo(newFile);
                        }
                        else {
                            File locFile = new File(outputFolder + zpfile.getName());
                            zpfile.renameTo(locFile);
                        }
                        // true once at least one extracted entry has been listed; the renameTo
                        // results are not checked.
                        result = true;
                    }
                }
                else {
                    result = false;
                    // A nonzero extract7z result is turned into readable text for the caller.
                    error[0] = convertUn7zError(res);
                }

            } catch (Exception e) {
                bDecompressing = false;
                LogUtil.e(TAG, "AndUn7z.extract7z exception: " + e.getMessage());
                error[0] = e.getLocalizedMessage();
            }
            bDecompressing = false;
        }
        else
        {
            result = true;
        }

        return result;
    }

    public static boolean unpack7ZipImageLib(final String outputFolder, String filename, String[] error)
    {
        boolean result = false;

        if(!bDecompressing) {
            bDecompressing = true;
            try {

                int res = AndUn7z.extract7z(outputFolder + filename,outputFolder + "tmp/");

                if(res == 0) {
                    String libname = "";
                    // The archive name picks the target subfolder: "staticimages" gives
                    // event_static_image, "eventimages" gives event_image, anything else gives
                    // Images.lib; for example, "a_staticimages.7z" moves files to
                    // outputFolder+"event_static_image/".
                    if(filename.contains("staticimages"))
                    {
                        libname = "event_static_image";
                    }
                    else if(filename.contains("eventimages"))
                    {
                        libname = "event_image";
                    }
                    else
                    {
                        libname = "Images.lib";
                    }
                    File outfile = new File(outputFolder+libname);
                    // mkdir creates only one level, so outputFolder itself must already exist.
                    if(!outfile.exists())
                        outfile.mkdir();
                    File tmpdir=new File(outputFolder + "tmp/");
                    for(File zpfile : tmpdir.listFiles())
                    {
                        File locFile = new File(outputFolder + libname+"/"+zpfile.getName());
                        zpfile.renameTo(locFile);
                        result = true;
                    }
                }
                else {
                    result = false;
                    error[0] = convertUn7zError(res);
                }

            } catch (Exception e) {
                bDecompressing = false;
                LogUtil.e(TAG, "AndUn7z.extract7z exception: " + e.getMessage());
                error[0] = e.getLocalizedMessage();
            }
            bDecompressing = false;
        }
        else
        {
            result = true;
        }

        return result;
    }


    /**
     * Copies the file at src to dst, replacing any existing file.
     * @param src
     * @param dst
     * @return
     */
    public static boolean copyFileToFile(String src, String dst)
    {
        FileInputStream fis;
        boolean result = true;

        File fsrc = new File(src);

        try
        {
            fis = new FileInputStream(fsrc);
        }
        catch (FileNotFoundException e)
        {
            LogUtil.e(TAG, "Exception: "+e.getLocalizedMessage());
            return false;
        }

        File fdst = new File(dst);
        // Any existing destination is removed, and its parent folders are created so dst may sit
        // in a new folder.
        fdst.delete();
        fdst.getParentFile().mkdirs();

        FileOutputStream fos;
        try
        {
            fdst.createNewFile();
            fos = new FileOutputStream(fdst);

            // Both streams use IO_BUFFER_SIZE (4 KB) buffers around the copy done by
            // EPUtility.copy.
            BufferedInputStream in = new BufferedInputStream(fis, IO_BUFFER_SIZE);
            BufferedOutputStream out = new BufferedOutputStream(fos, IO_BUFFER_SIZE);
            EPUtility.copy(in, out);

            in.close();
            out.close();
        }
        catch (FileNotFoundException e)
        {
            LogUtil.e(TAG, "FileNotFoundException: " + e.getLocalizedMessage());
            result = false;
        }
        catch (IOException e)
        {
            LogUtil.e(TAG, "IOException: " + e.getLocalizedMessage());
            result = false;
        }

        return result;
    }


    /**
     * Creates an empty ".nomedia" file in sourcePath; an existing one counts as success, and
     * failures are only logged, never thrown.
     */
    public static void createNoMedia(String sourcePath)
    {
        final String NO_MEDIA_FILE = ".nomedia";

        // Do not index media within generated files:
        File nomedia = new File(sourcePath, NO_MEDIA_FILE);
        try
        {
            boolean bOK = false;

            if (nomedia.exists())
            {
                bOK = true;
                LogUtil.i(TAG, ".nomedia file already exists: " + sourcePath);
            }
            else if (nomedia.createNewFile())
            {
                LogUtil.i(TAG, ".nomedia file created: " + sourcePath);
                bOK = true;
            }

            if (!bOK)
            {
                LogUtil.w(TAG, ".nomedia could not be created: " + sourcePath);
            }
        }
        catch (IOException e)
        {
            LogUtil.e(TAG, ".nomedia creation failed: " + sourcePath + ": "+e.getLocalizedMessage());
        }
    }
    
    public static boolean createDirsIfNecessary(String path)
    {
        // Keeps the text before the last "/"; for example, "/a/b/c.txt" gives "/a/b". mkdirs
        // returns false when the folder already exists, so false does not mean the folder is
        // missing.
        String parentPath = path.substring(0, path.lastIndexOf("/"));
        File parentDir = new File(parentPath);
        boolean result = parentDir.mkdirs();
        return result;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. The separator is
     * appended to base so that "/out2/x" is not taken as inside "/out", while "/out/x" and "/out"
     * itself are.
     */
    private static boolean isInsideFolder(String folder, File file) throws IOException
    {
        String base = new File(folder).getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Turns an extract7z result code into message text; any code not listed gives "unknown...".
     */
    private static String convertUn7zError(int error)
    {
        String result = "unknown...";
        switch (error){
            // 7zip errors:
            case 1: result = "ERROR_DATA"; break;
            case 2: result = "Cannot allocate memory"; break;
            case 3: result = "CRC error"; break;
            case 4: result = "decoder doesn't support this archive"; break;
            case 5: result = "ERROR_PARAM"; break;
            case 6: result = "ERROR_INPUT_EOF"; break;
            case 7: result = "ERROR_OUTPUT_EOF"; break;
            case 8: result = "ERROR_READ"; break;
            case 9: result = "ERROR_WRITE"; break;
            case 10: result = "ERROR_PROGRESS"; break;
            case 11: result = "ERROR_FAIL"; break;
            case 12: result = "ERROR_THREAD"; break;
            // 7zip endpoint errors:
            case 16: result = "Archive file error"; break;
            case 17: result = "No archive found"; break;
            case 18: result = "Could not read asset"; break;
            case 100: result = "Could not open file"; break;
        }

        return result;
    }
}
