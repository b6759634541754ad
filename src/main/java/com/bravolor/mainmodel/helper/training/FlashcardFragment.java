/*
 * Runs a flashcard training session for one Set. At creation it reads the set, and any ready-made
 * items, from its arguments; it then builds the item list through the database helper or restores
 * it from saved state, and shows one card at a time as a child fragment in frameLayout. Clicks go
 * through onClick to flip, next, remembered or not-remembered actions. Each of these updates the
 * current FlashcardItem, may advance currentIndex, swaps the child fragment with a matching
 * animation, and refreshes the button panels and progress bar. Once the index passes the last
 * item, or finish() runs, a ResultFragment takes the card's place, the host is told, and a third
 * panel offers try-again or try-others after a short countdown. currentIndex, finished and
 * resultShown are shared by showCard and updateButtons, so showCard must run first for the
 * countdown to start.
 */
package com.bravolor.mainmodel.helper.training;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.resources.Anim;
import app.resources.AnimationIds;
import app.resources.Id;
import app.resources.Layout;
import app.resources.StringResources;

import com.bravolor.mainmodel.fb.Analytics;
import com.bravolor.mainmodel.helper.AppSettings;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.HistoryHost;
import com.bravolor.mainmodel.helper.StartPageFragment;
import com.bravolor.mainmodel.tts.SpeechListener;
import com.bravolor.mainmodel.tts.TtsPlayer;
import com.bravolor.mainmodel.tts.TtsSettings;

import java.util.ArrayList;
import java.util.List;

public class FlashcardFragment extends StartPageFragment implements View.OnClickListener, SpeechListener {

    /**
     * Transition passed to showCard; NO_ANIMATION matches none of its branches, so the transaction
     * then gets no custom animations at all.
     */
    private enum CardAnimation {FLIP_ANIMATION, SLIDE_ANIMATION_FROM_RIGHT_TO_LEFT,
        SLIDE_ANIMATION_FROM_RIGHT_TO_UP, SLIDE_ANIMATION_FROM_RIGHT_TO_DOWN, NO_ANIMATION};

    Set set;
    DatabaseHelper repository;
    ArrayList<FlashcardItem> flashcardItems;
    /**
     * Index of the card on screen; after the last card it reaches flashcardItems.size(), which
     * showCard treats as the end of the session.
     */
    private int currentIndex = 0;
    /**
     * Set by finish() or when showCard runs past the end; once true, every later showCard call
     * shows the results instead of a card.
     */
    private boolean finished = false;
    /**
     * True only between showCard producing a ResultFragment and the next updateButtons, which
     * starts the countdown once and clears it.
     */
    private boolean resultShown = false;

    FrameLayout frameLayout;

    TextView setTitle;

    View buttonsPanel1, buttonsPanel2, buttonsPanel3, openButton, nextButton, positiveButton, negativeButton,
            tryAgainButton, tryOthersButton;

    ImageView showWordButton;

    TextView progressCount;
    View progressLoadingBar;

    TtsPlayer ttsPlayer;

    @Override
    public int getPageId() {  return 0; }

