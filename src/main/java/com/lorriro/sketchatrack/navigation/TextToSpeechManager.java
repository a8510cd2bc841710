/*
 * Wraps Android TextToSpeech. The constructor starts the engine, and a successful initialization
 * sets the app locale and marks the engine available. Callers should check isAvailable before
 * calling speak, and call shutdown when they no longer need speech.
 */
package com.lorriro.sketchatrack.navigation;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.lorriro.sketchatrack.utils.Utils;

public class TextToSpeechManager {

    private TextToSpeech tts;
    private boolean ttsAvailable = false;

    public TextToSpeechManager(final Context context) {
        // Passes the application context, so the engine does not keep a reference to the caller's
        // context.
        tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    Utils.log(Utils.LOG_TAG, "tts initialized");
                    tts.setLanguage(Utils.getAppLocale(context));
                    ttsAvailable = true;
                }
            }
        });
    }

    public void speak(String text) {
        // QUEUE_FLUSH drops any utterance still queued or playing, so each call interrupts the one
        // before it.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, Utils.createUUID());
    }

    public void shutdown() {
        tts.shutdown();
    }

    public boolean isAvailable() {
        return ttsAvailable;
    }
}
