/*
 * Runs one HTTP request per instance on a background AsyncTask and reports its progress to an
 * Android Handler as Message objects whose what is one of the DID_ codes. A caller first chooses a
 * request through get, post, put, delete or bitmap. These store the method, URL and body in fields
 * and pass the instance to the ConnectionManager singleton through create. run then starts a task
 * that calls RunInTask. RunInTask sends DID_START and performs the request for the stored method.
 * It then sends DID_SUCCEED, DID_ERROR or DID_REDIRECT with a payload whose type depends on the
 * method, and calls didComplete on the manager. A POST with a body is sent as multipart form data,
 * and its response text is wrapped into the response header map.
 */
package com.norbera.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.norbera.common.Utils.LogUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

/**
 * Implements Runnable so it can be run as a Runnable task. run only starts an AsyncTask, and the
 * fields set by the request methods must already be in place when RunInTask reads them.
 */
public class HttpConnection implements Runnable {

    private static final String TAG = "HttpConnection";

    /** Http methods */

    private static final int GET = 0;
    private static final int POST = 1;
    private static final int PUT = 2;
    private static final int DELETE = 3;
    /**
     * BITMAP must stay the largest method code, because the check after the switch sends the
     * stream to processInputStream only for codes below it.
     */
    private static final int BITMAP = 4;

    /** Message codes sent to the handler */
    public static final int DID_START = 0;
    /**
     * The payload in Message.obj varies: DID_ERROR carries an exception, an Integer status or
     * null; DID_SUCCEED carries a String, StringBuffer, Bitmap or header map; DID_REDIRECT carries
     * the header map.
     */
    public static final int DID_ERROR = 1;
    public static final int DID_SUCCEED = 2;
    public static final int DID_REDIRECT = 3;

    /** Buffer size for reading input stream */
    private static final int IO_BUFFER_SIZE = 4 * 1024;

    /** HTTP method of the request */
	private int method;
    /**
     * Counts entries into RunInTask and is never reset, so each instance performs its request at
     * most once; later calls return without sending any message.
     */
    private int runCount = 0;

    /** URL to fetch */

    private String url;

	/** Handler to notify of the request's progress and result */
	private Handler handler;

    /** Optional Post parameters */

    private List<NameValuePair> postParameters = null;

    /**
     * Request body for POST and PUT. For POST, any non-null value selects the multipart upload and
     * becomes the file part, while null sends postParameters as request headers.
     */
    private String data;
    /**
     * Form field name given to the multipart file part.
     */
    private String dataName;

    /**
     * Milliseconds used both as the connect timeout and as the delay before TimeoutTimerTask
     * disconnects a multipart POST.
     */
    private int timeout = 15000; // default

	/**
	 * Constructor
	 * 
	 * @param handler to call if request completes
	 */
	public HttpConnection(Handler handler) {
		// Messages are sent to this handler from background threads, so they are processed on the
		// handler's own thread.
		this.handler = handler;
	}

    /**
     * Sets the fields RunInTask reads, then registers the instance with the ConnectionManager
     * singleton, so the fields must be set before push.
     */
    public void create(int method, String base_url, String params) {
        this.method = method;
        this.url = base_url;
        this.data = params;
        ConnectionManager.getInstance().push(this);
    }

    /**
     * Leaves data untouched, so the post overloads that set data beforehand keep their body.
     */
    public void create(int method, String base_url) {
        this.method = method;
        this.url = base_url;
        ConnectionManager.getInstance().push(this);
    }

	/**
	 * Performs a HTTP get request.
	 *
     * @param url The URL of the get request
     */
	public void get(String url) {
        create(GET, url, null);
	}

    /**
     * Sets the connection timeout in milliseconds.
     *
     * @param to timeout in milliseconds
     */
    public void SetTimeout(int to) {
        // Only affects requests that have not started yet, since RunInTask reads timeout when it
        // opens the connection.
        timeout = to;
    }

    /*
    ** Post with strings for parameters, added to any existing parameters
     */

