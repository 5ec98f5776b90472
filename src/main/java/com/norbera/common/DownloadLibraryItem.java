/*
 * Tracks one downloadable file and drives its download through a UrlFileStore, which reports back
 * through the UrlFileUpdate and UrlFileUpdateFailed callbacks. init must run before cancel,
 * Download, SetUsernamePassword or SetEncrypt, because they all use the store it creates. A
 * finished file is checked by its extension: images must decode, OPF files need at least one
 * chapter, and XML must parse. It then becomes local, or the failure is mapped to a delayed retry
 * or an error callback. Outcomes reach listeners held by weak reference, so registering does not
 * keep a listener alive.
 */
package com.norbera.common;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class DownloadLibraryItem implements UrlFileStore.UrlFileStoreHandler
{
	private static final String TAG = "DownloadLibraryItem";

	/**
	 * Callbacks for download outcomes, each keyed by the item's URL. DownloadLibraryUpdateFailed
	 * carries fatalError=true only for the out-of-space code (-8).
	 */
	public interface DownloadLibraryHandler
    {
        void DownloadLibraryUpdate( String fileURL );
        void DownloadLibraryUpdatePercent( String fileURL, int percent );
        void DownloadLibraryUpdateFailed( String fileURL, boolean fatalError );
        void DownloadLibraryAuthenticationError( String path );
        void DownloadLibraryFileNotFoundError( String path );
        void DownloadLibraryPermissionError( String path );
    }

	private String mUrl = "";
	protected String mBasePath = "";			// Path where file is saved
	private String mFileNameNoPath = "";		// File name of downloaded doc
	private String mType = "";

	/**
	 * Set true only by a validated download or by the caller, through the constructor or SetLocal.
	 */
	private boolean bLocal = false;				// Is this item downloaded and valid
	/**
	 * Set true by Download or a retry and cleared by every completion, failure or cancel. Download
	 * refuses to start while it is true.
	 */
	private boolean bDownloading = false;		// Is this item downloading, you can NOT start a download unless !bDownloading

	/**
	 * GetFilePath uses the parent's base path as the directory, so an item with no parent has no
	 * file path.
	 */
	protected DownloadLibraryItem mParentItem = null;

	/**
	 * Kept so the credentials can be forwarded to the store. SetUsernamePassword overrides any
	 * credentials init set for server URLs.
	 */
	protected String user;
	protected String pass;

	/**
	 * Applied to the store only when a load starts (in Download or a retry), so changing it
	 * mid-download affects only the next attempt.
	 */
	protected boolean bPost = false;
	protected boolean bEncrypt = false;

	/**
	 * Weak references let listeners be collected without unregistering. The Notify methods drop
	 * cleared entries as they go.
	 */
	LinkedList< WeakReference< DownloadLibraryHandler > > handlerList;

    protected UrlFileStore urlFileStore = null;
    protected NetworkFile.NetworkFileHandler networkFileHandler = null;

    public DownloadLibraryItem( String URL, boolean local, String fileNameNoPath, String documentPath, String type, DownloadLibraryItem parentItem )
	{
		mUrl = URL;
		bLocal = local;
		mFileNameNoPath = fileNameNoPath;
		mBasePath = documentPath;
		mType = type;
		mParentItem = parentItem;

		handlerList = new LinkedList<WeakReference<DownloadLibraryHandler>>();
	}

    public void cancel()
    {
        // Throws if init has not run yet, since urlFileStore is still null.
        urlFileStore.cancelLoad();
        bDownloading = false;
    }

    public boolean init()
    {
        // Replaces any previous store, so the handler and credentials set below apply only to this
        // new instance.
        urlFileStore = new UrlFileStore( mBasePath );

        String serverURL = App.data().getDefine("ROOT_DOMAIN");
        // Only URLs under the configured ROOT_DOMAIN get the generated credentials. Other hosts
        // get none unless SetUsernamePassword is called.
        if(mUrl.startsWith(serverURL))
        {
            urlFileStore.SetUsernamePassword( EPUtility.genAuthParam1(), EPUtility.genAuthParam2() );
        }

        urlFileStore.SetHandler( this );
        return true;
    }

    public boolean isDownloading()
    {
        return bDownloading;
    }

    public void SetDownloading( boolean val )
    {
        bDownloading = val;
    }

    public String GetType()
	{
		return mType;
	}

	public String GetURL()
	{
		return mUrl;
	}

	public boolean GetLocal()
	{
		return bLocal;
	}

	public void SetURL(String url)
	{
		mUrl = url;
	}

	public void SetNetworkFileHandler(NetworkFile.NetworkFileHandler handler)
	{
		networkFileHandler = handler;
	}

	public boolean Download()
	{
		// Guard against overlapping loads for the same item. A second call while a load is running
		// only logs and returns false.
		if( !bDownloading )
		{
			bDownloading = true;
            LogUtil.i(TAG, "Load    : " + mUrl);
            // Pushes the current post, encrypt and network-handler settings into the store just
            // before loading, so setter calls made since init take effect.
            urlFileStore.SetPost( bPost );
            urlFileStore.SetEncrypt( bEncrypt );
            urlFileStore.SetNetworkFileHandler( networkFileHandler );

            // xpub items are not loaded here
            if( !mType.equals("xpub") )
            {
	            // True means the store accepted the load and a callback will follow. Otherwise the
	            // flag is reset so a later Download can try again.
	            if( urlFileStore.loadData( mUrl, this ))
	            	return true;
	            bDownloading = false;
            }
        }
        else
        {
        	LogUtil.i(TAG, "Cannot start: " + mUrl );
        }
		return false;
	}

	public boolean Local()
	{
		return bLocal;
	}

	public void SetLocal( boolean local )
	{
		bLocal = local;
	}

	public void SetUsernamePassword( String username, String password )
	{
		user = username;
		pass = password;
		// Throws if init has not run yet, since urlFileStore is still null.
		urlFileStore.SetUsernamePassword( user, pass);
	}

	public void SetPost( boolean post )
	{
		bPost = post;
	}

	public void SetEncrypt( boolean encrypt )
	{
		bEncrypt = encrypt;
		// Unlike SetPost, this is also applied to the store at once, and applied again when
		// Download starts.
		urlFileStore.SetEncrypt( bEncrypt );
	}

	public String GetBasePath()
	{
		return mBasePath;
	}

	public void SetBasePath(String path)
	{
		mBasePath = path;
	}

	public String GetFilePath()
	{
		// Example: parent base path "/data/lib" and file "a.png" give "/data/lib/a.png". With no
		// parent the result is "".
		if( mParentItem != null )
		{
			return mParentItem.GetBasePath() + "/" + mFileNameNoPath;
		}
		return "";
	}

	public String GetFileNameNoPath()
	{
		return mFileNameNoPath;
	}

	public void SetFileNameNoPath(String fileNameNoPath)
	{
		mFileNameNoPath = fileNameNoPath;
	}

	public boolean ParseOpf( String opfFile )
	{
		ParseOpf p = new ParseOpf();

		p.Clear();

		// An OPF file counts as valid only if it parses and lists at least one chapter. A parse
		// that finds zero chapters fails too.
		if(p.Parse(opfFile))
		{
			int numChapters = p.GetNumChapters();
			if( numChapters > 0 )
				return true;
		}
		return false;
	}

	public boolean ParseXml( String xmlFile )
	{
		// Valid means the whole file went through SAXHandler without an exception. Every failure
		// is logged and turned into false.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try
		{
			// do not resolve external entities in downloaded files
			factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
		}
		catch( Exception fe )
		{
			// feature not supported by this parser
		}
		SAXParser saxParser;
		File inFile;
		try
		{
			saxParser = factory.newSAXParser();
			inFile = new File( xmlFile );
			SAXHandler s = new SAXHandler();
			saxParser.parse( new FileInputStream( inFile ), s );
			return true;
		}
		catch( IllegalArgumentException ile )
		{
			LogUtil.e(TAG, "ValidateFile: IllegalArgumentException: " + ile.getLocalizedMessage());
		}
		catch( SAXException se )
		{
			LogUtil.e(TAG, "ValidateFile: SAXException: " + se.getLocalizedMessage());
		}
		catch( IOException ioe )
		{
			LogUtil.e(TAG, "ValidateFile: IOException: " + ioe.getLocalizedMessage());
		}
		catch( Exception e )
		{
			LogUtil.e(TAG, "ValidateFile: Exception: " + e.getLocalizedMessage());
		}
		return false;
	}

    /////////////////////////////////////////////////////////////
    // UrlFileStoreHandler
    /////////////////////////////////////////////////////////////

    /**
     * @param url url of downloaded file
     * @param path base directory of downloaded file
     * 
     */
    @Override
    public void UrlFileUpdate(String url, String path, String fileNameNoPath)
    {
        LogUtil.i(TAG, "UrlFileUpdate(" + fileNameNoPath + "): " + url );
        boolean fileError = false;
        if( fileNameNoPath.toLowerCase().endsWith(".png") ||
            fileNameNoPath.toLowerCase().endsWith(".jpg") ||
        	fileNameNoPath.toLowerCase().endsWith(".gif")
        	)
        {
            BitmapFactory.Options options;
            options = new BitmapFactory.Options();
            // Reads only the header. BitmapFactory leaves outWidth at -1 when the file cannot be
            // decoded as an image.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile( path + fileNameNoPath, options );
            if( options.outWidth == -1 )
            	fileError = true;
        }
        else if( fileNameNoPath.toLowerCase().endsWith(".opf") )
        {
            if( !ParseOpf(path + fileNameNoPath) )
            {
                LogUtil.i(TAG, "OpfValidate failed: " + url);
                fileError = true;
            }
        }
        else if( fileNameNoPath.toLowerCase().endsWith(".xml") )
        {
            if( !ParseXml(path + fileNameNoPath) )
            {
                LogUtil.i(TAG, "XmlValidate failed: " + url);
                fileError = true;
            }
        }

        // Cleared before any notification, so a listener can call Download again from inside its
        // callback.
        bDownloading = false;

        if( !fileError )
        {
            LogUtil.i(TAG, "UrlFileUpdate Success: " + url );
            // A success takes on the store's URL, file name and directory. The directory becomes
            // this item's base path, which child items use in GetFilePath.
            SetLocal(true);
            SetURL(url);
            SetFileNameNoPath(fileNameNoPath);
            SetBasePath(path);
            NotifyDownloadLibraryUpdate(url);
            return;
        }
        LogUtil.e(TAG, "Failed to decode file: " + GetFilePath() + fileNameNoPath);
        NotifyDownloadLibraryUpdateFailed( url, false);
    }

    /**
     * Restarts the load after the delay set in UrlFileStoreHandler's failure callback. It applies
     * the current post, encrypt and network settings, the same as Download.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            bDownloading = true;
            urlFileStore.SetPost( bPost );
            urlFileStore.SetEncrypt( bEncrypt );
            urlFileStore.SetNetworkFileHandler( networkFileHandler );
            urlFileStore.loadData(mUrl, DownloadLibraryItem.this);
            LogUtil.i(TAG, "Retry started: " + mUrl );
        }
    };

    @Override
    public void UrlFileUpdateFailed( String url, int error )
    {
        LogUtil.i(TAG, "UrlFileUpdateFailed(" + url + "): " + error);
        bDownloading = false;

        // Error codes: -1 retries after 15 s, and -2 retries after 60 s. -3, 401 and 403 stop
        // without a retry, and -8 is reported as fatal. For -1, -2 and -3 listeners also get a
        // non-fatal failure. 401 and 403 get only their own callback.
        if( error == -1 )
        {
        	// download failed
            Message msg = new Message();
            msg.what = 10;
            handler.sendMessageDelayed(msg, 15000 );
            LogUtil.w(TAG, "NetworkFile Error Received, retrying in 15s: " + url);
            NotifyDownloadLibraryUpdateFailed( url, false);
        }
        else if( error == -2 )
        {
        	// download failed
            Message msg = new Message();
            msg.what = 10;
            handler.sendMessageDelayed(msg, 60000 );
            LogUtil.w(TAG, "NetworkFile IOException Received, retrying in 60s " + url);
            NotifyDownloadLibraryUpdateFailed( url, false);
        }
        else if( error == -3 )
        {
        	// file not found
            LogUtil.w(TAG, "NetworkFile Does Not Exist Received, stopping");
            NotifyDownloadLibraryUpdateFailed( url, false);
            NotifyDownloadLibraryFileNotFoundError( url );
        }
        else if( error == 401 )
        {
        	// authentication error
            LogUtil.w(TAG, "NetworkFile Authentication Failure");
            NotifyDownloadLibraryAuthenticationError( url );
        }
        else if( error == 403 )
        {
        	// permission failure
            LogUtil.w(TAG, "NetworkFile Authentication Failure");
            NotifyDownloadLibraryPermissionError( url );
        }
        else if( error == -8 )
        {
        	// no space left on device
            LogUtil.w(TAG, "NetworkFile IOException: No space left on device");
            NotifyDownloadLibraryUpdateFailed( url, true );
        }
        else
        {
            NotifyDownloadLibraryUpdateFailed( url, false );
        }
    }

    /////////////////////////////////////////////////////////////
    // Notification functions
    /////////////////////////////////////////////////////////////

    protected void NotifyDownloadLibraryAuthenticationError( String fileURL )
    {
        // Each Notify method calls every live listener in list order and removes entries whose
        // referent has been collected.
        bDownloading = false; // not downloading this as there was a login failure
    	int cnt = handlerList.size();
    	Iterator<WeakReference<DownloadLibraryHandler>> iter = handlerList.iterator();
    	while( iter.hasNext() )
    	{
            DownloadLibraryHandler temp = iter.next().get();
            if( temp == null )
            {
                iter.remove();
                continue;
            }
    		temp.DownloadLibraryAuthenticationError( fileURL );
	    	// A listener may register or unregister during its callback. When the size changes,
	    	// iteration restarts on a fresh iterator instead of continuing on one the change has
	    	// invalidated.
	    	if( handlerList.size() != cnt )
	    	{
	    		iter = handlerList.iterator();
	    		cnt = handlerList.size();
	    	}
    	}
    }

    protected void NotifyDownloadLibraryPermissionError( String fileURL )
    {
        bDownloading = false; // not downloading this as there was a permission failure
    	int cnt = handlerList.size();
    	Iterator<WeakReference<DownloadLibraryHandler>> iter = handlerList.iterator();
    	while( iter.hasNext() )
    	{
            DownloadLibraryHandler temp = iter.next().get();
            if( temp == null )
            {
                iter.remove();
                continue;
            }
    		temp.DownloadLibraryPermissionError( fileURL );
	    	if( handlerList.size() != cnt )
	    	{
	    		iter = handlerList.iterator();
	    		cnt = handlerList.size();
	    	}
    	}
    }

    protected void NotifyDownloadLibraryFileNotFoundError( String fileURL )
    {
        bDownloading = false; // not downloading this as the file was not found
    	int cnt = handlerList.size();
    	Iterator<WeakReference<DownloadLibraryHandler>> iter = handlerList.iterator();
    	while( iter.hasNext() )
    	{
            DownloadLibraryHandler temp = iter.next().get();
            if( temp == null )
            {
                iter.remove();
                continue;
            }
    		temp.DownloadLibraryFileNotFoundError( fileURL );
	    	if( handlerList.size() != cnt )
	    	{
	    		iter = handlerList.iterator();
	    		cnt = handlerList.size();
	    	}
    	}
    }

    protected void NotifyDownloadLibraryUpdate( String fileURL )
    {
    	int cnt = handlerList.size();
    	Iterator<WeakReference<DownloadLibraryHandler>> iter = handlerList.iterator();
    	while( iter.hasNext() )
    	{
            DownloadLibraryHandler temp = iter.next().get();
            if( temp == null )
            {
                iter.remove();
                continue;
            }
    		temp.DownloadLibraryUpdate( fileURL );
	    	if( handlerList.size() != cnt )
	    	{
	    		iter = handlerList.iterator();
	    		cnt = handlerList.size();
	    	}
    	}
    }

    protected void NotifyDownloadLibraryUpdateFailed( String fileURL, boolean fatal )
    {
    	int cnt = handlerList.size();
    	Iterator<WeakReference<DownloadLibraryHandler>> iter = handlerList.iterator();
    	while( iter.hasNext() )
    	{
            DownloadLibraryHandler temp = iter.next().get();
            if( temp == null )
            {
                iter.remove();
                continue;
            }
    		temp.DownloadLibraryUpdateFailed( fileURL, fatal );
	    	if( handlerList.size() != cnt )
	    	{
	    		iter = handlerList.iterator();
	    		cnt = handlerList.size();
	    	}
    	}
    }

    /**
     * Returns false if the listener is already registered, and true after adding a new weak entry.
     */
    public boolean Register( DownloadLibraryHandler handler )
    {
    	int cnt = handlerList.size();
    	for( int i = 0; i!= cnt; i++ )
    	{
    		if( handlerList.get(i) == handler )
    			return false;
    		if( handlerList.get(i).get() == handler )
                return false;
    	}
        WeakReference<DownloadLibraryHandler> weakHandler = new WeakReference<DownloadLibraryHandler>(handler);
    	handlerList.add(weakHandler);
    	return true;
    }

    /**
     * Removes the first entry for this listener and returns true, or returns false if it is not
     * registered.
     */
    public boolean UnRegister( DownloadLibraryHandler handler )
    {
    	int cnt = handlerList.size();
    	for( int i = 0; i!= cnt; i++ )
    	{
    		if( handlerList.get(i) == handler )
    		{
    			handlerList.remove(i);
    			return true;
    		}
            if( handlerList.get(i).get() == handler )
            {
                handlerList.remove(i);
                return true;
            }
    	}
    	return false;
    }
}
