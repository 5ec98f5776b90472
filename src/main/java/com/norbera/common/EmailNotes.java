/*
 * Builds an HTML report of the user's liked and annotated event items, and turns the same profile
 * data into JSON strings. email() clears its per-type lists and refills them from the user
 * profile. It then writes one table per section into the shared Email builder in a fixed order:
 * sessions, speakers, members, exhibitors, journal (when the layout enables it), slides and
 * contacts, and finishes the message that GetEmail returns. The JSON builders map each profile
 * type to a token list and hand it to BuildTableJSONWithIdList, which routes contacts to
 * BuildContactsJSON and other items to the per-item or per-page lookups. BuildURN packs a web page
 * address, an item id and the conference id into a URN.
 */
package com.norbera.common;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.ExhibitorData;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.SpeakerData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Defines.DefinesLayout;
import com.norbera.common.Journal.JournalManager;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Table.ExhibitorTable;
import com.norbera.common.Table.MediaTable;
import com.norbera.common.Table.SpeakerTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Section titles are settled once in the constructor; email() and the JSON builders read the user
 * profile afresh on every call.
 */
public class EmailNotes
{
    String uid = "";

    /**
     * Receives every table call made by email(). Inside the speaker, member, exhibitor and contact
     * loops a local String named email hides this field, which is why those blocks write
     * this.email.
     */
    Email email = new Email();

    /**
     * Set to true only when the layout lists a "Journal" activity; it is the sole switch for the
     * journal section in email().
     */
    private boolean toggleJournal = false;

    /**
     * Localized defaults. The constructor replaces the sessions, contacts and journal titles when
     * the layout supplies them, and it always replaces the slides, members, exhibitors and
     * speakers titles.
     */
    private String sessionsTitle= EPLocal.getString(107);
    private String speakersTitle= EPLocal.getString(115);
    private String exhibitorsTitle= EPLocal.getString(45);
    private String slidesTitle= EPLocal.getString(59);
    private String contactsTitle= EPLocal.getString(17);
    private String membersTitle= EPLocal.getString(60);
    private String journalTitle= EPLocal.getString(333);

    /**
     * Each type has three parallel lists: entry i of the id, like and note lists describes the
     * same profile item. A like entry may be null, so every reader checks for null before
     * comparing it with "like".
     */
    private ArrayList<String> sessionList = new ArrayList<String>();
    private ArrayList<String> sessionLikeList = new ArrayList<String>();
    private ArrayList<String> sessionNoteList = new ArrayList<String>();
    private ArrayList<String> speakerList = new ArrayList<String>();
    private ArrayList<String> speakerLikeList = new ArrayList<String>();
    private ArrayList<String> speakerNoteList = new ArrayList<String>();
    private ArrayList<String> memberList = new ArrayList<String>();
    private ArrayList<String> memberLikeList = new ArrayList<String>();
    private ArrayList<String> memberNoteList = new ArrayList<String>();
    private ArrayList<String> exhibitorList = new ArrayList<String>();
    private ArrayList<String> exhibitorLikeList = new ArrayList<String>();
    private ArrayList<String> exhibitorNoteList = new ArrayList<String>();
    private ArrayList<String> slidesList = new ArrayList<String>();
    private ArrayList<String> slidesLikeList = new ArrayList<String>();
    private ArrayList<String> slidesNoteList = new ArrayList<String>();
    /**
     * Filled only for media. Each entry is null or a comma-separated list of note indexes for the
     * slide at the same position in slidesList.
     */
    private ArrayList<String> slidesIndexList = new ArrayList<String>();

    // CTOR ////////////////////////////////////////////////////////////////////

    public EmailNotes()
    {
        // Get the name of the Sessions activity (may be different depending on settings).
        sessionsTitle = EPUtility.CaptionOverride("EP_CAPTION_SESSIONS", sessionsTitle);
        // Take titles from the layout; a Journal entry enables the journal section.
        DefinesLayout definesLayout = App.data().GetDefinesLayout();
        // The caption override runs first, so a layout "AgendaCategories" entry still wins over
        // it. If an activity appears more than once, its last layout entry sets the title.
        int n = definesLayout.GetNumLayoutItems();
        for (int i=0; i<n; i++)
        {
            String str = definesLayout.GetLayoutActivity(i);

            if (str.equals("AgendaCategories")) sessionsTitle = definesLayout.GetLayoutTitle(i);
            else if (str.equals("Contacts")) contactsTitle = definesLayout.GetLayoutTitle(i);
            else if (str.equals("Journal")) {toggleJournal = true; journalTitle = definesLayout.GetLayoutTitle(i); }
        }

        // These four assignments run after the layout loop and have no condition, so the field
        // initializers for these titles never reach the report.
        slidesTitle = App.data().defines().getActivityTitle("Media");
        membersTitle = App.data().defines().getActivityTitle("Members");
        exhibitorsTitle = App.data().defines().getActivityTitle("Expo");
        speakersTitle = App.data().defines().getActivityTitle("Speakers");
    }

