// Stand-in for the Radaee PDF SDK's Page: only the annotation type that the listener receives.
package com.radaee.pdf;

public class Page {
    public static class Annotation {
        private final String mUri;

        public Annotation(String uri) { mUri = uri; }

        public String GetURI() { return mUri; }
    }
}
