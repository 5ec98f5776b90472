/*
 * Downloads a URL to a local file and returns an int status code instead of throwing. Every
 * readFileFromNetwork overload and FileExistsOnNetwork funnel into the seven-argument version.
 * That version percent-escapes the URL, adds Basic or POST-header credentials, and on HTTP 200
 * streams the body through buffers, optionally through an AES cipher, into the target file.
 * Credentials set by setAuthentication or by a call with a non-empty user stay in the instance and
 * are reused by later calls. errorAsString turns the returned codes into text, and
 * NetworkFileHandler receives per-chunk progress.
 */
package com.norbera.common;

import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.codec.binary.Base64;

public class NetworkFile {
    private static final String TAG = "NetworkFile";

    // status codes that may be returned
    public static final int SUCCESS = 0;
    /**
     * Codes from -1 to -8 describe local failures, while 401, 403 and 404 reuse the HTTP status
     * numbers of the same meaning.
     */
    public static final int ERROR = -1;
    public static final int IO_EXCEPTION = -2;
    public static final int DOES_NOT_EXIST = -3;
    public static final int MALFORMED_URL = -4;
    public static final int OUT_OF_MEMORY = -5;
    public static final int EXCEPTION = -6;
    public static final int FILE_INVALID = -7;
    public static final int NO_SPACE_LEFT_ON_DEVICE = -8;

    public static final int AUTHENTICATION_ERROR = 401;
    public static final int FILE_NO_FOUND = 404;
    public static final int PERMISSION_ERROR = 403;

    /**
     * Used for the input buffer, the output buffer and each chunk read in copy.
     */
    private static final int IO_BUFFER_SIZE = 4 * 1024;
    /**
     * Connect timeout in milliseconds, the only timeout set on the connection.
     */
    private static final int CONNECTION_TIMEOUT = 5000;

    /**
     * Credentials and POST choice shared across calls: overloads that pass an empty user leave
     * these as set earlier.
     */
    private String user = "";
    private String pass = "";
    private boolean bPost = false;

    /**
     * Content length of the last 200 response, used as the denominator for progress.
     */
    private long fileSize = 0;

    public void setAuthentication (String usr, String pswd, boolean postUsed) {
        user = usr;
        pass = pswd;
        bPost = postUsed;
    }