    /**
     * Output order is fixed. A section is written only when its source has entries, and the
     * journal section also needs toggleJournal. Each table is opened with InitTable and closed
     * with FinishTable.
     */
    public void email()
    {
        // Clear the lists
        sessionList.clear();
        // The lists are fields reused across calls, so they are emptied first to keep ids from an
        // earlier run out of this report.
        sessionLikeList.clear();
        sessionNoteList.clear();

        speakerList.clear();
        speakerLikeList.clear();
        speakerNoteList.clear();

        memberList.clear();
        memberLikeList.clear();
        memberNoteList.clear();

        exhibitorList.clear();
        exhibitorLikeList.clear();
        exhibitorNoteList.clear();

        slidesList.clear();
        slidesLikeList.clear();
        slidesNoteList.clear();
        slidesIndexList.clear();

        // Get the list from the profile.
        UserProfile userProfile = App.data().getUserProfile();

        // The last argument receives note indexes. Only media passes a list; the other types pass
        // null because they keep one note each, at index "0".
        userProfile.GetLikesAndNotes("agenda", sessionList, sessionLikeList, sessionNoteList, null);
        userProfile.GetLikesAndNotes("speakers", speakerList, speakerLikeList, speakerNoteList, null);
        userProfile.GetLikesAndNotes("members", memberList, memberLikeList, memberNoteList, null);
        userProfile.GetLikesAndNotes("exhibitors", exhibitorList, exhibitorLikeList, exhibitorNoteList, null);
        userProfile.GetLikesAndNotes("media", slidesList, slidesLikeList, slidesNoteList, slidesIndexList);

        LogUtil.i("EmailNotesActivity", "Session   Notes: " + sessionList.size());
        LogUtil.i("EmailNotesActivity", "Speaker   Notes: " + speakerList.size());
        LogUtil.i("EmailNotesActivity", "Member    Notes: " + memberList.size());
        LogUtil.i("EmailNotesActivity", "Exhibitor Notes: " + exhibitorList.size());
        LogUtil.i("EmailNotesActivity", "Slide     Notes: " + slidesList.size());

        // This loop reads slidesIndexList by slide position, so it expects that list to have at
        // least as many entries as slidesList.
        for (int i=0; i<slidesList.size(); i++) {
            LogUtil.i("EmailNotesActivity", "Slide     Index: " + slidesIndexList.get(i));
        }

        // Load some strings

        String emailTitle = App.data().getDefine("EP_EMAIL_REPORT_TITLE") + ": ";

        // The report title is the configured define followed by ": ".
        email.InitEmail(emailTitle);

        // Add notes table.

        if (sessionList.size() > 0)
        {
            // Open the table.
            email.InitTable(sessionsTitle);

            // For each liked or annotated session, the header is built from its title, a star when
            // liked, and its speaker names, and the escaped note goes below it.
            int sessionListSize = sessionList.size();
            for (int i=0; i<sessionListSize; i++)
            {
                String agendaId = sessionList.get(i);

                // Sessions keep a single note, stored under index "0".
                String note = NotesViewActivity.GetNote("agenda", "note", agendaId, "0");

                AgendaTable table = (AgendaTable) App.data().getTable("agenda");

                AgendaData agenda = new AgendaData();

                // A session id missing from the agenda table is skipped entirely, note included.
                if (table.GetTableData(agendaId, agenda)) {

                    String title = agenda.GetTitle();

                    // A liked session gets a space and the HTML star entity &#9733 after its
                    // title, so "Keynote" becomes "Keynote &#9733".
                    if (sessionLikeList.get(i) != null && sessionLikeList.get(i).equals("like")) {
                        title = title + " ";
                        title = title + "&#9733";
                    }

                    // The list is filled with GetNumSpeaker() empty SpeakerData objects before
                    // GetListFromIds runs. The list is raw, so each element is cast back to
                    // SpeakerData when read.
                    int n = agenda.GetNumSpeaker();
                    SpeakerTable speakerTable = (SpeakerTable) App.data().getTable("speakers");
                    ArrayList speakersList = new ArrayList();
                    for (int m=0; m<n; m++) {
                        SpeakerData speaker = new SpeakerData();
                        speakersList.add(speaker);
                    }

                    speakerTable.GetListFromIds(agenda.GetSpeaker(), speakersList, false);
                    String str = "";
                    // Every name is followed by a space, so two speakers "Ann" and "Bo" give "Ann
                    // Bo ".
                    for (int m=0; m<speakersList.size(); m++) {
                        str += ((SpeakerData)speakersList.get(m)).GetName();
                        str += " ";
                    }

                    email.PushTableHeader(title, "", str);

                    // Replacer escapes angle brackets and apostrophes and turns newlines into
                    // <br/>, so the typed note shows as text.
                    email.PushRow(Replacer(note));
                }
            }
            email.FinishTable();
        }

// Add Speakers

        if (speakerList.size() > 0)
        {
            // Open the table
            email.InitTable(speakersTitle);

            String domain = App.data().getDefine("ROOT_DOMAIN");
            boolean dbg = domain.equals("http://localhost:8888/");

            int speakerListSize = speakerList.size();

            for (int x = 0; x < speakerListSize; x++)
            {
                String speakerId = speakerList.get(x);

                // The note is fetched before the table lookup, so it is discarded when the speaker
                // is not found.
                String note = NotesViewActivity.GetNote("speakers", "note", speakerId, "0");

                SpeakerTable table = (SpeakerTable) App.data().getTable("speakers");

                // If the table is missing, every speaker is skipped, but the table is still opened
                // and finished around the empty loop.
                if (table != null) {

                    SpeakerData speaker = new SpeakerData();

                    if (table.GetTableData(speakerId, speaker)) {

                        // Assemble the Strings
                        String name = "";
                        // The display name is first and last name joined by one space. The star is
                        // added after it when the like entry is "like".
                        name += speaker.GetFirstName() + " ";
                        name += speaker.GetLastName();

                        String category = speaker.GetTitle();
                        String website = speaker.GetURL();
                        String email = speaker.GetEmail();

                        speaker.GetImage().equals("");

                        if (speakerLikeList.get(x) != null && speakerLikeList.get(x).equals("like")) {
                            name = name + " ";
                            name = name + "&#9733";
                        }

                        // Write the header
                        this.email.PushTableHeader(name, "", category);

                        // Write the website url.
                        if (!website.equals("")) {
                            // The stored URL is used both as the link target and as the visible
                            // text: a site "s" yields URL: <a href="s">s</a>.
                            String portal = website;
                            String str = "URL: <a href=\"" + portal;
                            str += "\">";
                            str += portal;
                            str += "</a>";
                            this.email.PushRow(str);
                        }

                        // Write the email address.
                        if (!email.equals("")) {
                            // Starts with a line break so the mail link sits under the URL row,
                            // then writes a localized label and a mailto link that shows the
                            // address.
                            String str = "<br/>\n" + EPLocal.getString(35) + ": <a href=\"mailto:";
                            str += email;
                            str += "\">";
                            str += email;
                            str += "</a>";
                            this.email.PushRow(str);
                        }

                        // StartColumn and EndColumn are always paired, even when the note is
                        // empty, so every speaker entry closes its column.
                        this.email.StartColumn();

                        // Write the note
                        if (!note.equals("")) {
                            // A non-empty note is preceded by <br/> to separate it from the
                            // contact rows above.
                            this.email.PushColumnString("<br/>" + Replacer(note));
                        }

                        this.email.EndColumn();
                    }
                }
            }
            this.email.FinishTable();
        }

        // Members

        if (memberList.size() > 0)
        {
            // Open the table
            email.InitTable(membersTitle);

            String domain = App.data().getDefine("ROOT_DOMAIN");
            boolean dbg = domain.equals("http://localhost:8888/");

            int memberListSize = memberList.size();

            for (int x = 0; x < memberListSize; x++)
            {
                // Holds a member id; the block mirrors the speaker block line for line.
                String speakerId = memberList.get(x);

                String note = NotesViewActivity.GetNote("members", "note", speakerId, "0");

                // Members are read through SpeakerTable, so a member row has the same name, title,
                // URL and email fields as a speaker.
                SpeakerTable table = (SpeakerTable) App.data().getTable("members");

                if (table != null) {

                    SpeakerData speaker = new SpeakerData();

                    if (table.GetTableData(speakerId, speaker)) {

                        // Assemble the Strings
                        String name = "";
                        name += speaker.GetFirstName() + " ";
                        name += speaker.GetLastName();

                        String category = speaker.GetTitle();

                        String website = speaker.GetURL();

                        // Header, URL row, mail row and note column follow the speaker layout
                        // exactly, with memberLikeList supplying the star.
                        String email = speaker.GetEmail();

                        speaker.GetImage().equals("");

                        if (memberLikeList.get(x) != null && memberLikeList.get(x).equals("like")) {
                            name = name + " ";
                            name = name + "&#9733";
                        }

                        // Write the header
                        this.email.PushTableHeader(name, "", category);

                        // Write the website url.
                        if (!website.equals("")) {
                            String portal = website;
                            String str = "URL: <a href=\"" + portal;
                            str += "\">";
                            str += portal;
                            str += "</a>";
                            this.email.PushRow(str);
                        }

                        // Write the email address.
                        if (!email.equals("")) {
                            String str = "<br/>\n" + EPLocal.getString(35) + ": <a href=\"mailto:";
                            str += email;
                            str += "\">";
                            str += email;
                            str += "</a>";
                            this.email.PushRow(str);
                        }

                        this.email.StartColumn();

                        // Write the note
                        if (!note.equals("")) {
                            this.email.PushColumnString("<br/>" + Replacer(note));
                        }

                        this.email.EndColumn();
                    }
                }
            }
            this.email.FinishTable();
        }

        // Exhibitors

        if (exhibitorList.size() > 0) {
            // Exhibitors have no category, so the third header argument is empty and the header
            // shows only the exhibitor title and the optional star.
            email.InitTable(exhibitorsTitle);

            int exhibitorListSize = exhibitorList.size();

            for (int i = 0; i < exhibitorListSize; i++) {
                String exhibitorId = exhibitorList.get(i);

                // As with speakers, the note is fetched for every id but written only when the
                // exhibitor is found and the note is non-empty.
                String note = NotesViewActivity.GetNote("exhibitors", "note", exhibitorId, "0");

                ExhibitorTable table = (ExhibitorTable) App.data().getTable("exhibitors");

                if (table != null) {

                    ExhibitorData exhibitor = new ExhibitorData();

                    if (table.GetTableData(exhibitorId, exhibitor)) {
                        String name = exhibitor.GetTitle();
                        String website = exhibitor.GetURL();
                        String email = exhibitor.GetEmail();

                        if (exhibitorLikeList.get(i) != null && exhibitorLikeList.get(i).equals("like")) {
                            name = name + " ";
                            name = name + "&#9733";
                        }

                        // Write the header
                        this.email.PushTableHeader(name, "", "");

                        // Write the website url.
                        if (!website.equals("")) {
                            String str = "URL: <a href=\"" + website;
                            str += "\">";
                            str += website;
                            str += "</a>";
                            this.email.PushRow(str);
                        }

                        // Write the email address.
                        if (!email.equals("")) {
                            String str = "<br/>\n" + EPLocal.getString(35) + ": <a href=\"mailto:";
                            str += email;
                            str += "\">";
                            str += email;
                            str += "</a>";
                            this.email.PushRow(str);
                        }

                        // The column is opened and closed for every exhibitor found, keeping the
                        // builder's column calls paired.
                        this.email.StartColumn();

                        // Write the note
                        if (!note.equals("")) {
                            this.email.PushColumnString("<br/>" + Replacer(note));
                        }

                        this.email.EndColumn();
                    }
                }
            }
            this.email.FinishTable();
        }

        if (toggleJournal)
        {
            // The journal is walked volume by volume, then issue by issue and category by
            // category, and only articles that are liked or carry a note are written.
            JournalManager journalData = App.data().getJournalManager(null);

            // A single MediaData is reused; GetTableData refills it for each article before its
            // name and author are read.
            MediaData mediaData = new MediaData();

            MediaTable mediaTable = (MediaTable)App.data().getTable("mediaext");

            // One-element arrays act as out-parameters that GetIssue fills with the issue title,
            // date and location.
            String[] strTitle = new String[1];
            String[] strDate = new String[1];
            String[] strLcn = new String[1];

            // Set once an issue header was written; later issue headers get a separator line.
            boolean bNeedBreak = false;

            // The journal table is opened on the first qualifying article, not up front, so a
            // journal with no liked or annotated articles adds no empty table; FinishTable at the
            // end runs only if it was opened.
            boolean bFinishTable = false;

            for (int iVolume=0; iVolume<journalData.GetNumVolumes(); iVolume++)
            {
                for (int iIssue=0; iIssue<journalData.GetNumIssues(iVolume); iIssue++)
                {
                    // Tracks, for the current issue only, whether the issue title header has been
                    // written; it starts false for each issue.
                    boolean bFinishCategory = false;
                    if (journalData.GetIssue(iVolume, iIssue, strTitle, strDate, strLcn))
                    {
                        bFinishCategory = false;
                        for (int iCategory=0; iCategory<journalData.GetNumCategories(iVolume, iIssue); iCategory++)
                        {
                            String[] strCategName = new String[1];
                            if (journalData.GetCategory(iVolume, iIssue, iCategory, strCategName))
                            {
                                ArrayList<String> articleIds = new ArrayList<String>();
                                // The returned count drives the loop below, so it must match the
                                // number of ids placed in articleIds.
                                int numArticles = journalData.GetArticlesIdList(strCategName[0], iVolume, iIssue, articleIds);

                                for (int m=0; m<numArticles; m++) {
                                    mediaTable.GetTableData(articleIds.get(m), mediaData);

                                    // Journal likes are read directly from the "mediaext" profile
                                    // entries rather than from the lists filled earlier in
                                    // email().
                                    boolean isLiked = App.data().getUserProfile().ItemExists("mediaext", "like", articleIds.get(m));
                                    String note = NotesViewActivity.GetNote("mediaext", "note", articleIds.get(m), "0");

                                    // An article qualifies when it is liked or its note is
                                    // non-empty; all others produce no output.
                                    if (isLiked || note.length() > 0) {

                                        if (bFinishTable == false) {
                                            email.InitTable(journalTitle);
                                            bFinishTable = true;
                                        }
                                        // The first qualifying article in an issue writes that
                                        // issue's title. From the second written issue onward, a
                                        // separator line comes first. With issues A (two
                                        // qualifying), B (none) and C (one), the output is A's
                                        // header and two articles, then a line, then C's header
                                        // and one article.
                                        if (bFinishCategory == false) {
                                            if (bNeedBreak) {
                                                email.BreakWithLine();
                                            }
                                            email.PushTableHeader(strTitle[0], "", "");
                                            bFinishCategory = true;
                                            bNeedBreak = true;
                                        }

                                        String name = mediaData.GetName();
                                        String author = mediaData.GetMetaId3();

                                        if (isLiked) {
                                            // The star comes before the article name here, with no
                                            // space, unlike the other sections.
                                            name = "&#9733" + name;
                                        }
                                        if (author.length() > 0) {
                                            // A non-empty author from GetMetaId3 is put in italics
                                            // above the note, separated by two line breaks.
                                            note = "<i>" + author + "</i><br><br>" + note;
                                        }

                                        // Each article is written as its own header, with the note
                                        // as the third argument, then closed with Break and
                                        // EndColumn.
                                        email.PushTableHeader(name, "", note);

                                        email.Break();
                                        email.EndColumn();
                                    }
                                }
                            }
                        }
                    }

                    // One more EndColumn closes each issue that wrote a header; issues with no
                    // qualifying article skip it.
                    if (bFinishCategory) {
                        email.EndColumn();
                    }
                }
            }

            if (bFinishTable) {
                email.FinishTable();
            }
        }

// Slides

        if (slidesList.size() > 0) {

            // One MediaData is shared by all slides and refilled by GetTableData for each id.
            MediaData data = new MediaData();
            MediaTable slidesTable = (MediaTable) App.data().getTable("media");

            // Open the slides table
            email.InitTable(slidesTitle);

            for (int i = 0; i < slidesList.size(); i++) {

                String mediaId = slidesList.get(i);

                if (slidesTable.GetTableData(mediaId, data)) {
                    String name = data.GetName();
                    if (slidesLikeList.get(i) != null && slidesLikeList.get(i).equals("like")) {
                        name = name + " ";
                        name = name + "&#9733";
                    }

                    String desc = data.GetDesc();
                    // A description that contains "<html>" is left out, so only plain descriptions
                    // are placed in the header.
                    if (desc.contains("<html>")) desc = "";

                    email.PushTableHeader(name, "", desc);

                    // A null index entry leaves a zero-length array, which falls back to the
                    // single index "0". An entry "3,7" produces two rows, for notes 3 and 7.
                    String[] indexes = new String[0];
                    if (slidesIndexList.get(i) != null) indexes = slidesIndexList.get(i).split(",");
                    if (indexes.length == 0) indexes = new String[]{"0"};

                    for (int m=0; m<indexes.length; m++) {

                        String note = NotesViewActivity.GetNote("media", "note", mediaId, indexes[m]);

                        String linkUrl = "";
                        String linkText = "";
                        String footId = "";
                        String lineBreak = "";

                        // For "xpub" items each index is a page number. The link is built as URL +
                        // "/index.php?page=" + page, so index "7" links to page 7.
                        // Integer.parseInt throws when the index is not numeric.
                        if (data.GetType().equals("xpub")) {
                            int page = Integer.parseInt(indexes[m]);

                            linkUrl = data.GetURL() + "/index.php?page=" + page;
                            linkText = EPLocal.getString(391) + " " + EPLocal.getString(478);
                            footId = "<br/>";
                            lineBreak = "<br>";
                        }
                        // A pdf links to its file URL whatever the index. Types other than xpub
                        // and pdf get no link, no leading <br/> and no line break in their rows.
                        if (data.GetType().equals("pdf")) {
                            linkUrl = data.GetURL();
                            linkText = EPLocal.getString(391) + " " + EPLocal.getString(478);
                            footId = "<br/>" + footId;
                            lineBreak = "<br>";
                        }

                        // The escaped note follows the break prefix and is written as one table
                        // row together with the optional link text and URL.
                        String str1 = footId + Replacer(note);
                        email.PushTableRow(lineBreak, linkUrl, "", linkText, str1, false);
                    }
                }
                // Each slide's column is closed once after all its note rows.
                email.EndColumn();
            }
            email.FinishTable();
        }

        // Contacts
        ArrayList<Map<String, String>> listArray = new ArrayList<Map<String, String>>();

        // Each returned map holds the encoded card under "val"; BuildContactsJSON also reads its
        // "idx".
        App.data().getUserProfile().GetContacts(listArray);

        int listArraySize = listArray.size();

        if (listArraySize > 0) {
            // Open the table
            email.InitTable(contactsTitle);

            for (int ix=0; ix<listArraySize; ix++)
            {
                Map<String, String> map = listArray.get(ix);

                MECard card = new MECard();
                // MECard parses the stored value into fields. Here every contact gets a row
                // whatever Decode returns, whereas BuildContactsJSON keeps only contacts that
                // decode.
                card.Decode(map.get("val"));

                String first = card.GetFirstName();
                String last = card.GetLastName();
                String title = card.GetTitle();
                String org = card.GetOrg();
                String phone = card.GetPhone();
                String website = card.GetURL();
                String email = card.GetEmail();
                String note = card.GetNote();

                // Write the header
                this.email.PushTableHeader(first + " "  + last, "", "");

                // The card's organisation, title, email, phone, website and note are handed to the
                // builder in one call under the name header.
                this.email.PushTableContact(org, title, email, phone, website, note);
            }

            // A single EndColumn closes the whole contacts section, not one per contact.
            this.email.EndColumn();
        }

        email.FinishTable();

        // Finish the message.
        email.FinishEmail();
    }

