package com.prirarix.whistle.module.notice.view;

import android.content.Context;

import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.common.utils.DisplayUtils;

final class NoticePublishActivity$18$1 implements Runnable {
    final NoticePublishActivity$18 this$1;

    NoticePublishActivity$18$1(NoticePublishActivity$18 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void run() {
        final NoticePublishActivity activity = this$1.this$0;
        if (activity.getCurrentFocus() != null) {
            if (activity.getCurrentFocus() != this$1.this$0.inputViews[0]) {
                // Scrolls so the anchor sits below the status bar and a 56dp bar, e.g. anchor at
                // 600px, status bar 72px, 56dp = 168px at 3x density, so it scrolls 360px.
                this$1.this$0.scrollAnchor.getLocationOnScreen(this$1.location);
                // Offset of the anchor below the status bar and a 56dp bar
                activity.scrollOffset = this$1.location[1]
                        - DisplayUtils.getStatusBarHeight((Context) activity.activityContext)
                        - DensityUtils.dp2px(activity.activityContext, 56.0f);
                if (activity.scrollOffset > 0) {
                    activity.scrollView.smoothScrollBy(0, activity.scrollOffset);
                }
            }
        }
        // 0 is View.VISIBLE.
        activity.guideView.setVisibility(0);
    }
}
