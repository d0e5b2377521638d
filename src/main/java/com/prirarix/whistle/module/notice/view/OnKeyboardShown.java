/*
 * When the keyboard appears, scrolls the publish form so the scroll anchor moves up under the top
 * bars, then shows the guide view. The computed offset is kept on the activity in scrollOffset,
 * and listener.location is a shared two-element buffer that getLocationOnScreen fills on each run.
 */
package com.prirarix.whistle.module.notice.view;

import android.view.View;

import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.common.utils.DisplayUtils;

final class OnKeyboardShown implements Runnable {
    final KeyboardLayoutListener listener;

    OnKeyboardShown(KeyboardLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        final NoticePublishActivity activity = listener.activity;
        // No scroll happens when nothing has focus or when the first input view has it; the guide
        // view is shown in every case.
        if (activity.getCurrentFocus() != null) {
            if (activity.getCurrentFocus() != activity.inputViews[0]) {
                // Scrolls so the anchor sits below the status bar and a 56dp bar, e.g. anchor at
                // 600px, status bar 72px, 56dp = 168px at 3x density, so it scrolls 360px.
                activity.scrollAnchor.getLocationOnScreen(listener.location);
                // Offset of the anchor below the status bar and a 56dp bar
                activity.scrollOffset = listener.location[1]
                        - DisplayUtils.getStatusBarHeight(activity.activityContext)
                        - DensityUtils.dp2px(activity.activityContext, 56.0f);
                // A zero or negative offset means the anchor is already high enough, so nothing
                // scrolls.
                if (activity.scrollOffset > 0) {
                    activity.scrollView.smoothScrollBy(0, activity.scrollOffset);
                }
            }
        }
        activity.guideView.setVisibility(View.VISIBLE);
    }
}