    /**
     * Writes rtnDict["contact"] as an object keyed by each contact's idx, each value being {"val":
     * raw card}. With contacts "1" and "2" where only "1" decodes, the result is
     * {"contact":{"1":{"val":"..."}}}.
     */
    boolean BuildContactsJSON(JSONObject rtnDict)
    {
        boolean rtn = false;

        ArrayList<Map<String, String>> listArray = new ArrayList<Map<String, String>>();

        // The count returned by GetContacts decides whether anything is written; the loop then
        // walks listArray.
        int count = App.data().getUserProfile().GetContacts(listArray);

        if (count > 0) {
            try {
                JSONObject contactsDict = new JSONObject();

                for ( int i = 0; i < listArray.size(); i++) {
                    JSONObject contactDict = new JSONObject();

                    MECard card = new MECard();
                    if (card.Decode(listArray.get(i).get("val"))) {
                        contactDict.put("val", listArray.get(i).get("val"));
                        contactsDict.put(listArray.get(i).get("idx"), contactDict);
                    }
                }

                rtnDict.put("contact", contactsDict);
            }
            catch (JSONException ex) {
                LogUtil.e("EmailNotes", "JSONException: " + ex.getLocalizedMessage());
            }
            // The result is true whenever the profile had contacts, including when a JSONException
            // stopped the JSON being written, so true does not by itself mean the key exists.
            rtn = true;
        }

        return rtn;
    }

