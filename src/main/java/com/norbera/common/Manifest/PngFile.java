/*
 * Manifest item that decodes its content as a Bitmap or a Drawable from the inherited input
 * stream. Both methods return null when no stream opens.
 */
package com.norbera.common.Manifest;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.norbera.common.Utils.LogUtil;

import java.io.InputStream;

public class PngFile extends ManifestItem
{
  public PngFile(String path)
  {
    // This overload passes no confid, only a path.
    super(null, path);
  }

  public PngFile(String confid, String path)
  {
    super(confid, path);
  }

  public Bitmap GetBitmap()
  {
    InputStream iStream = OpenInputStream();
    if (iStream != null)
    {
      // decodeStream returns null if the data cannot be decoded.
      Bitmap bm = BitmapFactory.decodeStream(iStream);
      return bm;
    }
    LogUtil.e("PngFile", "InputStream Invalid for: " + GetName());
    return null;
  }

  public Drawable GetDrawable()
  {
    InputStream iStream = OpenInputStream();
    if (iStream != null)
    {
      Drawable pngDrawable = Drawable.createFromStream(iStream, GetName());
      return pngDrawable;
    }
    LogUtil.e("PngFile", "InputStream Invalid for: " + GetName());
    return null;
  }

  @Override
  public boolean OpenFile()
  {
    // Reports false regardless of the file. Image data is read through OpenInputStream instead.
    return false;
  }  
}
