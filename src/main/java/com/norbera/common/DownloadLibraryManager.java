/*
 * Lazily creates and caches the download libraries for app images, downloads, event static images
 * and event images. Each has a default slot and, except downloads, a second slot for a
 * caller-given confid. Each getter builds and initialises a library on first use and returns the
 * cached one afterwards. A confid slot keeps whatever confid it was first built with until
 * closeEventLibraries clears it. On top of these it resolves local paths for event static images,
 * starts pending downloads, and sums local and total item counts across the libraries.
 */
package com.norbera.common;

import com.norbera.common.Manifest.ManifestManager;
import com.norbera.common.Table.EPTableFactory;
import com.norbera.common.Table.ImageTable;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

public class DownloadLibraryManager
{
	private static final String TAG = "DownloadLibraryManager";

    private DownloadLibrary imageLibrary = null;
    private DownloadLibrary downloadLibrary = null;
    private DownloadLibrary eventStaticImageLibrary = null;
    private DownloadLibrary eventImageLibrary = null;

	private DownloadLibrary confidImageLibrary = null;
	private DownloadLibrary confidDownloadLibrary = null;
	private DownloadLibrary confidEventStaticImageLibrary = null;
	private DownloadLibrary confidEventImageLibrary = null;

	private ManifestManager mManifestManager;

    public DownloadLibraryManager( ManifestManager manifestManager )
    {
    	mManifestManager = manifestManager;
    }

    public DownloadLibrary getImageLibrary()
    {
        // Uses the current confid, but shares its slot with getImageLibrary(""), which builds with
        // an empty confid. Whichever runs first decides the confid of the cached library.
        if( imageLibrary == null )
        {
        	String confid = App.data().getCurrentConfid();
            imageLibrary = new DefaultDownloadLibrary( "Images.lib", confid );
            imageLibrary.init();
        }
        return imageLibrary;
    }

    public DownloadLibrary getImageLibrary(String confid)
    {
        if( confid.equals("") )
        {
                if( imageLibrary == null )
                {
                imageLibrary = new DefaultDownloadLibrary( "Images.lib", "" );
                imageLibrary.init();
                }
                return imageLibrary;
        }
        // A single slot serves every non-empty confid. A later call with a different confid still
        // gets the first one's library until closeEventLibraries.
        if( confidImageLibrary == null )
        {
                confidImageLibrary = new DefaultDownloadLibrary( "Images.lib", confid );
                confidImageLibrary.init();
        }
        return confidImageLibrary;
    }

	public DownloadLibrary getDownloadLibrary()
	{
		if( downloadLibrary == null )
		{
        	String confid = App.data().getCurrentConfid();
        	String oldFile = FilesUtil.getFile(confid, "DownloadLibrary.lib");
        	String newFile = FilesUtil.getFile(confid, "Downloads.lib");
        	// Moves an existing library file from the old name to the new one before the library
        	// opens it. A true result is only logged.
        	if( DownloadLibrary.RenameLibrary( oldFile, newFile ))
        	{
		        LogUtil.i(TAG, "Renamed library " + oldFile + " to " + newFile );
        	}
			downloadLibrary = new DefaultDownloadLibrary( "Downloads.lib", confid );
			downloadLibrary.init();
		}
		return downloadLibrary;
	}

	public DownloadLibrary getStaticImageLibrary()
	{
		if( eventStaticImageLibrary == null )
		{
			// Built with an empty confid. getStaticImageLibrary("") fills this same slot with the
			// current confid, so the first caller decides which confid is used.
			eventStaticImageLibrary = new DefaultDownloadLibrary( "event_static_image", "" );
			eventStaticImageLibrary.init();
		}
		return eventStaticImageLibrary;
	}

