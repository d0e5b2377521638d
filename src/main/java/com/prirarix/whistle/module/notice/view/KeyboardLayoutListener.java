/*
 * On each layout pass, checks whether the soft keyboard is up by comparing the decor view's height
 * with its visible frame. It posts OnKeyboardShown or OnKeyboardHidden only when that state
 * changes, using shown to remember the last state, so every transition fires exactly once.
 */
package com.prirarix.whistle.module.notice.view;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/** Keyboard shown: the visible frame is over 1/4 shorter than the root. */
final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final NoticePublishActivity activity;
    int[] location = new int[2];
    private final Rect frame = new Rect();
    private boolean shown;

    KeyboardLayoutListener(NoticePublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        View root = activity.getWindow().getDecorView();
        root.getWindowVisibleDisplayFrame(frame);
        // Because != binds more loosely than > and -, this compares shown with (hidden height > a
        // quarter of the root). For example, a root of 2000px with a visible frame of 1100px hides
        // 900px, which is more than 500px, so the keyboard counts as shown.
        if (shown != root.getHeight() - frame.height() > root.getHeight() / 4) {
            shown = !shown;
            // Posting runs the reaction after the current layout pass instead of inside the
            // callback.
            root.post(shown ? new OnKeyboardShown(this) : new OnKeyboardHidden(this));
        }
    }
}
