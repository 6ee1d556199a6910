/*
 * Static shortcuts to the audio controller owned by the CoreManager singleton. Each call walks
 * from CoreManager to its audio controller, then to the music mixer or sound player. When any link
 * in that chain is null, the call does nothing, or reports not muted, so callers need no setup
 * checks. Only playSound defers its work, posting it to the libGDX application thread.
 */
package com.torromex.common.helpers;

import com.badlogic.gdx.Gdx;
import com.torromex.digga.controller.music.MetaAudioController;
import com.torromex.digga.controller.music.MusicMixer;
import com.torromex.digga.controller.music.MusicTheme;
import com.torromex.digga.controller.music.SoundPlayer;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.core.CoreManager;

public final class AudioHelper {

	private AudioHelper() {

	}

    private static MetaAudioController getMetaAudioController() {
        CoreManager coreManager = CoreManager.getInstance();
        if (coreManager != null) {
            return coreManager.getAudioController();
        }
        return null;
    }

	private static MusicMixer getMusicMixer() {
		MetaAudioController metaAudioController = getMetaAudioController();
		if (metaAudioController != null) {
			return metaAudioController.getMusicMixer();
		}
		return null;
	}

	public static void enableMusicImmediately(final MusicTheme audioTheme) {
		MusicMixer musicMixer = getMusicMixer();
		if (musicMixer != null) {
			musicMixer.enableImmediately(audioTheme);
		}
	}

    private static SoundPlayer getSoundPlayer() {
        MetaAudioController metaAudioController = getMetaAudioController();
        if (metaAudioController != null) {
            return metaAudioController.getSoundPlayer();
        }
        return null;
    }

	public static void playSound(final SoundType soundType) {
		// The lookup runs inside the posted runnable, so the sound player is fetched when the
		// runnable runs, not when playSound is called.
		Gdx.app.postRunnable(() -> {
            SoundPlayer soundPlayer = getSoundPlayer();
            if (soundPlayer != null) {
				soundPlayer.playSound(soundType);
			}
        });
	}

    public static void setMuted(boolean muted) {
        MetaAudioController metaAudioController = getMetaAudioController();
        if (metaAudioController != null) {
            metaAudioController.setMuted(muted);
        }
    }

    public static boolean isMuted() {
        MetaAudioController metaAudioController = getMetaAudioController();
        // With no controller this reports false, meaning not muted.
        return metaAudioController != null && metaAudioController.isMuted();
    }

}
