/*
 * Builds a fixed list row with a dimmed asset icon on the start side and a single localized label.
 * It has no data to bind. Its overrides supply EPBaseItemView with the image part, the text part
 * and the icon padding. ViewHolder.CreateView reuses a recycled row only when its tag is this
 * holder; otherwise it builds and tags a new row. The download-library callbacks have empty
 * bodies, so download events leave the row unchanged.
 */
package com.norbera.common.View;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.App;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

/** List row that shows a faded icon followed by a localized label.
 *
 */
public class SearchMoreItemView extends EPBaseItemView implements DownloadLibraryItem.DownloadLibraryHandler
{
    /**
     * Sizes are in dp and are converted to pixels through EPUtility.DP only when the layouts are
     * built; the image box uses IMG_WIDTH plus 5, giving 60 by 55 dp.
     */
    protected static int IMG_WIDTH = 55;
    protected static int ROW_HEIGHT = 55;
    protected int getImageWidth()   { return IMG_WIDTH; }
    protected int getRowHeight()   { return ROW_HEIGHT; }


    public SearchMoreItemView(Context context, EPListItemHandler parent)
    {
        // No parent handler is required, and all seven optional flags of the base constructor are
        // passed as false.
        super(context,parent, false, false, false, false, false, false, false);
    }


    protected RelativeLayout getImageLayout(Context context)
    {
        int nImageWidth = EPUtility.DP(IMG_WIDTH+5);
        int nImageHeight = EPUtility.DP(ROW_HEIGHT);


        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams paramsRelativeLayout = new LinearLayout.LayoutParams(nImageWidth,
                nImageHeight);
        relativeLayout.setLayoutParams(paramsRelativeLayout);

        ImageView iv = new ImageView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(nImageWidth,
                nImageHeight);
        iv.setLayoutParams(params);
        iv.setImageBitmap(FilesUtil.getBitmapFromAssetImages("images/tab_findprogram_sta_b@2x"));
        // ImageView.setAlpha(int) takes 0 to 255, so 80 leaves the icon about 31 percent opaque.
        iv.setAlpha(80);
        relativeLayout.addView(iv);


        return relativeLayout;
    }


    protected LinearLayout getTextLayout(Context context)
    {
        LinearLayout linearLayout = null;

        linearLayout = new LinearLayout(context);
        // The 30 dp start padding separates the label from the icon; 10 dp is kept at the end.
        linearLayout.setPaddingRelative(EPUtility.DP(30), 0, EPUtility.DP(10), 0);

        linearLayout.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);    // this centers the label vertically

        TextView tv = new TextView(context);
        tv.setBackgroundColor(Color.TRANSPARENT);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        tv.setText(EPLocal.getString(319));
        // The label color comes from the app-wide defines, so it follows the configured banner
        // color rather than a fixed value.
        tv.setTextColor(App.data().defines().BANNER_COLOR);
        tv.setPaddingRelative(EPUtility.DP(5),0,0,0);


        linearLayout.addView(tv);

        return linearLayout;
    }

    public int getLeftIconPad()
    {
        // A negative pad of -3 dp pulls the icon slightly toward the start edge.
        return EPUtility.DP(-3);
    }

    protected int getTopBottomIconPad()
    {
        return EPUtility.DP(10);
    }




    // DownloadLibrary Handleres
    @Override
    public void DownloadLibraryUpdate(String groupId)
    {
    }
    @Override
    public void DownloadLibraryUpdatePercent(String groupId, int percent) {

    }
    @Override
    public void DownloadLibraryUpdateFailed(String groupId, boolean fatalError) {
    }

    @Override
    public void DownloadLibraryFileNotFoundError(String groupId)
    {
    }

    @Override
    public void DownloadLibraryAuthenticationError(String groupId)
    {
    }

    @Override
    public void DownloadLibraryPermissionError(String groupId) {
    }


    // =================================================================================
    //
    // ViewHolder
    //
    // =================================================================================
    public static class ViewHolder extends EPBaseItemView.ViewHolder
    {


        static public SearchMoreItemView CreateView(Context context, View convertView)
        {
            // A recycled view is reused only when its tag is this class's ViewHolder; an untagged
            // view or another row type is replaced by a fresh row.
            if((convertView == null) || (convertView.getTag() == null) || !(convertView.getTag() instanceof ViewHolder))
            {
                SearchMoreItemView view = new SearchMoreItemView(context, null);
                convertView = view;



                ViewHolder holder = new ViewHolder(view);
                convertView.setTag(holder);
            }
            return (SearchMoreItemView)convertView;
        }



        public ViewHolder(View convertView)
        {
            // Registers the holder under EPItemViews.TYPE.SEARCH_MORE.
            super(convertView, EPItemViews.TYPE.SEARCH_MORE);
        }
    }

}
