/*
 * Opens a URL over HTTP or HTTPS and, on status 200, hands the caller a buffered stream of the
 * response body through the first slot of an array argument. The method returns an int status code
 * in place of exceptions. Credentials are stored in fields and sent as a Basic Authorization
 * header whenever a user name is held; they persist across calls. Unlike a download that stores to
 * a file, nothing is read or stored here. The caller owns the returned stream and must close it.
 */
package com.norbera.common;

import com.norbera.common.Utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.codec.binary.Base64;

public class NetworkStream {
	private static final String TAG = "NetworkStream";
	
	// status codes that may be returned
	public static final int SUCCESS = 0;
	/**
	 * Negative codes are local failures; 401 and 403 reuse HTTP numbers, and 404 is returned as
	 * DOES_NOT_EXIST.
	 */
	public static final int ERROR = -1;
	public static final int IO_EXCEPTION = -2;	
	public static final int DOES_NOT_EXIST = -3;
	public static final int MALFORMED_URL = -4;
	public static final int OUT_OF_MEMORY = -5;
	public static final int EXCEPTION = -6;
	public static final int FILE_INVALID = -7;  
	
	public static final int AUTHENTICATION_ERROR = 401;
	public static final int PERMISSION_ERROR = 403;
	
	private static final int IO_BUFFER_SIZE = 4*1024;
	private static final int CONNECTION_TIMEOUT = 5000;

	/**
	 * Shared by every later call on this instance; an empty user means no Authorization header is
	 * sent.
	 */
	private String user = "";
	private String pass = "";

	public void SetAuthentication(String usr, String pswd) {
		user = usr;
		pass = pswd; 		
	}	
	
	/**
	 * stream must have at least one element; stream[0] is written only when SUCCESS is returned.
	 */
	public int ReadStreamFromNetwork(String _url, InputStream[] stream) {		
		return ReadStreamFromNetwork(_url, stream, "", "");
	}	

	public int ReadStreamFromNetwork(String _url, InputStream[] stream, String usr, String pswd) {
		
		// A non-empty usr replaces the stored pair; an empty one keeps earlier credentials.
		if (usr.length() > 0) {
			user = usr;
			pass = pswd;		
		}
		
		int status = 0;
		
		try {
			
			// The URL is used exactly as given, with no percent-escaping.
			URL url = new URL(_url);
			
			if (_url.startsWith("https://")) {
				HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();	        
				urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
				
				if (user.length() > 0) {
	            	String userPass = user + ":" + pass;
	            	// Encodes "user:pass" with the platform default charset; for example "a:b"
	            	// becomes "YTpi".
	            	urlConnection.setRequestProperty("Authorization", "Basic " + new String(Base64.encodeBase64(userPass.getBytes())));
	        	}
				
				// The header must be set before connect, because request properties cannot change
				// once connected.
				urlConnection.connect();
				
				int responseCode = urlConnection.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					// The connection is not disconnected here, because the stream handed out still
					// reads from it.
					InputStream in = new BufferedInputStream(urlConnection.getInputStream());
					if (in != null ) {
						stream[0] = in;
						status = SUCCESS;
					}else{
						status = ERROR;
					}
				} else if (responseCode == AUTHENTICATION_ERROR) {
					LogUtil.e(TAG,"FileExistsOnNetwork failed(" + responseCode + "): " + _url);
					status = AUTHENTICATION_ERROR;
				} else if (responseCode == PERMISSION_ERROR) {
					LogUtil.e(TAG,"FileExistsOnNetwork failed(" + responseCode + "): " + _url);                	
					status = PERMISSION_ERROR;
				} else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {	                
					LogUtil.e(TAG,"FileExistsOnNetwork failed(" + responseCode + "): " + _url);
					status = DOES_NOT_EXIST;
				} else {
					LogUtil.e(TAG,"FileExistsOnNetwork failed(" + responseCode + "): " + _url);
					status = ERROR;
				}
				
			} else {
			
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
				
				if (user.length() > 0) {
	            	String userPass = user + ":" + pass;
	            	urlConnection.setRequestProperty("Authorization", "Basic " + new String(Base64.encodeBase64(userPass.getBytes())));
	        	}
				
				urlConnection.connect();
				
				int responseCode = urlConnection.getResponseCode();  
				if (responseCode == HttpURLConnection.HTTP_OK) {
					InputStream in = new BufferedInputStream(urlConnection.getInputStream());
				
					if (in != null ) {
						stream[0] = in;
						status = SUCCESS;
					}else{
						status = ERROR;
					}
				} else if (responseCode == AUTHENTICATION_ERROR) {
					LogUtil.e(TAG,"FileExistsOnNetwork failed(" + responseCode + "): " + _url);
					status = AUTHENTICATION_ERROR;
				} else if (responseCode == PERMISSION_ERROR) {
					LogUtil.e(TAG,"FileExistsOnNetwork failed(" + responseCode + "): " + _url);                	
					status = PERMISSION_ERROR;
				} else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {	                
					LogUtil.e(TAG,"FileExistsOnNetwork failed(" + responseCode + "): " + _url);
					status = DOES_NOT_EXIST;
				} else {
					LogUtil.e(TAG,"FileExistsOnNetwork failed(" + responseCode + "): " + _url);
					status = ERROR;
				}
			}
		} catch (MalformedURLException e) {
			LogUtil.e(TAG,"MalformedURLException: " + e.getLocalizedMessage());
			status = MALFORMED_URL;				
		} catch (OutOfMemoryError e) {
			LogUtil.e(TAG,"OutOfMemoryError: " + e.getLocalizedMessage());
			status = OUT_OF_MEMORY;         
		} catch (IOException e) {
			LogUtil.e(TAG,"IOException: " + e.getLocalizedMessage());
			status = IO_EXCEPTION;	
		} catch (Exception e) {
			LogUtil.e(TAG,"Exception: " + e.getLocalizedMessage() + " " + _url);
			status = EXCEPTION;           
		}
			
		return status;   		
	}	
			
	/**
	 * Copies in 4 KB chunks until read returns -1; neither stream is closed.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] b = new byte[IO_BUFFER_SIZE];
		int read;
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}
	
}