    public void post(String url, List<String> token, List<String> msg, String params, String name) {
        // Parameters accumulate across calls on the same instance, because the list is only
        // created when absent.
        if(postParameters==null)
            postParameters = new ArrayList<NameValuePair>();

        // Pairs token and msg by index and stops at the shorter list; for example, 3 tokens and 2
        // messages give 2 pairs.
        for (int loop = 0; loop < token.size() && loop < msg.size(); loop++) {
            postParameters.add(new BasicNameValuePair(token.get(loop), msg.get(loop)));
            if (token.get(loop).equals("password")) // do not show password
                LogUtil.i(TAG, "Name=" + token.get(loop) + " Val= *********");
            else
                LogUtil.i(TAG, "Name=" + token.get(loop) + " Val=" + msg.get(loop));
        }
        // Any non-null params, even an empty string, later sends this POST as multipart form data
        // with params as the file part named by name.
        this.data = params;
        this.dataName = name;
        create(POST, url);
    }

    /**
     * Sets no body, so unless an earlier call set data, RunInTask sends these pairs as request
     * headers.
     */
    public void post(String url, List<String> token, List<String> msg) {
        if(postParameters==null)
            postParameters = new ArrayList<NameValuePair>();

        for (int loop = 0; loop < token.size() && loop < msg.size(); loop++) {
            postParameters.add(new BasicNameValuePair(token.get(loop), msg.get(loop)));
            if (token.get(loop).equals("password")) // do not show password
                LogUtil.i(TAG, "Name=" + token.get(loop) + " Val= *********");
            else
                LogUtil.i(TAG, "Name=" + token.get(loop) + " Val=" + msg.get(loop));
        }
        create(POST, url);
    }

    /**
     * Performs a HTTP post request with the given data
     *
     * @param baseUrl
     * @param params
     */
    public void post(String baseUrl, String params) {
        // params becomes the multipart file part; form fields are added only if earlier post calls
        // left them in postParameters.
        create(POST, baseUrl, params);
    }

    /**
     * Performs a HTTP put request with the given parameters
     *
     * @param baseUrl
     * @param params
     */
    public void put(String baseUrl, String params) {
        // The body is written as text through an OutputStreamWriter, which uses the platform
        // default charset.
        create(PUT, baseUrl, params);
    }

    /**
     * Performs a HTTP delete request
     *
     * @param baseUrl
     */
    public void delete(String baseUrl) {
        create(DELETE, baseUrl, null);
    }

	/**
	 * Get a bitmap from the given URL and call the handler. If successful, the
	 * handler will receive the message and the Bitmap data.
	 * 
	 * @param url of the bitmap
	 */
	public void bitmap(String url) {
        // The handler receives the decoded Bitmap, or null when BitmapFactory cannot decode the
        // stream.
        create(BITMAP, url, null);
	}

    /*
    **  Runs the request as an Async Task
     */

