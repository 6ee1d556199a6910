/*
 * Routes back presses to the most recently added listener, keeping listeners on a stack that
 * rejects nulls and duplicates. It is itself a BackPressListener, so it can be registered inside
 * another manager.
 */
package com.torromex.digga.model.core.backPress;

import com.torromex.digga.model.core.BackPressListener;

import java.util.Stack;

public class BackPressManager implements IBackPressManager, BackPressListener {
	private Stack<BackPressListener> listenerStack = new Stack<BackPressListener>();

	@Override
	public boolean onBackPressed() {
		// Only the top listener is asked, and its answer is returned as is, with no fall-through
		// to lower listeners; an empty stack yields false.
		return listenerStack.size() != 0 && listenerStack.peek().onBackPressed();
	}

	@Override
	public boolean addBackPressListener(BackPressListener listener) {
		if (listener != null && !listenerStack.contains(listener)) {
			listenerStack.push(listener);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean removeBackPressListener(BackPressListener listener) {
		return listenerStack.remove(listener);
	}
}
