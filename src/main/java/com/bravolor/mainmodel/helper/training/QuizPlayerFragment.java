/*
 * Runs a quiz in a child container, showing one question card at a time and then a result fragment
 * once the index passes the end or the quiz is quit. onCreate builds the question list from the
 * set, or takes it from the arguments or the saved state, and onCreateView binds the views and
 * shows the first card. Answers move the shared currentIndex forward. The currentIndex, finished
 * and resultShown fields drive showQuestion, updateControls and updateProgress. Index, finished
 * flag and items are saved across recreation, and a text-to-speech player is created only when
 * settings support it.
 */
package com.bravolor.mainmodel.helper.training;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.resources.Anim;
import app.resources.AnimationIds;
import app.resources.Id;
import app.resources.Layout;
import app.resources.StringResources;

import com.bravolor.mainmodel.fb.Analytics;
import com.bravolor.mainmodel.fb.Analytics.AnalyticsEvent;
import com.bravolor.mainmodel.fb.Analytics.AnalyticsScreen;
import com.bravolor.mainmodel.tts.SpeechListener;
import com.bravolor.mainmodel.tts.TtsPlayer;
import com.bravolor.mainmodel.tts.TtsSettings;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.HistoryHost;
import com.bravolor.mainmodel.helper.AppSettings;
import com.bravolor.mainmodel.helper.StartPageFragment;

import java.util.ArrayList;
import java.util.List;

public class QuizPlayerFragment extends StartPageFragment implements View.OnClickListener, SpeechListener {
    TextView setTitle; View buttonsPanel; View tryAgainButton, tryOthersButton;
    TextView progressCount; View progressBar;
    FrameLayout cardContainer;
    Set set; ArrayList<QuestionItem> questionItems;
    /**
     * currentIndex may equal the list size after the last answer; showQuestion treats any index at
     * or past the end as the end of the quiz. finished is saved in the instance state and forces
     * the result screen.
     */
    private int currentIndex = 0; private boolean finished = false;
    /**
     * NO_ANIMATION matches none of the branches in showQuestion, so the card is replaced with no
     * custom animation.
     */
    private enum AnimationType { FLIP_ANIMATION, SLIDE_ANIMATION_FROM_RIGHT_TO_LEFT,
        SLIDE_ANIMATION_FROM_RIGHT_TO_UP, SLIDE_ANIMATION_FROM_RIGHT_TO_DOWN, NO_ANIMATION }
    /**
     * autoNext is read in onCreate from the set's extras. resultShown is true from the moment the
     * result fragment is chosen until updateControls starts the button countdown.
     */
    Boolean autoNext; TtsPlayer speaker; private boolean resultShown = false; DatabaseHelper database;

    /**
     * Only the set is packed, so onCreate loads the questions from the database.
     */
    public static QuizPlayerFragment newInstance(Set set) {
        QuizPlayerFragment quizFragment = new QuizPlayerFragment(); Bundle argument = new Bundle();
        argument.putParcelable("set", set); quizFragment.setArguments(argument); return quizFragment;
    }

    /**
     * The prepared items are passed along, so loadQuestions returns early and the same questions
     * are reused; retryQuiz builds its new player this way.
     */
    public static QuizPlayerFragment newInstanceWithItems(Set set, ArrayList<QuestionItem> questionItems) {
        QuizPlayerFragment quizFragment = new QuizPlayerFragment(); Bundle argument = new Bundle();
        argument.putParcelable("set", set); argument.putParcelableArrayList("question_items", questionItems);
        quizFragment.setArguments(argument);
        return quizFragment;
    }

