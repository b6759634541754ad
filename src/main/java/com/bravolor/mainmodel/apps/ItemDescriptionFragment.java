/*
 * Displays one dictionary record as a detail page. onCreate logs the view and prepares speech;
 * onCreateView loads the record and its note, builds the toolbar, and decodes the description on a
 * background thread before handing it to the text view (or to a WebView in one layout variant) on
 * the UI thread. Toolbar taps, popup menus and the text-selection action mode route through
 * onItemClick, speakText and searchSelectedWord. The hosting HistoryHost activity receives
 * navigation, favorite and history changes. Page callbacks keyed by page id keep the favorite
 * flag, bookmark sections and note in step with other pages. Changes that need a full redraw go
 * through closeDetailScreen, which detaches and reattaches the fragment so onCreateView runs
 * again.
 */
package com.bravolor.mainmodel.apps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dictionary.base.app.R;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.appads.AppAdsLayout;
import com.bravolor.mainmodel.custom.JellyBeanSpanFixTextView;
import com.bravolor.mainmodel.dialog.BookmarkDialog;
import com.bravolor.mainmodel.dialog.EditDialog;
import com.bravolor.mainmodel.dialog.HistoryDialog;
import com.bravolor.mainmodel.dialog.NoteEditDialog;
import com.bravolor.mainmodel.dialog.ToolbarManagerDialog;
import com.bravolor.mainmodel.dialog.WordGeneratorDialog;
import com.bravolor.mainmodel.fb.Analytics;
import com.bravolor.mainmodel.fb.Analytics.AnalyticsEvent;
import com.bravolor.mainmodel.fb.Analytics.AnalyticsScreen;
import com.bravolor.mainmodel.tts.TtsPlayer;
import com.bravolor.mainmodel.tts.TtsSettings;
import com.bravolor.mainmodel.tts.SpeechListener;
import com.bravolor.mainmodel.helper.BookmarkItem;
import com.bravolor.mainmodel.helper.CategoryItem;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.FavoriteItem;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.HistoryHost;
import com.bravolor.mainmodel.helper.HistoryRecord;
import com.bravolor.mainmodel.helper.LabelAssignment;
import com.bravolor.mainmodel.helper.NoteItem;
import com.bravolor.mainmodel.helper.Position;
import com.bravolor.mainmodel.helper.RecordItem;
import com.bravolor.mainmodel.helper.SearchPreferences;
import com.bravolor.mainmodel.helper.AppSettings;
import com.bravolor.mainmodel.helper.StartPageFragment;
import com.bravolor.mainmodel.helper.ToggleToolbarItem;
import com.bravolor.mainmodel.helper.ToolbarItem;
import com.bravolor.mainmodel.helper.ToolbarItemAdapter;
import com.bravolor.mainmodel.helper.ToolbarItems;
import com.bravolor.mainmodel.helper.Bookmark;
import com.bravolor.mainmodel.others.BackgroundTask;
import com.bravolor.mainmodel.others.HtmlTagHandler;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the listener interfaces for errors, speech, clicks, note and edit dialogs and toolbar
 * items, so each collaborator calls straight back into this fragment. Every page-broadcast
 * override below compares the incoming page id with getPageId and skips events whose id equals it,
 * that is, events raised by this page itself.
 */
public class ItemDescriptionFragment extends StartPageFragment implements Helper.ErrorListener,SpeechListener,View.OnClickListener,NoteEditDialog.ChangeListener,View.OnLongClickListener,EditDialog.ItemChangeListener,ToolbarItemAdapter.ItemListener {

    /**
     * Shared database access obtained in onCreate. It is used on the UI thread and on background
     * threads for loading, note lookup and searches.
     */
    DatabaseHelper dictionary;
    /**
     * The hosting activity, cast in onCreateView. It stays null when the record failed to load,
     * which is why most calls check it first.
     */
    HistoryHost listener;
    ImageView langIcon;
    /**
     * Record shown on this page. Its count field doubles as the favorite flag (1 favorite, 0 not).
     * Its sections list holds bookmark labels, and summary holds the plain text used for sharing
     * and copying.
     */
    RecordItem item;
    /**
     * History entry created in onCreate only when history is enabled. It is filled from the record
     * and reported to the host on the first view build.
     */
    Position viewLog;
    /**
     * Note attached to the record, or null. Its rank decides whether it is drawn above or below
     * the description.
     */
    HistoryRecord note;
    TextView titleView;
    JellyBeanSpanFixTextView descriptionView;
    TextView additionalTitleView;
    LinearLayout footerToolbar;
    ImageView  closeButton,resizeButton,optionsButton,adsInfoButton;
    LinearLayout footerLayout;
    View categoryLayout;
    TextView categoryTitle;

    LinearLayout noteTopLayout,noteBottomLayout;
    TextView noteTopText,noteBottomText;

    /**
     * Argument key that carries the record id from newInstance to onCreate.
     */
    private static String ITEM_ID_KEY = "item_id";
    /**
     * Saved-state key set to true in onSaveInstanceState and read back into stateSaved.
     */
    private static String ANIM_FINISHED_KEY = "key_anim_finished";

    private int itemId;
    /**
     * Set by closeDetailScreen so the next onCreateView skips the slide-in and the resize-button
     * rotation runs with zero duration. It is reset at the end of onCreateView.
     */
    boolean skipAnimation;
    /**
     * True from onCreate until the first onCreateView finishes. It gates history reporting and the
     * footer slide-up, and it keeps the slide-in from running on that first build.
     */
    boolean isEntering;
    /**
     * Movement method the text view had before links were enabled. The selection action mode puts
     * it back while open, then swaps LinkMovementMethod in again when it closes.
     */
    MovementMethod defaultMovementMethod;
    SelectionActionCallback selectionCallback;
    TtsPlayer ttsEngine;
    RecyclerView toolbarRecycler;
    List<ToolbarItem> toolbarItems;
    AppAdsLayout adsLayout;
    TextView appDescription, appTitle;
    ImageView appIcon;
    View hiddenButton;
    ToolbarItemAdapter toolbarAdapter;
    /**
     * Last ACTION_DOWN position in descriptionView coordinates. It is the fallback anchor for the
     * search popup when no ACTION_UP has been recorded.
     */
    private Point touchDownPoint;
    FavoriteItem starHelper;
    BookmarkItem tagHelper;
    NoteItem noteHelper;
    /**
     * Speech toggles for the title (id 5) and the description (id 7). Each is null when that item
     * is not on the toolbar or is not a ToggleToolbarItem.
     */
    ToggleToolbarItem firstLangItem,secondLangItem;
    SearchResultCallback searchCallback;
    boolean stateSaved;
    /**
     * Last ACTION_UP position. It is preferred over touchDownPoint when placing the hidden search
     * anchor.
     */
    private Point touchUpPoint;
    /**
     * Styled description produced by the background task. A non-null value means the text is
     * already built, so onCreateView skips the task. Navigation paths set it to null before
     * opening another record.
     */
    SpannableString descriptionText;
    /**
     * Options popup built lazily on first use and then reused. It is set back to null after
     * toolbar changes, so the next tap rebuilds it from the new configuration.
     */
    PopupMenu optionsMenu = null;
    /**
     * Created once per fragment and registered again for each copy. After handling the first clip
     * change it sees, it removes itself.
     */
    ClipboardManager.OnPrimaryClipChangedListener clipListener = null;
    FirebaseCrashlytics crashlytics;
    WebView webView;

    @Override
    public int getPageId() {
        // Page identifier 4 is sent to the host with every change. It is also compared against
        // incoming page ids so this page ignores its own broadcasts.
        return 4;
    }

    /**
     * Receives the outcome of searchWordAsync: the exact match if one exists, otherwise the prefix
     * matches together with the prefix that was actually searched.
     */
    interface SearchResultCallback{
        void onSearchResult(List<RecordItem> items, String typedWord, RecordItem foundItem);
    }

    /**
     * Process-wide slots holding the most recently created description text view and its activity.
     * The selection action mode and the description processor read them. onDestroy clears them
     * only if they still belong to the fragment being destroyed.
     */
    private static class SharedViews {
        static Activity activeActivity;
        static TextView activeTextView;
    }

