/*
 * Uses the same book image URL scheme as the Amazon view, with its own cell background.
 */
package com.norbera.common.Defines;

import com.norbera.common.App;

public class DefinesBookView extends DefinesStandardMediaView {
	public void SetISBN(String isbn) {
		// The ISBN is appended directly to the domain plus the image URL define.
		String defaultAmazonUrl = 
			App.data().defines().getDomain() + 
			App.data().getDefine("EP_AMAZON_BOOK_IMAGE_GEN_URL");
		SetIconImage(defaultAmazonUrl + isbn);
	}
	@Override
	protected String GetCellBackground() { return "bg_cell_book"; }

}
