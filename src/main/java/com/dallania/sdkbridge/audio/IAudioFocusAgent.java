/*
 * Declares the audio-focus calls: fetching the agent, init, request, abandon and reporting a focus
 * result.
 */
package com.dallania.sdkbridge.audio;

public interface IAudioFocusAgent {
    BaseAudioFocusAgent getAudioFocusAgent();

    void callInitAudioFocusAgent();

    boolean callRequestAudioFocus();

    void callAbandonAudioFocus();

    void onAudioFocusResult(String result);
}
