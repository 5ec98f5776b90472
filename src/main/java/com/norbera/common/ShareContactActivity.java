/*
 * Shows the user's own contact card in a gallery, with a QR button underneath.
 * BeforeActivityCreated creates the shared adapter, and SetHandler wraps the supplied gallery view
 * in a layout with a header, a hint text and a button row. The adapter reads the profile's contact
 * records again on every count and view request, so onResume only has to call
 * notifyDataSetChanged. onClick dispatches on each view's tag. The card actions store the clicked
 * view's id in curIndex, and onImageReceived reads it to decide which image results get posted for
 * display.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.norbera.common.Defines.DefinesButtonView;
import com.norbera.common.Defines.DefinesContactCardView;
import com.norbera.common.Defines.DefinesGalleryView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesTextView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;
import java.util.Map;

public class ShareContactActivity extends NorbeRaDefinesActivity implements View.OnClickListener, DefinesGalleryView.DefinesGalleryViewHandler
{
    /**
     * Created on first use by GetGalleryViewAdapter, so onResume and the gallery view both get
     * this same instance.
     */
    private AddImgAdp imageAdapter = null;
    private DefinesGalleryView definesGalleryView = null;

    /**
     * Pixel size of the default display, filled in by SetHandler.
     */
    int screenWidth = 0;
    int screenHeight = 0;
	/**
	 * Id of the card control clicked last, starting at 0; onImageReceived only displays images
	 * whose view id is within one of it.
	 */
	int curIndex = 0;

    @Override
    protected boolean BeforeActivityCreated(Bundle savedInstanceState) {

        // Create the adapter before the views are built
        GetGalleryViewAdapter();
        return true;
    }

    @Override
    public void OnItemSelected(int position)
    {
    }

	@Override
	public void CallDidYouKnow(Context context, int position) {}

    @Override
    public void onResume()
	{
        LogUtil.i("ShareContactActivity", "OnResume");
        // Refresh the adapter
        BaseAdapter adapter = GetGalleryViewAdapter();
        adapter.notifyDataSetChanged();

        super.onResume();
    }

    @SuppressWarnings("deprecation")
    @Override
	protected DefinesView SetHandler(DefinesView view)
	{
        Context context = this.getBaseContext();
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        // getWidth and getHeight are deprecated, which is why the method suppresses deprecation
        // warnings.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        DefinesTitleButtonHeaderView title = new DefinesTitleButtonHeaderView(this, isRoot());
        title.SetTitle(EPLocal.getString(109));

        DefinesTextView definesTextView = new DefinesTextView();
        definesTextView.setPaddingRelative(EPUtility.DP(20), EPUtility.DP(10), EPUtility.DP(20), EPUtility.DP(10));
        definesTextView.SetTextSize(12);
        definesTextView.SetText(EPLocal.getString(213));
		// The cast throws ClassCastException if the supplied view is not a DefinesGalleryView.
		definesGalleryView = (DefinesGalleryView) view;
        definesGalleryView.SetHandler(this);
        definesGalleryView.SetBackgroundColor(Color.WHITE);

        DefinesLinearView mainLayout = new DefinesLinearView(false);
        mainLayout.SetGravity(Gravity.TOP);
        mainLayout.SetBackgroundColor(Color.WHITE);
        mainLayout.SetWidthWrap(false);
        mainLayout.SetHeightWrap(false);

        DefinesLinearView gridLayout = new DefinesLinearView(true);
        gridLayout.SetBackgroundColor(Color.WHITE);
        gridLayout.SetGravity(Gravity.BOTTOM);
        gridLayout.SetWidthWrap(false);
        gridLayout.SetHeightWrap(false);

        // The tag "qr" is what onClick matches to start the QR flow.
        DefinesButtonView button = new DefinesButtonView("QR","qr",this);
        gridLayout.AddDefinesView(button);

        // Children are added in this order: header, hint text, gallery, then the button row.
        mainLayout.AddDefinesView(title);
        mainLayout.AddDefinesView(definesTextView);
        mainLayout.AddDefinesView(definesGalleryView);
        mainLayout.AddDefinesView(gridLayout);

		return mainLayout;
	}

    @Override
    protected boolean HasHandler() { return true; }

    @Override
    public BaseAdapter GetGalleryViewAdapter() {

        if (this.imageAdapter == null) {
            this.imageAdapter = new AddImgAdp();
        }
        return this.imageAdapter;
    }

	@Override
	public void onClick(View v)
	{
		// Every branch compares the tag with equals, so a clicked view needs a non-null tag.
		if (v.getTag().equals("qr"))
		{
			ArrayList<Map<String, String>> contacts = new ArrayList<Map<String, String>>();
			// GetMyContactInfo fills the list and returns the number of records; only the count is
			// used here.
			int contactCount = App.data().getUserProfile().GetMyContactInfo(contacts);
			if (contactCount > 0)
			{
				if (v.getTag().equals("qr")) {
                    NorbeRaLaunchFactory.LaunchQRActivity(this);
                    // Closing this screen after launching the QR screen keeps it out of the back
                    // stack.
                    finish();
				}
			}
			else
			{
				Toast.makeText(this, EPLocal.getString(215), Toast.LENGTH_SHORT).show();
                // With no stored contact, the user sees message 215 and is sent to the contact
                // screen with id "0".
                NorbeRaLaunchFactory.LaunchContactActivity(this, "0");
			}
		}
		else if (v.getTag().equals("HomeButton")) {
			super.onClick(v);
		} else if (v.getTag().equals("delete")) {
			// For ids of zero or below, the delete action only shows message 162.
			this.curIndex = v.getId();
			if (v.getId() <= 0) {
				Toast.makeText(this, EPLocal.getString(162), Toast.LENGTH_SHORT).show();
			}
		} else if (v.getTag().equals("edit")) {
            this.curIndex = v.getId();
            // The clicked view's id is passed as a string to identify the contact to edit.
            NorbeRaLaunchFactory.LaunchContactActivity(this, String.valueOf(v.getId()));
		} else if (v.getTag().equals("phone")) {
			this.curIndex = v.getId();
            NorbeRaLaunchFactory.LaunchPhone(this, ((TextView) v).getText().toString());
		} else if (v.getTag().equals("email")) {
			this.curIndex = v.getId();
            NorbeRaLaunchFactory.LaunchEmailActivity(this, ((TextView) v).getText().toString(), "", "");
		} else if (v.getTag().equals("url")) {
			this.curIndex = v.getId();
            NorbeRaLaunchFactory.LaunchWebActivity(this, "http://" + ((TextView) v).getText().toString());
		}
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {

        return true;
    }

    public class AddImgAdp extends BaseAdapter implements ImageReceiver.ImageReceivedCallback {

		@Override
		public int getCount() {

			// Only exactly one contact record yields one card; zero records or several give an
			// empty gallery.
			int card = 0;

			ArrayList<Map<String, String>> contacts = new ArrayList<Map<String, String>>();
            if (App.data().getUserProfile().GetMyContactInfo(contacts) == 1)
                card = 1;

			return card;
		}

		@Override
		public Object getItem(int position) {
			// Positions serve as both item and id, because there is at most one card.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context context = parent.getContext();
			// If the profile does not hold exactly one record, the card stays a new, undecoded
			// MECard.
			MECard card = new MECard();

			ArrayList<Map<String, String>> contacts = new ArrayList<Map<String, String>>();
            if (App.data().getUserProfile().GetMyContactInfo(contacts) == 1) {
                Map<String, String> contactRecord = contacts.get(0);
                card.Decode(contactRecord.get("val"));
            }

            // Without a recycled view a new card view is built; otherwise UpdateView refills the
            // recycled one with this card.
            if (convertView == null) {

                DefinesContactCardView imgView;
                imgView = new DefinesContactCardView(ShareContactActivity.this, card, position, false, ShareContactActivity.this);
                return imgView.BuildView(context);

            } else {
                return DefinesContactCardView.UpdateView(convertView, card, position);
            }
		}

        @Override
        public void onImageReceived(ImageDisplayer displayer) {

            // For example, with curIndex 3, images for views with ids 2, 3 and 4 are posted, and
            // an image for id 5 is discarded.
            int target = displayer.GetCurrentImageView().getId();

            // Only decode images next to the current index
            if ((ShareContactActivity.this.curIndex < target - 1) || (ShareContactActivity.this.curIndex > target + 1)) {

                LogUtil.i("ShareContactActivity", "ImageView discarded");
                return;
            }
            LogUtil.i("ShareContactActivity", "Decoding ImageView");
            // The displayer is posted to the main looper so that it runs on the UI thread.
            new Handler(Looper.getMainLooper()).post(displayer);
        }
	}
}
