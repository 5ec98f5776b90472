/*
 * Video list cell with an accessory whose icon is a YouTube thumbnail: for ...watch?v=abc SetURL
 * uses i1.ytimg.com/vi/abc/default.jpg, taking all text after the first "v=".
 */
package com.norbera.common.Defines;

public class DefinesYouTubeView extends DefinesStandardMediaView {

   public DefinesYouTubeView() {
      super();
      this.ShowAccessory(true);
   }

   public void SetURL(String url) {
      String key = "v=";

      int index = url.indexOf(key);

      if (index > -1) {
         key = "http://i1.ytimg.com/vi/" + url.substring(index + 2) + "/default.jpg";
         this.SetIconImage(key);
      }
   }

   @Override
   protected String GetCellBackground() {
      return "bg_cell_video";
   }
   
}
