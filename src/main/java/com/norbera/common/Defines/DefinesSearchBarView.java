/*
 * Builds a search bar in code: an edit field with optional clear and search buttons, a transparent
 * overlay that shows an inline completion suffix, and an external suggestion dropdown. Each edit
 * goes through a TextWatcher. It either runs an exact index search when the text ends in a space,
 * or starts a 600 ms debounce Timer that asks the SearchManager for completions. Results come back
 * through the SearchManagerHandler callbacks and go on to the EnhancedSearchHandler or the
 * suggestion list. The Set… methods must run before BuildView, which reads their flags, and
 * SetSearchManager must precede SetTableName.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.App;
import com.norbera.common.SearchManager;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.View.AutoCompleteView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * onClick tells its sources apart by view tag: "text" for the field, "ok" for the search button
 * and "cancel" for the clear button.
 */
public class DefinesSearchBarView extends DefinesView implements View.OnClickListener, View.OnKeyListener, SearchManager.SearchManagerHandler, AutoCompleteView.AutoCompleteViewHandler {

    private static final int AUTO_COMPLETE_MIN_CHAR_LENGTH = 3;
    private static final int AUTO_COMPLETE_DELAY_MS = 600;
    /**
     * Texts of this length or longer clear autocomplete instead of scheduling a request; the limit
     * is set in the constructor from the screen width.
     */
    private int AUTO_COMPLETE_MAX_CHAR_LENGTH = 0;

    private DefinesSearchBarViewHandler handler = null;
    private ImageButton mButtonClear;
    private EditText textView = null;
    private TextView textView2 = null;
    private LinearLayout overallLayout = null;
    private RelativeLayout relLayout = null;

    private AutoCompleteView autoCompleteView = null;

    private int statusBarHeight = 0;

    /**
     * Used both as the row's top padding and as an offset in the overlay's top padding, so the
     * overlay text lines up with the typed text.
     */
    private int linLayoutTopPad = 8;
    private Timer mACTimer = null;
    /**
     * Text for which the latest completion request was sent; AutoCompleteResults drops any
     * response whose searchText differs, so slow stale replies are ignored.
     */
    private String mACText = "";
    /**
     * Text of the latest exact search; ExactSearchResults accepts only results for this exact
     * string.
     */
    private String mSearchText = "";
    /**
     * Set when exact-search results are accepted and cleared on every user edit or clear;
     * AutoCompleteViewTap writes it back into the field when it is non-empty.
     */
    private String mAutoSearchText = "";
    private ArrayList<String> mACResults = new ArrayList<String>();
    private String mTableName = "";
    private SearchManager mSearchManager = null;
    private boolean bIncludeButton = false;
    private boolean bClearButton = false;
    private boolean setFocus = true;
    private boolean bUseAutocomplete = false;
    /**
     * True while the code itself changes the field, so the TextWatcher skips scheduling
     * autocomplete or searching for that change.
     */
    private boolean bSettingText = false;
    /**
     * The overlay is added to relLayout only once, on first use, when the edit field has been laid
     * out and its position can be read.
     */
    private boolean bInitializedTextView2 = false;
    private EnhancedSearchHandler mEnhancedSearchHandler = null;

    /**
     * Read by BuildView, so SetHint only takes effect if called before the view is built.
     */
    String hint = EPLocal.getString(102);

    public interface DefinesSearchBarViewHandler {

        /**
         * Called with "ok" and the current text, or with "cancel" and an empty string.
         */
        public int onSearchBarButtonClick(String name, String pressedButtonGuid);

        /**
         * Receives the full current text after every change, including changes made by the code
         * itself.
         */
        public int onSearchBarButtonKeyInput(String pressedButtonGuid);

        /**
         * Receives the field's text when the field is tapped.
         */
        public void onSearchBarSelect(String pressedButtonGuid);
    }

    /**
     * Supplies the list passed to every exact and full search. It receives the id string from an
     * exact search, and either the id list or, for large result sets, the query string from a full
     * search.
     */
    public interface EnhancedSearchHandler {
        public ArrayList<String> enhancedSearchGetWhereInList();
        public void autoSearchResults(String query);
        public void searchResults(ArrayList<String> idList);
        public void searchResults(String search);
    }