    /**
     * Picks the id query from the set: kind 2 uses the set's own item list. Kind 1 branches on
     * source: -1 favorites, -3 history from a start time, -2 bookmarks among the selected ids, and
     * any other source is cast to RandomSet for a category query. Any other kind leaves ids null.
     */
    private void loadQuestions() {
        if(questionItems != null) { return; }; List<Integer> ids = null;
        if(set.getKind() == 2) { ids = set.getItems();
        } else if (set.getKind() == 1) {
            if(set.getSource() == -1) {
                ids = database.getFavoriteItems(set.count, set.order);
            } else if(set.getSource() == -3) {
                Set.HistorySet history = (Set.HistorySet) set;
                ids = database.getHistoryItems(history.count, history.fromTime, history.order);
            } else if(set.getSource() == -2) {
                Set.BookmarkSet bookmark = (Set.BookmarkSet) set;
                ids = database.getBookmarkItems(bookmark.selectedIds, bookmark.count, bookmark.order);
            } else {
                Set.RandomSet random = (Set.RandomSet) set;
                ids = database.getCategoryItems(random.count, random.language, random.categoryIds);
            }
        }
        // A null id list leaves questionItems null; otherwise each id is wrapped in a fresh
        // QuestionItem.
        if(ids == null) { return; }; questionItems = new ArrayList<>();
        for(Integer id : ids) { questionItems.add(new QuestionItem(id)); }
    }

    private void restoreQuestions(Bundle state) {
        // The key matches the one written in onSaveInstanceState; if the list was not saved, the
        // lookup yields null.
        if(state == null) { return; }; questionItems = state.getParcelableArrayList("flashcard_items");
    }

    private void notifyHostFinished() {
        // Only an activity implementing HistoryHost is told the training finished; other hosts are
        // ignored.
        if(getActivity() == null || !(getActivity() instanceof HistoryHost)) { return; }
        ((HistoryHost) getActivity()).onTrainingFinished();
    }

    /**
     * Removes this fragment, resets every item, then puts a new player with the same set and items
     * into the host's container under the host's tag. Transaction failures are printed and
     * swallowed, and the analytics event is logged either way.
     */
    private void retryQuiz() {
        this.dismiss(); HistoryHost host = (HistoryHost) getActivity();
        if(questionItems != null) { for(QuestionItem item : questionItems) { item.reset(); } }
        QuizPlayerFragment fragment = QuizPlayerFragment.newInstanceWithItems(this.set, this.questionItems);
        try {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(Anim.flashcard_fragment_enter_from_right,
                    Anim.flashcard_fragment_exit_to_left);
            fragmentTransaction.replace(host.getContainer().getId(),
                    fragment, host.getFragmentTag()); fragmentTransaction.commit();
        } catch (Exception ex) { ex.printStackTrace(); }
        Analytics.logEvent(AnalyticsScreen.QUIZ, AnalyticsEvent.TRY_AGAIN, getContext());
    }

    private void tryOtherSets() { this.dismiss(); Analytics.logEvent(AnalyticsScreen.QUIZ, AnalyticsEvent.TRY_OTHERS, getContext()); }


