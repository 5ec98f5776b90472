/*
 * Reads and writes iCalendar text for the user's agenda schedule, relying on a UID of the form
 * SPONSOR_EVENT_SID_USER followed by '@' and a host to carry each session id.
 * CreateICS_FromSchedule builds a calendar from the profile's schedule keys by placing
 * WriteICS_Entry output between WriteICS_Header and WriteICS_Footer, optionally filling times,
 * title and place from the AgendaTable. ReadICS goes the other way, adding each UID's session id
 * to the profile schedule, while ValidICS only counts UIDs with four parts. The class keeps no
 * state, so its methods can be called in any order.
 */
package com.norbera.common;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;
import java.util.Map;

public class iCal {
    public iCal() { ;}

    /**
     * Linear search using equals; returns the first matching index or -1, so ["s1","s2"] with "s2"
     * gives 1.
     */
    public int GetSessionIndex(ArrayList<String> sessions, String sid) {
        int size = sessions.size();

        for (int i = 0; i < size; i++) {
            if ( sessions.get(i).equals(sid) )
                return i;
        }
        return -1;
    }

    /**
     * Counts UIDs whose text up to the next '@' splits on '_' into exactly four parts:
     * "UID:SP_EV_42_U7@host" gives ["UID:SP","EV","42","U7"], which counts, with the session id 42
     * in section 2. Each search resumes from the last '@'; the loop stops when indexOf returns the
     * same position as the previous pass, which also happens at -1 or when a UID has no '@' after
     * it, since end then does not advance.
     */
    public int ValidICS(String input) {
        int found = 0;
        int previous = 0;
        int begin = 0;
        int end = 0;
        int sid_offset = 2;

        begin = input.indexOf("UID:", begin);
        for ( ;begin != previous;) {
            if ( -1 != begin ) {
                int at = input.indexOf("@", begin);
                if ( -1 != at ) {
                    if ( begin < at ) {
                        LogUtil.i("iCal", "endPos: " + at);
                        String s = input.substring(begin, at);
                        String[] sections = s.split("_"); // UID:SPONSOR_EVENT_SID_USER
                        if ( sections.length == 4 ) {
                            LogUtil.i("iCal", "ValidICS: " + sections[sid_offset]);
                            found++;
                        }
                        end = at;
                    }
                }
            }
            previous = begin;
            begin = input.indexOf("UID:", end);
        }
        return found;
    }

    /**
     * Rejects and logs input that does not start with BEGIN:VCALENDAR; past that check it returns
     * true whatever happens to individual sessions. For each UID with at least four '_' parts, the
     * third part is the session id: it is added to the profile's agenda schedule unless already
     * present, and removed from the sessions map when one is given, leaving in the map only
     * entries whose keys match no UID in the file.
     */
    public boolean ReadICS(String input, UserProfile profile, AgendaTable agenda, Map<String, String> sessions) {
        boolean ret = true;
        int found = 0;
        int begin = 0;
        int end = 0;
        int sid_offset = 2;

        if ( input.startsWith("BEGIN:VCALENDAR") == false ) {
            LogUtil.e("iCal", "Invalid ICS file received: " + input);
            return false;
        }

        begin = input.indexOf("UID:", begin);
        // found holds the previous UID position; the loop ends at -1 or when the search from the
        // last '@' lands on the same UID again.
        for (;begin != found;) {
            if ( -1 == begin )
                break;

            int at = input.indexOf("@", begin);
            if ( -1 != at ) {
                if ( begin < at ) {
                    String s = input.substring(begin, at);
                    String[] sections = s.split("_"); // UID:SPONSOR_EVENT_SID_USER
                    if ( sections.length >= 4 ) {
                        boolean added = false;
                        String sid = sections[sid_offset];
                        if (!profile.ItemExists("agenda", "schedule", sid)) {
                            if (profile.Add("agenda", "schedule", sid, "0", "store", sid))
                                added = true;
                        }
                        if (sessions != null) { // remove entry from map
                            String key = sid;
                            sessions.remove(key);
                        }
                        if (added)
                            LogUtil.i("iCal", "Added session: " + sid);
                        else
                            LogUtil.i("iCal", "Unable to add session: " + sid);
                    }
                    end = at;
                }
            }
            found = begin;
            begin = input.indexOf("UID:", end);
        }
        return ret;
    }

    /**
     * Writes VERSION:2.0 and a PRODID built from the sponsor name, each line ending in a newline.
     */
    public String WriteICS_Header(String version, String sponsor_name) {
        String output = "BEGIN:VCALENDAR\n" +
                "VERSION:2.0\n" +
                "PRODID:-//" + sponsor_name + "/NORBERA//EN\n";
        return output;
    }