	public DownloadLibrary getStaticImageLibrary( String confid )
	{
		if( confid.equals("") )
		{
	            if( eventStaticImageLibrary == null )
	            {
	        	String eventConfid = App.data().getCurrentConfid();
	        	eventStaticImageLibrary = new DefaultDownloadLibrary( "event_static_image", eventConfid );
	        	eventStaticImageLibrary.init();
	            }
	            return eventStaticImageLibrary;
		}

		if( confidEventStaticImageLibrary == null )
		{
			confidEventStaticImageLibrary = new DefaultDownloadLibrary( "event_static_image", confid );
			confidEventStaticImageLibrary.init();
		}
		return confidEventStaticImageLibrary;
	}

	public DownloadLibrary getEventImageLibrary()
	{
		if( eventImageLibrary == null )
		{
			// Same shared slot as getEventImageLibrary(""): built here with an empty confid, there
			// with the current one.
			eventImageLibrary = new DefaultDownloadLibrary( "event_image", "" );
			eventImageLibrary.init();
		}
		return eventImageLibrary;
	}

	public DownloadLibrary getEventImageLibrary( String confid )
	{
		if( confid.equals("") )
		{
	            if( eventImageLibrary == null )
	            {
	        	String eventConfid = App.data().getCurrentConfid();
	        	eventImageLibrary = new DefaultDownloadLibrary( "event_image", eventConfid );
	        	eventImageLibrary.init();
	            }
	            return eventImageLibrary;
		}

		if( confidEventImageLibrary == null )
		{
			confidEventImageLibrary = new DefaultDownloadLibrary( "event_image", confid );
			confidEventImageLibrary.init();
		}
		return confidEventImageLibrary;
	}

	/**
	 * Returns the local file path of an event static image, or "" when it is not downloaded yet.
	 * Looking up a missing or unfinished image can queue or start its download as a side effect.
	 */
	public String getEventStaticImagePath(String imageName)
	{
		String imagePath = "";
		DownloadLibrary eventImagesLibrary = DownloadLibraryManager.this.getStaticImageLibrary( "" );

		ImageTable imageTable = (ImageTable)EPTableFactory.getTable( "image" );
		boolean proof = App.data().defines().isProof();
    	String version = imageTable.GetImageVersion( imageName, proof );
		// A version of "0" skips the URL lookup and goes straight to the path-based fallback
		// below.
		if( !version.equals("0") )
		{
			// get event images and find the one we need
			String serverURL = App.data().getDefine("ROOT_DOMAIN");
			if( serverURL.equals( "http://localhost:8888/" ))
			{
				serverURL = "http://10.0.2.2:8888/";
			}
	        String manifestSimpleName = serverURL + "doc/clients/";
	        manifestSimpleName += App.data().getDefine("EP_ORG_NAME");
	        manifestSimpleName += "/";
	        manifestSimpleName += App.data().getDefine("EP_PROJECT_NAME");

			// The version after "?" makes each image version its own item. Example: image
			// "logo.png" at version "3" ends in "/event_static_images/logo.png?3".
			String targetURL = manifestSimpleName + "/event_static_images/" + imageName + "?" + version;
			DownloadLibraryItem item = eventImagesLibrary.GetItem( targetURL );
			if( item != null )
			{
				if( !item.GetLocal() )
				{
					// An item that is not local is downloaded again only if it already has a file
					// name. Either way the path stays "" for this call.
					if( !item.GetFileNameNoPath().equals("") )
					{
						eventImagesLibrary.Download();
					}
				}
				else
				{
					imagePath = item.GetFilePath();
				}
			}
			else
			{
				// An unknown URL is only queued here. The path is still filled by the fallback if
				// a local item matches imageName.
				eventImagesLibrary.AddItem( targetURL );
			}
		}

		if( imagePath.isEmpty() )
		{
			// fail-safe: look the image up by its path
			DownloadLibraryItem item = eventImagesLibrary.GetItemByPath( imageName );
			if( item != null && item.GetLocal() )
			{
				if( !item.GetFileNameNoPath().equals("") )
				{
					imagePath = item.GetFilePath();
				}
				else
				{
					LogUtil.i(TAG, "Item has no file path: " + item.GetURL());
				}
			}
		}
		LogUtil.i(TAG, imagePath);
		return imagePath;
	}