    /**
     * Fills the caller's rtnDict with the "contact" section through BuildTableJSON, logs the
     * serialized object, and reports success when that string is non-empty.
     */
    boolean BuildContactsJSON(JSONObject rtnDict, String[] errorMsg){

        JSONObject json = rtnDict;

        HashMap<String, ArrayList<String>> profileTableDict = new HashMap<>();
        ArrayList<String> profileKeyList;

        profileKeyList = new ArrayList<>();

        profileTableDict.put("contact", profileKeyList);

        BuildTableJSON(json, profileTableDict);

        String jsonStr = json.toString();

        if (jsonStr != null && !jsonStr.isEmpty()) {
            LogUtil.i("EmailNotes", jsonStr);
            return true;
        }

        errorMsg[0] = "ConvertToJSON failed";

        return false;
    }

    /**
     * Writes one token of one item into rtnDict using the most recent profile entry. It writes
     * nothing unless that entry's oper is "store" and its value is non-empty. If there is no entry
     * or the latest is not a store, it adds failure text to errorMsg[0] and returns false; an
     * empty stored value returns false with errorMsg left as it was.
     */
    boolean GetItemAndAddToDictionary(UserProfile userProfile, JSONObject rtnDict, String type, String token, String id, String[] errorMsg) {

        ArrayList<Map<String, String>> items = new ArrayList<>();

        String key = "";

        if (userProfile.GetLastItem(type, token, id, items) > 0 && items.get(0).get("oper").equals("store")) {
            if (!items.get(0).get("val").isEmpty()) {
                try {
                    // The note value is converted with ATIVNoteFormat.ReadNote only when
                    // IsATIVNote recognises it; otherwise the raw text is kept.
                    if (token.equals("note")) {
                        String rtnNote = new String();
                        String note = items.get(0).get("val");
                        if (ATIVNoteFormat.IsATIVNote(note)) {
                            note = ATIVNoteFormat.ReadNote(note);
                        }
                        rtnDict.put("note", note);
                        return true;
                    } else {
                        key = items.get(0).get("val");
                        // For "like" and "credit" the written value is the item id itself, so a
                        // like on "s12" gives {"like":"s12"}. "schedule" always writes "true", and
                        // any other token writes the stored value unchanged.
                        if (token.equals("like") || token.equals("credit")) {
                            key = id;
                        } else if (token.equals("schedule")) {
                            key = "true";
                        }
                        rtnDict.put(token, key);
                        return true;
                    }
                } catch (JSONException ex) {
                    LogUtil.e("EmailNotes", "JSONException: " + ex.getLocalizedMessage());
                }
            }
        } else {
            errorMsg[0] = errorMsg[0] + "GetItemsOrderByIdx failed: " + errorMsg[0];
        }

        return false;
    }

