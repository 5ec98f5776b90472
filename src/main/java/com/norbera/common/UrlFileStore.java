/*
 * Downloads a URL into a local directory on a background AsyncTask and reports the outcome through
 * UrlFileStoreHandler. Callers set credentials, POST mode, encryption and handlers through the
 * setters, then call loadData, which replaces any running WorkerThread with a new one bound to the
 * current url and path. The worker picks the local file name and hands the transfer to
 * NetworkFile. That name is either an MD5 of the URL plus an extension taken from the URL or
 * probed from the server's Content-Type, or else the URL's last path segment. The worker writes
 * the shared result field, and onPostExecute copies the chosen name back and calls UrlFileUpdate
 * when result is 0 or UrlFileUpdateFailed otherwise.
 */
package com.norbera.common;

import android.os.AsyncTask;

import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.apache.commons.codec.binary.Base64;

public class UrlFileStore
{
	private static final String TAG = "UrlFileStore";

	/**
	 * Static, so shared by every instance; each constructor sets it true, and when false a worker
	 * only queries FileExistsOnNetwork and writes nothing.
	 */
	private static boolean store;
	
	protected boolean bEncrypt = false;
	protected boolean bPost = false;
	protected String user = "";
	protected String pass = "";
	
	/**
	 * One load runs per instance: loadData cancels and replaces this task, and cancelLoad clears
	 * it.
	 */
	private WorkerThread thread = null; // Worker Thread
	protected UrlFileStoreHandler handler = null;
	protected NetworkFile.NetworkFileHandler networkFileHandler = null;
	
	public interface UrlFileStoreHandler
	{
		/**
		 * @param url The input that was passed in to be downloaded
		 * @param path The path where the file is located
		 * @param name The file name
		 */
		public void UrlFileUpdate(String url, String path, String name);
		/**
		 * failureCode is the final value of result, such as 401 after an unauthorized probe, -1
		 * when no extension was found, or a code returned by NetworkFile.
		 */
		public void UrlFileUpdateFailed(String url, int failureCode);
	}
	
	/**
	 * Outcome of the last worker run: reset to -1 when a run starts, 0 means the file was stored,
	 * and any other value is reported as a failure code.
	 */
	public int result = -1;
	
	/**
	 * Directory the file is written into; file names are appended directly, so it needs a trailing
	 * slash, which only the dirPath constructor adds.
	 */
	protected String path = "";
	protected String name = "";
	protected String url = "";
    
    private boolean bMD5 = false; /**< Create a file name with the md5 hash*/

    /**
     * Uses FilesUtil.getDir() unchanged as the directory, and since bMD5 stays false the URL's
     * last path segment becomes the file name.
     */
    public UrlFileStore()
    {
        super();
        store = true;
        path = FilesUtil.getDir();
    }
    
    /**
     * Turns on MD5 naming; a directory such as "/data/cache" becomes "/data/cache/" so
     * path+filename forms a valid path.
     */
    public UrlFileStore(String dirPath)
    {
    	super();
		bPost = false;
		bMD5 = true;
		store = true;
		path = dirPath;
		if(!path.endsWith("/"))
		{
			path = path + "/";
		}
    }
    
    public UrlFileStore(UrlFileStoreHandler uHandler)
    {
    	this();
    	bPost = false;
    	handler = uHandler;
    }

    public UrlFileStore(UrlFileStoreHandler uHandler, boolean useMD5)
    {
    	this();
    	bPost = false;
    	bMD5 = useMD5;
    	handler = uHandler;
    }
    
    /**
     * Runs the dirPath constructor first so its trailing slash is kept, then overrides its MD5
     * default.
     */
    public UrlFileStore(String dirPath, boolean useMD5)
    {
    	this(dirPath);
    	bMD5 = useMD5;
    }

	public void SetPost(boolean post)
	{
		bPost = post;
	}
	
	public void SetEncrypt(boolean encrypt)
	{
		bEncrypt = encrypt;
	}
	
	public void SetHandler(UrlFileStoreHandler uHandler)
	{
		handler = uHandler;
	}

	public void SetNetworkFileHandler(NetworkFile.NetworkFileHandler nfHandler)
	{
		networkFileHandler = nfHandler;
	}

	/**
	 * With a non-empty user name, requests carry credentials: Basic auth when bPost is false,
	 * plain username and password headers when it is true.
	 */
	public void SetUsernamePassword(String uname, String pwd)
	{
		user = uname;
		pass = pwd;
	}
    
    public String GetURL()
    {
    	return url;
    }

    public String GetPath()
    {
    	return path;
    }
    
    public String GetName()
    {
    	return name;
    }
    
    /**
     * Cancelling means AsyncTask skips onPostExecute, so the handler receives no callback for the
     * stopped load.
     */
    public void cancelLoad()
    {
        if(null != thread)
        {
            // Stop the worker thread.
        	thread.cancel(true);
        	thread = null;
        }
    }
    
