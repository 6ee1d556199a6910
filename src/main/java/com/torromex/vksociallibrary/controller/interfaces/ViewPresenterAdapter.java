/*
 * Empty implementation of both presenter lifecycle callbacks, for subclasses to override.
 */
package com.torromex.vksociallibrary.controller.interfaces;

public class ViewPresenterAdapter implements ViewPresenterInterface{
    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }
}
