/*
 * Bridges Android audio focus changes to the Unity side. callInitAudioFocusAgent gets the
 * AudioManager from UnityPlayer.currentActivity and builds a listener that posts each focus change
 * to a Handler. The handler maps the change to a string code, and onAudioFocusResult sends that
 * code as recvAudioFocusResult through BasePlayerActivity.sendMessage. callRequestAudioFocus
 * initializes lazily and asks for full gain on the music stream, and callAbandonAudioFocus
 * releases it using the same listener.
 */
package com.dallania.sdkbridge.audio;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;

import com.dallania.sdkbridge.BasePlayerActivity;
import com.dallania.sdkbridge.util.LogUtil;
import com.unity3d.player.UnityPlayer;

public class BaseAudioFocusAgent implements IAudioFocusAgent {

    public static final String TAG = "AudioTest";
    private AudioManager audioManager;
    public AudioManager.OnAudioFocusChangeListener aduioChangeListener;

    @Override
    public void callInitAudioFocusAgent() {
        // Needs UnityPlayer.currentActivity to be set before this runs.
        audioManager = (AudioManager) UnityPlayer.currentActivity.getSystemService(Context.AUDIO_SERVICE);
        // A no-argument Handler binds to the Looper of the thread that calls this method, so focus
        // results are handled on that thread.
        Handler mHandler = new Handler() {
            public void handleMessage(Message msg) {
                // Codes: loss "-1", gain "1", transient loss "-2", loss with ducking "-3"; any
                // other value sends nothing.
                switch (msg.what) {
                    case AudioManager.AUDIOFOCUS_LOSS:
                        onAudioFocusResult("-1");
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN:
                        onAudioFocusResult("1");
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        onAudioFocusResult("-2");
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        onAudioFocusResult("-3");
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                        // An exclusive transient gain sends two results in order, "4" and then
                        // "-2".
                        onAudioFocusResult("4");
                        onAudioFocusResult("-2");
                        break;
                }
                super.handleMessage(msg);
            }
        };

        aduioChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                // The raw focusChange constant becomes msg.what; for example,
                // AUDIOFOCUS_LOSS_TRANSIENT arrives in the switch and yields "-2".
                mHandler.sendEmptyMessage(focusChange);
            }
        };

    }

    public boolean callRequestAudioFocus() {
        // Lazy setup means callers may request focus without calling callInitAudioFocusAgent
        // first.
        if (audioManager == null) {
            callInitAudioFocusAgent();
        }
        int result = audioManager.requestAudioFocus(aduioChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // Returns true only for AUDIOFOCUS_REQUEST_GRANTED; any other request result gives false.
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void callAbandonAudioFocus() {
        if (audioManager == null) {
            // If setup never ran, no focus was requested through this object, so there is nothing
            // to abandon.
            return;
        }
        // Must pass the same listener object that was given to requestAudioFocus.
        audioManager.abandonAudioFocus(aduioChangeListener);
    }

    @Override
    public void onAudioFocusResult(String type) {
        LogUtil.Log(TAG, "onAudioFocusResult + " + type);
        // The "" + concatenation turns a null type into the text "null" instead of passing null.
        BasePlayerActivity.sendMessage("recvAudioFocusResult", "" + type);
    }

    public BaseAudioFocusAgent getAudioFocusAgent() {
        return this;
    }

}
