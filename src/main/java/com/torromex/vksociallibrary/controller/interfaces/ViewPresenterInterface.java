/*
 * Package-private contract for the start and stop lifecycle calls that presenters receive.
 */
package com.torromex.vksociallibrary.controller.interfaces;

interface ViewPresenterInterface {
    void onStart();
    void onStop();
}
