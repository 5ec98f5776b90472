/*
 * Renders one agenda session as a list row from the item_session layout. The row shows a track
 * band, an optional sub-session banner, and a title that fades once the session has ended. It also
 * shows time, date, location or speakers, and four status icons taken from the user profile.
 * getView inflates or reuses the row, keeps a ViewHolder in its tag, fills the holder when agenda
 * data is given, and then sets a gray or white background. ViewHolder.fill reads the session
 * through AgendaData getters and the shared App.data() profile and defines. getTime must run
 * before the time's content description is set, because it stores the spoken form in mTimeDesc.
 */
package com.norbera.common.View;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbera.common.App;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.R;
import com.norbera.common.Table.SpeakerTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;

public class SessionItemView  {
    private static final String TAG = "SessionItemView";
    public static View getView(Context context, View convertView, ViewGroup parent,
                               AgendaData agendaData, boolean gray, String timeAgo) {
        // A view whose tag is not this ViewHolder belongs to another row type and cannot be
        // reused, so the layout is inflated fresh; attachToRoot false leaves attaching the view to
        // the list.
        if(convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_session, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        // With null data, a recycled view keeps the text of the session it showed before; only the
        // background is updated.
        if(agendaData!= null) {
            ((ViewHolder) convertView.getTag()).fill(agendaData,timeAgo);
        }
        // The background is set on every call, because a recycled view keeps the color from its
        // previous use.
        if (gray)
            convertView.setBackgroundColor(Color.argb(255, 248, 248, 248));
        else
            convertView.setBackgroundColor(Color.WHITE);
        return convertView;
    }

    private SessionItemView() {

    }

    public static class ViewHolder {
        private TextView mBannerTv,mTrackTv,mTitleTv,mTimeAgoTv,mTimeTv,mDateTv,mLocationTv;
        private ImageView mCreditIv,mScheduleIv,mNoteIv,mStarIv;
        private ImageView mCaretView;
        /**
         * Holds the spoken time range that getTime writes and fill reads immediately afterwards;
         * it is valid only for the session last passed to getTime.
         */
        private String mTimeDesc;

        private ViewHolder(View convertView) {
            mBannerTv = (TextView) convertView.findViewById(R.id.banner);
            mTrackTv = (TextView) convertView.findViewById(R.id.track);
            mTitleTv = (TextView) convertView.findViewById(R.id.title);
            mTimeAgoTv = (TextView) convertView.findViewById(R.id.time_ago);
            mTimeTv = (TextView) convertView.findViewById(R.id.time);
            mDateTv = (TextView) convertView.findViewById(R.id.date);
            mLocationTv = (TextView) convertView.findViewById(R.id.location);
            mCreditIv = (ImageView) convertView.findViewById(R.id.icon_credit);
            mScheduleIv = (ImageView) convertView.findViewById(R.id.icon_schedule);
            mNoteIv = (ImageView) convertView.findViewById(R.id.icon_note);
            mStarIv = (ImageView) convertView.findViewById(R.id.icon_star);
            mCaretView = (ImageView) convertView.findViewById(R.id.carrot);
        }

        /**
         * Uses GONE, which collapses the icons' space, whereas fill only switches between VISIBLE
         * and INVISIBLE; a later fill call therefore brings each icon back to visible or
         * invisible.
         */
        public void hideIcons() {
            if (mCreditIv!=null)
                mCreditIv.setVisibility(View.GONE);
            if (mScheduleIv!=null)
                mScheduleIv.setVisibility(View.GONE);
            if (mNoteIv!=null)
                mNoteIv.setVisibility(View.GONE);
            if (mStarIv!=null)
                mStarIv.setVisibility(View.GONE);
        }

        public void hideCaret(){
            if( mCaretView != null) {
                mCaretView.setVisibility(View.GONE);
            }
        }

        private void fill(AgendaData agendaData, String timeAgo) {
            // A session with a non-empty parent id is a sub-session and gets its banner text from
            // the EP_SUBSESSION_TITLE define.
            if (hasParent(agendaData)) {
                mBannerTv.setVisibility(View.VISIBLE);
                mBannerTv.setText(App.data().getDefine("EP_SUBSESSION_TITLE"));
            } else {
                mBannerTv.setVisibility(View.GONE);
            }
            setupTrack(agendaData,mTrackTv);
            mTitleTv.setText(agendaData.GetTitle());
            if (isInPast(agendaData)) {
                // #40000000 is black with alpha 0x40, about 25 percent opaque, so ended sessions
                // appear faded.
                mTitleTv.setTextColor(Color.parseColor("#40000000"));
            } else {
                mTitleTv.setTextColor(Color.parseColor("#000000"));
            }
            // A null timeAgo is shown as empty text.
            if (timeAgo == null) {
                timeAgo = "";
            }
            // An empty date means the session has no time slot. In that case the time and time-ago
            // fields are blanked, and both the date text and the time's spoken description show
            // localized string 592.
            if(agendaData.GetDate().length() > 0) {

                mTimeTv.setText(getTime(agendaData));
                mTimeTv.setContentDescription(mTimeDesc);
                mDateTv.setText(getDate(agendaData));
                mLocationTv.setText(getLocation(agendaData));

                mTimeAgoTv.setText(timeAgo);
            }
            else {
                mLocationTv.setText(getLocation(agendaData));
                mTimeTv.setText("");
                mTimeTv.setContentDescription(EPLocal.getString(592));
                mDateTv.setText(EPLocal.getString(592));
                mTimeAgoTv.setText("");
            }
            // INVISIBLE rather than GONE keeps each icon's slot in the layout even when the icon
            // is hidden.
            if (hasCredit(agendaData)) {
                mCreditIv.setVisibility(View.VISIBLE);
            } else {
                mCreditIv.setVisibility(View.INVISIBLE);
            }
            if (hasSchedule(agendaData)) {
                mScheduleIv.setVisibility(View.VISIBLE);
            } else {
                mScheduleIv.setVisibility(View.INVISIBLE);
            }
            if (hasNote(agendaData)) {
                mNoteIv.setVisibility(View.VISIBLE);
            } else {
                mNoteIv.setVisibility(View.INVISIBLE);
            }
            if (hasLike(agendaData)) {
                mStarIv.setVisibility(View.VISIBLE);
            } else {
                mStarIv.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Compares the current time on the EPTime.LOC_CONF clock with the session's date joined to
         * its stop time. The session counts as past only when now is strictly later than its end,
         * and a session with no date is never past.
         */
        private boolean isInPast(AgendaData a) {
            boolean gray = false;
            if (a.GetDate().length()>0) {
                long atimems, nowtimems;
                String nowdt = EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD_HH_MM_SS);
                // Builds the end time as date, space, stop time, so both timestamps are turned
                // into milliseconds by the same EPUtility.GetTimeMs call.
                String adt = a.GetDate() + " " + a.GetStop();
                nowtimems = EPUtility.GetTimeMs(nowdt);
                atimems = EPUtility.GetTimeMs(adt);
                gray = nowtimems > atimems ? true : false;
            }
            return gray;
        }

        /**
         * Returns start-stop for display and, as a side effect, sets the From-to phrase used by
         * screen readers; for example, localized times 9:00 and 10:30 give 9:00-10:30 and From
         * 9:00 to 10:30.
         */
        private String getTime(AgendaData agendaData) {
            String start = EPUtility.GetLocalizedTime2(agendaData.GetStart());
            String stop = EPUtility.GetLocalizedTime2(agendaData.GetStop());
            mTimeDesc = "From " + start +" to " + stop;
            return start + "-" + stop;
        }

        private String getDate(AgendaData agendaData) {
            return EPUtility.GetLocalizedShortDate2(agendaData.GetDate());
        }

        /**
         * When the SESSION_CELL_SPEAKER define is the string true, the location slot shows the
         * session's speakers instead, and it stays empty if the speakers table is absent.
         */
        private String getLocation(AgendaData agendaData) {
            String location = "";
            if(App.data().getDefine("SESSION_CELL_SPEAKER").equals("true")) {
                SpeakerTable speakers = (SpeakerTable) App.data().getTable("speakers");
                if (speakers != null) {
                    location = speakers.GetSpeakersStringForSession(agendaData);
                }
            } else {
                location = agendaData.GetLocation();
            }
            return location;
        }

        /**
         * Credit, schedule and like are plain existence checks on agenda entries in the user
         * profile, keyed by session id.
         */
        private boolean hasCredit(AgendaData agendaData) {
            return (App.data().getUserProfile().ItemExists("agenda", "credit", agendaData.GetId()));
        }

        private boolean hasSchedule(AgendaData agendaData) {
            return (App.data().getUserProfile().ItemExists("agenda", "schedule", agendaData.GetId()));
        }

        private boolean hasLike(AgendaData agendaData) {
            return (App.data().getUserProfile().ItemExists("agenda", "like", agendaData.GetId()));
        }

        /**
         * A note counts only if the profile item exists and its value is non-empty, so a cleared
         * note hides the icon.
         */
        private boolean hasNote(AgendaData agendaData) {
            UserProfileItem item = App.data().getUserProfile().GetItem("agenda", "note",
                    agendaData.GetId());
            return item != null && !item.GetVal().equals("");

        }

        private boolean hasParent(AgendaData agendaData) {
            return agendaData.GetParentId() != null && !agendaData.GetParentId().equals("");
        }

        /**
         * The band color is looked up from the session category, and a missing color falls back to
         * white.
         */
        private void setupTrack(AgendaData agendaData, TextView trackTv) {
            String track = agendaData.GetCategory();
            String color = EPUtility.getTrackColor(track);
            color = (color == null) ? "#FFFFFF" : color;
            int cl = Color.parseColor(color);
            trackTv.setText(track);
            trackTv.setBackgroundColor(cl);
        }


    }

}
