/*
 * Shows a downloaded library item in an embedded PDF reader, decrypting it in memory when the file
 * does not start with the PDF header. DownloadLibraryUpdate passes on only updates for the
 * activity's own url to OpenPDFViewer. OpenPDFViewer initializes the reader library, builds the
 * viewer and calls OpenPDFDoc before setting the view. OpenPDFDoc opens the file either directly
 * or through an AES decrypt into a byte array. On any nonzero result it releases the viewer,
 * document and temp files, resets the item and starts a new download, and onDestroy does the same
 * release.
 */
package com.norbera.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.LogUtil;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.radaee.reader.PDFReader;
import com.radaee.view.PDFVPage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;

public class IntPdfActivity extends PdfActivity implements PDFReader.PDFReaderListener {
    /**
     * Currently open document; replaced on each OpenPDFDoc call and closed on failure or destroy.
     */
    private Document pdfDoc = null;
	private PDFReader pdfViewer = null;
	/**
	 * Set only after Global.Init returns, so Global.RemoveTmp runs only after init and at most
	 * once per init.
	 */
	private boolean bInitialized = false;
	
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		// Turns on the header check in OpenPDFDoc; set before delegating to the parent step.
		bEncrypt = true;
		super.BeforeActivityCreated(savedInstanceState);
		return true;
	}

    public void DownloadLibraryUpdate(Context context, String in_strUrl)
	{
        // Updates for other URLs are ignored; only the item this activity shows triggers opening.
        if (!url.equals(in_strUrl))
            return;
        OpenPDFViewer(in_strUrl);
	}
		
    public void OpenPDFViewer(String in_strUrl)
    {
		DownloadLibraryItem item = downloadLibrary.GetItem(in_strUrl);
		if (item != null)
        {
            // Only items already stored locally are opened; otherwise the call does nothing.
            if (item.Local())
            {

        		LogUtil.i("PdfActivity", "Launching PDF Viewer: " + in_strUrl);
    			File f = new File (item.GetFilePath());
      	    	Uri uFile = Uri.parse(f.getAbsolutePath());
     	    	try {
     	    		// An UnsatisfiedLinkError from Global.Init or the reader is caught below, so a
     	    		// missing native library shows a toast instead of crashing.
     	    		Global.Init(this);
     	    		bInitialized = true;
     	    		pdfViewer = new PDFReader(this,null);
     	    		LogUtil.i("IntPdfActivity", "Launching internal pdf viewer: " + uFile);
     	    		// The view is set only when the document opened with code 0; on failure
     	    		// OpenPDFDoc has already cleaned up and restarted the download.
     	    		if (OpenPDFDoc(uFile.toString())) {
     	    			pdfViewer.PDFOpen(pdfDoc, true, this);
         	    		setContentView(pdfViewer);
     	    		}
     	    	}
     	    	catch (UnsatisfiedLinkError e)
     	    	{
     	    		LogUtil.e("IntPdfActivity", "Failed to load linked library " + e.getLocalizedMessage());
     	    		Toast.makeText(this, EPLocal.getString(204), Toast.LENGTH_SHORT).show();
     	    	}
            }
        }
    }
    
    private boolean OpenPDFDoc(String in_strURL)
    {
    	// Closes a previous viewer and document before a new one replaces them.
    	if( pdfDoc != null )
		{
			pdfViewer.PDFClose();
			pdfDoc.Close();
			pdfDoc = null;
        }
    	pdfDoc = new Document();
    	String url = in_strURL.replace("file://", "");
    	boolean bRet = false;
    	int err = -3;
    	byte data[] = null;
    	//Check initial 5 bytes of file to see if encrypted
    	boolean bCopy = true;
        // Example: a file whose first five bytes are "%PDF-" keeps bCopy true and opens directly,
        // while any mismatch marks it encrypted. If bEncrypt is false or reading throws, bCopy
        // stays true and no decryption is attempted.
        if (bEncrypt) {
            RandomAccessFile r;
            try {
                r = new RandomAccessFile(url, "r");
                byte[] inBuff = new byte[5];
                r.read(inBuff);
                r.close();
                byte[] pdfBuff = "%PDF-".getBytes();
                for (int i = 0; i < 5; i++)
                    if (inBuff[i] != pdfBuff[i]) {
                        bCopy = false;
                        break;
                    }
                if (bCopy) {
                    LogUtil.i("IntPdfActivity", "PDF is not encrypted. Opening normally.");
                }
            } catch (FileNotFoundException e) {
                LogUtil.e("IntPdfActivity", "Unable to find file:" + url);

            } catch (IOException e1) {
                LogUtil.e("IntPdfActivity", "Unable to read file:" + url);
             }
         }
    	if( bCopy) {
    		err = pdfDoc.Open(url, null);
    	}
    	else
    	{
    		try {
    			// The whole file is read into memory, and the length is cast to int, so it must
    			// fit in one array.
    			RandomAccessFile r = new RandomAccessFile(url, "r");
    			int length = (int) r.length();
    			byte[] fileData = new byte[length];
    			r.readFully(fileData);
    			r.close();

    			ByteArrayInputStream bis = new ByteArrayInputStream(fileData);

                // "AES" with no mode or padding uses the provider's default transformation; the
                // key comes from App.data().encryptionKey().
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.DECRYPT_MODE, App.data().encryptionKey());
                DataInputStream dis = new DataInputStream(
                                new CipherInputStream(
                                        bis,
                                        cipher));
                // Plaintext is collected 4096 bytes at a time, with the ciphertext length as the
                // starting capacity.
                ByteArrayOutputStream bos = new ByteArrayOutputStream(length);
                byte[] chunk = new byte[4096];
                int n;
                while ((n = dis.read(chunk, 0, chunk.length)) != -1)
                    bos.write(chunk, 0, n);
                data = bos.toByteArray();
                dis.close();
                bis.close();
    		} catch (FileNotFoundException e) {
           	 	LogUtil.e("IntPdfActivity", "Unable to find file:" + url);
      		} catch (IOException e1) {
            	LogUtil.e("IntPdfActivity", "Unable to read file:" + url);
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e("IntPdfActivity", "No such algorithm");
            } catch (NoSuchPaddingException e) {
                LogUtil.e("IntPdfActivity", "No such padding");
            } catch (InvalidKeyException e) {
           	 	LogUtil.e("IntPdfActivity", "Invalid key");
            }
    		// The decrypted content is handed to the reader as a byte array rather than as a path.
    		err = pdfDoc.OpenMem(data,null);
    	}
        // Maps reader result codes to log messages; only 0 counts as success and sets bRet.
        switch( err )
        {
        case -10:
        	LogUtil.e("IntPdfActivity", "Access denied or invalid file path. Cannot open PDF:" + url );			
        	break;
        case -3:
        	LogUtil.e("IntPdfActivity", "Damaged or invalid format. Cannot open PDF:" + url );			
        	break;
        case -2:
        	LogUtil.e("IntPdfActivity", "Unknown encryption. Cannot open PDF:" + url );			
        	break;
        case -1:
        	LogUtil.e("IntPdfActivity", "Need input password. Cannot open PDF:" + url );			
        	break;
        case 0:
        	LogUtil.i("IntPdfActivity", "Openning PDF:" + url );
        	bRet = true;
        	break;
        default:
        	LogUtil.e("IntPdfActivity", "Unknown error. Cannot open PDF:" + url );			
        	break;
        }
        // On failure, the order is: reset the item, close the viewer, close the document, then
        // remove temp files. Clearing bInitialized here stops onDestroy from removing them a
        // second time.
        if (err != 0) {
        	downloadLibrary.ResetItem(this.url);
			if(pdfViewer != null)
			{
				pdfViewer.PDFClose();
				pdfViewer = null;
			}
			if (pdfDoc != null) {
				pdfDoc.Close();
				pdfDoc = null;
			}
			if (bInitialized) {
				Global.RemoveTmp();
				bInitialized = false;
			}
        	// The toast text joins three localized strings with single spaces.
        	String strText = EPLocal.getString(275);
        	strText += " " + EPLocal.getString(468) + " ";
        	strText += EPLocal.getString(204);
        	Toast.makeText(this, strText, Toast.LENGTH_SHORT).show();
            LogUtil.i("IntPdfActivity", "Re-downloading corrupt or damaged file:" + this.url);
            InitiateDownload();
        }
        return(bRet);
    }
    
    @Override
	public void onDestroy()
	{
        super.onDestroy();
		// Uses the same release order as the failure path: viewer before document, temp files
		// last.
		if(pdfViewer != null)
		{
			pdfViewer.PDFClose();
			pdfViewer = null;
		}
		if( pdfDoc != null )
		{
			pdfDoc.Close();
			pdfDoc = null;
		}
		if (bInitialized)
		{
			Global.RemoveTmp();
			bInitialized = false;
		}
	}

	@Override
	public void OnAnnotClicked(PDFVPage vpage, Page.Annotation annot) {
		// Link annotations with a URI open in whichever app handles ACTION_VIEW; annotations
		// without one are ignored.
		if( annot != null )
		{
			String uri = annot.GetURI();
			if( uri != null )
				startActivity( new Intent(Intent.ACTION_VIEW,Uri.parse(uri)));
		}
	}
	
	/**
	 * The remaining reader callbacks are no-ops.
	 */
	@Override
	public void OnOpen3D(String path)
	{

	}

	@Override
	public void OnOpenAttachment(String path) {

	}

	@Override
	public void OnOpenMovie(String path) {

	}

	@Override
	public void OnOpenSound(int[] type, String path) {

	}

	@Override
	public void OnOpenURI(String url) {

	}

	@Override
	public void OnPageChanged(int pos) { }

	@Override
	public void OnPageModified(int pageno) {
	}

	@Override
	public void OnSelectEnd(String text) {

	}

}
