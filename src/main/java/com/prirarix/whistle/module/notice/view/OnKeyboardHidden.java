/*
 * Restores the publish activity's saved scroll position and hides its guide view, the
 * keyboard-hidden counterpart of OnKeyboardShown.
 */
package com.prirarix.whistle.module.notice.view;

import android.view.View;

final class OnKeyboardHidden implements Runnable {
    final KeyboardLayoutListener listener;

    OnKeyboardHidden(KeyboardLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.restoreScroll();
        listener.activity.guideView.setVisibility(View.GONE);
    }
}
