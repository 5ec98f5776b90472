// Stand-in for the Radaee PDF SDK's PDFVPage (a rendered page of the reader view).
package com.radaee.view;

public class PDFVPage {
}