    /**
     * Like GetItemAndAddToDictionary, but it walks every per-index entry of a paged (xpub) item.
     * Each stored, non-empty entry lands under its index key, for example
     * {"4":{"note":"...","like":"..."}}. It returns true whenever GetItemsOrderByIdx succeeds,
     * even if nothing was added.
     */
    boolean GetXpubItemAndAddToDictionary(UserProfile userProfile, JSONObject rtnDict, String type, String token, String id, String[] errorMsg) {

        String key = "";
        ArrayList<UserProfileItem> items = new ArrayList<>();

        if (userProfile.GetItemsOrderByIdx(type, token, id, items, errorMsg)) {
            for (int i = 0; i < items.size(); i++) {
                 if (!items.get(i).GetVal().isEmpty()) {
                     if (items.get(i).GetOper().equals("store")) {
                         try {
                             JSONObject itemDict = new JSONObject();

                             // The object already stored under this index is reused. Because the
                             // caller makes one call per token into the same dictionary, this
                             // keeps a later token call from replacing the keys an earlier one
                             // wrote for that page.
                             if (rtnDict.has(items.get(i).GetIdx())) {
                                 itemDict = (JSONObject)rtnDict.get(items.get(i).GetIdx());
                             }

                             // Only "note" and "like" write a key. Other tokens, such as "current"
                             // from BuildXpubJSON, still store an empty object under the index.
                             if (token.equals("note")) {
                                 String rtnNote = new String();
                                 String note = items.get(i).GetVal();
                                 if (ATIVNoteFormat.IsATIVNote(note)) {
                                     note = ATIVNoteFormat.ReadNote(items.get(i).GetVal());
                                 }
                                 itemDict.put("note", note);
                             } else if (token.equals("like")) {
                                 key = items.get(i).GetVal();
                                 itemDict.put("like", key);
                             }

                             rtnDict.put(items.get(i).GetIdx(), itemDict);
                         } catch (JSONException ex) {
                             LogUtil.e("EmailNotes", "JSONException: " + ex.getLocalizedMessage());
                         }
                     }
                 }
            }

            return true;
        }
        else {
            errorMsg[0] = errorMsg[0] + "GetItemsOrderByIdx failed: " + errorMsg[0];
        }

        return false;
    }

