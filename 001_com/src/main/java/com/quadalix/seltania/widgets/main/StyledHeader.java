/*
 * Header view that holds the title and a search box, and reports search activity to a
 * StyledHeaderEventListener. It keeps two EditText fields: the title field is used normally, and
 * the secondary one is used whenever the parent TasksList reports an open project, with each
 * lookup of the current field repeating that choice. Every text change or Enter key goes through
 * scheduleSearch, which either posts a search 250 ms later, cancelling any earlier pending one, or
 * asks the listener to search right away. setCalendar sets the title and opens or closes search
 * for smart calendars. setParentActivity, setParentTaskList and setEventsListener need to be
 * called before the header shows a title or receives text, because those paths use the fragment,
 * task list and listener directly.
 */
package com.quadalix.seltania.widgets.main;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragment;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Calendar;
import com.quadalix.seltania.util.AuthManager;
import com.quadalix.seltania.util.Log;
import com.quadalix.seltania.util.SystemCalendarUtils;
import com.quadalix.seltania.util.TimeUtils;
import com.quadalix.seltania.widgets.task.TasksList;

public class StyledHeader extends FrameLayout implements TextWatcher, View.OnClickListener,
                                                         View.OnFocusChangeListener,
                                                         View.OnKeyListener {

    public interface StyledHeaderEventListener {
        public void onSearchRequested(StyledHeader styledHeader, String query);
        public void onSearchClosed(StyledHeader styledHeader);
        public void onSearchOpening(StyledHeader styledHeader);
        public void onSearchReset(StyledHeader styledHeader);
        public void onSearchVisibilityChanged(StyledHeader styledHeader, boolean visible);
        public void onFocusChanged(StyledHeader styledHeader, boolean hasFocus);
        public void onCloseClicked(StyledHeader styledHeader);
        public void onSubmitClicked(StyledHeader styledHeader);
        public void onEnterPressed(StyledHeader styledHeader);
        public void onSearchRequestedNow(StyledHeader styledHeader);
    }

    /**
     * True between openSearch and closeSearch; openSearch runs its animations and opening
     * callbacks only while this is false.
     */
    private boolean searchActive;

    private Context context;

    private ImageView         searchIcon;
    private FrameLayout       searchContainer;
    private EditText        titleSearchField;
    private FrameLayout       headerContainer;
    private Button            closeButton;
    private EditText secondarySearchField;
    private Button            submitButton;

    private Calendar currentCalendar;
    StyledHeaderEventListener eventsListener;

    private SherlockFragment parentFragment;

    private TasksList parentTaskList;

    /**
     * handler runs pendingSearch on the thread that built the header in initViews. pendingSearch
     * is the one debounced search still waiting. lastQuery is the last query sent through the
     * delayed path, and it is compared ignoring case to spot repeats.
     */
    private Handler          handler;
    private Runnable         pendingSearch;
    private String lastQuery;
    /**
     * Date range from the last openSearch, stored only for the getters and reset to 0 by
     * setCalendar.
     */
    private long rangeFrom;
    private long rangeTo;

    public StyledHeader(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public StyledHeader(Context context, AttributeSet set) {
        super(context, set);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_styled_header, this, true);
        searchContainer = (FrameLayout) findViewById(R.id.searchfieldContainer);
        titleSearchField = (EditText) findViewById(R.id.searchField);
        secondarySearchField = (EditText) findViewById(R.id.searchFieldSecondary);
        headerContainer = (FrameLayout) findViewById(R.id.headerContainer);
        closeButton = (Button) findViewById(R.id.closeButton);
        submitButton = (Button) findViewById(R.id.submitButton);
        searchIcon = (ImageView) findViewById(R.id.header_icon);

        // Both fields take plain text without suggestions and share the same focus, key and text
        // listeners, so either one drives the same search flow.
        titleSearchField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        secondarySearchField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        titleSearchField.setOnFocusChangeListener(this);
        secondarySearchField.setOnFocusChangeListener(this);
        titleSearchField.setOnKeyListener(this);
        titleSearchField.addTextChangedListener(this);
        secondarySearchField.setOnKeyListener(this);
        secondarySearchField.addTextChangedListener(this);
        searchContainer.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        handler = new Handler();
    }

    /**
     * Acts only when a calendar is set. A calendar that AuthManager denies shows the no-pro label,
     * the today calendar shows the current time formatted as EEE dd MMM, and any other calendar
     * shows its own title; any exception leaves an empty title.
     */
    public void updateTitle() {
        try {
            if (currentCalendar != null)
                if (!AuthManager.canAccessCalendar(context, currentCalendar))
                    setTitle(getResources().getString(R.string.lbl_no_pro));
                else if (SystemCalendarUtils.isTodayCalendar(currentCalendar))
                    setTitle(TimeUtils.formatMillis(System.currentTimeMillis(), "EEE dd MMM"));
                else
                    setTitle(currentCalendar.getTitle());
        }
        catch (Exception e) {
            e.printStackTrace();
            setTitle("");
        }
    }

    /**
     * Fills the current search field and puts the cursor at the end. setText fires onTextChanged,
     * so a search with the new text is scheduled before search mode is even entered.
     */
    public void openSearch(String smartSearch, long rangeFrom, long rangeTo) {
        EditText editText = titleSearchField;
        if (parentTaskList != null && parentTaskList.isProjectOpen())
            editText = secondarySearchField;
        editText.setText(smartSearch);
        editText.setSelection((smartSearch == null || smartSearch.length() < 1) ? 0 : smartSearch.length());
        this.rangeFrom = rangeFrom;
        this.rangeTo = rangeTo;
        // The visibility switch, the animations and the onSearchOpening and
        // onSearchVisibilityChanged callbacks run only on the first open; later calls just replace
        // the text and range.
        if (!isSearchActive()) {
            searchActive = true;
            Animation searchFade  = AnimationUtils.loadAnimation(context, R.anim.search_field_in);
            Animation titleFade = AnimationUtils.loadAnimation(context, R.anim.search_view_out);
            if (parentTaskList != null && parentTaskList.isProjectOpen()) {
                secondarySearchField.setVisibility(View.VISIBLE);
                titleSearchField.setVisibility(View.GONE);
                titleSearchField.startAnimation(searchFade);
                secondarySearchField.startAnimation(titleFade);
            } else {
                titleSearchField.setVisibility(View.VISIBLE);
                secondarySearchField.setVisibility(View.GONE);
                titleSearchField.startAnimation(titleFade);
                secondarySearchField.startAnimation(searchFade);
            }
            if (eventsListener != null) {
                eventsListener.onSearchOpening(this);
                eventsListener.onSearchVisibilityChanged(this, true);
            }
        }
        // Focus and the soft keyboard are requested only for a set, non-smart calendar; a smart
        // calendar opens search with its preset query and no keyboard.
        if (currentCalendar != null && (!currentCalendar.isSmartCalendar())) {
            editText.requestFocus();
            try {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always returns to the title field being visible, whichever field was in use, and clears the
     * search state. The whole body sits in a try block, so an exception at any step skips the rest
     * and is only printed.
     */
    public void closeSearch(boolean animate) {
        try {
            Animation searchFade = AnimationUtils.loadAnimation(context, R.anim.search_field_in);
            EditText lastField = titleSearchField;
            if (parentTaskList != null && parentTaskList.isProjectOpen())
                lastField = secondarySearchField;

            titleSearchField.setVisibility(View.VISIBLE);
            secondarySearchField.setVisibility(View.GONE);

            titleSearchField.startAnimation(searchFade);
            secondarySearchField.startAnimation(searchFade);

            searchActive = false;
            eventsListener.onSearchVisibilityChanged(this, false);
            if (lastField != null) {
                lastField.clearFocus();
                lastField.setText("");
            }
            // Clearing the text just before runs scheduleSearch with an empty query, which stores
            // "" in lastQuery and posts an empty search. Resetting lastQuery to null here makes
            // the next typed query count as new.
            lastQuery = null;
            try {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(lastField.getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // onSearchClosed is sent only for animated closes; a non-animated close still reports
            // the visibility change.
            if (animate) {
                try {

                    eventsListener.onSearchClosed(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {}

    /**
     * Cancels any search still waiting, then reads the current field's trimmed text, which
     * requires parentTaskList to be set. An empty query disables submit and shows the dark search
     * icon.
     */
    public void scheduleSearch(boolean immediate) {
        if (pendingSearch != null)
            handler.removeCallbacks(pendingSearch);

        EditText editText = titleSearchField;
        if (parentTaskList.isProjectOpen())
            editText = secondarySearchField;

        final String query = editText.getText().toString().trim();
        if (query == null || query.length() == 0) {
            submitButton.setEnabled(false);
            searchIcon.setImageResource(R.drawable.ic_action_search_dark);
        } else {
            submitButton.setEnabled(true);
            searchIcon.setImageResource(2130837825);
        }
        // An unchanged query is handed over at once, anything else is debounced
        if (immediate || query == null || query.length() == 0 || (lastQuery == null && query.length() > 0) || (lastQuery != null && !lastQuery.equalsIgnoreCase(query))) {
            // Take a lastQuery of "milk": a field holding " Milk " trims to "Milk", which is equal
            // ignoring case, so the else branch calls onSearchRequestedNow. Typing "milks" instead
            // stores that text and posts onSearchRequested 250 ms later. immediate only forces
            // this delayed path and does not skip the delay.
            lastQuery = new String(query);
            pendingSearch = new Runnable() {
                @Override
                public void run() {
                    Log.debug("SEARCH", "OnTextChanged onPerformSearchRequested: " + query);
                    // The runnable sends the query captured when it was scheduled, not the field's
                    // text at run time.
                    eventsListener.onSearchRequested(StyledHeader.this, query);
                }
            };
            handler.postDelayed(pendingSearch, 250);

        } else
            eventsListener.onSearchRequestedNow(this);
    }

    public boolean isSearchActive() {
        return searchActive;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    public void dismissSearch() {
        closeSearch(true);
    }

    public Calendar getCalendar() {
        return currentCalendar;
    }

    public EditText getCurrentSearchField() {
        EditText editText = titleSearchField;
        if (parentTaskList != null && parentTaskList.isProjectOpen())
            editText = secondarySearchField;
        return editText;
    }

    public long getLastDateRangeFrom() {
        return rangeFrom;
    }

    public long getLastDateRangeTo() {
        return rangeTo;
    }

    /**
     * Unlike getCurrentSearchField, this requires parentTaskList to be set.
     */
    public String getSearchString() {
        if (parentTaskList.isProjectOpen())
            return secondarySearchField.getText().toString();

        return titleSearchField.getText().toString();
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while no listener is set. Tapping the search container opens search
        // with the field's current text and a zero date range.
        if (eventsListener != null)
            switch (v.getId()) {
                case R.id.searchfieldContainer:
                    EditText editText = titleSearchField;
                    if (parentTaskList.isProjectOpen())
                        editText = secondarySearchField;
                    openSearch(editText.getText().toString(), 0, 0);
                    break;
                case R.id.closeButton:
                    eventsListener.onCloseClicked(this);
                    break;
                case R.id.submitButton:
                    eventsListener.onSubmitClicked(this);
                    break;
            }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if ((v == titleSearchField || v == secondarySearchField) && eventsListener != null)
            eventsListener.onFocusChanged(this, hasFocus);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down Enter or Search on either field is handled. scheduleSearch runs first, so
        // a repeated query reaches onSearchRequestedNow before onEnterPressed, and the key is
        // consumed even with no listener; other keys return false and pass on.
        if ((v == titleSearchField || v == secondarySearchField) && event.getAction()==KeyEvent.ACTION_DOWN) {
            switch(keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_SEARCH:
                    if (eventsListener != null) {
                        scheduleSearch(false);
                        eventsListener.onEnterPressed(this);
                    }
                    return true;
            }
        }
        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each edit goes through the debounce, including the setText calls from openSearch and
        // closeSearch.
        scheduleSearch(false);
    }

    /**
     * Forgets the last query and date range, then computes resetSearch before replacing the
     * calendar. resetSearch is true only when moving from a smart calendar to a non-smart one or
     * to null.
     */
    public void setCalendar(Calendar newCalendar) {
        lastQuery = null;
        rangeFrom = 0;
        rangeTo = 0;
        boolean resetSearch = (currentCalendar != null && currentCalendar.isSmartCalendar()
                                && (newCalendar == null || !newCalendar.isSmartCalendar()));
        currentCalendar = newCalendar;
        updateTitle();
        if (newCalendar != null && newCalendar.isSmartCalendar()) {

        }
        // A smart calendar opens search with its stored query and range, but only when a task list
        // is set and no project is open. This case and the dismiss below never both apply, since
        // resetSearch needs a non-smart new calendar.
        if (parentTaskList != null && !parentTaskList.isProjectOpen() && newCalendar != null && newCalendar.isSmartCalendar()) {
            openSearch(newCalendar.getSmartSearch(), newCalendar.getSmartRangeFrom(), newCalendar.getSmartRangeTo());
        }
        if (resetSearch) {
            dismissSearch();
        }
    }

    public void setEventsListener(StyledHeaderEventListener eventsListener) {
        this.eventsListener = eventsListener;
    }

    public void setParentActivity(SherlockFragment f) {
        this.parentFragment = f;
    }

    public void setParentTaskList(TasksList parentTaskList) {
        this.parentTaskList = parentTaskList;
    }

    /**
     * The title goes into both fields as their hint and into the action bar, so setParentActivity
     * must have been called first.
     */
    public void setTitle(String title) {
        titleSearchField.setHint(title);
        secondarySearchField.setHint(title);
        parentFragment.getSherlockActivity().getSupportActionBar().setTitle(title);
    }
}
