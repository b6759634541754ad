package com.bravolor.mainmodel.tts;

// Callbacks of TtsPlayer. The speech callbacks come on the engine's thread, onTtsError and
// onSpeechPrepared on the thread that asked to speak or on the main thread.
public interface SpeechListener {

    void onSpeechStart(String utteranceId);

    // the utterance was spoken to its end
    void onSpeechDone(String utteranceId);

    void onError(String utteranceId);

    // status is TextToSpeech.LANG_MISSING_DATA, LANG_NOT_SUPPORTED or ERROR (the engine failed to start);
    // language is the language part of the code ("en" of "en-US")
    void onTtsError(int status, String language);

    // whether the engine took the text to speak
    void onSpeechResult(boolean success, String utteranceId);

    // the utterance ended: done, stopped or failed
    default void onSpeechEnd(String utteranceId) { }

    default void onSpeechStopped(String utteranceId, int code) { }

    default void onSpeechPrepared() { }

    default void onSpeechRangeStart(String utteranceId, int position) { }

    default void showError(String message) { }
}
