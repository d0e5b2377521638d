package com.prirarix.whistle.module.notice.view;

final class NoticePublishActivity$18$2 implements Runnable {
    final NoticePublishActivity$18 this$1;

    NoticePublishActivity$18$2(NoticePublishActivity$18 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void run() {
        NoticePublishActivity.access$12300(this$1.this$0);
        // 8 is View.GONE.
        this$1.this$0.guideView.setVisibility(8);
    }
}