    /**
     * Emits one VEVENT whose UID joins sponsor, event, session id and user in the order ReadICS
     * and ValidICS split them. Empty fields omit their lines; a non-empty stamp also adds
     * CATEGORIES and STATUS, and a description adds CLASS:PRIVATE. With every optional field
     * empty, only the BEGIN, UID and END lines remain.
     */
    public String WriteICS_Entry(String sponsor_name,
                                 String sid,
                                 String event_code,
                                 String user_guid,
                                 String stamp,
                                 String start,
                                 String end,
                                 String speaker,
                                 String organizer_email,
                                 String title,
                                 String venue,
                                 String description) {
        String output = "BEGIN:VEVENT\n" +
                "UID:" + sponsor_name + "_" + event_code + "_" + sid + "_" + user_guid + "@eventpilotapp.com\n";

        if ( stamp.equals("") == false ) {
            output += "CATEGORIES:MEETING\n";
            output += "STATUS:CONFIRMED\n";
            output += "DTSTAMP:" + stamp + "\n";
        }
        if ( speaker.equals("") == false )
            output += "ORGANIZER:CN=" + speaker + ":MAILTO:" + organizer_email + "\n";
        if ( start.equals("") == false )
            output += "DTSTART:" + start + "\n";
        if ( end.equals("") == false )
            output += "DTEND:" + end + "\n";
        if ( title.equals("") == false )
            output += "SUMMARY:" + title + "\n";
        if ( venue.equals("") == false )
            output += "LOCATION:" + venue + "\n";
        if ( description.equals("") == false ) {
            // Real newlines become a backslash followed by n, the iCalendar text escape, so the
            // description stays on one content line.
            description = description.replace("\n", "\\n");
            output += "DESCRIPTION:" + description + "\n";
            output += "CLASS:PRIVATE\n";
        }
        output += "END:VEVENT\n";
        return output;
    }

    /**
     * Returns an empty string, with no header or footer, when the profile schedule is empty. With
     * details off, each session gets a UID-only entry; with details on, sessions missing from the
     * AgendaTable are left out.
     */
    public String CreateICS_FromSchedule(UserProfile profile,
                                         AgendaTable agenda,
                                         String user_guid,
                                         String sponsor_name,
                                         String event_code,
                                         boolean details) {
        ArrayList<String> keys = new ArrayList<>();
        int num_keys = profile.GetFieldArrayFromType("agenda", "schedule", keys);

        if ( 0 == num_keys )
            return "";

        // ical file header
        String output = WriteICS_Header("2", sponsor_name);

        for (int items_curr = 0; items_curr < num_keys; items_curr++) {
            AgendaData session = new AgendaData();
            String sid = keys.get(items_curr);

            if ( details ) {
                if (agenda.GetTableData(sid, session)) {
                    String date = session.GetDate();
                    // Start and end are the session date plus its start or stop time in 24-hour
                    // form without seconds, then converted to UTC like the stamp, which is the
                    // current conference-local date and time. Only the first speaker is written as
                    // organizer.
                    String start = date + " " + EPUtility.TsiTo24HourTimeNoSec(session.GetStartInt());
                    String end = date + " " + EPUtility.TsiTo24HourTimeNoSec(session.GetStopInt());
                    String speaker = session.GetSpeaker(0);
                    String location = session.GetLocation();
                    String stamp = EPTime.GetDateTime(EPTime.LOC_CONF,
                            EPTime.FORMAT_YYYY_MM_DD_HH_MM);
                    stamp = EPUtility.GetUTCFromDateTime2(stamp);
                    start = EPUtility.GetUTCFromDateTime2(start);
                    end = EPUtility.GetUTCFromDateTime2(end);

                    // entry
                    output += WriteICS_Entry(sponsor_name,
                            sid,
                            event_code,
                            user_guid,
                            stamp,
                            start,
                            end,
                            speaker,
                            "", // optional
                            session.GetTitle(),
                            location,
                            session.GetDesc()
                    );
                }
            }
            else {
                // entry
                output += WriteICS_Entry(sponsor_name,
                        sid,
                        event_code,
                        user_guid,
                        "",
                        "",
                        "",
                        "",
                        "", // optional
                        "",
                        "",
                        ""
                );
            }
        }

        // footer
        output += WriteICS_Footer();

        LogUtil.i("iCal", output);
        return output;
    }

    public String WriteICS_Footer() {
        // Closes the calendar without a trailing newline.
        return "END:VCALENDAR";
    }
}