    /**
     * Returns true once a worker has been started; a null or empty URL starts nothing and returns
     * false, though url is still overwritten. The handler passed here replaces any set earlier.
     */
    public boolean loadData(String thisUrl, UrlFileStoreHandler uHandler)
    {
    	boolean result = false;
    	url = thisUrl;
    	
    	if(url != null && url.length() != 0)
    	{
            handler = uHandler;
            
            try
            {
                if(thread == null)
                {
                    // The worker copies url and path now, so later changes to path do not affect
                    // this load.
                    thread = new WorkerThread(url, path);
                }
                else
                {
                    thread.cancel(true);
                    thread = null;
                    thread = new WorkerThread(url, path);
                }

                thread.execute();
                result = true;
            }
            catch(Exception e)
            {
            	LogUtil.e(TAG, "loadData:Exception");
            	e.printStackTrace();
            }
    	}
    	
    	return result;
    }
    
    private class WorkerThread extends AsyncTask<Void, Void, Void>
    {
        /**
         * These fields shadow the outer url, path and name; the name chosen here reaches the outer
         * object only in onPostExecute.
         */
        private String path = "";
        private String name = "";
        String url = null;
          
        /**
         * @param location
         * @param dirPath
         */
        public WorkerThread(String location, String dirPath)
        {
            super();

            LogUtil.d(TAG, "Loading URL: " + location);
            url = location;
            path = dirPath;
        }

		protected void onPreExecute()
        {
            LogUtil.d(TAG, "onPreExecute");
        }

