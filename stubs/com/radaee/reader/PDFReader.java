// Stand-in for the Radaee PDF SDK's PDFReader view: a plain View that holds the open document;
// it renders nothing.
package com.radaee.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.pdf.Page;
import com.radaee.view.PDFVPage;

public class PDFReader extends View {
    public interface PDFReaderListener {
        void OnPageModified(int pageno);
        void OnPageChanged(int pageno);
        void OnAnnotClicked(PDFVPage vpage, Page.Annotation annot);
        void OnSelectEnd(String text);
        void OnOpenURI(String uri);
        void OnOpenMovie(String path);
        void OnOpenSound(int[] paras, String path);
        void OnOpenAttachment(String path);
        void OnOpen3D(String path);
    }

    private Document mDoc;
    private PDFReaderListener mListener;

    public PDFReader(Context context, AttributeSet attrs) { super(context, attrs); }

    /**
     * The listener only ever gets OnPageChanged(0), once, here; the SDK's reader also reports
     * clicked annotations, links and selected text.
     */
    public void PDFOpen(Document doc, boolean lock, PDFReaderListener listener) {
        mDoc = doc;
        mListener = listener;
        if (listener != null) listener.OnPageChanged(0);
    }

    public Document PDFGetDoc() { return mDoc; }

    public void PDFClose() { mDoc = null; mListener = null; }
}