    /**
     * The flag controls whether BuildView adds the "ok" search button.
     */
    public DefinesSearchBarView(DefinesSearchBarViewHandler h, boolean iBI) {
        handler = h;
        bIncludeButton = iBI;

        // Kindle Fire devices always get an ok button
        if (Build.MANUFACTURER.equals("Amazon") && (Build.MODEL.equals("Kindle Fire") || (Build.MODEL.startsWith("KF"))))
            bIncludeButton = true;

        // For example, a screen width of 1080 gives 1080 / 32 = 33.75, truncated to a maximum of
        // 33 characters.
        AUTO_COMPLETE_MAX_CHAR_LENGTH = (int) (EPUtility.getScreenWidth() / 32.0f);
    }


    public void SetClearButton(boolean b) {
        bClearButton = b;
    }


    /**
     * Does nothing before BuildView has created the field.
     */
    public void HideKeyboard(Context context) {
        if (textView != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(textView.getWindowToken(), 0);
        }
    }


    /**
     * Does nothing unless SetUseAutocomplete(true) created the overlay. The first call positions
     * the overlay and adds it to the layout; later calls only resync its width to the edit field.
     */
    protected void ShowSuggestText(SpannableString text) {
        if (textView2 != null) {
            if (!bInitializedTextView2)
                SetupTextView2();
            else
                textView2.setWidth(textView.getWidth());

            textView2.setText(text);
            textView2.setVisibility(View.VISIBLE);
        }
    }

    public void HideSuggestText() {
        if (textView2 != null) {
            textView2.setVisibility(View.GONE);
            textView2.setText("");
        }
    }


    /**
     * Dereferences the search manager, so SetSearchManager must come first; a non-empty name turns
     * on the trailing-space exact search and HandleSearch.
     */
    public void SetTableName(String tn) {
        mTableName = tn;
        mSearchManager.SetTableName(mTableName);
    }

    public void SetFocus(boolean b) {
        setFocus = b;
    }

    public void SetHint(String h) {
        hint = h;
    }

    public void SetText(String text) {
        if (textView != null)
            textView.setText(text);
    }

    public String GetText() {
        return (textView != null) ? textView.getText().toString() : "";
    }

    public View GetView() {
        return overallLayout;
    }


    /**
     * Must run before suggestions are shown, because the overlay TextView exists only when this is
     * called with true.
     */
    public void SetUseAutocomplete(Context context, boolean b) {
        bUseAutocomplete = b;
        if (bUseAutocomplete)
            textView2 = new TextView(context);
    }

    public void SetAutoCompleteView(AutoCompleteView a) {
        autoCompleteView = a;
    }

    public void SetEnhancedSearchHandler(EnhancedSearchHandler esh) {
        mEnhancedSearchHandler = esh;
    }

    public void SetSearchManager(SearchManager sm) {
        mSearchManager = sm;
    }

    public void SetStatusBarHeight(int statTop) {
        statusBarHeight = statTop;
    }

    /**
     * Resets the input type because BuildView sets TYPE_NULL when focus is off, which keeps the
     * keyboard away until the field is tapped.
     */
    public void Activate() {
        textView.setInputType(InputType.TYPE_CLASS_TEXT);
        textView.requestFocus();
        textView.setCursorVisible(true);
        InputMethodManager imm = (InputMethodManager) App.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(textView, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Requires the enhanced handler whenever a search manager is set; the results arrive later
     * through SearchComplete.
     */
    public void Search() {
        if (mSearchManager != null) {
            HideSuggestText();
            ArrayList<String> whereList = mEnhancedSearchHandler.enhancedSearchGetWhereInList();
            mSearchManager.Search(textView.getText().toString(), whereList);
        }
    }

    /**
     * Nesting is overallLayout, then relLayout, then the horizontal row, so that the overlay
     * TextView added to relLayout later stacks over the row.
     */
    public View BuildView(Context context) {
        ContextThemeWrapper cw = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light);

        overallLayout = new LinearLayout(cw);
        overallLayout.setOrientation(LinearLayout.VERTICAL);
        overallLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        overallLayout.setGravity(Gravity.BOTTOM);

        relLayout = new RelativeLayout((cw));
        relLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout linLayout = new LinearLayout(cw);
        linLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linLayout.setOrientation(LinearLayout.HORIZONTAL);
        linLayout.setPaddingRelative(10, linLayoutTopPad, 5, 2);
        linLayout.setBackgroundColor(bgColor);
        // The three identical stops give a solid fill, and setBackground replaces the color set on
        // the previous line.
        int colors[] = {0xFFF7F7F7, 0xFFF7F7F7, 0xFFF7F7F7};
        GradientDrawable d = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        linLayout.setBackground(d);


        textView = new EditText(cw);
        textView.setTag("text");
        textView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        int drawable = FilesUtil.getDrawableResource("ic_searchbar");
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, 0, 0, 0);
        textView.setCompoundDrawablePadding(5);
        textView.setHintTextColor(Color.GRAY);
        textView.setHint(hint);
        textView.setText("");
        textView.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);
        textView.setMinHeight(35);
        textView.setMaxHeight(35);
        textView.setTextColor(Color.BLACK);
        textView.setOnKeyListener(this);
        textView.setOnClickListener(this);
        // With focus off the field accepts no typed input, so no keyboard appears until Activate
        // switches it back to text input.
        if (!setFocus) {
            textView.setInputType(InputType.TYPE_NULL);
            textView.setFocusable(true);
        } else {
            textView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            textView.requestFocus();
        }

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field rather than s; both hold the same text after the change.
                String text = textView.getText().toString();

