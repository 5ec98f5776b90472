// Stand-in for the Radaee PDF SDK's Document (a native PDF renderer that no registry serves).
// It only checks that the file or buffer is a PDF and answers with the SDK's error codes.
package com.radaee.pdf;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class Document {
    private byte[] mHead;

    public int Open(String path, String password) {
        File f = new File(path);
        if (!f.canRead()) return -10;
        byte[] head = new byte[5];
        try (FileInputStream in = new FileInputStream(f)) {
            if (in.read(head) != head.length) return -3;
        } catch (IOException e) {
            return -10;
        }
        return OpenMem(head, password);
    }

    public int OpenMem(byte[] data, String password) {
        if (data == null || data.length < 5 || !new String(data, 0, 5).equals("%PDF-")) return -3;
        mHead = data;
        return 0;
    }

    public boolean IsOpened() { return mHead != null; }

    public void Close() { mHead = null; }
}
