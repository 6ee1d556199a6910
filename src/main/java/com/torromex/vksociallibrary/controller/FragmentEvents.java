/*
 * Enumerates events for fragment-level actions. Each constant also carries a mutable payload
 * object and an opened flag, which setObjects sets in one chained call.
 */
package com.torromex.vksociallibrary.controller;

public enum FragmentEvents {

    OPEN_FRAGMENT_GROUPS,
    LOG_IN,
    JOIN_GROUP_WITHOUT_LOG_IN,
    CLOSE_VK_BASE,
    SHOW_NOTIFICATION,
    OPENED_FRAGMENT_INVITE_FRIENDS,
    OPENED_FRAGMENT_FRIENDS_IN_APP,
    OPENED_FRAGMENT_SETTINGS,
    OPENED_FRAGMENT_FRIENDS,
    OPEN_FRAGMENT_INVITE,
    OPEN_FRAGMENT_FRIENDS_IN_APP,
    OPEN_LINK,
    LOG_OUT,
    COUNT_FRIEND_IN_APP,
    RELOAD_GROUPS,
    RELOAD_ALL,
    SHOW_ERROR_DIALOG;

    /**
     * Each constant is a single shared instance, so this payload belongs to the constant itself
     * and is overwritten for all holders by the next setObjects on the same event.
     */
    private Object object;
    private Boolean isOpened = false;

    public FragmentEvents setObjects(Object object, Boolean isOpened) {
        this.isOpened = isOpened;
        this.object = object;
        return this;
    }

    public Object getObject() {
        return object;
    }

    public Boolean isOpened() {
        return isOpened;
    }

    public void open() {
        isOpened = true;
    }
}