    /**
     * Passing an empty id map means no type has a filter, so every profile id of each requested
     * type is included.
     */
    boolean BuildTableJSON(JSONObject rtnDict, HashMap<String, ArrayList<String>> profileTableDict) {
        return BuildTableJSONWithIdList(rtnDict, profileTableDict, new HashMap<String, ArrayList<String>>());
    }

    /**
     * For each requested type, writes rtnDict[type] = {id: {token: value}}. Contacts are delegated
     * to BuildContactsJSON, and their token list is not read. A type with no matching profile ids
     * adds no key. The method returns true whenever it completes, including after a caught
     * JSONException.
     */
    boolean BuildTableJSONWithIdList(JSONObject rtnDict, HashMap<String, ArrayList<String>> profileTableDict, HashMap<String, ArrayList<String>> idListDict) {

        MediaTable mediaTable = (MediaTable) App.data().getTable("media");

        for (Map.Entry<String, ArrayList<String>> entry : profileTableDict.entrySet()) {
            String profileType = entry.getKey();
            if (profileType.equals("contact")) {
                BuildContactsJSON(rtnDict);
            }
            else {
                ArrayList<String> idList = idListDict.get(profileType);

                ArrayList<String> profileIds = new ArrayList<String>();
                ArrayList<String> xpubIds = new ArrayList<String>();
                ArrayList<String> timestamps = new ArrayList<>();

                UserProfile userProfile = App.data().getUserProfile();

                ArrayList<String> tokenList = entry.getValue();

                // Collects the distinct ids that have any of the listed tokens for this type,
                // ordered by timestamp; the timestamps are collected but not used further here.
                userProfile.GetDistinctFieldArrayFromTypesOrderedByTs(profileType, tokenList, profileIds, timestamps);

                if (profileIds.size() > 0) {
                    try {
                        // Media ids are split into paged xpub ids, which are read per page index,
                        // and all other media ids, which are read as flat items. For other types
                        // the xpub list is emptied so only the flat path runs.
                        if (profileType.equals("media")) {
                            ArrayList<String> types = new ArrayList<String>();
                            mediaTable.GetIdsFromIdsWhereType("xpub", profileIds, xpubIds);
                            mediaTable.GetIdsFromIdsWhereNotType("xpub", profileIds, types);
                            profileIds = types;
                        } else {
                            xpubIds.clear();
                        }

                        JSONObject typeDict = new JSONObject();

                        for (int i = 0; i < xpubIds.size(); i++) {
                            // A null or empty id list means no filter; otherwise only ids in the
                            // list are written.
                            if (idList == null || idList.size() <= 0 || idList.contains(xpubIds.get(i))) {
                                JSONObject xpubDict = new JSONObject();

                                for (int j = 0; j < tokenList.size(); j++) {
                                    String[] errorMsg = new String[1];
                                    // Failures here are logged at info level because a missing
                                    // token for an item is expected; the flat path below logs at
                                    // error level.
                                    if (!GetXpubItemAndAddToDictionary(userProfile, xpubDict, profileType, tokenList.get(j), xpubIds.get(i), errorMsg)) {
                                        LogUtil.i("EmailNotes", "GetItemAndAddToDictionary failed: " + errorMsg[0]);
                                    }
                                }
                                typeDict.put(xpubIds.get(i), xpubDict);
                            }
                        }

                        for (int i = 0; i < profileIds.size(); i++) {
                            if (idList == null || idList.size() <= 0 || idList.contains(profileIds.get(i))) {
                                JSONObject profileDict = new JSONObject();
                                for (int j = 0; j < tokenList.size(); j++) {
                                    String[] errorMsg = new String[1];
                                    if (!GetItemAndAddToDictionary(userProfile, profileDict, profileType, tokenList.get(j), profileIds.get(i), errorMsg)) {
                                        LogUtil.e("EmailNotes", "GetItemAndAddToDictionary failed: " + errorMsg[0]);
                                    }
                                }

                                // Xpub and flat items share typeDict, keyed by their own ids; a
                                // flat item whose token lookups all fail is still added, as an
                                // empty object.
                                typeDict.put(profileIds.get(i), profileDict);
                            }
                        }

                        // The type's object is attached only after all its items are built, so an
                        // exception inside the try leaves this type out of rtnDict.
                        rtnDict.put(profileType, typeDict);
                    } catch (JSONException ex) {
                        LogUtil.e("EmailNotes", "JSONException: " + ex.getLocalizedMessage());
                    }
                }
            }
        }

        return true;
    }

