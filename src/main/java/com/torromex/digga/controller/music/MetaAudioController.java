/*
 * Owns the shared audio settings and builds the music mixer and sound player around them. Both
 * receive the inner MasterVolumeController, so each volume they apply is computed from this state
 * when it is needed. Setters for mute and master volume update the state first and then notify the
 * listeners, which lets playing music re-read its volume. Vibration is checked against the stored
 * flag and posted to the application's main loop.
 */
package com.torromex.digga.controller.music;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;

import java.util.ArrayList;
import java.util.List;

public class MetaAudioController {

    private MusicMixer musicMixer;

    private SoundPlayer soundPlayer;

    private MetaAudioState state;

    private List<MasterVolumeController.MasterVolumeChangeListener> listenerList = new ArrayList<>();

    /**
     * Adding rejects null and already registered listeners and returns false for them; removal
     * reports whether the listener was present.
     */
    private MasterVolumeController volumeController = new MasterVolumeController() {

        @Override
        public boolean addVolumeChangeListener(MasterVolumeChangeListener listener) {
            if (listener == null || listenerList.contains(listener)) {
                return false;
            }
            listenerList.add(listener);
            return true;
        }

        @Override
        public boolean removeVolumeChangeListener(MasterVolumeChangeListener listener) {
            return listenerList.remove(listener);
        }

        @Override
        public float getMusicVolume(float volumeCoeff) {
            // Global mute overrides every level. Otherwise the caller's coefficient is multiplied
            // by master and music volume: 1 × 1 × 0.1 gives 0.1 with the default settings.
            return isMuted() ? 0 : volumeCoeff * state.getMasterVolume() * state.getMusicVolume();
        }

        @Override
        public float getSoundVolume(float volumeCoeff) {
            return isMuted() ? 0 : volumeCoeff * state.getMasterVolume() * state.getSoundVolume();
        }
    };

    public MetaAudioState getState() {
        return state;
    }

    public MetaAudioController(MetaAudioState state, AssetManager assetManager) {
        // The state must be set before the mixer is built, because the mixer's constructor already
        // applies volumes through the volume controller.
        this.state = state == null ? new MetaAudioState() : state;
        musicMixer = new MusicMixer(volumeController, assetManager);
        soundPlayer = new SoundPlayer(volumeController, assetManager);
    }

    public float getMasterVolume() {
        return state.getMasterVolume();
    }

    public void setMasterVolume(float masterVolume) {
        // Clamps to 0..1, so 1.4 becomes 1 and -0.2 becomes 0. An unchanged value returns without
        // notifying listeners.
        masterVolume = masterVolume < 0 ? 0 : masterVolume;
        masterVolume = masterVolume > 1 ? 1 : masterVolume;

        if (masterVolume == state.getMasterVolume()) {
            return;
        }
        state.setMasterVolume(masterVolume);
        onMasterVolumeChanged();
    }

    public boolean isMuted() {
        return state.isMuted();
    }

    public void setMuted(boolean isMuted) {
        if (isMuted() == isMuted) {
            return;
        }
        state.setMuted(isMuted);
        onMasterVolumeChanged();
    }

    private void onMasterVolumeChanged() {
        for (MasterVolumeController.MasterVolumeChangeListener listener : listenerList) {
            listener.onMasterVolumeChanged();
        }
    }

    public boolean isVibrationEnabled() {
        return state.isVibrationEnabled();
    }

    public void setVibration(boolean enable) {
        state.setVibration(enable);
    }

    public void vibrate(int milliseconds) {
        if (!state.isVibrationEnabled()) {
            return;
        }

        // The vibration runs later on the main loop. A NullPointerException from the input call is
        // printed and dropped.
        Gdx.app.postRunnable(() -> {
            try {
                Gdx.input.vibrate(milliseconds);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        });
    }

    public MusicMixer getMusicMixer() {
        return musicMixer;
    }

    public SoundPlayer getSoundPlayer() {
        return soundPlayer;
    }

    /**
     * Unlike setMuted, this notifies listeners even when the flag did not change.
     */
    public void setMusicMuted(boolean isMuted) {
        state.setMutedMusic(isMuted);
        onMasterVolumeChanged();
    }

    public void setSoundMuted(boolean isMuted) {
        state.setMutedSound(isMuted);
        onMasterVolumeChanged();
    }
}
