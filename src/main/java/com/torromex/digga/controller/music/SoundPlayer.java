/*
 * Loads every sound effect at construction and plays them by type. Types without a root type go
 * into a map keyed by type. Variants go into one list per root, tap mineral or tap mine. Asking
 * for a root type plays a random variant from its list, and asking for a variant plays that exact
 * clip. All loading is synchronous, so construction waits for every file.
 */
package com.torromex.digga.controller.music;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.MathUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SoundPlayer {

    private Map<SoundType, SoundData> typeToSoundData = new HashMap<>();

    private List<SoundData> tapMineralSounds = new ArrayList<>();

    private List<SoundData> tapMineSounds = new ArrayList<>();

    SoundPlayer(MasterVolumeController volumeController, AssetManager assetManager) {
        // The root entries themselves have a null path and a null rootType, so they reach
        // checkSingleSound and are skipped there.
        for (SoundType type : SoundType.values()) {
            if (type.rootType == null) {
                checkSingleSound(type, assetManager, volumeController);
            } else {
                switch (type.rootType) {
                    case tapMineral:
                        addTapMineralSound(type, assetManager, volumeController);
                        break;
                    case tapMine:
                        addTapMineSound(type, assetManager, volumeController);
                        break;
                }
            }
        }
    }

    private void addTapMineralSound(SoundType type, AssetManager assetManager, MasterVolumeController volumeController) {
        assetManager.load(type.path, Sound.class);
        assetManager.finishLoadingAsset(type.path);
        SoundData data = new SoundData(type, assetManager.get(type.path), volumeController);
        tapMineralSounds.add(data);
    }

    private void addTapMineSound(SoundType type, AssetManager assetManager, MasterVolumeController volumeController) {
        assetManager.load(type.path, Sound.class);
        assetManager.finishLoadingAsset(type.path);
        SoundData data = new SoundData(type, assetManager.get(type.path), volumeController);
        tapMineSounds.add(data);
    }

    private void checkSingleSound(SoundType type, AssetManager assetManager, MasterVolumeController volumeController) {
        // Types with no path, or that already have an entry, are not loaded.
        if (type.path == null || typeToSoundData.containsKey(type)) {
            return;
        }

        assetManager.load(type.path, Sound.class);
        assetManager.finishLoadingAsset(type.path);

        SoundData d = new SoundData(type, assetManager.get(type.path), volumeController);
        typeToSoundData.put(type, d);
    }

    public void playSound(SoundType type) {
        SoundData data;

        // Checked before the map lookup because variants are never stored in the map.
        if (type == SoundType.tapMineral || type.rootType == SoundType.tapMineral) {
            playMineralSound(type);
        } else if (type == SoundType.tapMine || type.rootType == SoundType.tapMine) {
            playMineSound(type);
        } else {
            // A type that was never loaded returns null and plays nothing.
            data = typeToSoundData.get(type);
            if (data != null) {
                data.play();
            }
        }
    }

    private void playMineSound(SoundType type) {
        SoundData data = null;

        if (type == SoundType.tapMine) {
            // MathUtils.random(int) includes its bound, so size - 1 yields a valid index; with
            // five mine clips it picks 0 to 4.
            data = tapMineSounds.get(MathUtils.random(tapMineSounds.size() - 1));
        } else {
            // A variant is found by a linear scan, and if none matches, nothing plays.
            for (SoundData d : tapMineSounds) {
                if (d.type == type) {
                    data = d;
                    break;
                }
            }
        }

        if (data != null) {
            data.play();
        }
    }

    private void playMineralSound(SoundType type) {
        SoundData data = null;

        if (type == SoundType.tapMineral) {
            // The same rule applies to the six mineral clips, which give indices 0 to 5.
            data = tapMineralSounds.get(MathUtils.random(tapMineralSounds.size() - 1));
        } else {
            for (SoundData d : tapMineralSounds) {
                if (d.type == type) {
                    data = d;
                    break;
                }
            }
        }

        if (data != null) {
            data.play();
        }
    }
}