    /**
     * Returns true only when a question card was committed. It returns false when the result
     * screen was chosen or the transaction threw. With 5 items, index 5 (or finished already true)
     * selects QuizResultFragment, sets finished and resultShown, and notifies the host.
     */
    private boolean showQuestion(int index, AnimationType animation) {
        Fragment fragment; boolean showQuestion = true;
        if(index < questionItems.size() && !finished) {
            final QuestionItem item = questionItems.get(index);
            fragment = Section.newInstance(item.getId()); resultShown = false;
        } else { // When questions are finished
            fragment = QuizResultFragment.newInstance(questionItems, currentIndex);
            finished = true; showQuestion = false; resultShown = true;
            notifyHostFinished();
        }
        try {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            if(animation == AnimationType.FLIP_ANIMATION) {
                fragmentTransaction.setCustomAnimations(AnimationIds.card_flip_right_in,
                        AnimationIds.card_flip_right_out,
                        AnimationIds.card_flip_left_in,
                        AnimationIds.card_flip_left_out);
            } else if(animation == AnimationType.SLIDE_ANIMATION_FROM_RIGHT_TO_LEFT) {
                fragmentTransaction.setCustomAnimations(Anim.flashcard_fragment_enter_from_right,
                        Anim.flashcard_fragment_exit_to_left);
            } else if(animation == AnimationType.SLIDE_ANIMATION_FROM_RIGHT_TO_DOWN) {
                fragmentTransaction.setCustomAnimations(Anim.flashcard_fragment_enter_from_right,
                        Anim.flashcard_fragment_exit_to_down);
            } else if(animation == AnimationType.SLIDE_ANIMATION_FROM_RIGHT_TO_UP) {
                fragmentTransaction.setCustomAnimations(Anim.flashcard_fragment_enter_from_right,
                        Anim.flashcard_fragment_exit_to_up);
            }
            // Replacing under one fixed tag keeps at most one card in the container.
            fragmentTransaction.replace(cardContainer.getId(), fragment, "questioncard_fragment");
            fragmentTransaction.commit();
        } catch (Exception ex) { ex.printStackTrace(); return false; }
        return showQuestion;
    }

    /**
     * While unfinished nothing visible changes. Once finished, the buttons panel is shown, and
     * right after a result both buttons are disabled for two seconds. Clearing resultShown means
     * the countdown runs once per result.
     */
    private void updateControls() {
        if(!finished) { QuestionItem question = getCurrentQuestion();
            if(question == null) { }
        } else { buttonsPanel.setVisibility(View.VISIBLE);
            if(resultShown) { tryAgainButton.setEnabled(false); tryOthersButton.setEnabled(false);
                new CountDownTimer(2000, 1000) { @Override public void onTick(long millisUntilFinished) {
                        // The label counts down by whole seconds: 1999 ms left gives 1 + 1 = 2,
                        // and 999 ms gives 0 + 1 = 1. The null checks and catch guard against
                        // ticks arriving after the views are gone.
                        try { if(tryAgainButton != null) { ((Button) tryAgainButton).setText(getString(StringResources.flashcard_try_again) + " (" + ((millisUntilFinished / 1000) + 1) + ")"); } } catch (Exception ex) {}}
                    @Override public void onFinish() {
                        try { if(tryAgainButton != null) {
                            ((Button) tryAgainButton).setText(StringResources.flashcard_try_again); }
                            if(tryAgainButton != null) { tryAgainButton.setEnabled(true); }
                            if(tryOthersButton != null) { tryOthersButton.setEnabled(true); }
                        } catch (Exception ex) { } }
                }.start(); resultShown = false;
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateProgress() {
        // The counter is clamped to the total, so index 5 of 5 shows "5/5".
        int total = questionItems.size(); int current = Math.min(currentIndex + 1, total);
        progressCount.setText(current + "/" + total);
        // The bar's layout weight is animated over 300 ms from its current value to (index + 1) /
        // size. For example, index 1 of 4 moves it to 0.5.
        float oldProgress = ((LinearLayout.LayoutParams) progressBar.getLayoutParams()).weight;
        float newProgress = (float) (currentIndex + 1) / questionItems.size();
        ValueAnimator animator = ValueAnimator.ofFloat(oldProgress, newProgress);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator animation) {
                ((LinearLayout.LayoutParams) progressBar.getLayoutParams()).weight =
                        (float) animation.getAnimatedValue(); progressBar.requestLayout();
            }
        }); animator.start();
    }

