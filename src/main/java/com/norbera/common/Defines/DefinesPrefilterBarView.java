/*
 * Shows a banner whose visibility, text and color come from the handler. BuildView creates the
 * banner once and reuses it on later calls. UpdatePrefilterBar re-reads the handler to show or
 * hide the banner and, when it is visible, refresh its text.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.view.View;

import com.norbera.common.View.TrackBannerItemView;

public class DefinesPrefilterBarView extends DefinesView implements View.OnClickListener {
	private String bannerColor = "#555555";
	TrackBannerItemView	prefilterBarLayout;
	private String msg;
	private DefinesPrefilterBarViewHandler handler;
	
	public DefinesPrefilterBarView(DefinesPrefilterBarViewHandler _handler){
		handler = _handler;
		// No banner exists yet, so this call changes nothing; BuildView applies the hidden state
		// again.
		SetHidden(handler.isPrefilterBarHidden());
	}

	public void SetHidden(boolean _bHidden) {
		if(prefilterBarLayout != null) {
			if (_bHidden == true) {
				prefilterBarLayout.setVisibility(View.GONE);
			}
			else {
				prefilterBarLayout.setVisibility(View.VISIBLE);
			}
		}
	}

    public void UpdatePrefilterBar() {
        boolean bHidden = handler.isPrefilterBarHidden();
        SetHidden(bHidden);
        // Text is refreshed only while the banner is visible; a hidden banner keeps its old text.
        if (bHidden != true) {
	        if (prefilterBarLayout != null) {
				prefilterBarLayout.setText(handler.getPrefilterBarText());
		        bannerColor = handler.getPrefilterBarColor();
			}
        }
    }

	public View BuildView(Context _context){
		bannerColor = handler.getPrefilterBarColor();
		if (prefilterBarLayout == null) {
			// The color is applied only when the banner is created, and the placeholder text is
			// replaced two lines below.
			prefilterBarLayout = new TrackBannerItemView(_context, "Testing", bannerColor, "#B3FFFFFF", false);
		}
		SetHidden(handler.isPrefilterBarHidden());
		prefilterBarLayout.setText(handler.getPrefilterBarText());
		return prefilterBarLayout;
	}

	public void onClick(View v){

	}

	public interface DefinesPrefilterBarViewHandler {
		public boolean isPrefilterBarHidden();
		public String getPrefilterBarColor();
		public String getPrefilterBarText();
	}

}