                if (mButtonClear != null) {
                    if (text.length() > 0)
                        mButtonClear.setVisibility(View.VISIBLE);
                    else
                        mButtonClear.setVisibility((View.GONE));
                }

                // Any pending completion request is cancelled first, so only the last keystroke
                // before a 600 ms pause triggers one.
                if (bUseAutocomplete && text.length() > 0) {
                    if (mACTimer != null) {
                        mACTimer.cancel();
                        mACTimer = null;
                        mACText = "";
                    }

                    if (!bSettingText) {

                        HideSuggestText();

                        // Example: "milk " (length 5) ends in a space and runs the exact search
                        // for "milk ". "ab " (length 3) fails the length test and falls to the
                        // next branch, where 3 meets the minimum and a completion request is
                        // scheduled.
                        if (text.charAt(text.length() - 1) == ' ' && text.length() >= 4) {
                            if (mTableName.length() > 0) {
                                autoCompleteView.setVisibility(View.GONE);
                                mSearchText = text.toString();
                                DataIndexSearch(mSearchText);
                            }
                        } else if (text.length() >= AUTO_COMPLETE_MIN_CHAR_LENGTH && text.length() < AUTO_COMPLETE_MAX_CHAR_LENGTH) {
                            // The TimerTask runs on a background thread, so GetAutoComplete is
                            // posted back to the field's UI thread before it touches views.
                            mACTimer = new Timer();
                            mACTimer.schedule(new TimerTask() {
                                public void run() {
                                    textView.post(new Runnable() {
                                        public void run() {
                                            GetAutoComplete();
                                        }
                                    });
                                }
                            }, AUTO_COMPLETE_DELAY_MS);
                        } else {
                            // Reached for texts shorter than 3 or at least the maximum length; it
                            // hides both the inline suffix and the dropdown.
                            ClearAutoComplete();
                        }
                        mAutoSearchText = "";
                    }
                }
                // Runs for every change, even empty text and changes made while bSettingText is
                // set.
                handler.onSearchBarButtonKeyInput(text);
            }
        };
        textView.addTextChangedListener(textWatcher);
        linLayout.addView(textView);

        // The clear button starts hidden; the TextWatcher shows it only while the field has text.
        if (bClearButton) {
            mButtonClear = new ImageButton(cw);
            mButtonClear.setTag("cancel");
            mButtonClear.setVisibility(android.view.View.GONE);
            mButtonClear.setImageResource(FilesUtil.getDrawableResource("btn_cancel"));
            mButtonClear.setBackgroundColor(Color.TRANSPARENT);
            mButtonClear.setOnClickListener(this);

            linLayout.addView(mButtonClear);
        }

        if (bIncludeButton) {
            ImageButton btn = new ImageButton(cw);
            btn.setTag("ok");
            btn.setImageResource(FilesUtil.getDrawableResource("btn_search"));
            btn.setBackgroundColor(Color.TRANSPARENT);
            btn.setOnClickListener(this);
            linLayout.addView(btn);
        }

        relLayout.addView(linLayout);
        overallLayout.addView(relLayout);

        return overallLayout;
    }


    /**
     * Lays out the overlay first if needed, so the later width resync in ShowSuggestText has a
     * positioned view to work on.
     */
    public void ClearAutoComplete() {
        if (!bInitializedTextView2)
            SetupTextView2();

        HideSuggestText();

        autoCompleteView.setVisibility(View.GONE);
    }


    /**
     * Also called after Enter. An empty field toggles the soft keyboard; a non-empty one hides it.
     */
    public void onResume() {
        InputMethodManager imm = (InputMethodManager) App.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (textView.getText().toString().equals(""))
            imm.toggleSoftInput(0, 0);
        else
            HideKeyboard(App.getAppContext());
    }


    public void onPause(Context context) {
        HideKeyboard(context);
    }


    @Override
    public void onClick(View v) {

        // Sets the same text again with bSettingText raised, so the watcher does not schedule
        // autocomplete, and then moves the cursor to the end before activating input.
        if (v.getTag().equals("text")) {
            handler.onSearchBarSelect(textView.getText().toString());

            String text = textView.getText().toString();

            bSettingText = true;
            textView.setText(text);
            bSettingText = false;

            textView.setSelection(text.length(), text.length());
            textView.setCursorVisible(true);

            Activate();
        } else {

            if (v.getTag().equals("ok")) {

                // An empty field sends no click event, but the keyboard is still hidden.
                if (textView.getText().toString().length() > 0)
                    handler.onSearchBarButtonClick("ok", textView.getText().toString());

                HideKeyboard(v.getContext());
            
            } else if (v.getTag().equals("cancel")) {
                
                // The field is emptied with bSettingText raised, so no completion is scheduled;
                // the watcher still hides the clear button and reports the empty text.
                handler.onSearchBarButtonClick("cancel", "");

                textView.setCursorVisible(false);

                bSettingText = true;
                textView.setText("");
                bSettingText = false;

                mAutoSearchText = "";

                HideSuggestText();

                HideKeyboard(v.getContext());
            }
        }
    }


    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter is consumed on both key down and key up but handled only on down. An empty field
        // consumes it without doing anything.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (textView.getText().toString().length() == 0)
                    return true;

                if (bUseAutocomplete) {
                    if (mACTimer != null) {
                        mACTimer.cancel();
                        mACTimer = null;
                    }

                    autoCompleteView.setVisibility(View.GONE);
                }

                handler.onSearchBarButtonClick("ok", textView.getText().toString());
                HideSuggestText();
                onResume();
            }

            return true;
        }
        return false;
    }


    /**
     * The overlay's base text color is transparent, so only the gray span set in
     * AutoCompleteResults shows. The typed prefix stays invisible and the suggested suffix appears
     * right after the real text.
     */
    protected void SetupTextView2() {
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize());
        textView2.setTextColor(Color.TRANSPARENT);
        textView2.setSingleLine();
        textView2.setEllipsize(TextUtils.TruncateAt.END);

        // Set location of the auto-complete text
        int rx = textView.getTotalPaddingLeft();
        int ry = textView.getTotalPaddingTop();
        int rz = textView.getTotalPaddingRight();

        int[] edLocation = new int[2];
        textView.getLocationOnScreen(edLocation);
        // The field's on-screen x plus its left padding becomes the overlay's start padding inside
        // relLayout.
        rx = edLocation[0] + rx;
        ry = ry + linLayoutTopPad;
        textView2.setPaddingRelative(rx, ry, rz, 0);
        relLayout.addView(textView2);

        bInitializedTextView2 = true;
    }


    /**
     * Records the text as the request key before sending. The length is checked again because the
     * field may have changed during the delay.
     */
    protected void GetAutoComplete() {
        mACText = textView.getText().toString();
        if (mSearchManager != null && mACText.length() >= AUTO_COMPLETE_MIN_CHAR_LENGTH)
            mSearchManager.GetAutoComplete(mACText);
    }

    // if search is enabled and autocomplete
    protected void DataIndexSearch(String search) {
        if (bUseAutocomplete && mEnhancedSearchHandler != null) {
            if (search.length() > 3) {
                mSearchText = search;
                ArrayList<String> whereList = mEnhancedSearchHandler.enhancedSearchGetWhereInList();
                mSearchManager.RunExactSearch(search, whereList);
            }
        }
    }

    // search is enabled
    protected boolean HandleSearch() {
        // Search is treated as enabled only once a table name has been set.
        return (mTableName.length() > 0);
    }

    /**
     * More than 200 ids with a non-empty query sends the query string instead. For example, 250
     * ids for "milk" give searchResults("milk"), while 150 ids give the list.
     */
    public void SearchComplete() {
        ArrayList<String> idList = mSearchManager.GetIdList();
        if (idList.size() > 200) {
            String search = mSearchManager.GetSearchQuery();
            if (search.length() > 0) {
                mEnhancedSearchHandler.searchResults(search);
                return;
            }
        }

        mEnhancedSearchHandler.searchResults(idList);
    }


    /**
     * Fills the dropdown, places it just below the field (screen y plus height, minus the status
     * bar and 6 dp), and shows the inline suffix of the first match.
     */
    public void AutoCompleteResults(ArrayList<String> values, String searchText) {
        if (searchText.equals(mACText)) {
            mACResults.clear();
            mACResults.addAll(values);
            mAutoSearchText = "";

            if (mACResults.size() > 0) {
                autoCompleteView.UpdateData(mACResults);
                int[] edLocation = new int[2];
                textView.getLocationOnScreen(edLocation);

                autoCompleteView.SetPosition(edLocation[0], edLocation[1] + textView.getHeight() - statusBarHeight - EPUtility.DP(6), textView.getWidth());
                autoCompleteView.setVisibility(View.VISIBLE);
                autoCompleteView.getParent().bringChildToFront(autoCompleteView);

                String firstValue = mACResults.get(0);

                // Example: typed "app" with first match "apple" builds "apple" and colors
                // positions 3 to 5 gray, so "le" appears after the cursor.
                if (mACText.length() < firstValue.length()) {
                    String fullValue = mACText + firstValue.substring(mACText.length());

                    SpannableString ss1 = new SpannableString(fullValue);
                    ss1.setSpan(new ForegroundColorSpan(Color.GRAY), mACText.length(), firstValue.length(), 0);

                    bSettingText = true;
                    ShowSuggestText(ss1);
                    // Keeps the cursor at the end of the typed prefix, not at the end of the
                    // suggestion.
                    try {
                        if (mACText.length() > 0)
                            textView.setSelection(mACText.length(), mACText.length());
                    } catch (IndexOutOfBoundsException e) {

                    }

                    bSettingText = false;
                }

                // if search is enabled
                if (HandleSearch())
                    DataIndexSearch(mACResults.get(0));
            }
        }
    }

    /**
     * The id string is passed on only if it answers the latest exact search, and that text is kept
     * for AutoCompleteViewTap.
     */
    public void ExactSearchResults(String idList, String search) {
        if (search.equals(mSearchText)) {
            mAutoSearchText = mSearchText;
            mEnhancedSearchHandler.autoSearchResults(idList);
        }
    }

    // Autocomplete word pressed
    public void AutoCompleteWordPress(int row) {
        // An out-of-range row skips text entry but still hides the dropdown and the keyboard.
        if (row < mACResults.size()) {
            bSettingText = true;
            String value = mACResults.get(row);
            SetText(value);
            textView.setSelection(value.length(), value.length());
            bSettingText = false;
            HideSuggestText();

            // if search enabled
            if (HandleSearch())
                Search();
            else
                handler.onSearchBarButtonClick("ok", value);
        }

        autoCompleteView.setVisibility(View.GONE);
        HideKeyboard(App.getAppContext());
    }

    /**
     * Tapping the dropdown outside a word restores the last exact-search text, if any, before
     * hiding the dropdown and the keyboard.
     */
    public void AutoCompleteViewTap() {
        autoCompleteView.setVisibility(View.GONE);

        if (mAutoSearchText.length() > 0) {
            bSettingText = true;
            SetText(mAutoSearchText);
            textView.setSelection(mAutoSearchText.length(), mAutoSearchText.length());
            bSettingText = false;
            HideSuggestText();
        }

        HideKeyboard(App.getAppContext());
    }

    /**
     * Returns the field's current laid-out width, which is 0 before layout.
     */
    public int GetMinWidth() {
        return textView.getWidth();
    }

    /**
     * Only hides the bar; timers and the dropdown are left as they are.
     */
    public void hide() {
        overallLayout.setVisibility(View.GONE);
    }
}