	public void startDownloadLibraryDownloads()
	{
		// Uses the no-argument getters, so these are the default slots, not the per-confid ones.
		DownloadLibraryManager.this.getEventImageLibrary().AddNextToDownload();
		DownloadLibraryManager.this.getStaticImageLibrary().AddNextToDownload();
		DownloadLibraryManager.this.getDownloadLibrary().AddNextToDownload();
		DownloadLibraryManager.this.getImageLibrary().AddNextToDownload();
	}

	//event – Event library
	//static – Static Content images library
	//downloads—downloads library
	//images – App images library

	public void closeEventLibraries()
	{
		// Only the per-confid libraries are closed and cleared. The default slots stay cached.
		if( confidImageLibrary != null )
		{
			confidImageLibrary.Close();
			confidImageLibrary = null;
		}
		if( confidDownloadLibrary != null )
		{
			confidDownloadLibrary.Close();
			confidDownloadLibrary = null;
		}
		if( confidEventStaticImageLibrary != null )
		{
			confidEventStaticImageLibrary.Close();
			confidEventStaticImageLibrary = null;
		}
		if( confidEventImageLibrary != null )
		{
			confidEventImageLibrary.Close();
			confidEventImageLibrary = null;
		}
	}

	public boolean allLibrariesLocal( String confid )
	{
		// Checks event images, then static images, then app images, and stops at the first library
		// that still has non-local items.
		DownloadLibrary events = getEventImageLibrary( confid );
		if( !events.AllLocal() )
		{
			LogUtil.i(TAG, "Event images not local: confid: " + confid );
			return false;
		}
		DownloadLibrary staticEvents = getStaticImageLibrary( confid );
		if( !staticEvents.AllLocal() )
		{
			LogUtil.i(TAG, "Event static images not local: confid: " + confid );
			return false;
		}
		DownloadLibrary library = getImageLibrary( confid );
		if( !library.AllLocal() )
		{
			LogUtil.i(TAG, "Images not local: confid: " + confid );
			return false;
		}
		return true;
	}

	public boolean allEventLibrariesLocal( String confid )
	{
		// Same as allLibrariesLocal but without the event image library.
		DownloadLibrary staticEvents = getStaticImageLibrary( confid );
		if( !staticEvents.AllLocal() )
		{
			LogUtil.i(TAG, "Event static images not local: confid: " + confid );
			return false;
		}
		DownloadLibrary library = getImageLibrary( confid );
		if( !library.AllLocal() )
		{
			LogUtil.i(TAG, "Images not local: confid: " + confid );
			return false;
		}
		return true;
	}

	public int totalFiles( String confid )
	{
		// Counts span the same three libraries that allLibrariesLocal checks. The getters create
		// any library that does not exist yet.
		return getEventImageLibrary( confid ).GetNumItems() +
				getStaticImageLibrary( confid ).GetNumItems() +
				getImageLibrary( confid ).GetNumItems();
	}

	public int totalLocalFiles( String confid )
	{
		return getEventImageLibrary( confid ).GetNumItemLocal() +
				getStaticImageLibrary( confid ).GetNumItemLocal() +
				getImageLibrary( confid ).GetNumItemLocal();
	}

	public int totalEventFiles( String confid )
	{
		// Event totals leave out the event image library, matching allEventLibrariesLocal.
		return getStaticImageLibrary( confid ).GetNumItems() +
				getImageLibrary( confid ).GetNumItems();
	}

	public int totalLocalEventFiles( String confid )
	{
		return getStaticImageLibrary( confid ).GetNumItemLocal() +
				getImageLibrary( confid ).GetNumItemLocal();
	}
}