    /**
     * Serializes agenda likes, notes, credits and schedule flags into agendaJsonStr[0], for
     * example {"agenda":{"s1":{"like":"s1","schedule":"true"}}}. errorMsg[0] is set only on the
     * failure branches.
     */
    public boolean BuildAgendaJSON(String[] agendaJsonStr, String[] errorMsg){
        JSONObject json = new JSONObject();

        HashMap<String, ArrayList<String>> profileTableDict = new HashMap<>();
        ArrayList<String> profileKeyList;

        profileKeyList = new ArrayList<>();

        profileKeyList.add("like");
        profileKeyList.add("note");
        profileKeyList.add("credit");
        profileKeyList.add("schedule");

        profileTableDict.put("agenda", profileKeyList);

        if (BuildTableJSON(json, profileTableDict)) {
            String jsonStr = json.toString();

            if (!jsonStr.isEmpty()) {
                agendaJsonStr[0] = jsonStr;
                LogUtil.i("EmailNotes", jsonStr);
                return true;
            }
            else {
                errorMsg[0] = "BuildAllJSON";
            }
        }
        else {
            errorMsg[0] = "ConvertToJSON failed";
        }

        return false;
    }

    /**
     * Produces the same contact section as BuildContactsJSON(JSONObject), but in a fresh object
     * whose string form is handed back through contactJsonStr[0].
     */
    public boolean BuildContactsJSON(String[] contactJsonStr, String[] errorMsg)
    {
        JSONObject json = new JSONObject();

        HashMap<String, ArrayList<String>> profileTableDict = new HashMap<>();

        profileTableDict.put("contact", new ArrayList<String>());

        if (BuildTableJSON(json, profileTableDict)) {
            String jsonStr = json.toString();

            if (!jsonStr.isEmpty()) {
                contactJsonStr[0] = jsonStr;
                LogUtil.i("EmailNotes", jsonStr);
                return true;
            }
            else {
                errorMsg[0] = "BuildAllJSON";
            }
        }
        else {
            errorMsg[0] = "ConvertToJSON failed";
        }

        return false;
    }

    /**
     * Restricts the "media" section to the single id xpubId and asks for the "current", "like" and
     * "note" tokens. A paged id gives per-page objects such as
     * {"media":{"x9":{"4":{"like":"..."}}}}, while a non-paged media id falls through to the flat
     * per-token path.
     */
    public boolean BuildXpubJSON(String xpubId, String[] xpubJsonStr, String[] errorMsg){
        JSONObject json = new JSONObject();

        HashMap<String, ArrayList<String>> profileTableDict = new HashMap<>();
        ArrayList<String> profileKeyList;

        profileKeyList = new ArrayList<>();

        profileKeyList.add("current");
        profileKeyList.add("like");
        profileKeyList.add("note");

        profileTableDict.put("media", profileKeyList);

        HashMap<String, ArrayList<String>> idListDict = new HashMap<>();
        ArrayList<String> idList;

        idList = new ArrayList<>();

        idList.add(xpubId);

        idListDict.put("media", idList);

        if (BuildTableJSONWithIdList(json, profileTableDict, idListDict)) {
            String jsonStr = json.toString();

            if (!jsonStr.isEmpty()) {
                xpubJsonStr[0] = jsonStr;
                LogUtil.i("EmailNotes", jsonStr);
                return true;
            }
            else {
                errorMsg[0] = "BuildAllJSON";
            }
        }
        else {
            errorMsg[0] = "ConvertToJSON failed";
        }

        return false;
    }

