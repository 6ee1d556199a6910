/*
 * Wraps one music track with its own 0..1 fade level, which passes through the volume controller
 * before it reaches the track.
 */
package com.torromex.digga.controller.music;

import com.badlogic.gdx.audio.Music;

class MusicData {

    private float volume = 1f;

    MusicData(Music music, MusicTheme theme, MasterVolumeController volumeController) {
        this.music = music;
        this.theme = theme;
        this.volumeController = volumeController;
    }

    final Music music;

    final MusicTheme theme;

    private MasterVolumeController volumeController;

    public float getVolume() {
        return volume;
    }

    /**
     * Values are clamped to 0..1 and sent to the track at once. updateVolume alone reapplies the
     * level after the shared settings change.
     */
    void setVolume(float volume) {
        volume = volume < 0 ? 0 : volume;
        volume = volume > 1 ? 1 : volume;
        this.volume = volume;
        updateVolume();
    }

    void updateVolume() {
        music.setVolume(volumeController.getMusicVolume(volume));
    }
}