    @Override
    public boolean allowsDefaultPage() {
        if (AppSettings.isTestEnvironment()) {
            dismiss();
            return false;
        }
        if (finished)
            dismiss();
        else
            new AlertDialog.Builder(getContext())
                    .setMessage(StringResources.flashcard_quit_message)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.no, null).show();
        return false;
    }

    /**
     * Stops speech, then sets finished before showCard so that showCard builds the ResultFragment;
     * updateButtons then sees resultShown and starts the countdown. The finish event is logged
     * only when a list was loaded.
     */
    private void finish() {
        if (ttsPlayer != null && ttsPlayer.isSpeaking())
            ttsPlayer.stop();

        finished = true;
        showCard(currentIndex, CardAnimation.SLIDE_ANIMATION_FROM_RIGHT_TO_LEFT, false);
        updateButtons();
        if (flashcardItems != null)
            Analytics.logEvent(Analytics.AnalyticsScreen.TRAINING,
                    Analytics.AnalyticsEvent.FINISH, getContext());
    }

    /**
     * Returns null when the list is null or currentIndex is past the end, because the exception is
     * caught; callers use null to ignore a click.
     */
    public FlashcardItem currentItem() {
        try { return flashcardItems.get(currentIndex); }
        catch (Exception e) { return null; }
    }

    /**
     * Skips the query when items already came from the arguments. Kind 2 uses the set's own ids.
     * Kind 1 chooses by source: -1 favorites, -3 history since fromTime, -2 the selected
     * bookmarks, anything else random category items. Each source needs the matching Set subclass
     * or its cast throws. Any other kind leaves the list null.
     */
    private void loadFlashcards() {
        if (flashcardItems != null)
            return;

        List<Integer> itemIds = null;
        if (set.getKind() == 2)
            itemIds = set.getItems();
        else if (set.getKind() == 1) {
            if (set.getSource() == -1)
                itemIds = repository.getFavoriteItems
                        (set.count, set.order);
            else if (set.getSource() == -3)
                itemIds = repository.getHistoryItems(
                        set.count, ((Set.HistorySet) set).fromTime, set.order);
            else if (set.getSource() == -2)
                itemIds = repository.getBookmarkItems(
                        ((Set.BookmarkSet) set).selectedIds,
                        set.count, set.order);
            else
                itemIds = repository.getCategoryItems
                        (set.count,
                                ((Set.RandomSet) set).language,
                                ((Set.RandomSet) set).categoryIds);
        }
        // Each id becomes a fresh FlashcardItem, in the order the query returned them.
        if (itemIds != null) {
            flashcardItems = new ArrayList<>();
            for (int id : itemIds) {
                FlashcardItem item = new FlashcardItem(id);
                flashcardItems.add(item);
            }
        }
    }

    private void restoreFlashcards(Bundle state) {
        if (state == null)
            return;
        // Replaces whatever the arguments gave; the list is null when none was saved, since
        // onSaveInstanceState writes it only when non-null.
        flashcardItems = state.getParcelableArrayList("flashcard_items");
    }

    public static FlashcardFragment newInstance(Set set) {
        // Carries only the set; onCreate then builds the items from it.
        FlashcardFragment f = new FlashcardFragment();
        Bundle args = new Bundle();
        args.putParcelable("set", set);
        f.setArguments(args);
        return f;
    }

    public static FlashcardFragment newInstanceWithItems(Set set, ArrayList<FlashcardItem> flashcardItems) {
        // Carrying the items makes loadFlashcards skip its query, so tryAgain can replay the same
        // cards.
        FlashcardFragment f = new FlashcardFragment();
        Bundle args = new Bundle();
        args.putParcelable("set", set);
        args.putParcelableArrayList("flashcard_items", flashcardItems);
        f.setArguments(args);
        return f;
    }

    private void notifyHostFinished(){
        // Does nothing unless the activity implements HistoryHost.
        if(getActivity() == null || !(getActivity() instanceof HistoryHost))
            return;
        ((HistoryHost) getActivity()).onTrainingFinished();
    }

    private void dismiss(){
        // Exceptions from getting the fragment manager or committing are swallowed, so a failed
        // removal leaves the fragment in place without notice.
        try
        {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commit();
        }
        catch(Exception e) { }
    }

    /**
     * Removes this fragment, resets every item, and puts a new fragment with the same set and
     * items into the host's container under the host's tag. The activity is cast to HistoryHost
     * here, so it must implement it.
     */
    private void tryAgain(){
        dismiss();
        HistoryHost host = (HistoryHost) getActivity();

        if (flashcardItems != null)
            for (FlashcardItem item : flashcardItems)
                item.reset();

        FlashcardFragment fragment = FlashcardFragment.newInstanceWithItems(set, flashcardItems);

        try
        {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(Anim.flashcard_fragment_enter_from_right,
                    Anim.flashcard_fragment_exit_to_left);
            transaction.replace(host.getContainer().getId(),
                    fragment, host.getFragmentTag());
            transaction.commit();
        }
        catch(Exception e) { e.printStackTrace(); }
        Analytics.logEvent(Analytics.AnalyticsScreen.TRAINING,
                Analytics.AnalyticsEvent.TRY_AGAIN, getContext());
    }

    private void tryOthers(){
        dismiss();
        Analytics.logEvent(Analytics.AnalyticsScreen.TRAINING,
                Analytics.AnalyticsEvent.TRY_OTHERS, getContext());
    }

    /**
     * Returns true only when a normal card was committed, and false when the results were shown or
     * the commit threw; flipCard relies on this to decide whether the card counts as opened.
     */
    private boolean showCard(int index, CardAnimation anim, boolean withSound) {
        Fragment fragment;
        boolean ordinary = true;
        // The result branch passes currentIndex, not index, to ResultFragment, and sets both flags
        // that updateButtons reads next.
        if(index >= flashcardItems.size() || finished) {
            fragment = ResultFragment.
                    newInstance(flashcardItems, currentIndex);
            finished = true;
            resultShown = true;
            ordinary = false;
            notifyHostFinished();
        } else {
            // Sound plays only when the set has TTS on and the caller asked for it.
            withSound = set.isTtsEnabled() && withSound;
            FlashcardItem item = flashcardItems.get(index);
            item.setSeen(true);
            int itemId = item.getItemId();
            int format = set.getShowFirst();
            boolean reversed = item.isFlipped();
            // With showFirst 1 the item's flip state is used as is; any other value inverts it.
            // For example, showFirst 2 with an unflipped item gives reversed true.
            if(format != 1)
                reversed = !reversed;
            fragment = CardFragment.newInstance(itemId, reversed, withSound);
            resultShown = false;
        }

        try {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (anim == CardAnimation.FLIP_ANIMATION)
                transaction.setCustomAnimations(AnimationIds.card_flip_right_in,
                        AnimationIds.card_flip_right_out,
                        AnimationIds.card_flip_left_in,
                        AnimationIds.card_flip_left_out);
            else if(anim == CardAnimation.SLIDE_ANIMATION_FROM_RIGHT_TO_LEFT)
                transaction.setCustomAnimations(Anim.flashcard_fragment_enter_from_right,
                        Anim.flashcard_fragment_exit_to_left);
            else if(anim == CardAnimation.SLIDE_ANIMATION_FROM_RIGHT_TO_DOWN)
                transaction.setCustomAnimations(Anim.flashcard_fragment_enter_from_right,
                        Anim.flashcard_fragment_exit_to_down);
            else if(anim == CardAnimation.SLIDE_ANIMATION_FROM_RIGHT_TO_UP)
                transaction.setCustomAnimations(Anim.flashcard_fragment_enter_from_right,
                        Anim.flashcard_fragment_exit_to_up);
            // The replace keeps exactly one card or result fragment under the tag
            // "flashcard_fragment" in the child manager.
            transaction.replace(frameLayout.getId(), fragment,
                    "flashcard_fragment");
            transaction.commit();
            return ordinary;
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void updateButtons() {
        // Panel 3 holds the finish actions; otherwise panel 1 is shown while the card is unopened
        // and panel 2 once it is opened.
        if(finished) {
            buttonsPanel1.setVisibility(View.GONE);
            buttonsPanel2.setVisibility(View.GONE);
            buttonsPanel3.setVisibility(View.VISIBLE);
            if(resultShown) {
                tryAgainButton.setEnabled(false);
                tryOthersButton.setEnabled(false);
                // A 2000 ms timer ticking each 1000 ms puts the seconds left on the label: about
                // 1999 ms gives 1999/1000+1 = 2, then about 999 ms gives 1. onFinish restores the
                // text and turns both buttons back on. The catches cover callbacks that fire after
                // the fragment has lost its views or context.
                new CountDownTimer(2000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        try {
                            if(tryAgainButton != null)
                                ((Button) tryAgainButton).setText(
                                        getString(StringResources.flashcard_try_again)
                                                + " (" + (millisUntilFinished / 1000 + 1) + ")");
                        } catch(Exception e) {}
                    }
                    @Override
                    public void onFinish() {
                        try {
                            if(tryAgainButton != null)
                                ((Button) tryAgainButton).setText(
                                        StringResources.flashcard_try_again);
                            if(tryAgainButton != null)
                                tryAgainButton.setEnabled(true);
                            if(tryOthersButton != null)
                                tryOthersButton.setEnabled(true);
                        } catch(Exception e) {}
                    }
                }.start();
                // Cleared so that later updateButtons calls don't start the countdown again.
                resultShown = false;
            }
        } else  {
            FlashcardItem item = currentItem();
            // With no current item the panels are left as they are.
            if (item == null)
                return;
            buttonsPanel3.setVisibility(View.GONE);
            buttonsPanel1.setVisibility(item.isOpened() ?
                    View.GONE : View.VISIBLE);
            buttonsPanel2.setVisibility(item.isOpened() ?
                    View.VISIBLE : View.GONE);
        }
    }

    private void updateProgress() {
        // The counter is clamped, so with 10 items and currentIndex 10 it reads "10/10". The bar
        // weight, however, animates to (10+1)/10 = 1.1.
        int index = Math.min(currentIndex + 1, flashcardItems.size());
        progressCount.setText(index + "/" + flashcardItems.size());
        ValueAnimator anim = ValueAnimator.ofFloat(
                ((LinearLayout.LayoutParams) progressLoadingBar.getLayoutParams()).weight,
                (float) (currentIndex + 1) / flashcardItems.size());
        // Animates from the bar's current weight, and calls requestLayout on every frame so the
        // new weight takes effect.
        anim.setDuration(300);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ((LinearLayout.LayoutParams) progressLoadingBar.getLayoutParams())
                        .weight = (Float) animation.getAnimatedValue();
                progressLoadingBar.requestLayout();
            }
        });
        anim.start();
    }

    @Override
    public void showError(String message) {}

    public void speak(String text, int langNo) {
        if (ttsPlayer == null)
            return;
        // langNo 0 means the first language; any other value means the second.
        TtsPlayer.Language lang = (langNo == 0
                ? TtsPlayer.Language.FIRST_LANG : TtsPlayer.Language.SECOND_LANG);
        if ((lang == TtsPlayer.Language.FIRST_LANG &&
                !(AppSettings.isTtsFirstLangSupported(getActivity()) &&
                        ttsPlayer.isFirstLangAvailable(getContext()))))
            return;
        else if ((lang == TtsPlayer.Language.SECOND_LANG &&
                !(AppSettings.isTtsSecondLangSupported(getActivity()) &&
                        ttsPlayer.isSecondLangAvailable(getContext()))))
            return;
        // Speech in progress stops before the text is checked, so blank text works as a plain
        // stop.
        if (ttsPlayer.isSpeaking())
            ttsPlayer.stop();
        // Blank text returns here after the stop, so nothing new is spoken.
        if (text.trim().isEmpty())
            return;
        ttsPlayer.speak(lang, text, getActivity());
    }

    @Override
    public void onSpeechResult(boolean playing, String text) { }

    @Override
    public void onSpeechStart(String text) { }

    @Override
    public void onSpeechDone(String text) {}

    @Override
    public void onSpeechRangeStart(String text, int langNo) { }

    @Override
    public void onTtsError(int status, String lang) {
        // Only LANG_NOT_SUPPORTED produces a message; other statuses are ignored.
        if (status != TextToSpeech.LANG_NOT_SUPPORTED)
            return;

        String language;
        // lang is compared with the part of the second language code before "-", so "en-US"
        // matches "en"; any other code is reported as the first language.
        if (lang.equals(AppSettings.getTtsSecondLanguageCode(getActivity()).split("-")[0]))
            language = getActivity().getResources().getString(StringResources.second_lang_desc);
        else
            language = getActivity().getResources().getString(StringResources.first_lang_desc);
        String reason = getActivity().getResources().getString(
                StringResources.activity_tts_not_supported_for_language,
                language);

        Toast.makeText(getContext(), reason, Toast.LENGTH_SHORT).show();
    }


    /**
     * Toggles the side and shows it again with the flip animation. It marks the item opened only
     * when a real card was shown, which switches the buttons to panel 2.
     */
    public void flipCard() {
        FlashcardItem item = currentItem();
        if (item == null)
            return;
        item.flip();
        if(showCard(currentIndex, CardAnimation.FLIP_ANIMATION, false))
            item.setOpened(true);
        updateButtons();
    }

    /**
     * Records the answer, then moves to the next card with the slide-down exit; passing the last
     * card makes showCard show the results, so updateButtons then shows panel 3.
     */
    public void markNotRemembered() {
        FlashcardItem item = currentItem();
        if (item == null)
            return;
        item.markNotRemembered();
        showCard(++currentIndex,
                CardAnimation.SLIDE_ANIMATION_FROM_RIGHT_TO_DOWN, true);
        updateButtons();
        updateProgress();
    }

    /**
     * Unlike the mark methods it has no null check, so once the results are up, each call still
     * raises currentIndex and shows the results again.
     */
    public void nextCard() {
        showCard(++currentIndex,
                CardAnimation.SLIDE_ANIMATION_FROM_RIGHT_TO_LEFT, true);
        updateButtons();
        updateProgress();
    }

    public void openCard() {
        flipCard();
    }

    /**
     * Same flow as markNotRemembered, but records the answer as remembered and uses the slide-up
     * exit.
     */
    public void markRemembered() {
        FlashcardItem item = currentItem();
        if (item == null)
            return;
        item.markRemembered();
        showCard(++currentIndex,
                CardAnimation.SLIDE_ANIMATION_FROM_RIGHT_TO_UP, true);
        updateButtons();
        updateProgress();
    }

    /**
     * Asks the host to open the current item's word with page id 0; a null host is skipped.
     */
    public void openWord() {
        FlashcardItem item = currentItem();
        if (item == null)
            return;
        HistoryHost host = (HistoryHost) getActivity();
        if (host != null)
            host.openItem(item.getItemId(), getPageId());
    }

    public void stopSpeaking() {
        if (ttsPlayer == null)
            return;
        if (ttsPlayer.isSpeaking())
            ttsPlayer.stop();
    }

    @Override
    public void onError(String error) {
        showError(error);
    }

    @Override
    public void onClick(View v) {
        // Routes the click by comparing the clicked view's id with each stored button; ids that
        // match none are ignored.
        if (v.getId() == openButton.getId())
            openCard();
        else if (v.getId() == nextButton.getId())
            nextCard();
        else if (v.getId() == positiveButton.getId())
            markRemembered();
        else if (v.getId() == negativeButton.getId())
            markNotRemembered();
        else if (v.getId() == showWordButton.getId())
            openWord();
        else if (v.getId() == tryAgainButton.getId())
            tryAgain();
        else if (v.getId() == tryOthersButton.getId())
            tryOthers();
    }

    // Event Handlers
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The set and any prebuilt items come from the arguments; with saved state,
        // restoreFlashcards later replaces these items.
        if (getArguments() != null) {
            set = getArguments().getParcelable("set");
            flashcardItems = getArguments().getParcelableArrayList("flashcard_items");
        }
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt("current_index", 0);
            finished = savedInstanceState.getBoolean("finished", false);
        }
        // The repository must exist before loadFlashcards, which queries it on first creation.
        repository = DatabaseHelper.getInstance(getContext(), null);
        if (savedInstanceState == null)
            loadFlashcards();
        else
            restoreFlashcards(savedInstanceState);
        super.onCreate(savedInstanceState);

        // Without TTS support ttsPlayer stays null, and speak and stopSpeaking return early. The
        // shared playback state is reset to STOP for each new player.
        if (AppSettings.isTtsSupported(getActivity())){
            ttsPlayer = TtsPlayer.create(
                    AppSettings.getTtsFirstLanguageCode(getActivity()),
                    AppSettings.getTtsSecondLanguageCode(getActivity()),
                    this);
            TtsSettings.playbackState = TtsSettings.PlaybackState.STOP;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An orientation setting of 1 selects the landscape layout.
        View view = AppSettings.getScreenOrientation(getContext()) == 1 ?
                inflater.inflate(Layout.flash_card_player_land, null)
                : inflater.inflate(Layout.flash_card_player, null);
        setTitle = (TextView) view.findViewById(Id.set_title);
        buttonsPanel1 = view.findViewById(Id.buttons_panel_1);
        buttonsPanel2 = view.findViewById(Id.buttons_panel_2);
        buttonsPanel3 = view.findViewById(Id.buttons_panel_3);
        openButton = view.findViewById(Id.open_button);
        nextButton = view.findViewById(Id.next_button);
        positiveButton = view.findViewById(Id.positive_button);
        negativeButton = view.findViewById(Id.negative_button);
        showWordButton = (ImageView) view.findViewById(Id.show_word_button);
        tryAgainButton = view.findViewById(Id.try_again_button);
        tryOthersButton = view.findViewById(Id.try_others_button);
        progressCount = (TextView) view.findViewById(Id.progress_count);
        progressLoadingBar = view.findViewById(Id.progress_loading_bar);

        openButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        showWordButton.setOnClickListener(this);
        tryAgainButton.setOnClickListener(this);
        tryOthersButton.setOnClickListener(this);

        frameLayout = (FrameLayout) view.findViewById(Id.frame_layout);
        setTitle.setText(set.getName());
        // On recreation the child fragment manager brings back the shown fragment itself, so a
        // card is only committed on first creation.
        if(savedInstanceState == null)
            showCard(currentIndex, CardAnimation.NO_ANIMATION, true);
        updateButtons();
        updateProgress();
        // Registers this fragment again as the listener for the player made in onCreate.
        if (ttsPlayer != null)
            ttsPlayer.setListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        // Speech stops when the fragment is destroyed, so it doesn't outlive the screen.
        if (ttsPlayer != null)
            ttsPlayer.stop();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the index, the finished flag and the items; resultShown isn't saved, so a
        // recreated fragment doesn't restart the countdown.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("current_index", currentIndex);
        savedInstanceState.putBoolean("finished", finished);
        if(flashcardItems != null)
            savedInstanceState.putParcelableArrayList("flashcard_items", flashcardItems);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
