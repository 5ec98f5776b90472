/*
 * Runs text searches over app tables, plus autocomplete and exact-search requests through the data
 * index manager, and reports results to a list of SearchManagerHandler listeners. A search term is
 * first scanned into find and exclude word lists, with quoted phrases kept whole. Search then
 * posts a message whose what value is the table index; the handler runs SearchTable, which fills
 * idList and notifies SearchComplete. GetAutoComplete and RunExactSearch hand work to the data
 * index manager, which calls back AutoCompleteResults or ExactSearchResults; those store the
 * results and post notification to the main looper. Searches use the table set by SetTableName.
 */
package com.norbera.common;

import android.os.Handler;
import android.os.Message;

import com.norbera.common.Manager.DataIndexMgrHandler;
import com.norbera.common.Table.DataIndexTable;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchManager implements DataIndexMgrHandler {
    private static final String TAG = "SearchManager";

    /**
     * Listener callbacks. This class also implements the same-named DataIndexMgrHandler methods
     * and forwards their results to these on the main thread.
     */
    public interface SearchManagerHandler {
        void SearchComplete();

        void AutoCompleteResults(ArrayList<String> list, String strPartialSearchTerm);

        void ExactSearchResults(String strSearchQuery, String strPartialSearchTerm);
    }

    private static final int MAX_NUMBER_RESULTS = 10;
    private ArrayList<String> tableList = new ArrayList<String>();
    protected String tableName;
    protected String searchTerm;
    protected String lastSearchTerm = "";
    protected String lastSuccessfulSearchTerm = "";
    /**
     * Text last passed to GetAutoComplete with double quotes removed; AutoCompleteResults reads
     * its last character to tell completion from next-word suggestion.
     */
    protected String curWord = "";
    protected String acText = "";
    protected String esText = "";
    /**
     * Output of ScanSearchTerm for the current term. find holds quoted phrases first and then
     * plain words, and exclude holds words typed with a leading '-'; required is only cleared by
     * the scan.
     */
    protected ArrayList<String> find = new ArrayList<String>();
    protected ArrayList<String> required = new ArrayList<String>();
    protected ArrayList<String> exclude = new ArrayList<String>();
    /**
     * Set by every non-empty scan, including scans into caller-supplied lists; SearchTable passes
     * its negation to ExactSearch2.
     */
    protected boolean bFoundQuotedString = false;
    protected boolean bUseSelectorSet = false;
    protected boolean bUseWhereInList = false;
    protected ArrayList<String> whereInList = null;
    protected ArrayList<String> idList = new ArrayList<String>();
    /**
     * Id list handed to the data index manager as a filter when the new autocomplete term extends
     * the last successful one.
     */
    protected ArrayList<String> lastSuccessfulSearchIdList = new ArrayList<String>();
    /**
     * maxList and priorityList start with one entry for table index 0, matching the single name
     * SetTableName keeps in tableList, so set(i) in ResetSearchParameters stays in range.
     */
    private ArrayList<Integer> maxList = new ArrayList<Integer>();
    private ArrayList<Boolean> priorityList = new ArrayList<Boolean>();
    /**
     * Words of curWord split on single spaces with trailing empty strings kept; it is shared
     * between GetAutoComplete and the later AutoCompleteResults callback.
     */
    private ArrayList<String> splitList = new ArrayList<String>();
    protected ArrayList<String> wordList = new ArrayList<String>();
    protected ArrayList<String> resultsList = new ArrayList<String>();
    protected String resultsQuery = "";
    protected ArrayList<SearchManagerHandler> searchHandlers = null;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates this object; msg.what carries the table index to search.
     */
    public Handler searchMsgHandler = new Handler() {
        public void handleMessage(Message msg) {
            RunSearchTable(msg.what);
        }
    };

    /**
     * The handler list is copied, so later changes to the caller's list do not change who gets
     * notified.
     */
    public SearchManager(ArrayList<SearchManagerHandler> handlers) {
        searchHandlers = new ArrayList<SearchManagerHandler>();

        for (int i = 0; i < handlers.size(); i++) {
            searchHandlers.add(handlers.get(i));
        }

        priorityList.add(false);
        maxList.add(1000000);
    }

    public ArrayList<String> GetIdList() {
        return idList;
    }

    /**
     * Query text of the first table in tableList, or an empty string when that table is not
     * loaded.
     */
    public String GetSearchQuery() {
        EPTable table = App.data().getTable(tableList.get(0));
        if (table != null)
            return table.GetTableSearchQuery();

        return "";
    }

    public void SetTableName(String tableName) {
        this.tableName = tableName;
        tableList.clear();
        tableList.add(tableName);
    }

    public void Search(String searchTerm, ArrayList<String> whereInList) {
        // A null or empty whereInList turns off the id restriction.
        bUseWhereInList = whereInList != null && whereInList.size() > 0;
        this.whereInList = whereInList;

        PrepSearch(searchTerm);

        ResetSearchParameters();
        // Scanning happens now; the table search runs on a later pass of the handler's message
        // queue, starting at table index 0.
        searchMsgHandler.sendEmptyMessage(0);
    }

    /**
     * Returns false when no suggestion request is made (last word a bare + or -, an excluded word
     * present, or empty text) and true once a request goes to the data index manager, whose
     * results arrive later through AutoCompleteResults. With no table set, agenda is used for the
     * reuse check, while the request itself passes tableName.
     */
    public boolean GetAutoComplete(String curWord) {
        String tablename = "";
        if (tableList.size() > 0)
            tablename = tableList.get(0);

        if (tablename == null || tablename.length() == 0) {
            tablename = "agenda";
        }

        EPTable table = App.data().getTable(tablename);
        this.curWord = curWord;
        this.curWord = this.curWord.replaceAll("\"", "");
        // Limit -1 keeps trailing empties: "red car " becomes red, car and an empty string, so a
        // trailing space shows up as an empty last word.
        String[] split = this.curWord.split(" ", -1);

        splitList.clear();
        splitList = new ArrayList<String>(Arrays.asList(split));

        if (splitList.size() <= 0) {
            return true;
        }

        String word = splitList.get(splitList.size() - 1);
        if (word.equals("+") || word.equals("-"))
            return false;

        ScanSearchTerm(this.curWord);

        if (exclude.size() > 0) {
            return false;
        }

        boolean findWordMatchesLastWord = false;

        // When the data index will be used, the earlier successful id list is reused as a filter
        // if every find word but the last equals that of lastSuccessfulSearchTerm and the new last
        // word contains the old one, as with "red ca" followed by "red car".
        if (table.WillRunDataIndexSearch(find, required, exclude)) {
            ArrayList<String> findCopy = new ArrayList<String>();
            ArrayList<String> requiredCopy = new ArrayList<String>();
            ArrayList<String> excludeCopy = new ArrayList<String>();
            ScanSearchTerm(lastSuccessfulSearchTerm, findCopy, requiredCopy, excludeCopy);

            // Compare the terms before the last word
            if (find.size() == findCopy.size()) {
                findWordMatchesLastWord = true;
                for (int j = 0; j < find.size() - 1; j++) {
                    if (!find.get(j).equals(findCopy.get(j)))
                        findWordMatchesLastWord = false;
                }

                // Compare the last partial word
                String lastWord = find.get(find.size() - 1);
                String lastSuccessWord = findCopy.get(findCopy.size() - 1);
                if (lastWord.indexOf(lastSuccessWord) == -1)
                    findWordMatchesLastWord = false;
            }
        }

        ArrayList<String> filterIds = null;
        if (findWordMatchesLastWord) {
            filterIds = lastSuccessfulSearchIdList;
        }

        // A trailing space asks for the next word instead of completing the last one.
        if (this.curWord.length() > 0) {
            char tail = this.curWord.charAt(this.curWord.length() - 1);
            if (tail == ' ')
                word = "";
        }

        // An empty input splits into one empty element and returns false here; "red " has two
        // elements and proceeds with an empty word.
        if (word.length() == 0 && splitList.size() <= 1)
            return false;

        App.data().getDataIndexMgr().AutoComplete(tableName, word, splitList, filterIds, this.curWord, this);

        return true;
    }

    /**
     * The scanned find and exclude lists and the raw term go to the data index manager; the result
     * comes back through ExactSearchResults.
     */
    public void RunExactSearch(String searchTerm, ArrayList<String> whereInList) {
        this.searchTerm = searchTerm;

        PrepSearch(searchTerm);

        App.data().getDataIndexMgr().ExactSearch(tableName, searchTerm, find, exclude, this);
    }

    /**
     * Returns the size of idList after the table search adds its matches to it.
     */
    protected int SearchTable(int index, String searchTerm, boolean clearIds) {
        int num = 0;
        String tablename = tableList.get(index);
        EPTable table = App.data().getTable(tablename);
        DataIndexTable dataindex = (DataIndexTable) App.data().getTable("dataindex");

        boolean parent = false;
        // The parent and date selectors are lifted for the search and put back afterwards, parent
        // with an empty value, so bUseSelectorSet reflects only the other selectors.
        if (table.isSelectorSet("parent")) {
            parent = true;
            table.clearSelector("parent");
        }

        String dateSelector = "";
        if (table.isSelectorSet("date")) {
            dateSelector = table.GetSelectorValue("date");
            table.clearSelector("date");
        }
        bUseSelectorSet = !table.getCurrentSelectorSet().Empty();

        ArrayList<String> tmpIdList = new ArrayList<String>();

        // When this table has a data index, ExactSearch2 runs on lower-cased words; if it finds
        // matches it writes a where-in clause into dilist[0] that then restricts the table query.
        if (dataindex.DataIndexExists(tableList.get(index)) && table.WillRunDataIndexSearch(find, required, exclude)) {
            String[] dilist = new String[1];
            ArrayList<String> indexFind = new ArrayList<String>();
            for (int n = 0; n < find.size(); n++)
                indexFind.add(find.get(n).toLowerCase());

            ArrayList<String> indexExclude = new ArrayList<String>();
            for (int n = 0; n < exclude.size(); n++)
                indexExclude.add(exclude.get(n).toLowerCase());

            num = dataindex.ExactSearch2(tableList.get(index), indexFind, indexExclude, dilist, true, !bFoundQuotedString);

            if (num > 0) {
                table.SetWhereInQuery(dilist[0]);
            }
        }

        // After an index hit the text terms are already applied through the where-in clause, so
        // the table search gets empty find and exclude lists; required is passed in both cases.
        ArrayList<String> searchFind = find;
        ArrayList<String> searchExclude = exclude;
        if (num > 0) {
            searchFind = new ArrayList<String>();
            searchExclude = new ArrayList<String>();
        }

        ArrayList<String> tableFields = table.GetTableSearchFields();
        table.GetTableSearch(searchFind, required, searchExclude, idList, whereInList, null, tableFields, 1000000, 0, false, bUseSelectorSet, true);

        if (parent) {
            table.AddSelector("parent", "");
        }

        if (dateSelector.length() > 0) {
            table.AddSelector("date", dateSelector);
        }

        // The where-in clause is cleared so it does not carry into later queries on this table.
        table.ClearWhereInQuery();
        return idList.size();
    }

    void RunSearchTableComplete(int index, int num) {
        // index and num are not passed on; every handler gets the same SearchComplete call.
        for (int i = 0; i < searchHandlers.size(); i++) {
            searchHandlers.get(i).SearchComplete();
        }
    }

    void RunSearchTable(int index) {
        // Out-of-range indexes and empty search terms end the run without notifying handlers.
        if (index < tableList.size() && !searchTerm.isEmpty()) {
            int num = SearchTable(index, searchTerm, priorityList.get(index));
            RunSearchTableComplete(index, num);
        }
    }

    void PrepSearch(String searchTerm) {
        this.searchTerm = searchTerm;
        ScanSearchTerm(this.searchTerm);
    }

    /**
     * Reruns with the find and exclude lists from the last scan and the current whereInList.
     */
    public void Search() {
        ResetSearchParameters();
        searchMsgHandler.sendEmptyMessage(0);
    }

    void SearchIndex(int index) {
        // Posts after 10 milliseconds, with the table index as the message's what value.
        searchMsgHandler.sendEmptyMessageDelayed(index, 10);
    }

    protected void ResetSearchParameters() {
        int i;
        LogUtil.i(TAG, "ResetSearchParameters");

        // idList is cleared only when tableList holds at least one table.
        for (i = 0; i < tableList.size(); i++) {
            maxList.set(i, MAX_NUMBER_RESULTS);
            priorityList.set(i, true);
            idList.clear();
        }
    }

    protected void ScanSearchTerm(String searchTerm) {
        ScanSearchTerm(searchTerm, find, required, exclude);
    }

    protected void ScanSearchTerm(String searchTerm, ArrayList<String> outFind, ArrayList<String> outRequired, ArrayList<String> outExclude) {
        // A null or empty term leaves the output lists and bFoundQuotedString as they were.
        if (searchTerm == null || searchTerm.length() == 0)
            return;

        outFind.clear();
        outExclude.clear();
        outRequired.clear();

        bFoundQuotedString = false;
        // Filter out any doublequoted string before scanning for individual words
        try {
            // Example: "new york" hotel -cheap gives find = new york, hotel and exclude = cheap,
            // each passed through ConditionSearchTermForQuery.
            Pattern pattern = Pattern.compile("\"([^\"]*)\"");
            Matcher matcher = pattern.matcher(searchTerm);
            while (matcher.find()) {
                outFind.add(matcher.group(1));
                bFoundQuotedString = true;
            }
        } catch (Exception e) {

        }

        int i;
        for (i = 0; i < outFind.size(); i++) {
            // Each phrase is cut out of the term with its quotes before the word split, so its
            // words are not added a second time.
            searchTerm = searchTerm.replace("\"" + outFind.get(i) + "\"", "");
            String condsFind = EPUtility.ConditionSearchTermForQuery(outFind.get(i));
            outFind.set(i, condsFind);
        }

        // Splitting on single spaces yields empty tokens for repeated spaces; the length checks
        // skip them, and a lone - is dropped as well.
        String[] words = searchTerm.split(" ");

        for (i = 0; i < words.length; i++) {
            if (words[i].startsWith("-")) {
                String tstr = words[i].substring(1);
                if (tstr.length() > 0) {
                    String trem = EPUtility.ConditionSearchTermForQuery(tstr);
                    outExclude.add(trem);
                }

            } else {
                String tstr = words[i];
                if (tstr.length() > 0) {
                    String trem = EPUtility.ConditionSearchTermForQuery(tstr);
                    outFind.add(trem);
                }
            }
        }
    }

    /*
     * DataIndexManager callback routine after running AutoComplete
     *
     */
    @Override
    public void AutoCompleteResults(ArrayList<String> list, String curContext) {
        // Suggestions are rebuilt into whole lines from splitList and curWord as they were set by
        // the latest GetAutoComplete call.
        int i;
        acText = curContext;
        wordList.clear();
        wordList.ensureCapacity(list.size());

        if (splitList.size() < 1) {
            for (i = 0; i < list.size(); i++) {
                wordList.add(list.get(i));
            }
        } else {
            // If the last character is a ' ', then append the list by just adding another word
            char tail = curWord.charAt(curWord.length() - 1);
            if (tail == ' ') {
                for (i = 0; i < list.size(); i++) {
                    // Each suggestion is appended after a space to the joined typed words.
                    String word = EPUtility.CreateSeparatedString(splitList, " ", false);
                    word += " " + list.get(i);
                    wordList.add(word);
                }
            } else {
                if (splitList.size() > 1) {
                    // Remove last word and replace it with this context
                    List<String> inList = splitList.subList(0, splitList.size() - 1);

                    // Copied into a new list because subList is only a view of splitList.
                    ArrayList<String> newList = new ArrayList<String>();
                    newList.addAll(inList);

                    for (i = 0; i < list.size(); i++) {
                        String word = EPUtility.CreateSeparatedString(newList, " ", false);
                        word += " " + list.get(i);
                        wordList.add(word);
                    }
                } else {
                    // A single partial word is replaced outright by each suggestion.
                    for (i = 0; i < list.size(); i++) {
                        wordList.add(list.get(i));
                    }
                }
            }
        }

        // Listeners are notified from the main looper, not from the thread that delivered the
        // results.
        Handler handler = new Handler(App.getAppContext().getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                NotifyAutoComplete();
            }
        });
    }

    @Override
    public void ExactSearchResults(String searchQueryString, String curContext) {
        esText = curContext;
        // resultsQuery and esText are stored in fields so the posted Runnable reads them when it
        // runs.
        resultsQuery = searchQueryString;

        Handler handler = new Handler(App.getAppContext().getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                NotifyExactSearch();
            }
        });
    }

    protected void NotifyAutoComplete() {
        for (int i = 0; i < searchHandlers.size(); i++) {
            searchHandlers.get(i).AutoCompleteResults(wordList, acText);
        }
    }

    protected void NotifyExactSearch() {
        for (int i = 0; i < searchHandlers.size(); i++) {
            searchHandlers.get(i).ExactSearchResults(resultsQuery, esText);
        }
    }
}
