package com.torromex.clanplatform.ui.providers;

import rx.Observable;

/**
 * The game's VK connection, shown on the VK banner of the clan screen.
 */
public interface VKProvider {
    boolean isAllowed();

    boolean isLoggedIn();

    Observable<Void> getLogInChangeEvent();

    int getFriendsCount();

    void openVK();
}