    /**
     * On the first call, builds the popup from the sorted toolbar definition. Every call then
     * shows the cached instance.
     */
    private void showOptionsMenu() {

        if(optionsMenu == null) {

            optionsMenu = new PopupMenu(getContext(), optionsButton, Gravity.CENTER);

            optionsMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // The customize entry opens the toolbar manager. Any other entry is dispatched
                    // as if its toolbar button were tapped, but with a null view, so onItemClick
                    // shows no tooltip.
                    if(menuItem.getItemId()== R.id.action_description_toolbar_customize){
                        showToolbarManager();
                    }else {
                        onItemClick(new ToolbarItem(menuItem.getItemId()), null);
                    }
                    return false;
                }
            });

            optionsMenu.getMenuInflater().inflate(R.menu.description_options_popupmenu_v2, optionsMenu.getMenu());

            List<ToolbarItem>  optionsItems = ToolbarItems.buildItems(getActivity());
            ToolbarItems.sortItems(optionsItems);

            // Drops entries that are disabled, that report isAvailable, or that have id 15 (the
            // toolbar-manager action). Decrementing i after a removal keeps the next element from
            // being skipped: removing index 2 shifts the old index 3 down to 2, and that element
            // is checked next.
            for(int i =0; i< optionsItems.size(); i++) {

                ToolbarItem itemToCheck = optionsItems.get(i);

                if(!itemToCheck.isEnabled() || itemToCheck.isAvailable() || itemToCheck.itemId == 15){
                    optionsItems.remove(i);
                    i--;
                }
            }

            // Adds the remaining entries in group 1, each with an order equal to its sorted
            // position, so the popup keeps the sorted order and shows each entry's icon.
            for (int i=0; i< optionsItems.size();i++) {

                MenuItem item = optionsMenu.getMenu().add(1, optionsItems.get(i).itemId, i, optionsItems.get(i).titleRes);
                item.setIcon(optionsItems.get(i).iconRes);
            }

            // Helper.showPopup runs only once, right after the popup is built, not on later shows
            // of the cached instance.
            Helper.showPopup(optionsMenu);
        }


        optionsMenu.show();
    }

    /**
     * Central dispatcher for toolbar and options-menu actions, keyed by item id. Ids that match no
     * branch do nothing.
     */
    @Override
    public void onItemClick(ToolbarItem toolbarItem, View view) {

        // For an item that carries a tooltip but reports not supported, the tooltip is anchored to
        // the tapped view and the item's toggle is applied. The normal action for the id still
        // runs below.
        if(toolbarItem.hasTooltip() && !toolbarItem.isSupported(getActivity()) && view != null){
            showTooltip(view,toolbarItem.getTitle());
            toolbarItem.applyToggle(getActivity());
        }

        if(toolbarItem.itemId == 1) {
            toggleFavorite();
        }else if(toolbarItem.itemId == 2) {

            showBookmarkManager();

        }else if(toolbarItem.itemId == 4) {

            shareSelection();

        }else if(toolbarItem.itemId == 3) {

            showNoteManager();

        }else if(toolbarItem.itemId == 6) {

            loadRandomItem();

        }else if(toolbarItem.itemId == 8) {

            loadNextItem();

        }else if(toolbarItem.itemId == 9) {

            loadPreviousItem();

        }

        else if(toolbarItem.itemId == 12) {

            increaseTextSize();

        }else if(toolbarItem.itemId == 13) {

            decreaseTextSize();

        }else if(toolbarItem.itemId == 5) {
            speakTitle();
        }else if(toolbarItem.itemId == 7) {
            speakItemText();
        }else if(toolbarItem.itemId == 10) {

            showEditManager();

        }
        else if(toolbarItem.itemId == 15) {
            showToolbarManager();
        }else if(toolbarItem.itemId == 14) {

            showHistoryManager();

        }
        else if(toolbarItem.itemId == 16) {
            copyToClipboard();
        }
    }

    /**
     * A menu tap on either speech item starts speech directly, exactly like a plain tap. Other
     * items ignore menu taps.
     */
    @Override
    public void onItemMenuClick(ToolbarItem toolbarItem) {
        if(toolbarItem.itemId == 5){

            speakTitle();

        }else if(toolbarItem.itemId == 7){

            speakItemText();
        }
    }

    /**
     * A long press opens the picker dialog for the previous, next or random record, or the
     * clipboard-format chooser for the copy item. getContext is checked first so nothing is built
     * for a detached fragment.
     */
    @Override
    public void onItemLongClick(ToolbarItem toolbarItem) {

        if(getContext() == null) {
            return;
        }

        if(toolbarItem.itemId == 9){

            showPreviousWordManager();

        }else if(toolbarItem.itemId == 8){

            showNextWordManager();
        }else if(toolbarItem.itemId == 6){

            showRandomWordManager();
        }else if(toolbarItem.itemId == 16){

            showClipboardTypeDialog();
        }

    }

    /**
     * Factory that stores the record id in the arguments bundle, which onCreate reads back,
     * including after the fragment is recreated.
     */
    public static ItemDescriptionFragment newInstance(int itemId) {

        ItemDescriptionFragment fragment = new ItemDescriptionFragment();

        Bundle args = new Bundle();
        args.putInt(ITEM_ID_KEY, itemId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        crashlytics = FirebaseCrashlytics.getInstance();

        // isEntering marks the first view build. skipAnimation starts false so that build runs its
        // normal entry animations.
        isEntering = true;
        skipAnimation = false;
        dictionary = DatabaseHelper.getInstance(getActivity(), null);

        stateSaved = false;
        // On recreation, stateSaved takes the boolean written by onSaveInstanceState. On a first
        // launch it stays false.
        if(savedInstanceState != null){
            stateSaved = savedInstanceState.getBoolean(ANIM_FINISHED_KEY);
        }

        if(getArguments() != null){

            itemId = getArguments().getInt(ITEM_ID_KEY);

            // Log word with timestamp
            if(AppSettings.isHistoryEnabled(getContext()) && AppSettings.getLastDescriptionSource(getContext()) != 2){
                // The view is recorded in the database only when history is enabled and the last
                // description source is not 2. The Position created here is completed from the
                // loaded record in onCreateView.
                dictionary.recordViewedItem(itemId);
                viewLog = new Position();
                // Rank holds whole seconds since the epoch. For example, 1,700,000,123,456 ms
                // becomes 1,700,000,123 after the integer division, which fits in an int.
                viewLog.rank = (int) (System.currentTimeMillis()/1000);
            }


        }

        // A player is created for the two configured speech languages with this fragment as its
        // listener, and the shared playback state is reset to STOP.
        if(AppSettings.isTtsSupported(getActivity())) {
            String firstLanguageCode = AppSettings.getTtsFirstLanguageCode(getActivity());
            String secondLanguageCode = AppSettings.getTtsSecondLanguageCode(getActivity());
            ttsEngine = TtsPlayer.create(firstLanguageCode, secondLanguageCode, this);
            TtsSettings.playbackState = TtsSettings.PlaybackState.STOP;
        }

        // Kill TTS engine first
        if(ttsEngine != null) {
            ttsEngine.stop();

            // toolbarAdapter is still null at this point in onCreate, so this refresh returns
            // without touching any toolbar item.
            refreshTtsButtons(1);
        }
    }

    /**
     * The enter-from-right transition is loaded explicitly and given a listener whose callbacks
     * are all empty. Every other transition uses the default handling.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        if(nextAnim == R.anim.fragment_enter_from_right){

            final Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            return animation;
        }

        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    /**
     * Builds the page each time the view is created, including the rebuilds triggered by
     * closeDetailScreen. Once the record loads, the hosting activity must implement HistoryHost,
     * because the cast below throws otherwise.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {

        // Loading catches only Error, not Exception. If one is thrown, the field keeps its earlier
        // value, and a null record ends setup early below.
        try {
            item = dictionary.loadItem(itemId, true, true);
        }catch (Error e){}

        try {
            note = dictionary.getNote(itemId);
        }catch (Error e){}

        View rootView = null;
        // An application whose package name equals this literal gets an alternate layout, whose
        // description is rendered in a WebView from JSON data. All others use the standard layout.
        if(getActivity() != null && getActivity().getApplicationContext() != null && getActivity().getApplicationContext().getPackageName().equals("com.example.atlas")){
            rootView = inflater.inflate(R.layout.page_description_v2_russian_cities, group, false);
        }else {
            rootView = inflater.inflate(R.layout.page_description_v2, group, false);
        }

        toolbarRecycler = (RecyclerView) rootView.findViewById(R.id.toolbar_item_recycler_view);

        hiddenButton = rootView.findViewById(R.id.hidden_button);
        closeButton = (ImageView) rootView.findViewById(R.id.item_description_close);
        resizeButton = (ImageView) rootView.findViewById(R.id.item_description_resize);
        optionsButton = (ImageView) rootView.findViewById(R.id.item_description_options);


        langIcon = (ImageView) rootView.findViewById(R.id.item_description_lang_icon);
        titleView = (TextView) rootView.findViewById(R.id.item_title);
        descriptionView = (JellyBeanSpanFixTextView) rootView.findViewById(R.id.item_description);
        additionalTitleView = (TextView) rootView.findViewById(R.id.item_additional_title);

        webView = (WebView) rootView.findViewById(R.id.item_description_web_view);
        if(webView != null) {
            // JavaScript is turned off in the WebView. The HTML loaded into it comes from the
            // record's JSON data.
            webView.getSettings().setJavaScriptEnabled(false);
        }

        footerToolbar = (LinearLayout) rootView.findViewById(R.id.footer_toolbar);
        footerLayout = (LinearLayout) rootView.findViewById(R.id.footer_layout);

        categoryLayout = rootView.findViewById(R.id.dict_item_category_layout);
        categoryTitle = (TextView) rootView.findViewById(R.id.dict_item_category_title);

        noteTopLayout = (LinearLayout) rootView.findViewById(R.id.item_note_top_layout);
        noteBottomLayout = (LinearLayout) rootView.findViewById(R.id.item_note_bottom_layout);
        noteTopText = (TextView) rootView.findViewById(R.id.item_note_top_text);
        noteBottomText = (TextView) rootView.findViewById(R.id.item_note_bottom_text);

        adsLayout = (AppAdsLayout) rootView.findViewById(R.id.native_ad_layout);
        appIcon = (ImageView) rootView.findViewById(R.id.desc_app_icon);
        appTitle =(TextView) rootView.findViewById(R.id.desc_app_title);
        appDescription = (TextView) rootView.findViewById(R.id.desc_app_description);
        adsInfoButton = (ImageView) rootView.findViewById(R.id.desc_app_ads_info);

        // The ad views get their click handlers before the null-record check, so they are wired
        // even on an empty page.
        adsLayout.setOnClickListener(this);
        adsInfoButton.setOnClickListener(this);

        // Without a record, the bare layout is returned. The listener, toolbar and text are never
        // set up in that case.
        if(item == null) {
            return rootView;
        }

        listener = (HistoryHost) getActivity();

        // Only the first build reports the view. viewLog exists only when onCreate logged history,
        // and isEntering is false on rebuilds, so a redraw does not add a second history entry.
        if(viewLog != null && isEntering){
            viewLog.copyFrom(item);
            if(listener != null){
                listener.onItemViewed(-1, viewLog);
            }
        }


        noteTopLayout.setOnLongClickListener(this);
        noteBottomLayout.setOnLongClickListener(this);

        // The in-page ad stays hidden here; only its click handlers are wired.
        adsLayout.setVisibility(View.GONE);

        refreshNoteViews();

        // The category bar appears only in category mode for a record that has a category. Tapping
        // it sends that category to the host through addItemToPageIfNeeded.
        if(AppSettings.isCategoryModeEnabled(getActivity()) && item != null && item.category != null) {
            categoryLayout.setVisibility(View.VISIBLE);
            categoryLayout.setOnClickListener(this);
            categoryTitle.setText(item.category.title);
        }else{
            categoryLayout.setVisibility(View.GONE);
        }

        // The setTextAppearance overload without a Context exists from API 23. Older versions need
        // the overload that takes the activity.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(descriptionView != null) {
                descriptionView.setTextAppearance(AppSettings.getFontSizeAppearance(getActivity()));
            }
        }
        else {
            if(descriptionView != null) {
                descriptionView.setTextAppearance(getActivity(), AppSettings.getFontSizeAppearance(getActivity()));
            }
        }

        // A stored positive size, saved in pixels by the text-size buttons, overrides the size
        // from the appearance. A stored value of zero or less keeps the appearance default.
        if(AppSettings.getDescriptionTextSize(getActivity())>0)
        {
            if(descriptionView != null) {
                descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX,AppSettings.getDescriptionTextSize(getActivity()));
            }
        }

        // In two-language mode the flag shows the record's language: 0 selects the first flag and
        // 1 the second. Any other value leaves the icon's default image.
        if (AppSettings.isTwoLanguageSupported(getActivity())) {
            langIcon.setVisibility(View.VISIBLE);
            if(item != null) {
                if (item.language == 0) {
                    langIcon.setImageResource(R.drawable.ic_flag_1);
                } else if (item.language == 1) {
                    langIcon.setImageResource(R.drawable.ic_flag_2);
                }
            }
        }

        closeButton.setOnClickListener(this);
        resizeButton.setOnClickListener(this);
        optionsButton.setOnClickListener(this);

        // Toolbar items scroll horizontally in one row. The adapter holds the same toolbarItems
        // list that later toolbar updates refill in place.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL, false);
        toolbarRecycler.setLayoutManager(layoutManager);

        toolbarItems = ToolbarItems.getItems(getActivity());

        toolbarAdapter = new ToolbarItemAdapter(getContext(), this, toolbarItems);

        toolbarRecycler.setAdapter(toolbarAdapter);

        // Publishes this page's text view as the active one, for use by the selection action mode
        // and the description processor.
        SharedViews.activeActivity = getActivity();
        SharedViews.activeTextView = descriptionView;

        // Must come after the adapter is created, because bindToolbarState looks up helper items
        // in toolbarItems and notifies toolbarAdapter.
        bindToolbarState();

        // If the host already shows the description expanded, the resize arrow is rotated to match
        // that state.
        if (listener.isDescriptionOpen()) {
            animateResizeButtonUp();
        }

        // The original movement method is captured before LinkMovementMethod replaces it, so
        // selection mode can restore it later.
        if (descriptionView != null) {
            defaultMovementMethod = descriptionView.getMovementMethod();
        }


        if (descriptionView != null) {
            descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        if (item != null) {
            // The title stays invisible until after layout, because getLineCount only gives a real
            // value once the view has been measured.
            titleView.setText((Html.fromHtml(item.title, null, new HtmlTagHandler())));
            titleView.setVisibility(View.INVISIBLE);
            titleView.post(new Runnable() {
                @Override
                public void run() {
                    // The posted runnable may run after the fragment has detached, hence the null
                    // checks. A title longer than two lines is capped at two. When the resource
                    // flag allows it, the full title is repeated in the additional view; for
                    // example, a three-line title shows two lines in the header and the whole text
                    // below.
                    if(titleView != null && additionalTitleView != null && getActivity() != null) {
                        int linesCount = titleView.getLineCount();
                        titleView.setVisibility(View.VISIBLE);
                        titleView.setMaxLines(2);
                        if (linesCount > 2 && getActivity().getResources().getBoolean(R.bool.settings_show_additional_title)){
                            additionalTitleView.setVisibility(View.VISIBLE);
                            additionalTitleView.setText((Html.fromHtml(item.title, null, new HtmlTagHandler())));
                        }
                    }
                }
            });

            // Decodes and formats the description off the UI thread. Results go into item and
            // descriptionText, and views are touched only through runOnUiThread.
            AsyncTask<String, Integer, Void> descriptionTask = new AsyncTask<String, Integer, Void>() {
                @Override
                protected Void doInBackground(String... strings) {

                    // The fragment can detach before the task runs; in that case the task cancels
                    // itself and produces nothing.
                    if (getActivity() == null) {
                        cancel(true);
                        return null;
                    }

                    String descriptionData = "";
                    // Content is decompressed only when the build supports compression and the
                    // record is neither locked nor flagged uncompressed. A decompression failure
                    // is reported and leaves an empty string. In every other case the raw content
                    // is turned into a String directly.
                    if(getActivity().getResources().getBoolean(R.bool.compressor_support) && !item.locked && !item.uncompressed) {
                        try {
                            descriptionData = Helper.decompress(item.content);
                        } catch (Exception e) {
                            e.printStackTrace();
                            crashlytics.recordException(e);
                        }
                    }else{
                        descriptionData = new String(item.content);
                    }

                    // Description
                    try {
                        // Non-blank data is passed through DescriptionProcessor together with the
                        // title. Any exception from it leaves the unprocessed data in place.
                        text.html.markup.core.DescriptionProcessor compressor = new text.html.markup.core.DescriptionProcessor(SharedViews.activeActivity);

                        if (!descriptionData.trim().isEmpty()) {
                            descriptionData = compressor.process(item.title, descriptionData);
                        }

                    } catch (Exception e) {
                    }

                    // In the alternate layout the data is JSON. Its description field is HTML for
                    // the WebView, and its share_description field becomes both the summary and
                    // descriptionText. A JSON parse error leaves the WebView unloaded and
                    // descriptionText as it was.
                    if(getActivity() != null && getActivity().getApplicationContext() != null && getActivity().getApplicationContext().getPackageName().equals("com.example.atlas")){

                        try {

                            JSONObject json = null;

                            json = new JSONObject(descriptionData);
                            String description = json.getString("description");
                            item.summary = json.getString("share_description");
                            descriptionText = new SpannableString(item.summary);


                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    try {

                                        if (webView != null) {

                                            webView.loadDataWithBaseURL(null, description, "text/html", "utf-8", null);
                                        }
                                    } catch (Exception e) {
                                        crashlytics.recordException(e);

                                        e.printStackTrace();
                                    }

                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }else{

                        // The standard path keeps the raw markup in item.text, then parses it into
                        // spans with the custom tag handler.
                        item.text = descriptionData;

                        // The activity is checked again because the fragment can detach at any
                        // point between these background steps.
                        if (getActivity() == null) {
                            return null;
                        }

                        Spanned html = Html.fromHtml(descriptionData, null, new HtmlTagHandler());

                        // Blue is used when the theme's link-color attribute cannot be read.
                        int linkColor = Color.BLUE;
                        try {

                            linkColor = Helper.getAttrColor(getActivity(), R.attr.linkColor);

                        } catch (Exception e) {
                        }

                        // applyLinks builds the spannable with this fragment as the link listener.
                        // Its plain text becomes the summary, so selection offsets taken from the
                        // text view line up with summary indices when sharing.
                        descriptionText = Helper.applyLinks(descriptionView, html, linkColor, ItemDescriptionFragment.this);
                        item.summary = descriptionText.toString();

                        if (getActivity() == null) {
                            return null;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    // If setting the text fails, the failure is reported and the
                                    // view keeps its previous content.
                                    descriptionView.setText(descriptionText);
                                } catch (Exception e) {

                                    crashlytics.recordException(e);

                                    e.printStackTrace();

                                }

                            }
                        });
                        if(!stateSaved){
                        }
                    }
                    return null;
                }
            };
            // The task runs only when no styled text exists yet. On a rebuild that kept
            // descriptionText, only the summary is refilled from it, and only if the summary is
            // empty.
            if(descriptionText == null) {
                descriptionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            }else{
                if(item.summary == null || item.summary.isEmpty()){
                    item.summary = descriptionText.toString();
                }
            }
        }

        // Rebuilds other than those from closeDetailScreen slide in from 400 px to the left while
        // fading in, over 200 ms. The first build never runs this animation.
        if (!isEntering && !skipAnimation) {
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator xAnimator = ObjectAnimator.ofFloat(rootView,"translationX", -400, 0);

            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rootView,"alpha", 0, 1);

            animatorSet.play(xAnimator).with(alphaAnimator);
            animatorSet.setDuration(200);
            animatorSet.start();
        }

        // Both flags are cleared only after every use above. As a result, one closeDetailScreen
        // suppresses exactly one slide-in, and only the first build counts as entering.
        skipAnimation = false;
        isEntering = false;

        // A new callback is created on each build; onPageHidden finishes its action mode when the
        // page is hidden.
        selectionCallback = new SelectionActionCallback();

        if(descriptionView != null) {
            descriptionView.setCustomSelectionActionModeCallback(selectionCallback);
        }

        if(descriptionView != null) {
            // Tracks touch positions for anchoring the search popup, and a finger release also
            // closes the host's panel. Returning false lets the text view still handle selection
            // and link taps.
            descriptionView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    if(motionEvent.getAction()== MotionEvent.ACTION_UP){

                        int x = (int)motionEvent.getX();
                        int y = (int)motionEvent.getY();

                        touchUpPoint = new Point(x,y);

                        dismissItemPanel();

                    }else if(motionEvent.getAction()== MotionEvent.ACTION_DOWN){

                        int x = (int)motionEvent.getX();
                        int y = (int)motionEvent.getY();

                        touchDownPoint = new Point(x,y);
                    }
                    return false;
                }
            });
        }

        // Sets this fragment as the listener on whichever player is current after
        // bindToolbarState.
        if(ttsEngine != null) {
            ttsEngine.setListener(this);
        }

        return rootView;
    }

    /**
     * Opens the toolbar editor. On save or on reset, the configuration is reloaded into the list
     * the adapter already holds, the row scrolls back to its start, helper items are resolved
     * again, and the cached options menu is dropped so it reflects the new set.
     */
    private void showToolbarManager() {

        ToolbarManagerDialog fragment = ToolbarManagerDialog.newInstance();

        fragment.setListener(new ToolbarManagerDialog.ToolbarManagerListener() {
            @Override
            public void onSave() {

                // A null item list leaves the current toolbar untouched.
                List<ToolbarItem> items = ToolbarItems.getItems(getActivity());
                if(items == null) {
                    return;
                }

                toolbarItems.clear();
                toolbarItems.addAll(items);
                toolbarAdapter.notifyDataSetChanged();
                toolbarRecycler.scrollToPosition(0);

                bindToolbarState();

                optionsMenu = null;
            }

            @Override
            public void onReset() {

                List<ToolbarItem> items = ToolbarItems.getItems(getActivity());
                if(items == null) {
                    return;
                }

                toolbarItems.clear();
                toolbarItems.addAll(items);
                toolbarAdapter.notifyDataSetChanged();
                toolbarRecycler.scrollToPosition(0);

                bindToolbarState();

                optionsMenu = null;
            }
        });
        // Showing is skipped while the activity is finishing. A failure thrown by show, such as a
        // fragment-state exception, is recorded to Crashlytics instead of propagating.
        if(getActivity() != null && !getActivity().isFinishing()) {
            try {
                fragment.show(getFragmentManager(), "description_toolbar_manager");
            }catch (Exception e){

                crashlytics.recordException(e);
            }
        }

        // The analytics event is logged whether or not the dialog was actually shown.
        Analytics.logEvent(AnalyticsScreen.PAGE_DESCRIPTION, AnalyticsEvent.TOOLBAR_MANAGER, getContext());
    }

    /**
     * Brings the toolbar back in line with the record. It recreates the speech player when speech
     * is supported, resolves the typed helper items by id, sets the star from item.count, clears
     * the speech toggles when nothing is playing, then refreshes the note, bookmark state and
     * footer. item.count is read without a null check whenever the star helper exists.
     */
    private void bindToolbarState() {

        if(AppSettings.isTtsSupported(getActivity()) && item != null) {

            String firstLanguageCode = AppSettings.getTtsFirstLanguageCode(getActivity());
            String secondLanguageCode = AppSettings.getTtsSecondLanguageCode(getActivity());
            ttsEngine = TtsPlayer.create(firstLanguageCode, secondLanguageCode, this);
            TtsSettings.playbackState = TtsSettings.PlaybackState.STOP;
        }

        // Each helper is kept only if the item with that id is of the expected subclass. Otherwise
        // the field becomes null and the features that use it are skipped.
        starHelper = (FavoriteItem) findToolbarItemByType(1,  FavoriteItem.class.getName());

        tagHelper = (BookmarkItem) findToolbarItemByType(2,  BookmarkItem.class.getName());

        noteHelper = (NoteItem) findToolbarItemByType(3,  NoteItem.class.getName());

        firstLangItem = (ToggleToolbarItem) findToolbarItemByType(5,  ToggleToolbarItem.class.getName());

        secondLangItem = (ToggleToolbarItem) findToolbarItemByType(7,  ToggleToolbarItem.class.getName());

        if(starHelper != null) {
            starHelper.setFavorite(item.count == 1);
            toolbarAdapter.notifyDataSetChanged();
        }

        if(ttsEngine != null) {
            if (firstLangItem != null && !ttsEngine.isSpeaking()) {
                firstLangItem.setSelected(false);
            }
            if (secondLangItem != null && !ttsEngine.isSpeaking()) {
                secondLangItem.setSelected(false);
            }
        }

        refreshNoteViews();

        refreshItemLinks();

        // On the first build, the footer slides up 200 px over 600 ms after a 100 ms delay and
        // becomes visible as the animation starts. Later builds show it at once.
        if(isEntering){
            ObjectAnimator animator = ObjectAnimator.ofFloat(footerToolbar,"translationY",200,0);
            animator.setStartDelay(100);
            animator.setDuration(600);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    footerToolbar.setVisibility(View.VISIBLE);
                }
            });
            animator.start();
        }else {
            footerToolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds a toolbar entry by id and returns it only when it is an instance of the named class.
     * The lookup calls indexOf with a fresh ToolbarItem carrying that id, so it relies on
     * ToolbarItem's equality. The class is resolved by name at runtime, and a class that cannot be
     * found gives null.
     */
    private ToolbarItem findToolbarItemByType(int itemType, String itemClass) {

        if(toolbarItems == null) {
            return null;
        }

        int index = toolbarItems.indexOf(new ToolbarItem(itemType));
        if (index < 0) {
            return null;
        }

        try {
            if (Class.forName(itemClass).isInstance(toolbarItems.get(index))) {
                return toolbarItems.get(index);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Copies record text in the format chosen in settings. A toast confirms the copy once the
     * clipboard reports the change.
     */
    private void copyToClipboard(){

        if(getContext() == null || item == null){
            return;
        }

        int copyingType = AppSettings.getDescriptionCopyingType(getContext());

        String title = "";
        String content = "";
        String textToCopy = "";

        // With defaultFlag, only the title is copied. Otherwise the summary is copied; in category
        // mode the category title and a blank line come first, and with defaultCopyingType the
        // record title and a newline go before everything. For example, title cat, category
        // Animals and summary feline give the text cat, newline, Animals, blank line, feline.
        if(copyingType == AppSettings.defaultFlag){

            title = "";
            content = item.title;

        }else{

            title = "";
            if(AppSettings.isCategoryModeEnabled(getActivity()) && item.category != null){
                title = item.category.title+"\n\n";
            }

            content = title+item.summary;

            if(copyingType == AppSettings.defaultCopyingType){
                content = item.title+"\n"+ content;
            }
        }

        textToCopy = content;

        try {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);

            if (clipboard == null) {
                return;
            }

            // The listener unregisters itself after its first callback, so each copy yields at
            // most one toast. It is registered just before setPrimaryClip so it sees that change.
            // Any exception from the clipboard is ignored.
            if (clipListener == null) {
                clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
                    @Override
                    public void onPrimaryClipChanged() {
                        if (getContext() == null) {
                            return;
                        }
                        Toast.makeText(getContext(), R.string.copying_message, Toast.LENGTH_SHORT).show();
                        clipboard.removePrimaryClipChangedListener(clipListener);
                    }
                };
            }

            ClipData clip = ClipData.newPlainText("text", textToCopy);
            clipboard.addPrimaryClipChangedListener(clipListener);
            clipboard.setPrimaryClip(clip);
        }catch (Exception e){}

        Analytics.logEvent(AnalyticsScreen.PAGE_DESCRIPTION, AnalyticsEvent.COPY, getContext());
    }

    /**
     * Single-choice dialog whose checked row is the current copying type. Choosing a row stores
     * its index as the new type and closes the dialog.
     */
    private void showClipboardTypeDialog(){

        if(getContext() == null){
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.toolbar_clipboard);

        builder.setSingleChoiceItems(R.array.description_toolbar_clipboard_types, AppSettings.getDescriptionCopyingType(getContext()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                AppSettings.setDescriptionCopyingType(which, getActivity());

                try {
                    dialogInterface.dismiss();
                } catch (Exception e) {
                }
            }
        });

        builder.create().show();

        Analytics.logEvent(AnalyticsScreen.PAGE_DESCRIPTION, AnalyticsEvent.COPYING_MANAGER, getContext());
    }

    /**
     * Opens the note editor for the record, with this fragment receiving the note change
     * callbacks.
     */
    private void showNoteManager() {

        NoteEditDialog newFragment = NoteEditDialog.newInstance(item.id);

        newFragment.setListener(this);

        if(getActivity() != null && !getActivity().isFinishing()) {
            try {
                newFragment.show(getFragmentManager(), "note_manager");
            }catch (Exception e){
                crashlytics.recordException(e);
            }
        }
        Analytics.logEvent(AnalyticsScreen.PAGE_DESCRIPTION, AnalyticsEvent.NOTE_MANAGER, getContext());
    }

    /**
     * Opens the editor for this record in update mode. This fragment is the change listener, and
     * its handlers rebuild the page and notify the host.
     */
    private void showEditManager() {

        EditDialog newFragment = EditDialog.newInstance(item.id, null, -1, EditDialog.ActionType.UPDATE);

        newFragment.setChangeListener(this);

        if(getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        try {
            newFragment.show(getFragmentManager(), "show_edit_manager");
        }catch (Exception e){
            crashlytics.recordException(e);
        }
    }

    /**
     * Opens the bookmark dialog in add mode for this single record id.
     */
    private void showBookmarkManager() {

        DialogFragment newFragment = BookmarkDialog.newInstance(new int[]{item.id}, BookmarkDialog.BookmarkMode.ADD_ITEM);

        if(getActivity() != null && !getActivity().isFinishing()) {
            try {
                newFragment.show(getFragmentManager(), "bookmark_dialog");
            }catch (Exception e){
                crashlytics.recordException(e);
            }
        }


        Analytics.logEvent(AnalyticsScreen.PAGE_DESCRIPTION, AnalyticsEvent.BOOKMARK_MANAGER, getContext());
    }

    /**
     * The three word-generator pickers differ only in action type, and all three use the same
     * fragment tag.
     */
    private void showNextWordManager() {
        DialogFragment newFragment = WordGeneratorDialog.newInstance(item.id, WordGeneratorDialog.ActionType.TYPE_NEXT);
        if(getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        try {
            newFragment.show(getFragmentManager(), "word_generator_manager");
        }catch (Exception e){
            crashlytics.recordException(e);
        }
    }

    private void showPreviousWordManager() {
        DialogFragment newFragment = WordGeneratorDialog.newInstance(item.id, WordGeneratorDialog.ActionType.TYPE_PREVIOUS);

        if(getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        try {
            newFragment.show(getFragmentManager(), "word_generator_manager");
        }catch (Exception e){
            crashlytics.recordException(e);
        }
    }

    private void showRandomWordManager() {
        DialogFragment newFragment = WordGeneratorDialog.newInstance(item.id, WordGeneratorDialog.ActionType.TYPE_RANDOM);

        if(getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        try {
            newFragment.show(getFragmentManager(), "word_generator_manager");
        }catch (Exception e){
            crashlytics.recordException(e);
        }
    }

    /**
     * Speaks the title in the record's own language, so a language-0 record uses the first
     * language. It marks the title toggle selected and the description toggle not, and passes the
     * title toggle's row view as anchor for the language popup.
     */
    private void speakTitle() {

        View view = null;
        if(toolbarAdapter != null) {

            if(firstLangItem != null){
                firstLangItem.setSelected(true);
                int index = toolbarItems.indexOf(firstLangItem);
                if(index > -1){
                    toolbarAdapter.notifyItemChanged(index);
                    RecyclerView.ViewHolder holder = toolbarRecycler.findViewHolderForAdapterPosition(index);
                    if(holder != null) view = holder.itemView;
                }
            }


            if(secondLangItem != null){
                secondLangItem.setSelected(false);
                int index = toolbarItems.indexOf(secondLangItem);
                if(index > -1){
                    toolbarAdapter.notifyItemChanged(index);
                }
            }
        }

        startTtsFromSelection(item.title, item.language == 0 ? TtsPlayer.Language.FIRST_LANG : TtsPlayer.Language.SECOND_LANG,view);

        Analytics.logEvent(AnalyticsScreen.PAGE_DESCRIPTION, AnalyticsEvent.TTS, getContext());
    }

    /**
     * Speaks the description in the language opposite the record's; for example, a language-0
     * record reads its description in the second language. The description toggle is marked and
     * its row is used as the anchor.
     */
    private void speakItemText() {

        View view  = null;
        if(toolbarAdapter != null) {

            if(firstLangItem != null){
                firstLangItem.setSelected(false);
                int index = toolbarItems.indexOf(firstLangItem);
                if(index > -1){
                    toolbarAdapter.notifyItemChanged(index);
                }
            }

            if(secondLangItem != null){
                secondLangItem.setSelected(true);
                int index = toolbarItems.indexOf(secondLangItem);
                if(index > -1){
                    toolbarAdapter.notifyItemChanged(index);
                    RecyclerView.ViewHolder holder = toolbarRecycler.findViewHolderForAdapterPosition(index);
                    if(holder != null) view = holder.itemView;

                }
            }
        }

        startTtsFromSelection(descriptionView.getText().toString(), item.language == 0 ? TtsPlayer.Language.SECOND_LANG : TtsPlayer.Language.FIRST_LANG,view);

        Analytics.logEvent(AnalyticsScreen.PAGE_DESCRIPTION, AnalyticsEvent.TTS, getContext());
    }

    /**
     * Asks SearchPreferences for a random record off the UI thread. An id below 1 means none was
     * found and shows a toast. The record is opened only when descriptionText is non-null, and
     * descriptionText is cleared first so the next page builds its own text.
     */
    public void loadRandomItem() {
        Analytics.logEvent(AnalyticsScreen.PAGE_DESCRIPTION, AnalyticsEvent.RANDOM, getContext());
        new BackgroundTask() {
            int foundItemId;
            @Override
            protected String doInBackground(String... params) {

                foundItemId = SearchPreferences.pickItem(getContext(), item.id, WordGeneratorDialog.ActionType.TYPE_RANDOM);
                return null;
            }

            @Override
            protected void onPostExecute(String result) {

                if(foundItemId < 1){
                    if(getContext() != null){
                        Toast.makeText(getContext(), R.string.toolbar_random_not_result, Toast.LENGTH_LONG).show();
                    }
                    return;
                }

                if(descriptionText != null) {
                    descriptionText = null;
                    if (listener != null){
                        listener.openItem(foundItemId, getPageId());
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
    }

    /**
     * Same flow as loadRandomItem, using the next-record rule.
     */
    private void loadNextItem() {
        Analytics.logEvent(AnalyticsScreen.PAGE_DESCRIPTION, AnalyticsEvent.NEXT, getContext());
        new BackgroundTask() {

            int foundItemId;
            @Override
            protected String doInBackground(String... params) {

                foundItemId = SearchPreferences.pickItem(getContext(), item.id, WordGeneratorDialog.ActionType.TYPE_NEXT);


                return null;
            }

            @Override
            protected void onPostExecute(String result) {

                if(foundItemId < 1){
                    if(getContext() != null){

                        Toast.makeText(getContext(), R.string.toolbar_next_not_result, Toast.LENGTH_LONG).show();
                    }
                    return;
                }

                if(descriptionText != null) {
                    descriptionText = null;
                    if (listener != null) {
                        listener.openItem(foundItemId, getPageId());
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
    }

    /**
     * Same flow again for the previous record, except the record is opened with a left-entering
     * transition instead of through openItem.
     */
    private void loadPreviousItem() {
        Analytics.logEvent(AnalyticsScreen.PAGE_DESCRIPTION, AnalyticsEvent.PREVIOUS, getContext());
        new BackgroundTask() {

            int foundItemId;
            @Override
            protected String doInBackground(String... params) {

                foundItemId = SearchPreferences.pickItem(getContext(), item.id, WordGeneratorDialog.ActionType.TYPE_PREVIOUS);

                return null;
            }

            @Override
            protected void onPostExecute(String result) {

                if(foundItemId < 1){

                    if(getContext() != null){

                        Toast.makeText(getContext(), R.string.toolbar_previous_not_result, Toast.LENGTH_LONG).show();
                    }

                    return;
                }

                if(descriptionText != null) {
                    descriptionText = null;
                    if (listener != null){

                        listener.openItemWithDirection(foundItemId, MainActivity.PageDirection.ENTER_FROM_LEFT);

                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
    }

    /**
     * Without a star helper on the toolbar, the flag flips directly (0 to 1 or 1 to 0) and the
     * host is told. With a star helper, its dialog decides: confirm sets count to 1 and adds the
     * favorite, cancel sets 0 and removes it, and the toolbar is redrawn either way.
     */
    private void toggleFavorite() {

        if(starHelper == null){
            if(item != null) {
                item.count = item.count == 0 ? 1 : 0;

                if (item.count == 1) {
                    if(listener != null){
                        listener.addFavorite(getPageId(), item);
                    }
                } else {
                    if(listener != null){
                        listener.removeFavorite(getPageId(), item.id);
                    }
                }
            }
            return;
        }

        starHelper.showFavoriteDialog(item.count == 1, item.id, getContext(), new FavoriteItem.ConfirmListener() {
            @Override
            public void onConfirm() {
                if(item != null) {
                    item.count = 1;
                }
                if(toolbarAdapter != null) {
                    toolbarAdapter.notifyDataSetChanged();
                }
                if(listener != null) {
                    listener.addFavorite(getPageId(), item);
                }
            }

            @Override
            public void onCancel() {
                if(item != null) {
                    item.count = 0;
                }
                if(toolbarAdapter != null) {
                    toolbarAdapter.notifyDataSetChanged();
                }
                if(listener != null) {
                    listener.removeFavorite(getPageId(), item.id);
                }
            }
        });
    }

    /**
     * With a selection, the summary range between the text view's selection bounds is shared.
     * Without one, the whole summary is shared. When the setting asks for the title, the summary
     * is prefixed by title and category (in category mode) or by the title alone, followed by a
     * blank line.
     */
    private void shareSelection() {
        if(descriptionView != null && descriptionView.getSelectionStart() != descriptionView.getSelectionEnd()){
            Helper.shareText(item.summary, descriptionView.getSelectionStart(), descriptionView.getSelectionEnd(), getActivity());
            Analytics.logEvent(AnalyticsScreen.PAGE_DESCRIPTION, AnalyticsEvent.SHARE_TEXT, getContext());
        }else{

            String corpus = "";

            if(AppSettings.isCategoryModeEnabled(getActivity()) && item.category != null) {

                corpus = item.summary;
                if(AppSettings.isIncludeTitleOnShare(getActivity())){
                    corpus = item.title+"\n"+item.category.title+"\n\n"+ corpus;
                }
            }else{
                corpus = item.summary;
                if(AppSettings.isIncludeTitleOnShare(getActivity())){
                    corpus = item.title+"\n\n"+ corpus;
                }
            }

            Helper.shareText(corpus, -1, -1, getActivity());
            Analytics.logEvent(AnalyticsScreen.PAGE_DESCRIPTION, AnalyticsEvent.SHARE_TEXT, getContext());
        }
    }

    /**
     * Sizes are in pixels, since getTextSize returns pixels, so one step adds exactly 1 px (42
     * becomes 43). The new value is saved and applied again on later builds.
     */
    private void increaseTextSize() {
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX,descriptionView.getTextSize()+1);
        AppSettings.setDescriptionTextSize(getActivity(),descriptionView.getTextSize());
    }

    private void decreaseTextSize() {
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX,descriptionView.getTextSize()-1);
        AppSettings.setDescriptionTextSize(getActivity(),descriptionView.getTextSize());
    }

    /**
     * Sends the record's category to the host and clears the host's selection. Nothing happens for
     * a record without a category or when there is no host.
     */
    public void addItemToPageIfNeeded() {

        if(item != null && item.category!= null) {

            CategoryItem header = item.category;
            if(listener != null){
                listener.addCategory(header);
                clearItemSelection();
            }
        }
    }

    private void clearItemSelection() {

        if(listener != null){
            listener.clearSelection(null);
        }
    }

    /**
     * Closes the host's side panel if it is open. It is called on every finger release over the
     * description.
     */
    private void dismissItemPanel() {
        if (listener != null && listener.isPanelOpen()) {
            listener.closePanel();
        }
    }

    /**
     * Edit results force a rebuild of this page before the host is told of the change; the two
     * handlers below follow the same pattern.
     */
    @Override
    public void onItemUpdated(RecordItem item) {
        this.closeDetailScreen();
        if(listener != null){
            listener.onItemChanged(getPageId(), item);
        }
    }

    @Override
    public void onItemEdited(RecordItem item) {
        this.closeDetailScreen();
        if(listener != null){
            listener.onItemEdited(getPageId(), item);
        }
    }

    @Override
    public void onItemRestored(RecordItem item) {
        this.closeDetailScreen();
        if(listener != null){
            listener.onItemRestored(getPageId(), item);
        }
    }

    /**
     * A saved note replaces the current one and is linked to this record, then the note views are
     * redrawn and the host is told of it as a history entry.
     */
    @Override
    public void onNoteUpdated(HistoryRecord record) {
        note = record;
        record.detail = item;
        refreshNoteViews();
        if(listener != null) {
            listener.onHistoryAdded(getPageId(), note);
        }
    }

    /**
     * The host is told of the removal with the old note before the field is cleared, because
     * afterwards note is null.
     */
    @Override
    public void onNoteRemoved(HistoryRecord record) {
        if(listener != null){
            listener.onHistoryRemoved(getPageId(), note);
        }
        note =  null;
        refreshNoteViews();
    }

    @Override
    public void onNoteAdded(HistoryRecord record) {
        note = record;
        record.detail = item;
        refreshNoteViews();
        if(listener != null) {
            listener.onHistoryAdded(getPageId(), note);
        }
    }

    /**
     * When another page changes a bookmark assignment for this record, that bookmark is removed
     * from its sections and the bookmark state is redrawn. Matching uses Bookmark equality on a
     * new instance built from the id.
     */
    @Override
    public void onTripleChanged(int pageId, int bookmarkId, int itemId) {
        if(getPageId() == pageId || item == null || item.id != itemId){

        }else{
            if(item.sections != null && item.sections.contains(new Bookmark(bookmarkId))){
                item.sections.remove(new Bookmark(bookmarkId));

                this.refreshItemLinks();
            }
        }
    }

    /**
     * Another page marked this record as a favorite, so the local flag and the star are set to
     * match.
     */
    @Override
    public void onEntryClicked(int pageId, RecordItem item) {
        if(getPageId() == pageId || this.item == null || this.item.id != item.id){

        }else{
            this.item.count = 1;
            if(starHelper != null){
                starHelper.setFavorite(true);
            }
            if(toolbarAdapter != null) {
                toolbarAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Any entry update, addition or removal from another page rebuilds this page, whichever record
     * the entry concerns.
     */
    @Override
    public void onEntryUpdated(int pageId, RecordItem item) {
        if(getPageId() == pageId || item == null){

        }else{
            this.closeDetailScreen();
        }
    }

    @Override
    public void onEntryAdded(int pageId, RecordItem item) {
        if(getPageId() == pageId || item == null){

        }else{
            this.closeDetailScreen();
        }
    }

    @Override
    public void onEntryRemoved(int pageId, RecordItem item) {
        if(getPageId() == pageId || item == null){

        }else{
            this.closeDetailScreen();
        }
    }

    /**
     * Forces a full view rebuild. Clearing descriptionText makes onCreateView run the background
     * task again, and skipAnimation suppresses the slide-in. The detach is committed synchronously
     * so the old view is torn down before the attach is queued. descriptionView is used without a
     * null check, so a built view is expected.
     */
    private void closeDetailScreen() {
        descriptionView.setText("");
        descriptionText = null;
        skipAnimation = true;

        // Reattach the fragment so that its view is rebuilt
        androidx.fragment.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.detach(this);
        transaction.commitNow();
        transaction = getFragmentManager().beginTransaction();
        transaction.attach(this);
        transaction.commit();
    }

    /**
     * A selection change from another page drops the note shown here.
     */
    @Override
    public void onSelectionChanged(int pageId, HistoryRecord record) {
        if(getPageId() == pageId || record == null){

        }else{
            note = null;
            refreshNoteViews();
        }
    }

    /**
     * Another page removed the favorite for this record, so the flag and the star are cleared.
     */
    @Override
    public void onPairChanged(int pageId, int itemId) {
        if(getPageId() == pageId || item == null || item.id != itemId){

        }else{
            item.count = 0;
            if(starHelper != null){
                starHelper.setFavorite(false);
            }
            if(toolbarAdapter != null) {
                toolbarAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Removes the bookmark with this id from the record's sections whatever record the event
     * names, because only the bookmark id is given.
     */
    @Override
    public void onPositionMoved(int pageId, int bookmarkId) {
        if(getPageId() == pageId || item == null || item.sections == null){

        }else{
            int index = item.sections.indexOf(new Bookmark(bookmarkId));
            if(index > -1){
                item.sections.remove(index);

                this.refreshItemLinks();
            }
        }
    }

    /**
     * Same removal as the previous handler, with a contains check before removing.
     */
    @Override
    public void onRangeSelected(int pageId, int bookmarkId) {
        if(getPageId() == pageId || item == null || item.sections == null){

        }else{
            if(item.sections.contains(new Bookmark(bookmarkId))){
                item.sections.remove(new Bookmark(bookmarkId));

                this.refreshItemLinks();
            }
        }
    }

    /**
     * An edited bookmark is matched by equality, and its name, color and update time are copied
     * into the record's own instance before the bookmark state is redrawn.
     */
    @Override
    public void onAdClosed(int pageId, Bookmark header) {
        if(getPageId() == pageId || item == null || item.sections == null){

        }else{
            int index = item.sections.indexOf(header);
            if(index > -1){
                item.sections.get(index).name = header.name;
                item.sections.get(index).color = header.color;
                item.sections.get(index).updateTime = header.updateTime;
                this.refreshItemLinks();
            }
        }
    }

    /**
     * A new assignment for this record is placed at index 0, the position refreshItemLinks reads
     * for the toolbar color. The list is created first if it was null.
     */
    @Override
    public void onItemChanged(int pageId, LabelAssignment assignment) {
        if(getPageId() == pageId || item == null || assignment.item.id != item.id){

        }else{

            if(item.sections == null){
                item.sections = new ArrayList<>();
            }
            item.sections.add(0, assignment.bookmark);
            this.refreshItemLinks();

        }
    }

    /**
     * A load on another page discards the record's cached sections list; the tab handler below
     * does the same.
     */
    @Override
    public void onPageLoaded(int pageId) {
        if(getPageId() == pageId){

        }else{
            if(item != null && item.sections != null) {
                item.sections.clear();
                item.sections = null;
            }
            this.refreshItemLinks();
        }
    }

    @Override
    public void onTabSelectedPage(int pageId) {
        if(getPageId() == pageId){

        }else {
            if(item != null) {
                if(item.sections != null) {
                    item.sections.clear();
                    item.sections = null;
                }
                this.refreshItemLinks();
            }
        }
    }

    /**
     * Switching to another tab drops the note and hides its views.
     */
    @Override
    public void onTabSelected(int pageId) {
        if(getPageId() == pageId){

        }else {

            if(note != null){
                note = null;
            }

            refreshNoteViews();
        }
    }

    /**
     * Called when the page goes out of view. It ends any text selection, then brings the star,
     * bookmarks and note back in line. The text appearance is reapplied only when no custom size
     * is stored. Because setTextAppearance also sets the text color, the current colors are
     * captured first and put back afterwards.
     */
    @Override
    public void onPageHidden() {

        if(selectionCallback != null){
            selectionCallback.finishActionMode();
        }

        if (item == null || starHelper == null || toolbarAdapter == null) {
            return;
        }


        starHelper.setFavorite(item.count == 1);
        toolbarAdapter.notifyDataSetChanged();
        refreshItemLinks();
        refreshNoteViews();

        if (descriptionView != null) {

            ColorStateList colorStateList = descriptionView.getTextColors();

            if (AppSettings.getDescriptionTextSize(getActivity()) < 0) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    descriptionView.setTextAppearance(AppSettings.getFontSizeAppearance(getActivity()));
                } else {
                    descriptionView.setTextAppearance(getActivity(), AppSettings.getFontSizeAppearance(getActivity()));
                }
            }

            descriptionView.setTextColor(colorStateList);
        }
    }

    /**
     * An error on another page resets the favorite state to off.
     */
    @Override
    public void onPageError(int pageId) {
        if(getPageId() == pageId){
            return;
        }

        if(item != null) {
            item.count = 0;
        }

        if(starHelper != null){
            starHelper.setFavorite(false);
        }

        if(toolbarAdapter != null) {
            toolbarAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Forwards to the host with this page's id first and the reporting page's id second.
     */
    @Override
    public void onItemDeleted(int pageId) {

        if(listener != null) {
            listener.onItemDeleted(getPageId(), pageId);
        }
    }

    /**
     * Handles speech-engine errors. Every branch resets the speech toggles on the UI thread. An
     * unsupported language also shows a snackbar, and missing data also tries to open the system
     * installer.
     */
    @Override
    public void onTtsError(int errorCode, final String language) {

        if(getActivity() == null || getActivity().getResources() == null) return;

        if (errorCode == TextToSpeech.LANG_NOT_SUPPORTED) {

            if(getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshTtsButtons(11);
                    }
                });
            }

            if(getActivity() == null || getActivity().getResources() == null) {
                return;
            }

            String langName;
            // The language is compared with the part before the first hyphen of the second
            // configured code, so en-US gives en. A match names the second language; anything else
            // names the first.
            if (language.equals(AppSettings.getTtsSecondLanguageCode(getActivity()).split("-")[0])) {
                langName = getActivity().getResources().getString(R.string.second_lang_desc);
            } else {
                langName = getActivity().getResources().getString(R.string.first_lang_desc);
            }
            String message = getActivity().getResources().getString(R.string.activity_tts_not_supported_for_language, langName);
            Helper.showSnackbar(footerLayout, message, null);

        } else if (errorCode == TextToSpeech.LANG_MISSING_DATA) {

            if(getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshTtsButtons(12);
                    }
                });
            }

            // The install-data action is started directly. Any exception, such as no activity
            // being able to handle it, is ignored.
            try {
                Intent intent = new Intent();
                intent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
                startActivity(intent);
            }catch (Exception e){}
        } else {

            if(getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshTtsButtons(13);
                    }
                });
            }
        }
    }

    /**
     * Errors end speech the same way completion does.
     */
    @Override
    public void onError(String error) {
        this.onSpeechDone(error);
    }

    @Override
    public void onSpeechStart(String messageId) {

    }

    @Override
    public void onSpeechEnd(String messageId) {

    }

    /**
     * The toolbar reset is posted with runOnUiThread, so it runs on the main thread whichever
     * thread delivers the speech callback.
     */
    @Override
    public void onSpeechStopped(String messageId, int code) {

        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshTtsButtons(7);
                }
            });
        }
    }

    @Override
    public void onSpeechDone(final String messageId) {

        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshTtsButtons(8);
                }
            });
        }
    }

    @Override
    public void onSpeechPrepared() {
    }

    @Override
    public void onSpeechResult(boolean result, String message) {
    }

    /**
     * Expands or collapses the host's description area and rotates the resize arrow to match the
     * new state.
     */
    private void toggleDescription() {

        if(listener == null) return;

        if (listener.isDescriptionOpen()) {
            listener.collapseDescription();
            animateResizeButtonDown();
        } else {
            listener.expandDescription();
            animateResizeButtonUp();
        }
    }

    /**
     * Starting speech while the engine is talking stops it instead, so the toolbar toggle acts as
     * play or stop.
     */
    private void startTtsFromSelection(final String text, final TtsPlayer.Language language, View anchor) {

        if(ttsEngine != null && ttsEngine.isSpeaking()){
            ttsEngine.stop();

            refreshTtsButtons(2);
            return;
        }
        // If selection is empty
        if (descriptionView.getSelectionStart() == descriptionView.getSelectionEnd()) {

            // With no selection, the whole given text is spoken in the requested language.
            speakText(null, language, text);
        } else {
            // Check if languages are same for TTS
            if (AppSettings.isTtsLanguagesSame(getActivity())) {

                // With equal languages, the selection is spoken in the first language. Min and max
                // order the bounds, because the selection start can come after the end when
                // selecting backwards.
                String selectedText = descriptionView.getText().toString().substring(Math.min(descriptionView.getSelectionStart(), descriptionView.getSelectionEnd()), Math.max(descriptionView.getSelectionStart(), descriptionView.getSelectionEnd()));
                speakText(null, TtsPlayer.Language.FIRST_LANG, selectedText);
            } else {
                // Without an anchor there is nothing to attach a popup to, so the full text is
                // spoken in the first language. With one, a popup lets the user pick the language
                // for the selected text.
                if(anchor == null){
                    speakText(null, TtsPlayer.Language.FIRST_LANG, text);
                }else {

                    final PopupMenu popupMenu = new PopupMenu(getActivity(), anchor);
                    popupMenu.getMenuInflater().inflate(R.menu.speech_recognize_menu, popupMenu.getMenu());

                    Helper.showPopup(popupMenu);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            String selectedText = descriptionView.getText().toString().substring(Math.min(descriptionView.getSelectionStart(), descriptionView.getSelectionEnd()), Math.max(descriptionView.getSelectionStart(), descriptionView.getSelectionEnd()));
                            if (item.getItemId() == R.id.sr_lang_1) {
                                speakText(null, TtsPlayer.Language.FIRST_LANG, selectedText);
                                popupMenu.dismiss();
                            } else {
                                speakText(null, TtsPlayer.Language.SECOND_LANG, selectedText);
                                popupMenu.dismiss();
                            }

                            Analytics.logEvent(AnalyticsScreen.PAGE_DESCRIPTION, AnalyticsEvent.TTS, getContext());
                            return false;
                        }
                    });

                    popupMenu.show();
                }
            }
        }
    }

    /**
     * Rotates the arrow from 0 to 180 degrees, over 500 ms normally or instantly during a rebuild
     * from closeDetailScreen.
     */
    public void animateResizeButtonUp() {
        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(resizeButton, "rotation", 0, 180);
        rotationAnimator.setDuration(skipAnimation? 0 : 500);
        rotationAnimator.start();
    }

    /**
     * Rotates from 180 to 360 degrees, which looks the same as the starting position, with the
     * same timing rule.
     */
    public void animateResizeButtonDown() {
        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(resizeButton, "rotation", 180, 360);
        rotationAnimator.setDuration(skipAnimation? 0 : 500);
        rotationAnimator.start();
    }

    /**
     * Checks that the requested language is enabled in settings and available in the player; if
     * not, a snackbar names the language and the toggles reset. ttsEngine is dereferenced without
     * a check here, so a player must exist. If speech is already playing it is stopped instead,
     * and blank text is ignored.
     */
    private void speakText(View anchor, final TtsPlayer.Language language, final String text) {

        if(getActivity() == null || getActivity().getResources() == null){
            return;
        }

        // Check if language is supported by TTS
        if(language == TtsPlayer.Language.FIRST_LANG) {
            if (!AppSettings.isTtsFirstLangSupported(getActivity()) || !ttsEngine.isFirstLangAvailable(getContext())) {
                String message = getActivity().getResources().getString(R.string.first_lang_desc);
                message = getActivity().getResources().getString(R.string.activity_tts_not_supported_for_language, message);
                Helper.showSnackbar(footerLayout, message, null);

                refreshTtsButtons(3);
                return;
            }
        }else if(language == TtsPlayer.Language.SECOND_LANG){

            if (!AppSettings.isTtsSecondLangSupported(getActivity()) || !ttsEngine.isSecondLangAvailable(getContext())) {
                String message = getActivity().getResources().getString(R.string.second_lang_desc);
                message = getActivity().getResources().getString(R.string.activity_tts_not_supported_for_language, message);
                Helper.showSnackbar(footerLayout, message, null);

                refreshTtsButtons(4);
                return;
            }
        }

        if(!ttsEngine.isSpeaking()){

            if(text.trim().isEmpty()){
                return;
            }

            ttsEngine.speak(language, text, getActivity());

        }else {
            if (ttsEngine != null) {
                ttsEngine.stop();
            }

            refreshTtsButtons(5);
        }
    }

    /**
     * Deselects both speech toggles and refreshes only their rows. Nothing happens before the
     * adapter exists.
     */
    private void refreshTtsButtons(int errorCode) {

        if(toolbarAdapter == null){
            return;
        }

        if(firstLangItem != null){
            firstLangItem.setSelected(false);
            int index = toolbarItems.indexOf(firstLangItem);
            if(index > -1){
                toolbarAdapter.notifyItemChanged(index);
            }
        }

        if(secondLangItem != null){
            secondLangItem.setSelected(false);
            int index = toolbarItems.indexOf(secondLangItem);
            if(index > -1){
                toolbarAdapter.notifyItemChanged(index);
            }
        }

    }

    /**
     * Sets the bookmark toolbar state from the record's sections. An empty list means not
     * bookmarked; otherwise the count and the first section's color are passed, so three sections
     * starting with a red label pass 3 and red. Null sections leave the state untouched.
     */
    public void refreshItemLinks(){

        if(tagHelper == null || item == null || item.sections == null || toolbarAdapter == null) {
            return;
        }


        if(item.sections.size() == 0) {
            tagHelper.setBookmarked(false);
        } else {
            tagHelper.setBookmarkState(item.sections.size(), item.sections.get(0).color);
        }
        toolbarAdapter.notifyDataSetChanged();
    }

    /**
     * Colors the note toolbar item by whether a note exists. The note is shown above the text when
     * its rank is 0 and below otherwise. When page 8 is not visible or there is no note, both
     * areas are hidden and emptied.
     */
    public void refreshNoteViews(){

        if(noteHelper != null){
            noteHelper.applyNoteColor(note != null, getContext());
        }

        if(toolbarAdapter != null) {
            toolbarAdapter.notifyDataSetChanged();
        }

        if (!AppSettings.isPageVisible(getContext(), 8) || note == null){
            noteTopLayout.setVisibility(View.GONE);
            noteBottomLayout.setVisibility(View.GONE);
            noteTopText.setText("");
            noteBottomText.setText("");
            return;
        }

        if(note.getRank() == 0){

            noteTopLayout.setVisibility(View.VISIBLE);
            noteBottomLayout.setVisibility(View.GONE);

            noteTopText.setText(note.getNote());
        }else{
            noteTopLayout.setVisibility(View.GONE);
            noteBottomLayout.setVisibility(View.VISIBLE);

            noteBottomText.setText(note.getNote());
        }
    }

    /**
     * Tooltip with id 101 appears above the view after 500 ms, with an arrow and an overlay. The
     * first touch anywhere closes it and is consumed.
     */
    private void showTooltip(View view , int textResId) {

        if(getActivity() == null ){
            return;
        }

        FragmentActivity activity = getActivity();
        Tooltip.Builder builder = new Tooltip.Builder(101);

        builder.anchor(view, Tooltip.Gravity.TOP);
        builder.closePolicy(Tooltip.ClosePolicy.TOUCH_ANYWHERE_CONSUME, 0L);
        builder.text(getResources(), textResId);
        builder.activateDelay(500);
        builder.withArrow(true);
        builder.withOverlay(true);
        builder.withStyleId(R.style.ToolTipLayoutCustomStyle);
        builder.build();
        Tooltip.make(activity, builder).show();
    }

    /**
     * Dispatches by view id among the header buttons, ad views and category bar registered in
     * onCreateView.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == optionsButton.getId()){

            showOptionsMenu();
        }else if(v.getId() == resizeButton.getId()){

            toggleDescription();
        }
        else if(v.getId() == closeButton.getId()){
            clearItemSelection();
        }
        else if(v.getId() == adsLayout.getId()){

            adsLayout.handleClick();
        }
        else if(v.getId() == adsInfoButton.getId()){
            showAdsInfoDialog();
        }
        else if(v.getId() == categoryLayout.getId()){
            addItemToPageIfNeeded();
        }
    }

    /**
     * Web links open externally. Any other link text is looked up as an exact record title and,
     * when found, opened in place of this page after the cached text is dropped.
     */
    @Override
    public void onLinkClicked(String message) {

        if(message.startsWith("http://") || message.startsWith("https://")){
            Helper.openLink(getActivity(), message);

            Analytics.logEvent(AnalyticsScreen.PAGE_DESCRIPTION,  AnalyticsEvent.OPEN_LINK, getContext());

        }else{
            RecordItem item = dictionary.findItemByTitle(message, false, false);

            if(item == null) return;

            descriptionText = null;

            if(listener != null){
                listener.openItem(item.id, getPageId());
            }
        }
    }

    /**
     * A long press on either note area opens the note editor. Returning false leaves the event
     * unconsumed.
     */
    @Override
    public boolean onLongClick(View v) {

        if(v.getId() == noteTopLayout.getId()){

            showNoteManager();
        }
        else if(v.getId() == noteBottomLayout.getId()){

            showNoteManager();
        }


        return false;
    }

    /**
     * Confirming opens the ad layout's own info view.
     */
    private void showAdsInfoDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.app_ads_info_message);
        builder.setCancelable(true);

        builder.setPositiveButton(
                android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        if(adsLayout != null){
                            adsLayout.showInfo();
                        }
                    }
                });

        builder.show();
    }

    /**
     * Custom action mode for text selection in the description. It trims the system menu to
     * select-all and copy, adds this page's actions, and turns link handling off while it is open.
     */
    private class SelectionActionCallback implements ActionMode.Callback {

        /**
         * Kept from onCreateActionMode so finishActionMode can end the mode from outside.
         */
        ActionMode actionMode;

        @Override
        public boolean onActionItemClicked(ActionMode mode,
                                           final MenuItem item) {

            // The bounds come from descriptionView, while the add and search branches read text
            // from SharedViews.activeTextView. The length checks there keep the substring within
            // that text.
            int start = descriptionView.getSelectionStart();
            int end = descriptionView.getSelectionEnd();

            int itemId = item.getItemId();

            if (itemId == R.id.textview_selection_add) {

                if (SharedViews.activeTextView != null) {
                    if (SharedViews.activeTextView.getText().length() > 0
                            && end > start
                            && SharedViews.activeTextView.getText().length() >= end) {

                        String word = SharedViews.activeTextView.getText()
                                .toString().substring(start, end);

                        // Opens the editor in add mode, prefilled with the selected word. The tag
                        // show_add_manager lets the existing-word path below find and dismiss it.
                        EditDialog newFragment = EditDialog.newInstance(-1, word, -1, EditDialog.ActionType.ADD);


                        newFragment.setSaveListener(new EditDialog.ItemSaveListener() {
                            @Override
                            public void onItemAdded(RecordItem item) {
                                // A newly saved word is handed to the host for display on this
                                // page.
                                if(listener != null){
                                    listener.addItemToPage(item.id, getPageId());
                                }
                            }

                            // Called when the word already exists. An alert explains this, and
                            // when editing is allowed its OK button closes the add dialog and
                            // opens the editor on the saved record.
                            @Override
                            public void onItemUpdated(final RecordItem savedItem) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage(R.string.edit_dialog_alert_dialog_word_exists_message);

                                if (AppSettings.isEditWordSupported(getContext())) {

                                    builder.setPositiveButton(R.string.edit_dialog_alert_dialog_ok,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                    // Close "add" dialog
                                                    Fragment newFragment = getFragmentManager().findFragmentByTag("show_add_manager");
                                                    if(newFragment != null){
                                                        ((DialogFragment)newFragment).dismiss();
                                                    }

                                                    // Open "edit" dialog
                                                    EditDialog editDialog = EditDialog.newInstance(savedItem.id, null, -1, EditDialog.ActionType.UPDATE);

                                                    editDialog.setChangeListener(ItemDescriptionFragment.this);

                                                    if(getActivity() == null || getActivity().isFinishing()) {
                                                        return;
                                                    }

                                                    try {
                                                        editDialog.show(getFragmentManager(), "edit_dialog");
                                                    }catch (Exception e){
                                                        crashlytics.recordException(e);
                                                    }
                                                }
                                            });

                                    builder.setNegativeButton(android.R.string.no,
                                            null);
                                } else {

                                    builder.setPositiveButton(android.R.string.ok,
                                            null);
                                }
                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            }
                        });

                        try {
                            newFragment.show(getFragmentManager(), "show_add_manager");
                        }catch (Exception e){

                        }

                        Analytics.logEvent(AnalyticsScreen.PAGE_DESCRIPTION, AnalyticsEvent.ADD, getContext());
                    }
                }

                // Add keeps the action mode open, while share finishes it after sharing the
                // summary range.
                return true;
            } else if (itemId == R.id.textview_selection_share) {

                Helper.shareText(ItemDescriptionFragment.this.item.summary, start, end, getActivity());

                Analytics.logEvent(AnalyticsScreen.PAGE_DESCRIPTION,  AnalyticsEvent.SHARE_TEXT, getContext());

                mode.finish();
                return true;

            } else if (itemId == R.id.textview_selection_search) {

                // Search needs an active activity and text view. The word is then looked up with
                // the result popup anchored at the last touch.
                if (SharedViews.activeActivity != null) {
                    if (SharedViews.activeTextView != null) {
                        if (SharedViews.activeTextView.getText().length() > 0
                                && end > start
                                && SharedViews.activeTextView.getText().length() >= end) {

                            String word = SharedViews.activeTextView.getText().toString().substring(start, end);
                            searchSelectedWord(word, item);
                            Analytics.logEvent(AnalyticsScreen.PAGE_DESCRIPTION, AnalyticsEvent.SEARCH, getContext());
                        }
                    }
                }

                return true;
            } else if (itemId == R.id.textview_selection_tts) {

                // The single speech entry, kept when both languages are the same, speaks in the
                // first language; the per-language entries choose explicitly.
                Analytics.logEvent(AnalyticsScreen.PAGE_DESCRIPTION, AnalyticsEvent.TTS_FROM_TLBR, getContext());

                String selectedText = descriptionView.getText().toString().substring(start, end);
                speakText(null, TtsPlayer.Language.FIRST_LANG, selectedText);
                return true;
            } else if (itemId == R.id.textview_selection_tts_lang_1) {

                Analytics.logEvent(AnalyticsScreen.PAGE_DESCRIPTION, AnalyticsEvent.TTS_FROM_TLBR, getContext());

                String selectedText = descriptionView.getText().toString().substring(start, end);
                speakText(null, TtsPlayer.Language.FIRST_LANG, selectedText);
                return true;
            } else if (itemId == R.id.textview_selection_tts_lang_2) {

                Analytics.logEvent(AnalyticsScreen.PAGE_DESCRIPTION, AnalyticsEvent.TTS_FROM_TLBR, getContext());

                String selectedText = descriptionView.getText().toString().substring(start, end);
                speakText(null, TtsPlayer.Language.SECOND_LANG, selectedText);
                return true;
            }
            return false;
        }

        /**
         * Puts the host into selection mode and rebuilds the menu for this page.
         */
        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {

            this.actionMode = actionMode;

            if (listener != null) {
                listener.setSelectionMode(true);
            }

            // Only "select all" and "copy" of the system items are kept
            List<Integer> excludedList = new ArrayList<>();
            excludedList.add(android.R.id.selectAll);
            excludedList.add(android.R.id.copy);

            // Ids are collected first and removed in a second loop, because removing during the
            // indexed walk would shift later items and skip some of them.
            List<Integer> allItems = new ArrayList<>();
            for (int i = 0; i < menu.size(); i++) {
                allItems.add(menu.getItem(i).getItemId());
            }

            for (int j = 0; j < allItems.size(); j++) {
                if (!excludedList.contains(allItems.get(j))) {
                    menu.removeItem(allItems.get(j));
                }
            }

            // Restores the original movement method so dragging selects text rather than
            // triggering links.
            if (descriptionView != null && defaultMovementMethod != null) {
                descriptionView.setMovementMethod(defaultMovementMethod);
            }


            MenuInflater menuInflater = actionMode.getMenuInflater();
            menuInflater
                    .inflate(R.menu.textview_selection_mode_two_language_v2, menu);

            // Support TTS?
            if (!AppSettings.isTtsSupported(getActivity())) {
                // Without speech support, both speech entries are removed. Otherwise only the
                // variant that matches whether the two languages are the same stays.
                menu.removeItem(R.id.textview_selection_tts);
                menu.removeItem(R.id.textview_selection_tts_two_language);
            } else {

                // Check if languages are same
                if (AppSettings.isTtsLanguagesSame(getActivity())) {
                    menu.removeItem(R.id.textview_selection_tts_two_language);
                } else {
                    menu.removeItem(R.id.textview_selection_tts);
                }
            }
            // The add entry is removed when adding new words is not supported.
            if(!AppSettings.isSupportAddNewWord(getContext())){
                menu.removeItem(R.id.textview_selection_add);
            }
            return true;
        }

        /**
         * Links become tappable again, and the host leaves selection mode and closes its panel.
         */
        @Override
        public void onDestroyActionMode(ActionMode actionMode) {

            descriptionView.setMovementMethod(LinkMovementMethod
                    .getInstance());

            if (listener != null) {
                listener.setSelectionMode(false);
                listener.closePanel();
            }

        }

        /**
         * Returning false reports that the menu was not changed during prepare.
         */
        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            return false;
        }

        public void finishActionMode() {
            if (actionMode != null) {
                actionMode.finish();
            }
        }


    }

    /**
     * Marks that state was saved, both in the field and in the bundle that onCreate reads back on
     * recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        stateSaved = true;
        outState.putBoolean(ANIM_FINISHED_KEY, true);
        super.onSaveInstanceState(outState);
    }

    /**
     * Looks up a selected word. It either opens the match, offers candidates in a popup at the
     * touch position, or retries with shorter prefixes.
     */
    public void searchSelectedWord( final String word, final MenuItem item){

        View mainView = getView();

        // View location
        int[] viewLocation = new int[2];
        int[] textViewLocation = new int[2];
        // The hidden button is moved to the touch point, converted from text-view to root-view
        // coordinates by adding the offset between their window positions. For example, a touch at
        // (50, 30) in a text view at window y 300, inside a root at window y 100, lands at (50,
        // 230).
        mainView.getLocationInWindow(viewLocation);
        descriptionView.getLocationInWindow(textViewLocation);

        Point point = new Point(0,0);
        if(touchUpPoint != null){

            point = touchUpPoint;

        }else if(touchDownPoint != null){
            point = touchDownPoint;
        }

        hiddenButton.setTranslationX(point.x+(textViewLocation[0]-viewLocation[0]));
        hiddenButton.setTranslationY(point.y+(textViewLocation[1]-viewLocation[1]));

        // The word is trimmed, hyphens become spaces, the text is normalized, and only its first
        // word is kept; for example, well-known becomes well known and then well, if normalization
        // leaves it unchanged. An empty result stops the search.
        String mainWord = word.trim().replace("-"," ").trim();
        mainWord = Helper.normalizeText(mainWord, getActivity()).trim();
        if(mainWord.isEmpty()){
            return;
        }
        int index = mainWord.indexOf(" ");
        if(index>0){
            mainWord = mainWord.substring(0,index);
        }

        // Effectively final copy for the callback, which compares each typed prefix against the
        // full word's length.
        String paramWord = mainWord;
        searchCallback = new SearchResultCallback(){

            @Override
            public void onSearchResult(List<RecordItem> items, final String typedWord, final RecordItem foundItem) {

                // An exact title match opens directly.
                if(foundItem != null){

                    if(listener != null){
                        descriptionText = null;
                        listener.openItem(foundItem.id, getPageId());
                    }

                    return;
                }

                // Candidates are considered on the first attempt (typed length equals the full
                // word) or while the prefix is longer than retryLimit. With matches, a popup lists
                // them; without, one more trailing character is dropped. For example, running (7
                // letters) with no match retries with 7 - 7 + 1 = 1 dropped, giving runnin, then
                // runni, and so on. Once the prefix is retryLimit characters or shorter, a
                // no-result toast is shown.
                if(typedWord.length()>AppSettings.retryLimit || typedWord.length() == paramWord.length()){

                    if(items.size() > 0){

                        PopupMenu popupMenu = new PopupMenu(getActivity(), hiddenButton);

                        for (int i=0; i<items.size(); i++) {

                            RecordItem item = items.get(i);

                            popupMenu.getMenu().add(1, item.id, i, item.title);
                        }
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {

                                if(listener != null){
                                    descriptionText = null;
                                    listener.openItem(menuItem.getItemId(), getPageId());
                                }

                                return true;
                            }

                        });
                        popupMenu.show();
                    }else {

                        // Retry with one more trailing character dropped from the word
                        int droppedChars = paramWord.length() - typedWord.length()+1;
                        searchWordAsync(paramWord, droppedChars, searchCallback);
                    }
                    return;
                }

                if(getContext() != null) {
                    Toast.makeText(getContext(),
                            R.string.no_result_for_search,  Toast.LENGTH_SHORT).show();
                }
            }

        };

        searchWordAsync(mainWord, 0, searchCallback);
    }

    /**
     * Runs one lookup off the UI thread for the text minus droppedChars trailing characters. An
     * exact title match is tried only for the full text. When that fails, or a prefix is being
     * searched, matching items for the normalized prefix are fetched. The callback receives the
     * list, the prefix searched and the exact match.
     */
    public void searchWordAsync(final String text, final int droppedChars, final SearchResultCallback callback){

        new AsyncTask<String, String, String>() {

            List<RecordItem> foundItems;
            RecordItem foundItem;
            String word;

            @Override
            protected String doInBackground(String... strings) {

                // For example, text running with droppedChars 2 gives runni.
                word = text.substring(0,text.length()-droppedChars);
                if (isCancelled()) {
                    return null;
                }
                if(droppedChars == 0){
                    foundItem = dictionary.findItemByTitle(text, false, false);
                }

                if (foundItem == null ) {

                    foundItems = dictionary.findMatchingItems(Helper.normalizeText(word, getActivity()));
                }

                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // A cancelled task skips the callback.
                if (isCancelled()) {
                    return;
                }

                callback.onSearchResult(foundItems, word, foundItem);

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Opens the history dialog for this record, provided the activity is not finishing.
     */
    public void showHistoryManager() {

        DialogFragment newFragment = HistoryDialog.newInstance(item.id);

        if(getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        try {
            newFragment.show(getFragmentManager(), "history_manager");
        }catch (Exception e){
            crashlytics.recordException(e);
        }
    }

    /**
     * Stops speech, and clears the shared view slots only if they still point at this page's text
     * view, so a newer page's registration is left in place.
     */
    @Override
    public void onDestroy() {
        if(ttsEngine != null){
            ttsEngine.stop();
            refreshTtsButtons(6);
        }
        if(SharedViews.activeTextView == descriptionView){
            SharedViews.activeActivity = null;
            SharedViews.activeTextView = null;
        }
        super.onDestroy();
    }


    /**
     * Fades out while sliding 400 px to the right over 200 ms, the reverse of the rebuild
     * slide-in. The caller's listener is told when the animation ends.
     */
    public void animateOut(Animator.AnimatorListener listener){
        final AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this.getView(),"alpha", 1, 0);
        animatorSet.setDuration(200);
        animatorSet.addListener(listener);

        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(this.getView(),"translationX",0, 400);

        animatorSet.play(alphaAnimator).with(xAnimator);
        animatorSet.start();
    }
}
