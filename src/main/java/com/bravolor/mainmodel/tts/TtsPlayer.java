/*
 * Keeps one engine and one pending request. speak stores the language and text, and start creates
 * the engine if there is none. The text is spoken at once when the engine is ready, or from onInit
 * when it reports success. A failed start shuts the engine down and reports onTtsError, so the
 * next call starts a new one. Engine callbacks become SpeechListener calls and also set the shared
 * TtsSettings.playbackState.
 */
package com.bravolor.mainmodel.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

// Speaks texts in the dictionary's two languages over the device's TextToSpeech engine.
// The engine starts on first use and again after shutdown(); a text asked for before it is
// ready is spoken once it is. The text is its own utterance id.
public class TtsPlayer implements TextToSpeech.OnInitListener {

    public enum Language {
        FIRST_LANG, SECOND_LANG
    }

    /**
     * Used only by create; the public constructor can still make independent players.
     */
    private static TtsPlayer instance;

    private final String firstLanguageCode;
    private final String secondLanguageCode;
    /**
     * One listener at a time. The progress callbacks copy it to a local first, so a clearListener
     * between the check and the call cannot lead to a call on null.
     */
    private SpeechListener listener;
    private TextToSpeech tts;
    /**
     * Set only in onInit on success and cleared by shutdown. While it is false, speak only stores
     * the request.
     */
    private boolean ready;
    private Language pendingLanguage;
    /**
     * Holds at most one text. A second speak before the engine is ready replaces the first, so
     * only the last is spoken; stop and shutdown clear it.
     */
    private String pendingText;

    public TtsPlayer(String firstLanguageCode, String secondLanguageCode) {
        this.firstLanguageCode = firstLanguageCode;
        this.secondLanguageCode = secondLanguageCode;
    }

    // the player that the pages share
    public static TtsPlayer create(String firstLanguageCode, String secondLanguageCode, SpeechListener listener) {
        // Only the first call's language codes are kept. Later calls with other codes get the
        // existing player and change only its listener.
        if (instance == null) {
            instance = new TtsPlayer(firstLanguageCode, secondLanguageCode);
        }
        instance.setListener(listener);
        return instance;
    }

    public void setListener(SpeechListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        listener = null;
    }

    // true until the engine is ready and tells otherwise
    public boolean isFirstLangAvailable(Context context) {
        return isAvailable(firstLanguageCode, context);
    }

    public boolean isSecondLangAvailable(Context context) {
        return isAvailable(secondLanguageCode, context);
    }

    private boolean isAvailable(String code, Context context) {
        start(context);
        // Also starts the engine as a side effect. While the engine is starting the answer is
        // true. Once it is ready, any result from LANG_AVAILABLE upward counts, including country
        // and variant matches, while for example LANG_MISSING_DATA (-1) gives false.
        return !ready || tts.isLanguageAvailable(Locale.forLanguageTag(code)) >= TextToSpeech.LANG_AVAILABLE;
    }

    public void speak(Language language, String text, Context context) {
        pendingLanguage = language;
        pendingText = text;
        start(context);
        // If start has just created the engine, ready is still false and onInit speaks the text
        // later.
        if (ready) speakPending();
    }

    public boolean isSpeaking() {
        return tts != null && tts.isSpeaking();
    }

    public void stop() {
        pendingText = null;
        if (tts != null) tts.stop();
        // playbackState is set here directly, not only from onStop, so it reads STOP even if the
        // engine reports nothing.
        TtsSettings.playbackState = TtsSettings.PlaybackState.STOP;
    }

    public void shutdown() {
        pendingText = null;
        if (tts != null) tts.shutdown();
        // Nulling tts lets the next start create a new engine. A late onInit arriving after
        // shutdown, with no engine started since, is ignored by the check in onInit.
        tts = null;
        ready = false;
        TtsSettings.playbackState = TtsSettings.PlaybackState.STOP;
    }

    private void start(Context context) {
        if (tts != null) return;
        // The application context keeps the engine from holding the passed context. The progress
        // listener is attached once for each new engine.
        tts = new TextToSpeech(context.getApplicationContext(), this);
        tts.setOnUtteranceProgressListener(progressListener);
    }

    @Override
    public void onInit(int status) {
        if (tts == null) return;
        if (status != TextToSpeech.SUCCESS) {
            // The language for the error report comes from the pending request, and with none it
            // falls back to the first language. A code such as "en-US" is reported as "en".
            String code = pendingLanguage == Language.SECOND_LANG ? secondLanguageCode : firstLanguageCode;
            // shutdown runs before the listener hears of the failure, so a listener that calls
            // speak from onTtsError starts a fresh engine.
            shutdown();
            if (listener != null) listener.onTtsError(TextToSpeech.ERROR, code.split("-")[0]);
            return;
        }
        ready = true;
        // onSpeechPrepared comes before the pending text is spoken, so the listener learns of
        // readiness first.
        if (listener != null) listener.onSpeechPrepared();
        if (pendingText != null) speakPending();
    }

    private void speakPending() {
        String code = pendingLanguage == Language.FIRST_LANG ? firstLanguageCode : secondLanguageCode;
        String text = pendingText;
        // Cleared before speaking, so a failure below does not leave the text to be spoken again
        // later.
        pendingText = null;
        int status = tts.setLanguage(Locale.forLanguageTag(code));
        // Negative statuses, such as missing data or not supported, stop here and are reported
        // with the language part of the code. Zero and above go on to speak.
        if (status < TextToSpeech.LANG_AVAILABLE) {
            if (listener != null) listener.onTtsError(status, code.split("-")[0]);
            return;
        }
        // QUEUE_FLUSH drops whatever is queued or being spoken. The text is also the utterance id,
        // so the progress callbacks carry the spoken text.
        int result = tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
        if (listener != null) listener.onSpeechResult(result == TextToSpeech.SUCCESS, text);
    }

    private final UtteranceProgressListener progressListener = new UtteranceProgressListener() {

        @Override
        public void onStart(String utteranceId) {
            // Runs on the engine's thread, and playbackState is set before the listener is told.
            TtsSettings.playbackState = TtsSettings.PlaybackState.PLAY;
            SpeechListener l = listener;
            if (l != null) l.onSpeechStart(utteranceId);
        }

        @Override
        public void onDone(String utteranceId) {
            TtsSettings.playbackState = TtsSettings.PlaybackState.STOP;
            SpeechListener l = listener;
            if (l == null) return;
            // For done, error and stop alike, onSpeechEnd is called before the specific callback.
            l.onSpeechEnd(utteranceId);
            l.onSpeechDone(utteranceId);
        }

        @Override
        public void onError(String utteranceId) {
            TtsSettings.playbackState = TtsSettings.PlaybackState.STOP;
            SpeechListener l = listener;
            if (l == null) return;
            l.onSpeechEnd(utteranceId);
            l.onError(utteranceId);
        }

        @Override
        public void onStop(String utteranceId, boolean interrupted) {
            TtsSettings.playbackState = TtsSettings.PlaybackState.STOP;
            SpeechListener l = listener;
            if (l == null) return;
            l.onSpeechEnd(utteranceId);
            // The interrupted flag is dropped, and the listener always gets TextToSpeech.STOPPED
            // as the code.
            l.onSpeechStopped(utteranceId, TextToSpeech.STOPPED);
        }

        @Override
        public void onRangeStart(String utteranceId, int start, int end, int frame) {
            SpeechListener l = listener;
            // Only the start offset of the range is passed on; end and frame are dropped.
            if (l != null) l.onSpeechRangeStart(utteranceId, start);
        }
    };
}
