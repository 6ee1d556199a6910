/*
 * Registration contract for back-press listeners, with each method reporting success as a boolean.
 */
package com.torromex.digga.model.core.backPress;

import com.torromex.digga.model.core.BackPressListener;

public interface IBackPressManager {
	public boolean addBackPressListener(BackPressListener listener);
	public boolean removeBackPressListener(BackPressListener listener);
}
