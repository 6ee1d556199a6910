/*
 * Loads the main and shop themes, keeps every loaded track, and switches between them by volume
 * instead of starting and stopping them. play starts all tracks looping together.
 * enableImmediately sets the chosen track to full level and the rest to zero. The mixer listens to
 * the volume controller, so a change to mute or master volume reapplies every track's volume.
 */
package com.torromex.digga.controller.music;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicMixer {

    private MasterVolumeController volumeController;

    private Map<MusicTheme, MusicData> themeToMusicData = new HashMap<>();

    private MusicData currentMusicData;

    private List<MusicData> allMusics = new ArrayList<>();

    /**
     * Kept in a field so that one listener instance is registered.
     */
    private MasterVolumeController.MasterVolumeChangeListener volumeChangeListener = this::updateVolumeForAll;

    private MusicMixer(MasterVolumeController volumeController,
                       MusicTheme startEnableMusicTheme,
                       MusicTheme secondMusicTheme,
                       AssetManager assetManager) {
        this.volumeController = volumeController;
        this.volumeController.addVolumeChangeListener(volumeChangeListener);

        // A missing asset file is skipped. That theme then has no entry, and enableImmediately
        // ignores it.
        if (Gdx.files.internal(startEnableMusicTheme.path).exists()) {
            assetManager.load(startEnableMusicTheme.path, Music.class);
            // Blocks until this asset is loaded so that the get call below can return it.
            assetManager.finishLoadingAsset(startEnableMusicTheme.path);
            addMusic(startEnableMusicTheme, assetManager.get(startEnableMusicTheme.path));
        }

        if (Gdx.files.internal(secondMusicTheme.path).exists()) {
            assetManager.load(secondMusicTheme.path, Music.class);
            assetManager.finishLoadingAsset(secondMusicTheme.path);
            addMusic(secondMusicTheme, assetManager.get(secondMusicTheme.path));

        }

        enableImmediately(startEnableMusicTheme);
    }

    MusicMixer(MasterVolumeController volumeController, AssetManager assetManager) {
        this(volumeController,
             MusicTheme.MainTheme,
             MusicTheme.ShopTheme,
             assetManager);
    }

    /**
     * Every track starts, including the silent ones, so a later switch needs only a volume change.
     */
    public void play() {
        for (MusicData musicData : allMusics) {
            musicData.music.play();
            musicData.music.setLooping(true);
        }
    }

    public void stop() {
        for (MusicData musicData : allMusics) {
            musicData.music.stop();
        }
    }

    private void addMusic(MusicTheme musicTheme, Music music) {
        // A theme that is already present keeps its first track.
        if (themeToMusicData.containsKey(musicTheme)) {
            return;
        }

        MusicData musicData = new MusicData(music, musicTheme, volumeController);
        themeToMusicData.put(musicTheme, musicData);
        allMusics.add(musicData);
    }

    public void enableImmediately(MusicTheme musicTheme) {
        // Re-enabling the current theme does nothing, and an unknown theme leaves the current
        // selection unchanged.
        if (currentMusicData != null && currentMusicData.theme == musicTheme) {
            return;
        }

        MusicData musicData = themeToMusicData.get(musicTheme);
        if (musicData == null) {
            return;
        }
        currentMusicData = musicData;

        for (MusicData md : allMusics) {
            if (musicData == md) {
                md.setVolume(1);
            } else {
                md.setVolume(0);
            }
        }

    }

    private void updateVolumeForAll() {
        for (MusicData md : allMusics) {
            md.updateVolume();
        }
    }
}
