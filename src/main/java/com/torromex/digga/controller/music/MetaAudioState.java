/*
 * Holds the persisted audio settings. Jackson serializes master, music and sound volume and the
 * vibration flag through their fields, while the mute flag is kept only in memory. Getters and
 * setters are marked ignored, so serialization sees only the fields. The volume setters are
 * package-private, so changes go through the controller, which notifies listeners.
 */
package com.torromex.digga.controller.music;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class MetaAudioState {

    private static final float DEFAULT_MUSIC_VOLUME = 0.1f;
    private static final float DEFAULT_SOUND_VOLUME = 0.5f;

    @JsonProperty
    private float masterVolume = 1;

    @JsonProperty
    private float musicVolume = DEFAULT_MUSIC_VOLUME;

    @JsonProperty
    private float soundVolume = DEFAULT_SOUND_VOLUME;

    @JsonProperty
    private boolean vibrationEnabled = true;

    @JsonIgnore
    private boolean muted = false;

    @JsonIgnore
    void setMasterVolume(float masterVolume) {
        this.masterVolume = masterVolume;
    }

    @JsonIgnore
    void setMuted(boolean isMuted) {
        this.muted = isMuted;
    }

    @JsonIgnore
    void setMutedSound(boolean isMuted) {
        // Unmuting restores the 0.5 default rather than any earlier sound level; setMutedMusic
        // does the same with 0.1.
        soundVolume = isMuted ? 0 : DEFAULT_SOUND_VOLUME;
    }

    @JsonIgnore
    void setMutedMusic(boolean isMuted) {
        musicVolume = isMuted ? 0 : DEFAULT_MUSIC_VOLUME;
    }

    @JsonIgnore
    public void setVibration(boolean enable) {
        vibrationEnabled = enable;
    }

    @JsonIgnore
    public float getMasterVolume() {
        return masterVolume;
    }

    @JsonIgnore
    public float getMusicVolume() {
        return musicVolume;
    }

    @JsonIgnore
    public float getSoundVolume() {
        return soundVolume;
    }

    @JsonIgnore
    public boolean isMuted() {
        return muted;
    }

    @JsonIgnore
    public boolean isSoundMuted() {
        // Any level at or below 0.001 counts as muted, so a value does not have to be exactly
        // zero.
        return soundVolume <= 0.001f;
    }

    @JsonIgnore
    public boolean isMusicMuted() {
        return musicVolume <= 0.001f;
    }

    @JsonIgnore
    public boolean isVibrationEnabled() {
        return vibrationEnabled;
    }
}