    public void run(){
        // Each call creates a new AsyncTask, and runCount inside RunInTask keeps a second
        // execution from sending the request again.
        RunPostAsyncTask rp = new RunPostAsyncTask();
        rp.execute();
        return;
    }
    // normally run as an Async Task with default 15 second timeout
	// if already running, don't run again
    public void RunInTask() {
        // Runs on the AsyncTask background thread; a repeated call returns here without sending
        // messages or calling didComplete.
        if(runCount>0)
            return;
        runCount++;
        // DID_START goes out before any network work, so the receiver hears of the request before
        // its outcome.
        Message startMsg = Message.obtain(handler, this.DID_START);
        handler.sendMessage(startMsg);

		try {

			URL connection_url = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) connection_url.openConnection();
			// Bounds only the connection setup.
			conn.setConnectTimeout(timeout);

            // istream is filled only by GET, PUT and DELETE; POST and BITMAP handle their own
            // responses and leave it null.
            InputStream istream = null;
            OutputStreamWriter w = null;
            int loop=0;

            switch (this.method) {
                case GET:
                    conn.setRequestMethod("GET");
                    // getInputStream sends the request; for status codes of 400 and above
                    // HttpURLConnection throws here, and the outer catch reports it.
                    istream = conn.getInputStream();
                    break;
                case POST:
                    LogUtil.i(TAG, "POST URL= " + url);
                    conn.setRequestMethod("POST");
                    // With no body, each parameter goes out as an HTTP request header rather than
                    // as a form field.
                    if(data == null) {
                        for(loop=0; loop < postParameters.size(); loop++) {
                            conn.addRequestProperty(postParameters.get(loop).getName(),
                                    postParameters.get(loop).getValue());
                        }

                        // getResponseCode sends the request and waits for the status line.
                        int ret = conn.getResponseCode();
                        if(ret==200) { // HTTP_OK
                            LogUtil.e(TAG, "Response received invalid: " + ret);
                            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                            String inputLine;
                            StringBuffer response = new StringBuffer("");

                            String newline = System.getProperty("line.separator");
                            while ((inputLine = in.readLine()) != null) {
                                response.append(inputLine + newline);
                            }
                            in.close();

                            // The handler receives a StringBuffer with a line separator after each
                            // line, unlike the joined String built by processInputStream.
                            Message m1 = Message.obtain(handler, this.DID_SUCCEED, response);
                            handler.sendMessage(m1);
                        }
                        else {
                            // For status codes from 400 up, getInputStream below throws, so the
                            // outer catch reports the IOException instead of DID_ERROR here.
                            LogUtil.e(TAG, "Response received invalid: " + ret);
                            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                            String inputLine;
                            StringBuffer response = new StringBuffer("");

                            String newline = System.getProperty("line.separator");
                            while ((inputLine = in.readLine()) != null) {
                                response.append(inputLine + newline);
                            }
                            in.close();
                            LogUtil.e(TAG, response.toString());
                            Message m1 = Message.obtain(handler, this.DID_ERROR, 0);
                            handler.sendMessage(m1);
                        }
                        // Leaves the switch, skipping the shared response handling that follows
                        // the multipart branch.
                        break;
                    }
                    else {
                        try {
                            // The body string is encoded with the platform default charset and
                            // streamed from memory.
                            InputStream in = new ByteArrayInputStream(data.getBytes());

                            // disconnect if connecting takes too long
                            Timer timer = new Timer();
                            // If connect has not returned within timeout milliseconds, the task
                            // disconnects and sends DID_ERROR with a null payload; timer and task
                            // are both cancelled right after connect.
                            TimeoutTimerTask task = new TimeoutTimerTask(conn);
                            timer.schedule(task, timeout);

                            conn.setDoInput(true);
                            conn.setDoOutput(true);
                            conn.setUseCaches(false);

                            conn.setRequestProperty("Connection", "Keep-Alive");
                            // The boundary in this header must match the literal written before
                            // each part and in the closing delimiter.
                            conn.setRequestProperty("Content-Type", "multipart/form-data; charset=utf-8; " + "boundary=" + "0xKhTmLbOuNdArY");
                            // Requesting gzip means the response may come back compressed, which
                            // the reader below detects through getContentEncoding.
                            conn.setRequestProperty("Accept-Encoding", "gzip");
                            conn.setConnectTimeout(timeout);
                            conn.connect();
                            timer.cancel();
                            task.cancel();
                            DataOutputStream request = new DataOutputStream(conn.getOutputStream());

                            // Each form field becomes its own part: a boundary line, a
                            // Content-Disposition naming the field, a blank line, then the UTF-8
                            // value.
                            for(loop=0; postParameters != null && loop < postParameters.size(); loop++) {
                                request.writeBytes("--" + "0xKhTmLbOuNdArY" + "\r\n");
                                request.writeBytes("Content-Disposition: form-data; name=\""
                                        + postParameters.get(loop).getName() + "\"\r\n\r\n");
                                request.write(postParameters.get(loop).getValue().getBytes("UTF-8"));
                                request.write("\r\n".getBytes("UTF-8"));
                            }

                            request.writeBytes("--" + "0xKhTmLbOuNdArY" + "\r\n");
                            // The file part always uses the file name "file" and an octet-stream
                            // content type, and its content is the data string.
                            request.writeBytes("Content-Disposition: form-data; name=\"" + dataName + "\"; filename=\"" + "file" + "\"" + "\r\n");
                            request.writeBytes("Content-Type: " + "application/octet-stream" + "\r\n");
                            request.writeBytes("\r\n");

                            // create a buffer of maximum size

                            int bytesAvailable = in.available();

                            // Copies in chunks of at most 1 MiB. For 2.5 MiB of data the chunks
                            // are 1, 1 and 0.5 MiB; then available() is 0, read returns 0 or -1,
                            // and the loop ends. Empty data writes nothing.
                            int maxBufferSize = 1024 * 1024;
                            int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                            byte[] buffer = new byte[bufferSize];

                            // read file and write it into form...
                            int bytesRead = in.read(buffer, 0, bufferSize);
                            while (bytesRead > 0) {
                                // Writing bufferSize bytes is exact, because a
                                // ByteArrayInputStream read returns every byte that available()
                                // reported.
                                request.write(buffer, 0, bufferSize);
                                bytesAvailable = in.available();
                                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                                bytesRead = in.read(buffer, 0, bufferSize);
                            }
                            request.writeBytes("\r\n");

                            // close streams
                            request.writeBytes("--" + "0xKhTmLbOuNdArY" + "--" + "\r\n");

                            in.close();

                            request.flush();
                            request.close();

                        } catch (SocketTimeoutException e) {
                            // Print some info about the exception
                            LogUtil.e(TAG, "SocketTimeoutException: " + e.getMessage());
                            Message m1 = Message.obtain(handler, this.DID_ERROR, 0);
                            handler.sendMessage(m1);
                        } catch (MalformedURLException e){
                            LogUtil.e(TAG, "MalformedURLException: " + e.getMessage());
                            Message m2 = Message.obtain(handler, this.DID_ERROR, 0);
                            handler.sendMessage(m2);

                        } catch (IOException e) {
                            LogUtil.e(TAG, "IOException: " + e.getMessage());
                            Message m3 = Message.obtain(handler, this.DID_ERROR, 0);
                            handler.sendMessage(m3);

                        }
                    }
                    // Shared response handling for the multipart branch. code stays 0 if
                    // getResponseCode throws, and the IOException handler then reports that 0.
                    Integer code = 0;
                    try {
                        code = Integer.valueOf(conn.getResponseCode());

                        Map<String, List<String>> headers = new HashMap<>();
                        // Copied into a HashMap so connData can be added, because getHeaderFields
                        // returns an unmodifiable map.
                        headers.putAll(conn.getHeaderFields());

                        // if found Location for redirect will be in headers
                        if(code == 307) { // 307 temp redirect

                            // The whole header map is sent so the receiver can read Location.
                            // Returning here skips the didComplete call at the end, so that call
                            // is made first.
                            Message m1 = Message.obtain(handler, this.DID_REDIRECT, headers);
                            handler.sendMessage(m1);
                            ConnectionManager.getInstance().didComplete(this);
                            return;
                        }
                        else {
                            StringBuffer ret = new StringBuffer("");
                            // Gzip responses are read line by line with the separators dropped;
                            // other responses are read as raw bytes and decoded as UTF-8, keeping
                            // line breaks.
                            if ("gzip".equals(conn.getContentEncoding())) {
                                GZIPInputStream gstream = new GZIPInputStream(conn.getInputStream());
                                BufferedReader r = new BufferedReader(new InputStreamReader(gstream));
                                String line;
                                while ((line = r.readLine()) != null) {
                                    LogUtil.e(TAG, "Gzip Server Response " + line);
                                    ret.append(line);
                                }
                                gstream.close();
                            } else {
                                DataInputStream r = new DataInputStream(conn.getInputStream());
                                String resp = ReadWithEncoding(r, "UTF-8");
                                LogUtil.i(TAG, "Server Response " + resp + "\n");
                                ret.append(resp);
                                r.close();
                            }
                            // save data from connection
                            ArrayList<String> jsontext = new ArrayList<String>();
                            jsontext.add(ret.toString());
                            // The body is stored as a one-element list under connData, so a single
                            // map carries both the headers and the text.
                            headers.put("connData", jsontext);

                            Message m = Message.obtain(handler, this.DID_SUCCEED, headers);
                            handler.sendMessage(m);
                        }
                    } catch (FileNotFoundException e) {
                        LogUtil.e(TAG, "FileNotFoundException: " + e.getLocalizedMessage());
                        // HttpURLConnection throws FileNotFoundException for error statuses such
                        // as 404, and the exception itself becomes the payload.
                        Message m = Message.obtain(handler, this.DID_ERROR, e);
                        handler.sendMessage(m);
                    } catch (IOException e) {
                        LogUtil.e(TAG, "IOException: " + e.getLocalizedMessage());
                        // The payload is an Integer: 401 when the exception message matches that
                        // text, otherwise the status code, or 0 if reading the code failed.
                        Message m = Message.obtain(handler, this.DID_ERROR, (e.getMessage().equals("No authentication challenges found") ? HttpURLConnection.HTTP_UNAUTHORIZED:code));
                        handler.sendMessage(m);
                    }
                    break;

                case PUT:
                    conn.setRequestMethod("PUT");
                    conn.setDoOutput(true);
                    // setDoOutput must come before getOutputStream, and the body must be written
                    // before getInputStream sends the request.
                    w = new OutputStreamWriter(conn.getOutputStream());
                    w.write(data);
                    w.close();
                    istream = conn.getInputStream();
                    break;
                case DELETE:
                    conn.setRequestMethod("DELETE");
                    conn.connect();
                    istream = conn.getInputStream();
                    break;
                case BITMAP:
                    conn.setRequestMethod("GET");
                    // Bitmap responses bypass processInputStream and are decoded straight from the
                    // connection stream.
                    processBitmapInputStream(conn.getInputStream());
                    break;
            }

            if (this.method < this.BITMAP) {
                if (istream != null) {
                    processInputStream(istream);
                }
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "IOException: " + e.getLocalizedMessage());
            // Outer handlers cover failures from opening the connection and from GET, PUT, DELETE,
            // BITMAP and the header-based POST. IOExceptions carry the exception, and anything
            // else carries 0.
            Message m = Message.obtain(handler, DID_ERROR, e);
            handler.sendMessage(m);
		} catch (Exception e) {
            LogUtil.e(TAG, "Exception: " + e.getLocalizedMessage());
			Message m = Message.obtain(handler, DID_ERROR, 0);
			handler.sendMessage(m);
        }
        // notify the connection manager
        ConnectionManager.getInstance().didComplete(this);
	}
	

	/*
	 * Send the input stream to the handler
	 */
	private void processInputStream(InputStream stream)
			throws IllegalStateException, IOException {

		// Lines are concatenated without separators, so a body of "a\nb" reaches the handler as
		// "ab".
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(stream), IO_BUFFER_SIZE);
		String temp;
		String response = "";

		while ((temp = bufferedReader.readLine()) != null) {
			response += temp;
		}
		Message m = Message.obtain(handler, DID_SUCCEED, response);
		handler.sendMessage(m);
        stream.close();
    }

    private void processBitmapInputStream(InputStream stream) throws IOException {

        // Wrap streams with buffered stream
        Bitmap bitmap = BitmapFactory.decodeStream(new BufferedInputStream(
                stream));

        // bitmap is null when the stream cannot be decoded, and it is still sent as a success.
        Message m = Message.obtain(handler, DID_SUCCEED, bitmap);
        handler.sendMessage(m);
    }

    /**
     * Reads the response from the input stream and returns it as a string.
     */

    public String ReadWithEncoding(InputStream r, String encoding) throws IOException {
        // Reads until read returns -1 and only then decodes, so UTF-8 sequences split across
        // 2048-byte reads stay intact.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[2048];
        for (;;) {
            int n = r.read(buf, 0, buf.length);
            if (n < 0) {
                break;
            }
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), encoding);
    }

    /**
     * Runs RunInTask on the AsyncTask background thread; onPostExecute does nothing because
     * results travel through the handler.
     */
    private class RunPostAsyncTask extends
            AsyncTask<Void, Void, Void> {
        protected Void doInBackground(Void... data)
        {
            RunInTask();
            return null;
        }
        protected void onPostExecute(Void result)
        {
            return;
        }
    };

    /**
     * A non-static inner class, so run can reach the outer handler and TAG.
     */
    class TimeoutTimerTask extends TimerTask {

        private HttpURLConnection connection;

        public TimeoutTimerTask(HttpURLConnection connection) {
            this.connection = connection;
        }

        @Override
        public void run() {
            LogUtil.e(TAG, "Timed out while downloading.");

            // Runs on the Timer thread, so this DID_ERROR reaches the handler from that thread.
            connection.disconnect();
            Message m = Message.obtain(handler, DID_ERROR, null);
            handler.sendMessage(m);
        }
    }
}
