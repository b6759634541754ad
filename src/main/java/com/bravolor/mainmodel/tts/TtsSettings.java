package com.bravolor.mainmodel.tts;

public class TtsSettings {

    public enum PlaybackState {
        PLAY, STOP
    }

    // kept by TtsPlayer: PLAY while an utterance is spoken
    public static PlaybackState playbackState = PlaybackState.STOP;
}