    /**
     * Gathers likes and notes for every content type, plus credits for sessions, into one JSON
     * string. The contact token "mecard" is not read, since contacts go through BuildContactsJSON
     * whatever their token list holds.
     */
    public boolean BuildAllJSON(String[] sessionJsonStr, String[] errorMsg){
        HashMap<String, ArrayList<String>> profileTableDict = new HashMap<>();
        ArrayList<String> profileKeyList;

        profileKeyList = new ArrayList<>();
        profileKeyList.add("like");
        profileKeyList.add("note");
        profileKeyList.add("credit");
        profileTableDict.put("agenda", profileKeyList);

        profileKeyList = new ArrayList<>();
        profileKeyList.add("like");
        profileKeyList.add("note");
        profileTableDict.put("speakers", profileKeyList);

        profileKeyList = new ArrayList<>();
        profileKeyList.add("like");
        profileKeyList.add("note");
        profileTableDict.put("members", profileKeyList);

        profileKeyList = new ArrayList<>();
        profileKeyList.add("like");
        profileKeyList.add("note");
        profileTableDict.put("exhibitors", profileKeyList);

        profileKeyList = new ArrayList<>();
        profileKeyList.add("like");
        profileKeyList.add("note");
        profileTableDict.put("media", profileKeyList);

        profileKeyList = new ArrayList<>();
        profileKeyList.add("mecard");
        profileTableDict.put("contact", profileKeyList);

        JSONObject json = new JSONObject();

        if (BuildTableJSON(json, profileTableDict)) {
            String jsonStr = json.toString();

            if (!jsonStr.isEmpty()) {
                sessionJsonStr[0] = jsonStr;
                LogUtil.i("EmailNotes", jsonStr);
                return true;
            }
            else {
                errorMsg[0] = "BuildAllJSON";
            }

        }
        else {
            errorMsg[0] = "ConvertToJSON failed";
        }

        return false;
    }

    /**
     * Puts together a URN whose "url" part points at the site's page.php for the given type and
     * title, plus the item id as "data" and the current conference id. The result goes into urn[0]
     * and the method returns true.
     */
    public boolean BuildURN(String type, String xpubName, String xpubId, String[] urn, String[] errorMsg, boolean bURL)
    {
        String title = xpubName;
        String confId = App.data().getCurrentConfid();

        String domain = App.data().getDefine("ROOT_DOMAIN");
        // The emulator reaches the host machine's localhost through 10.0.2.2.
        if (domain.equals("http://localhost:8888/"))
            domain = "http://10.0.2.2:8888/";

        // Both schemes are removed so the stored url starts at the host. The path, query and
        // placeholders are then added, giving
        // host/web/page.php?page=<type>&project=<confid>&title=<encoded title>&nav=false.
        domain = domain.replace("https://", "");
        domain = domain.replace("http://", "");

        domain += "web/page.php?page=";

        domain += type;
        domain += "&project=##CONFID##&title=##TITLE##&nav=false";

        // Only the title is URL-encoded; the conference id is placed into the query as it is.
        domain = domain.replace("##TITLE##", EPUtility.URLEncodeStr(title));
        domain = domain.replace("##CONFID##", App.data().getCurrentConfid());

        ArrayList<String> linkList = new ArrayList<>();
        linkList.add(EPUtility.CreateURNValue("url", domain));

        ArrayList<String> dataList = new ArrayList<>();
        dataList.add(xpubId);
        linkList.add(EPUtility.CreateURNValue("data", EPUtility.CreateURNSubValue(dataList)));

        linkList.add(EPUtility.CreateURNValue("confid", confId));

        UserProfile userProfile = App.data().getUserProfile();

        // When the user is logged in, the URN carries username and password placeholder tokens
        // rather than the credentials themselves.
        if (userProfile.IsLoggedIn()) {
            linkList.add(EPUtility.CreateURNValue("username", "++USERNAME++"));
            linkList.add(EPUtility.CreateURNValue("password", "++PASSWORD++"));
        }

        // bURL chooses between the URL-shaped form and the plain URN form of the same
        // "html"/"post" link list.
        if (bURL)
            urn[0] = EPUtility.CreateURNAsURL("html", "post", linkList);
        else
            urn[0] = EPUtility.CreateURN("html", "post", linkList);

        return true;
    }

    // ACCESS //////////////////////////////////////////////////////////////////

    String GetEmail() { return email.GetEmail(); }

    /**
     * Escapes a note for the HTML mail. Angle brackets are replaced before newlines become <br/>,
     * so the inserted tags survive. For example "a<b\nc" becomes "a&lt;b<br/>c", whereas the
     * opposite order would turn the break into "&lt;br/&gt;".
     */
    String Replacer(String str)
    {
        String str1 = str;
        str1 = str1.replace("<", "&lt;");
        str1 = str1.replace(">", "&gt;");
        str1 = str1.replace("'", "&apos;");
        str1 = str1.replace("\n", "<br/>");

        return str1;
    }

}