		protected Void doInBackground(Void... p)
        {
            LogUtil.d(TAG, "Running");
            // Clears the outcome of any earlier run so an earlier 0 is not reported for this one.
            result = -1;
            
            if(store)
            {
            	String filename = "";
            	
                if(bMD5)
                {
                	String bmd5 = EPUtility.MD5(url);
                	
                	// An empty extension from the URL triggers a request that reads the
                	// Content-Type to choose one before downloading.
                	String goodExt = EPUtility.GetURLExt(url);
                	if(goodExt.equals(""))
                	{
	                	String ext = "";
	                	try
	                	{
	                		URL testUrl = new URL(url);
							HttpURLConnection con = (HttpURLConnection) testUrl.openConnection();
		        			// Basic auth sends "user:pass" in Base64; user "a" and pass "b" give
		        			// the header "Basic YTpi".
		        			if(user.length() > 0 && !bPost)
		        			{
			        			String userpassword = (user + ":" + pass);
			        			String encodedAuthorization = new String(Base64.encodeBase64(userpassword.getBytes()));
		        				con.setRequestProperty("Authorization", "Basic " + encodedAuthorization);
		        			}
		        			else if(user.length() > 0 && bPost)
		        			{
		        				con.setRequestProperty("username", user);
		        				con.setRequestProperty("password", pass);
		        				con.connect();
		        			}
		        			
		        			// When bPost is set, connect was called only if a user name was given;
		        			// getResponseCode opens the connection itself when needed.
		        			if(!bPost)
		        			{
		        				con.connect();
		        			}
		        			
		        	        int responseCode = con.getResponseCode();
		        	        String contentType = con.getContentType();
		        	        
		        	        if(responseCode == HttpURLConnection.HTTP_OK)
		        	        {
								// A type such as "image/jpeg" splits into "image" and "jpeg" and
								// yields "jpg"; these subtype comparisons are exact and
								// case-sensitive. A missing Content-Type makes split throw, which
								// the generic catch below logs, leaving ext empty.
								String[] typeTokens = contentType.split("/");
								if(typeTokens.length > 1)
								{
									if(typeTokens[1].equals("jpeg") || typeTokens[1].equals("jpg"))
									{
										ext = "jpg";
									}
									else if(typeTokens[1].equals("png") || typeTokens[1].equals("x-png"))
									{
										ext = "png";
									}
									else if(typeTokens[1].equals("opf"))
									{
										
										ext = "opf";
									}
									else if(typeTokens[1].equals("gif"))
									{
										
										ext = "gif";
									}
									else if(typeTokens[1].equals("html"))
									{
										ext = "html";
									}
									else if(typeTokens[1].equals("pdf"))
									{
										
										ext = "pdf";
									}
									else if(typeTokens[1].equals("xml"))
									{
										
										ext = "xml";
									}
									else
									{
										// Subtypes with parameters are split on ";" and compared
										// trimmed and lower-cased; "text/html; charset=utf-8"
										// gives "html" and " charset=utf-8" and is stored with the
										// xml extension, as atom+xml is.
										typeTokens = typeTokens[1].split(";");
										if(typeTokens.length == 2)
										{
											if(typeTokens[0].trim().toLowerCase(Locale.US).equals("atom+xml") && 
												typeTokens[1].trim().toLowerCase(Locale.US).equals("charset=utf-8")) 
											{
												LogUtil.i(TAG, "Detected atom+xml");
												ext = "xml";
											}
											else if(typeTokens[0].trim().toLowerCase(Locale.US).equals("text/html") && 
													typeTokens[1].trim().toLowerCase(Locale.US).equals("charset=utf-8")) 
											{
												LogUtil.i(TAG, "Detected text/html");
												ext = "xml";
											}
											else if(typeTokens[0].trim().toLowerCase(Locale.US).equals("html") && 
													typeTokens[1].trim().toLowerCase(Locale.US).equals("charset=utf-8")) 
											{
												LogUtil.i(TAG, "Detected html");
												ext = "xml";
											}
										}
									}
		        	        	}
		        	        }
		        	        else if(responseCode == HttpURLConnection.HTTP_UNAUTHORIZED)
		        	        {
		                    	// An unauthorized response leaves ext empty, so no download
		                    	// follows and 401 reaches UrlFileUpdateFailed.
		                    	result = 401;
		        	        }
	                	}
	                	catch(IllegalStateException e)
	            		{
	            			LogUtil.e(TAG, "IllegalStateException: " + e.getLocalizedMessage());
	            		}
	            		catch(IllegalArgumentException e)
	            		{
	            			LogUtil.e(TAG, "IllegalArgumentException: " + e.getLocalizedMessage());
	            		}
	            		catch (MalformedURLException e) 
	            		{
	            			LogUtil.e(TAG, "MalformedURLException: " + e.getLocalizedMessage());
	                	} 
	            		catch (IOException e) 
	            		{
	            			LogUtil.e(TAG, "IOException: " + e.getLocalizedMessage());
	                	}
	            		catch(Exception e)
	            		{
	            			LogUtil.e(TAG, "Exception: " + e.getLocalizedMessage());
	            		}
	                	
	                	// Without a recognized type nothing is downloaded and result keeps -1 or
	                	// 401.
	                	if(!ext.equals(""))
	                	{
		                	filename = bmd5 + "." + ext;
		                	name = filename;
		                	NetworkFile thisFile = new NetworkFile();
		                	
		        			// Credentials and bPost go to NetworkFile only when a user name is
		        			// set; otherwise the shorter overload is used.
		        			if(user.length() > 0)
		        			{
                                result = thisFile.readFileFromNetwork(url, path+filename, bEncrypt, user, pass, bPost, networkFileHandler);
		        			}
		        			else
		        			{
                                result = thisFile.readFileFromNetwork(url, path+filename, bEncrypt, networkFileHandler);
		        			}
		        			
		                	if(result == 0)
		                	{
		                		LogUtil.i(TAG, "Writing file to: " + path+filename);
		                	}
	                	}
                	}
                	else
                	{
	                	// The extension taken from the URL is appended to the hash without
	                	// contacting the server first.
	                	filename = bmd5 + "." + EPUtility.GetURLExt(url);
	                	name = filename;
	                	NetworkFile thisFile = new NetworkFile();
	                	
	        			if(user.length() > 0)
	        			{
                            result = thisFile.readFileFromNetwork(url, path+filename, bEncrypt, user, pass, bPost, networkFileHandler);
	        			}
	        			else
	        			{
                            result = thisFile.readFileFromNetwork(url, path+filename, bEncrypt, networkFileHandler);
	        			}
	        			
	                	if(result == 0)
	                	{
	                		LogUtil.i(TAG, "Writing file to: " + path+filename);
	                	}
                	}	
                }
                else
                {
	                String[] tokens = url.split("/");
	                if(tokens.length > 1)
	                {
	                	filename = tokens[tokens.length - 1];
	                }
	
	                name = filename;
	                NetworkFile thisFile = new NetworkFile();
	                
	    			if(user.length() > 0)
	    			{
                        result = thisFile.readFileFromNetwork(url, path+filename, bEncrypt, user, pass, bPost, networkFileHandler);
	    			}
	    			else
	    			{
                        result = thisFile.readFileFromNetwork(url, path+filename, bEncrypt, networkFileHandler);
	    			}
	                
	                if(result == 0)
	                {
	                	LogUtil.i(TAG, "Writing file to: " + path+filename);
	                }
                }
            }
            else
            {
            	// Existence-check mode: the return value of FileExistsOnNetwork becomes result, so
            	// 0 is reported through UrlFileUpdate.
            	NetworkFile thisFile = new NetworkFile();
                result = thisFile.FileExistsOnNetwork(url);
            }

            return null;
        }

        /**
         * Runs on the UI thread after doInBackground, so handler callbacks arrive there.
         */
        protected void onPostExecute( Void p )
        {
        	LogUtil.d(TAG, "onPostExecute");
        	
        	LogUtil.d(TAG, "handler = " + handler);
        	// Publishes the inner name so GetName returns the file name chosen for this run.
        	UrlFileStore.this.name = name;
            if(handler != null)
            {
            	// Both callbacks receive the worker's own url and path, that is, the values
            	// captured when the load started.
            	if(result == 0)
            	{
                    handler.UrlFileUpdate(url, path, name);
            	}
            	else
            	{
                    handler.UrlFileUpdateFailed(url, result);
            	}
            }

            cancel(true);
        }
    }; // end class WorkerThread
}
