package com.torromex.digga.model.core.saving;

/**
 * What the boot and the core ask of the save: writing it and how its loading went.
 */
public interface ISaveManager {
    /**
     * @param debouncing true writes at once; false skips the write when the last one was less
     *                   than the save period ago
     * @return true when the file was written
     */
    boolean save(boolean debouncing);

    /**
     * False when the save's signature did not match.
     */
    boolean isSaveValid();

    /**
     * True when a save existed but could not be read.
     */
    boolean isSaveLoadFailed();

    String getSaveDealId();

    SaveManager.LoadResult getLoadResult();
}
