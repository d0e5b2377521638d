package com.prirarix.whistle.module.notice.view;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

final class MyCollectedNoticeFragment$7 extends PauseOnScrollListener {
    final MyCollectedNoticeFragment this$0;

    MyCollectedNoticeFragment$7(MyCollectedNoticeFragment this$0) {
        super(ImageLoader.getInstance(), false, true);
        this.this$0 = this$0;
    }
}
