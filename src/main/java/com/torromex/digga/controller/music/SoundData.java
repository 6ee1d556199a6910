/*
 * Binds a loaded sound effect to its type and a fixed base volume.
 */
package com.torromex.digga.controller.music;

import com.badlogic.gdx.audio.Sound;

class SoundData {

    final SoundType type;

    private final MasterVolumeController volumeController;

    private final Sound sound;
    private final float volume;

    SoundData(SoundType type, Sound sound, MasterVolumeController volumeController) {
        this(type, sound, 1f, volumeController);
    }

    SoundData(SoundType type, Sound sound, float volume, MasterVolumeController volumeController)  {
        this.type = type;
        this.sound = sound;
        this.volume = volume;
        this.volumeController = volumeController;
    }

    /**
     * The final volume is computed on each call, so settings changed since loading apply to the
     * next play.
     */
    public void play() {
        sound.play(volumeController.getSoundVolume(volume));
    }

}
