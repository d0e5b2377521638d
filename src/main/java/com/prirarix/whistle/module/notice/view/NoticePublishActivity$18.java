package com.prirarix.whistle.module.notice.view;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/** Keyboard shown: the visible frame is over 1/4 shorter than the root. */
final class NoticePublishActivity$18 implements ViewTreeObserver.OnGlobalLayoutListener {
    final NoticePublishActivity this$0;
    int[] location = new int[2];
    private final Rect frame = new Rect();
    private boolean shown;

    NoticePublishActivity$18(NoticePublishActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onGlobalLayout() {
        View root = this$0.getWindow().getDecorView();
        root.getWindowVisibleDisplayFrame(frame);
        if (shown != root.getHeight() - frame.height() > root.getHeight() / 4) {
            shown = !shown;
            root.post(shown ? new NoticePublishActivity$18$1(this) : new NoticePublishActivity$18$2(this));
        }
    }
}