    @Override
    public boolean allowsDefaultPage() {
        if(AppSettings.isTestEnvironment()) { dismiss(); return false; }
        if(!finished) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            dialogBuilder.setMessage(StringResources.flashcard_quit_message).setCancelable(true).setPositiveButton(android.R.string.yes,
                    new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) { finishQuiz(); dialog.dismiss(); } }).setNegativeButton(android.R.string.no, null);
            dialogBuilder.show();
        } else { dismiss(); }
        return false; // Default is do not allow default page
    }

    private void finishQuiz() {
        // Setting finished before showQuestion makes it show the result whatever the current index
        // is. Analytics is logged only when a question list exists.
        if(speaker!=null && speaker.isSpeaking()) { speaker.stop(); } finished = true;
        showQuestion(currentIndex, AnimationType.SLIDE_ANIMATION_FROM_RIGHT_TO_LEFT);
        updateControls(); if(questionItems == null) { return; }
        Analytics.logEvent(AnalyticsScreen.QUIZ, AnalyticsEvent.FINISH, getContext());
    }

    /**
     * Removes this fragment through its parent manager; any failure is ignored.
     */
    private void dismiss() { try {
            FragmentTransaction fragmentTransactio = getFragmentManager().beginTransaction();
        fragmentTransactio.remove(QuizPlayerFragment.this); fragmentTransactio.commit(); } catch(Exception ex) {  } }

    /**
     * Returns null when the list is null or the index is out of range, for example right after the
     * last answer.
     */
    public QuestionItem getCurrentQuestion() { try { return questionItems.get(currentIndex); } catch (Exception e) { return null; } }

    /**
     * Advances without recording any answer on the current item.
     */
    public void nextQuestion() {
        this.currentIndex++; showQuestion(currentIndex, AnimationType.SLIDE_ANIMATION_FROM_RIGHT_TO_LEFT);
        updateProgress(); updateControls();
    }

    public boolean isAutoNext() { return autoNext; }

    public void speak(final String text, final int language) {
        if(speaker == null) { return; }
        // Language 0 maps to the first language and any other value to the second. The call
        // returns silently if settings or the player report that language unavailable.
        TtsPlayer.Language ttsLanguage = language == 0 ? TtsPlayer.Language.FIRST_LANG : TtsPlayer.Language.SECOND_LANG;
        if(ttsLanguage == TtsPlayer.Language.FIRST_LANG && (!AppSettings.isTtsFirstLangSupported(getActivity()) || !speaker.isFirstLangAvailable(getContext()))) { return; }
        if(ttsLanguage == TtsPlayer.Language.SECOND_LANG && (!AppSettings.isTtsSecondLangSupported(getActivity()) || !speaker.isSecondLangAvailable(getContext()))) { return; }
        // Running speech is stopped before the blank-text check, so even empty text silences the
        // player.
        if(speaker.isSpeaking()) { speaker.stop(); }
        if(text.trim().isEmpty()) { return; } this.speaker.speak(ttsLanguage, text, getActivity());
    }

    /**
     * Records the answer on the current item. With auto-next, the index advances at once and the
     * next card or the result appears after one second, so getCurrentQuestion already returns the
     * next item during that second. Without auto-next the index stays put until nextQuestion.
     */
    public void submitAnswer(boolean correct) {
        QuestionItem item = getCurrentQuestion();
        if(item == null) { return; }
        item.setAnswered(true); item.setCorrect(correct);
        if(isAutoNext()) { this.currentIndex++;
            new CountDownTimer(1000, 1000) {
            public void onTick(long millisUntilFinished) { }
            public void onFinish() {
                // Exceptions are swallowed because the timer can fire after the fragment is
                // detached.
                try { showQuestion(currentIndex, AnimationType.SLIDE_ANIMATION_FROM_RIGHT_TO_LEFT);
                    updateProgress(); updateControls();
                } catch (Exception ex) { } }
        }.start(); }
    }

    public void stopSpeech() {
        if(speaker == null) { return; }; if(speaker.isSpeaking()) { speaker.stop(); }
    }

    @Override public int getPageId() {
        return 0;
    }

    @Override public void onClick(View component) {
        // Clicks are routed by view id to retry or to leave for other sets.
        if(component.getId() == tryAgainButton.getId()) { retryQuiz(); } else if (component.getId() == tryOthersButton.getId()) { tryOtherSets(); }
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        // The set and any prepared items come from the arguments, and auto-next defaults to false
        // when the extra is absent.
        if(getArguments() != null) { set = getArguments().getParcelable("set");
            questionItems = getArguments().getParcelableArrayList("question_items");
            autoNext = set.getExtras().getBoolean("auto_next_question", false);
        }
        if(savedInstanceState != null) { currentIndex = savedInstanceState.getInt("current_index", 0); finished = savedInstanceState.getBoolean("finished", false); }
        // The database must be obtained before loadQuestions, which queries it. A fresh start
        // loads the questions, while recreation takes the list saved under "flashcard_items".
        database = DatabaseHelper.getInstance(getContext(), null);
        if(savedInstanceState == null) { loadQuestions(); } else { restoreQuestions(savedInstanceState); }
        super.onCreate(savedInstanceState);
        if(AppSettings.isTtsSupported(getActivity())) {
            // The player gets both configured language codes and this fragment as its listener,
            // and the shared playback state is reset to STOP.
            speaker = TtsPlayer.create(AppSettings.getTtsFirstLanguageCode(getActivity()), AppSettings.getTtsSecondLanguageCode(getActivity()), this);
            TtsSettings.playbackState = TtsSettings.PlaybackState.STOP;
        }
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(Layout.quiz_card_player, null); setTitle = view.findViewById(Id.set_title);
        buttonsPanel = view.findViewById(Id.buttons_panel_3); tryAgainButton = view.findViewById(Id.try_again_button);
        tryOthersButton = view.findViewById(Id.try_others_button); progressCount = view.findViewById(Id.progress_count);
        progressBar = view.findViewById(Id.progress_loading_bar);
        tryAgainButton.setOnClickListener(this); tryOthersButton.setOnClickListener(this);
        cardContainer = view.findViewById(Id.frame_layout);
        // The first card is shown only on a fresh start, since on recreation the child fragment
        // manager restores the card itself.
        setTitle.setText(set.getName()); if(savedInstanceState == null) {
            showQuestion(currentIndex, AnimationType.NO_ANIMATION);
        } updateControls(); updateProgress(); if(speaker!=null) { speaker.setListener(this); }
        return view;
    }

    /**
     * Stops any speech so playback does not outlive the fragment.
     */
    @Override public void onDestroy() { if(speaker!=null) { speaker.stop(); } super.onDestroy(); }

    @Override public void onSpeechStart(String speechPath) { }

    @Override public void onSpeechRangeStart(String speechPath, int progress) { }

    @Override public void onSpeechDone(String speechPath) { }

    @Override public void onError(String error) { showError(error); }

    @Override public void showError(String error) {  }

    @Override public void onTtsError(int reason, String languageCode) {
        if(reason == TextToSpeech.LANG_NOT_SUPPORTED) {
            // Only the part of the configured second-language code before the first "-" is
            // compared, so "es-ES" becomes "es". A match names the second language in the toast,
            // and any other code names the first.
            String secondLan = AppSettings.getTtsSecondLanguageCode(getActivity()).split("-")[0];
            String langName = languageCode.equals(secondLan) ?
                    getActivity().getResources().getString(StringResources.second_lang_desc) :
                    getActivity().getResources().getString(StringResources.first_lang_desc);
            String message = getActivity().getResources().getString(StringResources.activity_tts_not_supported_for_language, langName);
            Toast.makeText(getContext(), message,  Toast.LENGTH_SHORT).show();
        }
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are read back in onCreate and restoreQuestions; the items are saved only when
        // the list exists.
        outState.putInt("current_index", currentIndex); outState.putBoolean("finished", finished);
        if(questionItems != null) { outState.putParcelableArrayList("flashcard_items", questionItems); }
    }

    @Override public void onStart() { super.onStart(); }

    @Override public void onSpeechResult(boolean bActive, String lastPlayedTerm) {

    }
}
