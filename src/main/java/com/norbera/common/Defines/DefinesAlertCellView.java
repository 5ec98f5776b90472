package com.norbera.common.Defines;

import android.content.Context;
import android.widget.ImageView;

import com.norbera.common.R;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

/**
 * Overrides the message cell's background, detail button and button width.
 */
public class DefinesAlertCellView extends DefinesMessageCellView {
    @Override
    protected String GetCellBackground() {
        // Test to see if rendering will require a bitmap from the HighDensity package
        if(EPUtility.useHighDensity()) {
            return "bg_cell_alert_view@2x";
        }
        // return bg_cell_alert_view as a bitmap from normal density package
        return "bg_cell_alert_view";
    }

    @Override
    public ImageView DetailButton(Context context) {
      ImageView iv = new ImageView(context);
      // Test to see if rendering will require a bitmap from the HighDensity package
      if(EPUtility.useHighDensity()) {
          iv.setImageBitmap(FilesUtil.getBitmap("detaildisclosurebutton@2x"));
      } else {
          iv.setImageBitmap(FilesUtil.getBitmap("detaildisclosurebutton@2x"));
      }

      // Mirror the button for right-to-left layouts
      iv.setRotationY(context.getResources().getInteger(R.integer.rtl_mirror_flip));
      return iv;
    }

    @Override
    public int DetailButtonWidth() { return 25; }
}
