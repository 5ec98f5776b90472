/*
 * Media list cell for slide publications, shown with an accessory and slide cell background, whose
 * icon is slide1.jpg under OEBPS/images of the given base path.
 */
package com.norbera.common.Defines;

import com.norbera.common.DownloadLibraryItem;

public class DefinesXpubView extends DefinesStandardMediaView {

   public DefinesXpubView() {
      super();
      this.ShowAccessory(true);
   }

   public DefinesXpubView(DownloadLibraryItem.DownloadLibraryHandler handler) {
      this();
      this.handler = handler;
   }
   
   public void SetXpubURL(String goodIfContainsLocalhost) {
      SetIconImage(goodIfContainsLocalhost + "/OEBPS/images/slide1.jpg");
   }

   @Override
   protected String GetCellBackground() {
      return "bg_cell_slides";
   }
   
}