    public static String stringByAddingPercentEscapesUsingEncoding(
            String input, String encoding)
            throws UnsupportedEncodingException {
        byte[] bytes = input.getBytes(encoding);
        StringBuilder sb = new StringBuilder(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            // Java bytes are signed, so bytes from 128 to 255 arrive negative. For example -61 +
            // 256 gives 195, which is then written as "%C3".
            int c = bytes[i] < 0 ? bytes[i] + 256 : bytes[i];
            // Control bytes, space, non-ASCII bytes and the listed punctuation are escaped.
            // Letters, digits and characters such as '/', ':' and '?' pass through, so a whole URL
            // can be escaped without breaking its structure.
            if (c <= 32 || c >= 127 || c == '"' || c == '%' || c == '<' || c == '>' || c == ' ' || c == '[' || c == '\\' || c == ']' || c == '^' || c == '`' || c == '{' || c == '|' || c == '}') {
                sb.append(String.format("%%%02X", c));
            } else {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    public static String stringByAddingPercentEscapesUsingEncoding(
            String input) {
        try {
            return stringByAddingPercentEscapesUsingEncoding(input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch should not be
            // reached.
            throw new RuntimeException("Java platforms are required to support UTF-8");
        }
    }

    /**
     * Passes an empty storeFile, so on a 200 response the body is still downloaded and saved under
     * the URL's last path segment. SUCCESS therefore means the file exists and was fetched.
     */
    public int FileExistsOnNetwork(String _url) {
        return readFileFromNetwork(_url, "");
    }

    public int readFileFromNetwork(String _url, String storeFile) {
        return readFileFromNetwork(_url, storeFile, false);
    }

    public int readFileFromNetwork(String _url, String storeFile, boolean enc) {
        // Passes an empty user so the stored credentials are kept, and passes the stored bPost
        // flag.
        return readFileFromNetwork(_url, storeFile, enc, "", "", bPost);
    }

    public int readFileFromNetwork(String _url, String storeFile, boolean enc, NetworkFileHandler h) {
        return readFileFromNetwork(_url, storeFile, enc, "", "", bPost, h);
    }

    public int readFileFromNetwork(String _url,
            String storeFile,
            String usr,
            String pswd,
            boolean bPostMethod) {
        return readFileFromNetwork(_url, storeFile, false, usr, pswd, bPostMethod);
    }

    public int readFileFromNetwork(String _url,
            String storeFile,
            boolean enc,
            String usr,
            String pswd,
            boolean bPostMethod) {
        return readFileFromNetwork(_url, storeFile, enc, usr, pswd, bPostMethod, null);
    }

    public int readFileFromNetwork(String _url,
            String storeFile,
            boolean enc,
            String usr,
            String pswd,
            boolean bPostMethod,
            NetworkFileHandler handler) {

        // Stored credentials change only when a non-empty user is given. An empty user keeps
        // whatever an earlier call or setAuthentication set.
        if (usr.length() > 0) {
            user = usr;
            pass = pswd;
            bPost = bPostMethod;
        }

        // UnknownHostException and ConnectException do not reassign this, so those failures return
        // DOES_NOT_EXIST.
        int status = DOES_NOT_EXIST;

        try {
            String encoded = stringByAddingPercentEscapesUsingEncoding(_url);
            // An input that already contains "%20" has its '%' escaped to "%25", giving "%2520".
            // This turns it back into "%20" so an existing space escape is not doubled.
            String escaped = encoded.replace("%2520", "%20");
            URL url = new URL(escaped);
            HttpURLConnection connection = null;

            if (url.getProtocol().equals("https")) {
                connection = (HttpsURLConnection) url.openConnection();
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }

            connection.setConnectTimeout(CONNECTION_TIMEOUT);

            // Without POST, credentials go into a Basic header. For example user "a" and pass "b"
            // give "a:b", encoded as "Basic YTpi". getBytes() here uses the platform default
            // charset.
            if (user.length() > 0 && !bPost) {
                String userPass = user + ":" + pass;
                String encoding = new String(Base64.encodeBase64(userPass.getBytes()));

                connection.setRequestProperty("Authorization", "Basic " + encoding);
            } else if (user.length() > 0) {
                // With POST, the credentials travel as custom request headers named username and
                // password, not in a request body.
                connection.setRequestMethod("POST");
                connection.setRequestProperty("username", user);
                connection.setRequestProperty("password", pass);
            }

            // This call sends the request and blocks until the status line arrives or the connect
            // timeout expires.
            int responseCode = connection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                // getContentLength returns -1 when the server sends no length.
                fileSize = connection.getContentLength();
                InputStream input = connection.getInputStream();
                if (input == null) {
                    LogUtil.e(TAG, "_url.openStream() failed for: " + url);
                    return ERROR;
                }
                BufferedInputStream bis = new BufferedInputStream(input, IO_BUFFER_SIZE);
                BufferedOutputStream bos;

                FileOutputStream fileOutput = null;
                CipherOutputStream cipherOutput = null;

                if ((storeFile != null) && !storeFile.equals("")) {
                    LogUtil.i(TAG, "Store to: " + storeFile);

                    // The file is opened only when its parent is an existing directory. No
                    // directory is created here.
                    if (new File(storeFile).getParentFile().isDirectory()) {
                        fileOutput = new FileOutputStream(new File(storeFile));
                    } else {
                        LogUtil.e(TAG, "Directory does not exist: " + storeFile);
                    }
                } else {
                    String fn = new File(escaped).getName();
                    LogUtil.i(TAG, "Store to: " + fn);
                    fileOutput = FilesUtil.openFileOutput(fn);
                }

                if (enc) {
                    // The cipher sits between the buffer and the file, so bytes are encrypted
                    // before they reach disk.
                    Cipher cipher = Cipher.getInstance("AES");
                    cipher.init(Cipher.ENCRYPT_MODE, App.data().encryptionKey());
                    cipherOutput = new CipherOutputStream(fileOutput, cipher);
                    bos = new BufferedOutputStream(cipherOutput, IO_BUFFER_SIZE);
                } else {
                    bos = new BufferedOutputStream(fileOutput, IO_BUFFER_SIZE);
                }

                copy(bis,bos, escaped, fileSize, handler);
                // Closing the outer stream also closes the cipher stream, which writes the final
                // cipher block, and then the file stream.
                bos.flush();
                bos.close();
                input.close();
                status = SUCCESS;
            } else if (responseCode == FILE_NO_FOUND) {
                LogUtil.e(TAG, "FileExistsOnNetwork failed(" + responseCode + "): " + url);
                status = DOES_NOT_EXIST;
            } else if (responseCode == AUTHENTICATION_ERROR) {
                LogUtil.e(TAG, "FileExistsOnNetwork failed(" + responseCode + "): " + url);
                status = AUTHENTICATION_ERROR;
            } else if (responseCode == PERMISSION_ERROR) {
                LogUtil.e(TAG, "FileExistsOnNetwork failed(" + responseCode + "): " + url);
                status = PERMISSION_ERROR;
            } else if (responseCode == DOES_NOT_EXIST) {
                LogUtil.e(TAG, "FileExistsOnNetwork failed(" + responseCode + "): " + url);
                status = DOES_NOT_EXIST;
            } else {
                LogUtil.e(TAG, "FileExistsOnNetwork failed(" + responseCode + "): " + url);
                status = ERROR;
            }
        } catch (MalformedURLException e) {
            LogUtil.e(TAG, "MalformedURLException: " + e.getLocalizedMessage());
            status = MALFORMED_URL;
        } catch (OutOfMemoryError e) {
            LogUtil.e(TAG, "OutOfMemoryError: " + e.getLocalizedMessage());
            status = OUT_OF_MEMORY;
        } catch (UnknownHostException e) {
            LogUtil.e(TAG, "UnknownHostException: " + e.getLocalizedMessage());
        } catch (ConnectException e) {
            LogUtil.e(TAG, "ConnectException: " + e.getLocalizedMessage());
        } catch (IOException e) {
            LogUtil.e(TAG, "IOException: " + e.getLocalizedMessage());
            // A message containing "No space left on device" yields -8, and any other IOException
            // yields -2.
            status = e.getLocalizedMessage() != null && e.getLocalizedMessage().contains("No space left on device")
                    ? NO_SPACE_LEFT_ON_DEVICE
                    : IO_EXCEPTION;
        } catch (Exception e) {
            LogUtil.e(TAG, "Exception: " + e.getLocalizedMessage());
            status = EXCEPTION;
        }

        return status;
    }

    /**
     * Copies the stream in chunks of up to IO_BUFFER_SIZE bytes until end of stream. It reports
     * progress before each chunk is written, and only when a handler is given.
     */
    private static void copy(InputStream in,
            OutputStream out, String url, long max,
            NetworkFileHandler h)
            throws IOException {
        byte[] b = new byte[IO_BUFFER_SIZE];
        int read;
        long total = 0;
        int percent;
        while ((read = in.read(b)) != -1) {
            if (h != null) {
                total += read;
                // Percent of max received so far. For example 2048 of 8192 bytes gives 100 * 2048
                // / 8192 = 25.
                percent = (int) (100L * total / max);
                h.NetworkFileProgressUpdate(url, percent);
            }

            out.write(b, 0, read);
        }
    }

    /**
     * FILE_NO_FOUND has no case and maps to "Undefined error". readFileFromNetwork converts 404 to
     * DOES_NOT_EXIST, so that code does not come back from it.
     */
    public static String errorAsString(int error) {
        switch (error) {
            case SUCCESS:
                return "Success";
            case ERROR:
                return "Error";
            case IO_EXCEPTION:
                return "IO Exception";
            case DOES_NOT_EXIST:
                return "File does not exist";
            case MALFORMED_URL:
                return "Malformed URL error";
            case OUT_OF_MEMORY:
                return "Out of memory";
            case EXCEPTION:
                return "Exception";
            case FILE_INVALID:
                return "File invalid error";
            case NO_SPACE_LEFT_ON_DEVICE:
                return "No space left on device";
            case AUTHENTICATION_ERROR:
                return "Authentication error";
            case PERMISSION_ERROR:
                return "You do not have permission to access this file";
            default:
                return "Undefined error";
        }
    }

    /**
     * Receives the escaped URL and the integer percent once per chunk read.
     */
    public interface NetworkFileHandler {
        public void NetworkFileProgressUpdate(String file, int percent);
    }
}
