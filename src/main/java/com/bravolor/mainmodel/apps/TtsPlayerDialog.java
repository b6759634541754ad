/*
 * Shows a dialog that reads a chosen list of saved items aloud, one after another, through a
 * text-to-speech engine shared by every instance of the dialog. The item ids arrive as fragment
 * arguments and the items are loaded on a background task, sorted into the order the ids were
 * given. Play, pause, stop, previous, next and speed buttons change the playing, paused and index
 * state. Each finished utterance calls back into speakCurrent, which waits for the speed delay and
 * then speaks the next item. A weighted progress bar and a counter follow the index, and both are
 * reset when playback stops or ends.
 */
package com.bravolor.mainmodel.apps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.resources.DrawableRes;
import app.resources.Id;
import app.resources.Layout;
import app.resources.StringResources;
import app.resources.StyleResources;

import com.bravolor.mainmodel.fb.Analytics;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.HistoryHost;
import com.bravolor.mainmodel.helper.RecordItem;
import com.bravolor.mainmodel.helper.AppSettings;
import com.bravolor.mainmodel.others.BackgroundTask;
import com.bravolor.mainmodel.tts.SpeechListener;
import com.bravolor.mainmodel.tts.TtsPlayer;
import com.bravolor.mainmodel.tts.TtsPlayer.Language;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class TtsPlayerDialog extends DialogFragment implements View.OnClickListener, SpeechListener {

    /**
     * Bundle key under which newInstance stores the item ids and onCreate reads them back.
     */
    public static String ITEM_KEY_ID = "item_key_id";

    View playButton;
    ImageView playButtonImage;
    View stopButton;
    View nextButton;
    View previousButton;

    View speedButton;
    TextView speedButtonText;

    TextView itemTitle;

    LinearLayout loadingBar;
    TextView loadingBarText;
    View loadingBarPlayIcon;

    ImageView closeButton;

    DatabaseHelper itemRepository;

    /**
     * Filled by the background task in onCreate, so it stays null until loading finishes.
     */
    List<RecordItem> items;
    String firstLang;
    String secondLang;
    /**
     * Requested ids, whose order decides the order in which items are played.
     */
    int[] itemIds;
    int totalCount;
    /**
     * Position of the item last spoken, where -1 means none yet; speakCurrent increments it before
     * speaking, so it runs from -1 up to items.size() - 1.
     */
    int index;

    SpeedLevel speedLevel;

    /**
     * playing means a run has started and not stopped or finished; paused only matters while
     * playing is true.
     */
    private boolean playing;
    private boolean paused;
    /**
     * Makes sure each unsupported-language warning shows only once per run; stop and finish clear
     * both flags.
     */
    private boolean firstLangErrorShown;
    private boolean secondLangErrorShown;
    /**
     * Fades the play icon in the progress bar while speech runs; ending it puts the icon back to
     * full opacity.
     */
    private ValueAnimator pulseAnimator;

    /**
     * Static, so it is created only when null and later dialogs reuse the same engine object and
     * give it their own listener.
     */
    private static TtsPlayer ttsManager;

    public enum SpeedLevel {
        LOW, NORMAL, HIGH
    }

    @Override
    public void onTtsError(int error, String lang) {
        // -2: the language of the utterance is not supported by the engine
        if (error == TextToSpeech.LANG_NOT_SUPPORTED) {
            String firstLangCode = firstLang.split("-")[0];
            // The engine reports only a language code, so the base part of secondLang is compared,
            // e.g. "en-US" becomes "en"; any code that does not match counts as the first
            // language. If that language is unsupported, the item is skipped and speakCurrent
            // moves on.
            if (!ensureLanguageSupported(lang.equals(secondLang.split("-")[0]) ? Language.SECOND_LANG : Language.FIRST_LANG)) {
                speakCurrent(false, 100);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Controls are told apart by view id, so each button must have its own id in the layout.
        if (v.getId() == closeButton.getId()) {
            dismissDialog();
        } else if (v.getId() == playButton.getId()) {
            togglePlayPause();
        } else if (v.getId() == speedButton.getId()) {
            cycleSpeed();
        } else if (v.getId() == stopButton.getId()) {
            stopPlayback();
        } else if (v.getId() == previousButton.getId()) {
            playPrevious();
        } else if (v.getId() == nextButton.getId()) {
            playNext();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Start with no item spoken and both warning flags clear, so a new dialog begins a fresh
        // run.
        index = -1;
        playing = false;
        paused = false;
        firstLangErrorShown = false;
        secondLangErrorShown = false;
        itemRepository = DatabaseHelper.getInstance(getActivity(), null);
        AppSettings.isTwoLanguageSupported(getContext());
        firstLang = AppSettings.getTtsFirstLanguageCode(getActivity());
        secondLang = AppSettings.getTtsSecondLanguageCode(getActivity());
        // Only the first dialog builds the engine, using the languages read just above; later
        // dialogs keep the engine that already exists.
        if (ttsManager == null) {
            ttsManager = new TtsPlayer(firstLang, secondLang);
        }
        ttsManager.setListener(this);
        if (getArguments() != null) {
            this.itemIds = getArguments().getIntArray(ITEM_KEY_ID);
        }
        new BackgroundTask() {

            @Override
            protected String doInBackground(String... params) {
                // keep the loaded items in the order of the requested ids
                final HashMap<Integer, Integer> indexMap = new HashMap<Integer, Integer>();
                // Maps each id to its position, e.g. ids {7, 3, 9} give 7→0, 3→1, 9→2; a repeated
                // id keeps its last position.
                for (int i = 0; i < itemIds.length; i++) {
                    indexMap.put(itemIds[i], i);
                }
                // Loaded items can come back in any order; the sort below puts them back into the
                // requested order.
                items = itemRepository.loadRecordItems(itemIds, false, false);
                Collections.sort(items, new Comparator<RecordItem>() {

                    @Override
                    public int compare(RecordItem lhs, RecordItem rhs) {
                        if (indexMap.get(lhs.id) > indexMap.get(rhs.id))
                            return 1;
                        else if (indexMap.get(lhs.id) < indexMap.get(rhs.id)) return -1;
                        return 0;
                    }
                });
                // Cached so that the progress text and weight can use it without touching the
                // list.
                totalCount = items.size();
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // The view may not exist yet; if it does not, onCreateDialog sets the same text
                // once the items are there.
                if (loadingBarText != null) loadingBarText.setText("0/" + items.size());

            }

        }.execute("");
        if (getActivity() != null) {
            ((HistoryHost)getActivity()).refreshHistory(null, false);
        }
        Analytics.logEvent(Analytics.AnalyticsScreen.TTS_PLAYER, Analytics.AnalyticsEvent.LAUNCH, getContext());
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Binds every control and sets this fragment as the click listener for all six buttons.
        View rootLayout = getActivity().getLayoutInflater().inflate(Layout.dialog_texttospeech, null);
        playButton = rootLayout.findViewById(Id.play_button);
        playButtonImage = (ImageView)rootLayout.findViewById(Id.play_button_image);
        stopButton = rootLayout.findViewById(Id.stop_button);
        nextButton = rootLayout.findViewById(Id.next_button);
        previousButton = rootLayout.findViewById(Id.previous_button);
        speedButton = rootLayout.findViewById(Id.speed_button);
        speedButtonText = (TextView) rootLayout.findViewById(Id.speed_button_text);
        itemTitle = (TextView) rootLayout.findViewById(Id.item_title);
        loadingBar = (LinearLayout) rootLayout.findViewById(Id.loading_bar);
        loadingBarText = (TextView) rootLayout.findViewById(Id.loading_bar_text);
        loadingBarPlayIcon = rootLayout.findViewById(Id.loading_bar_play_icon);
        closeButton = (ImageView) rootLayout.findViewById(Id.close_btn);
        closeButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        speedButton.setOnClickListener(this);
        speedLevel = AppSettings.getTtsSpeed(getContext());
        // Covers the case where loading finished before the view existed.
        if (items != null) loadingBarText.setText("0/" + items.size());
        updateSpeedText();
        // Alpha goes 0.4 → 0.8 → 0.4 over one second and repeats until stopPulse ends it.
        pulseAnimator = ValueAnimator.ofFloat(0.4f, 0.8f, 0.4f);
        pulseAnimator.setRepeatCount(Animation.INFINITE);
        pulseAnimator.setDuration(1000);
        pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (loadingBarPlayIcon != null) {
                    float alpha = (Float) animation.getAnimatedValue();
                    loadingBarPlayIcon.setAlpha(alpha);
                }
            }
        });

        pulseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (loadingBarPlayIcon != null) {
                    loadingBarPlayIcon.setAlpha(1.0f);
                }
            }
        });

        // A plain dialog with no title and a transparent background, so only the inflated layout
        // shows; touching outside it does not close it.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootLayout);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().getAttributes().windowAnimations = StyleResources.DialogAnimation;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onDestroy() {
        stopPulse();
        // Detaches this fragment from the shared engine before shutting it down, so no more
        // callbacks reach a destroyed dialog.
        if (ttsManager != null) {
            ttsManager.clearListener();
            ttsManager.shutdown();
        }
        super.onDestroy();
    }

    private void dismissDialog() {
        getDialog().dismiss();
    }

    /**
     * Cycles LOW → NORMAL → HIGH → LOW and saves the choice, so the next dialog starts at the same
     * speed.
     */
    private void cycleSpeed() {
        ((HistoryHost)getActivity()).refreshHistory(null, false);
        if (speedLevel == SpeedLevel.LOW) {
            speedLevel = SpeedLevel.NORMAL;
        } else if (speedLevel == SpeedLevel.NORMAL) {
            speedLevel = SpeedLevel.HIGH;
        } else {
            speedLevel = SpeedLevel.LOW;
        }
        AppSettings.setTtsSpeed(getActivity(), speedLevel);
        updateSpeedText();
        Analytics.logEvent(Analytics.AnalyticsScreen.TTS_PLAYER, Analytics.AnalyticsEvent.SPEED, getContext());
    }

    /**
     * Pause in milliseconds between the end of one item and the start of the next: 1200 for LOW,
     * 600 for NORMAL, 50 for HIGH.
     */
    private long getSpeedDelay() {
        if (speedLevel == SpeedLevel.LOW) {
            return 1200;
        } else if (speedLevel == SpeedLevel.HIGH) {
            return 50;
        } else {
            return 600;
        }
    }

    /**
     * Label only; the speed setting changes the gap between items through getSpeedDelay.
     */
    private void updateSpeedText() {
        if (speedLevel == SpeedLevel.LOW) {
            speedButtonText.setText("0.5x");
        } else if (speedLevel == SpeedLevel.HIGH) {
            speedButtonText.setText("2x");
        } else {
            speedButtonText.setText("1x");
        }
    }

    /**
     * Handles three states: not playing starts a run, playing and paused resumes, playing and not
     * paused pauses. Pausing only sets the flag, so onSpeechDone does not go on to the next item.
     */
    private void togglePlayPause() {
        if (!playing) {
            startPulse();
            playButtonImage.setImageResource(DrawableRes.play_to_pause_animation);
            ((Animatable) playButtonImage.getDrawable()).start();
            startPlayback();
            Analytics.logEvent(Analytics.AnalyticsScreen.TTS_PLAYER, Analytics.AnalyticsEvent.PLAY, getContext());
        } else {
            if (paused) {
                startPulse();
                playButtonImage.setImageResource(DrawableRes.play_to_pause_animation);
                ((Animatable) playButtonImage.getDrawable()).start();
                paused = false;
                // speakCurrent increments the index, so resuming speaks the item after the one
                // that was current when paused.
                speakCurrent(false, getSpeedDelay());
                Analytics.logEvent(Analytics.AnalyticsScreen.TTS_PLAYER, Analytics.AnalyticsEvent.RESUME, getContext());
            } else {
                stopPulse();
                playButtonImage.setImageResource(DrawableRes.pause_to_play_animation);
                ((Animatable) playButtonImage.getDrawable()).start();
                paused = true;
                Analytics.logEvent(Analytics.AnalyticsScreen.TTS_PLAYER, Analytics.AnalyticsEvent.PAUSE, getContext());
            }
        }
    }

    private void stopPlayback() {
        stopPulse();
        // The pause-to-play icon animation runs only if the button is showing pause.
        if (playing && !paused) {
            if (playButtonImage != null) {
                playButtonImage.setImageResource(DrawableRes.pause_to_play_animation);
                ((Animatable) playButtonImage.getDrawable()).start();
            }
        }
        paused = false;
        playing = false;
        firstLangErrorShown = false;
        secondLangErrorShown = false;
        // Shuts the shared engine down only while it is speaking, which cuts off the current
        // utterance.
        if (ttsManager != null && ttsManager.isSpeaking()) {
            ttsManager.shutdown();
        }
        index = -1;
        resetProgress();
        Analytics.logEvent(Analytics.AnalyticsScreen.TTS_PLAYER, Analytics.AnalyticsEvent.STOP, getContext());
    }

    private void playPrevious() {
        // Stops at -1, the "nothing spoken" position.
        if (index > -1) index--;
        // While speaking, the title is left to speakCurrent, which sets it when the next item
        // starts; otherwise the title is updated here.
        if (playing && !paused) {
            updateProgress(true);
        } else {
            updateProgress(false);
            updateItemTitle();
        }
        Analytics.logEvent(Analytics.AnalyticsScreen.TTS_PLAYER, Analytics.AnalyticsEvent.PREVIOUS, getContext());
    }

    private void playNext() {
        // Stops at the last item, so index never goes past items.size() - 1.
        if (index < items.size() - 1) index++;
        if (playing && !paused) {
            updateProgress(true);
        } else {
            updateProgress(false);
            updateItemTitle();
        }
    }

    private void resetProgress() {
        loadingBarText.setText("0/"+ totalCount);
        itemTitle.setText("");
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)loadingBar.getLayoutParams();
        float startWeight = params.weight;
        // A bar that is already empty needs no animation.
        if (startWeight == 0) return;
        // Shrinks the bar's layout weight to zero over 300 ms; the parent is asked to lay out
        // again so the change shows.
        ValueAnimator anim = ValueAnimator.ofFloat(startWeight, 0f);
        anim.setDuration(300);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float weight = (float)animation.getAnimatedValue();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)loadingBar.getLayoutParams();
                params.weight = weight;
                loadingBar.getParent().requestLayout();
            }
        });
        anim.start();
    }

    private void startPulse() {
        if (pulseAnimator != null) pulseAnimator.start();
    }

    /**
     * Steps the index back one, because speakCurrent increments it first; e.g. after stepping with
     * next to index 2, play speaks item 2 again, and from -1 it speaks item 0.
     */
    private void startPlayback() {
        playing = true;
        if (index > -1) {
            index--;
        } else if (index < -1) {
            index = -1;
        }
        speakCurrent(false, getSpeedDelay());
    }

    private void stopPulse() {
        if (pulseAnimator != null) pulseAnimator.end();
    }

    private void updateProgress(final boolean animate) {
        // Counter shows the 1-based position, e.g. index 2 of 5 gives "3/5".
        loadingBarText.setText((index + 1) +"/"+ totalCount);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)loadingBar.getLayoutParams();
        float startWeight = params.weight;
        // Fraction of the bar to fill, e.g. index 2 with 5 items gives 3 / 5 = 0.6.
        float endWeight = (index + 1) / (float)totalCount;
        if (startWeight == endWeight) return;
        ValueAnimator anim = ValueAnimator.ofFloat(startWeight, endWeight);
        anim.setDuration(300);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // An animated update started during playback stops moving the bar once playback
                // stops, so it does not fight resetProgress.
                if (animate && !playing) return;
                float weight = (float)animation.getAnimatedValue();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)loadingBar.getLayoutParams();
                params.weight = weight;
                loadingBar.requestLayout();
            }
        });
        anim.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scales the close button from nothing to full size around its centre, starting 400 ms
        // after resume and lasting 200 ms, with an overshoot.
        ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(200);
        anim.setStartOffset(400);
        anim.setInterpolator(getActivity(), android.R.anim.overshoot_interpolator);
        if (closeButton != null) {
            closeButton.startAnimation(anim);
        }
    }

    /**
     * Reached from speakCurrent, which can run on an engine callback or background thread, so the
     * UI work is posted to the UI thread.
     */
    private void onPlaybackFinished() {
        if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                stopPulse();
                if (playing && !paused) {
                    if (playButtonImage != null) {
                        playButtonImage.setImageResource(DrawableRes.pause_to_play_animation);
                        ((Animatable) playButtonImage.getDrawable()).start();
                    }
                }
                // Progress is reset only if a run was active; the finished toast shows either way.
                if (playing) {
                    index = -1;
                    resetProgress();
                }
                paused = false;
                playing = false;
                firstLangErrorShown = false;
                secondLangErrorShown = false;
                if (getContext() != null) Toast.makeText(getContext(), StringResources.messages_finished, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateItemTitle() {
        // Skips the update if the view or items are not ready or the index is out of range, e.g.
        // -1 after stepping back past the start.
        if (itemTitle != null && items != null && index > -1 && index < items.size()) {
            RecordItem item = items.get(index);
            itemTitle.setText(item.title);
        }
    }

    // Returns true only if the language can be spoken; the warning is shown once per language.
    private boolean ensureLanguageSupported(Language language) {
        boolean showMessage = false;
        String message = getString(StringResources.tts_language_is_not_supported);
        if (language == Language.FIRST_LANG && ttsManager != null) {
            // A language is spoken only if the engine has it and the app setting for that language
            // allows it.
            if (ttsManager.isFirstLangAvailable(getContext()) && AppSettings.isTtsFirstLangSupported(getActivity())) {
                return true;
            }
            message = getString(StringResources.activity_tts_not_supported_for_language, getString(StringResources.first_lang_desc));
            showMessage = !firstLangErrorShown;
            firstLangErrorShown = true;
        } else if (language == Language.SECOND_LANG && ttsManager != null) {
            if (ttsManager.isSecondLangAvailable(getContext()) && AppSettings.isTtsSecondLangSupported(getActivity())) {
                return true;
            }
            message = getString(StringResources.activity_tts_not_supported_for_language, getString(StringResources.second_lang_desc));
            showMessage = !secondLangErrorShown;
            secondLangErrorShown = true;
        }

        // Returns false for an unsupported language even when the warning was already shown; it
        // also returns false when no engine exists.
        if (!showMessage) {
            return false;
        }

        final String text = message;
        // Posted to the UI thread because this runs from speakCurrent, which is not always on the
        // main thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
        return false;
    }

    private Language languageOf(int side) {
        // 0 means the first language; any other value means the second.
        return (side == 0) ? Language.FIRST_LANG : Language.SECOND_LANG;
    }

    /**
     * Factory that stores the ids as arguments so onCreate can read them.
     */
    public static TtsPlayerDialog newInstance(int[] itemIds) {
        TtsPlayerDialog dialog = new TtsPlayerDialog();
        Bundle args = new Bundle();
        args.putIntArray(ITEM_KEY_ID, itemIds);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Only onSpeechDone drives playback; this callback and the four after it do nothing here.
     */
    @Override
    public void onSpeechStart(String phase) {
    }

    @Override
    public void onSpeechEnd(String phase) {
    }

    @Override
    public void onSpeechRangeStart(String phase, int position) {
    }

    @Override
    public void onError(String phase) {

    }

    @Override
    public void onSpeechResult(boolean success, String phase) {

    }

    @Override
    public void onSpeechDone(String phase) {
        // Each finished utterance moves on to the next item unless the user paused or stopped.
        if (playing && !paused) {
            speakCurrent(true, getSpeedDelay());
        }
    }

    /**
     * Advances to the next item and speaks it, or ends the run once the index passes the last
     * item. Every path here raises the index by one.
     */
    private void speakCurrent(boolean nextItem, long playbackDelay) {
        if (paused || !playing) return;
        if (nextItem) {
            // Blocks the calling thread for the speed delay before the next item.
            try { Thread.sleep(playbackDelay);
            } catch (InterruptedException e) { e.printStackTrace(); }
            // Checked again because the user may have paused or stopped during the wait.
            if (paused || !playing) return;
        }
        index++;
        if (index >= items.size()) {
            onPlaybackFinished();
            return;
        }
        RecordItem item = items.get(index);
        Language language = languageOf(item.language);
        final String name = item.title;
        // View changes are posted to the UI thread, since this method also runs from engine and
        // background callbacks.
        getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                itemTitle.setText(name);
                updateProgress(true);
            }
        });

        // skip items whose language cannot be spoken
        if (!ensureLanguageSupported(language)) {
            // Moves past the unsupported item on a background task; with nextItem false the 100 ms
            // delay is not waited.
            new BackgroundTask() {
                @Override protected String doInBackground(String... params) {
                    speakCurrent(false, 100);
                    return null;
                }
            }.execute("");
            return;
        }
        // The title is what gets spoken, in the language chosen for this item.
        if (ttsManager != null) ttsManager.speak(language, name, getContext());
    }
}
