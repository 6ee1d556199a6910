/*
 * Lets music and sound objects read their final playback volume and subscribe to changes in the
 * shared audio settings.
 */
package com.torromex.digga.controller.music;

interface MasterVolumeController {

    interface MasterVolumeChangeListener {
        void onMasterVolumeChanged();
    }

    boolean addVolumeChangeListener(MasterVolumeChangeListener listener);

    boolean removeVolumeChangeListener(MasterVolumeChangeListener listener);

    float getMusicVolume(float volumeCoeff);

    float getSoundVolume(float volumeCoeff);

}
