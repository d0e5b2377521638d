/*
 * Loads pages of collected notices and caches every loaded notice by msg_id for later lookup with
 * getNotice. Each page is keyed by its start offset. loadingStarts holds the offsets in flight, so
 * a page is in flight at most once, and both outcomes clear its entry.
 */
package com.prirarix.whistle.common.manager;

import com.google.gson.JsonObject;
import com.prirarix.baselib.widget.ToastUtils;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.AccountBean;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.http.LoadDataCallback;
import com.prirarix.whistle.common.http.UserInfoHttpClient;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NoticeManager {
	public AccountBean account;
	private final Map<String, NoticeBean> notices = new HashMap<String, NoticeBean>();
	private final Set<Integer> loadingStarts = new HashSet<Integer>();

	public NoticeManager(WhistleApplication application) {
		account = application.account;
	}

	// a page asked again while it loads is dropped; a failed page can be asked again
	public void loadCollectedNotices(String userId, final int start, int size, final OnNoticeListLoadedListener listener) {
		if (!loadingStarts.add(start)) {
			return;
		}
		UserInfoHttpClient.getInstance().getCollectedNotices(userId, start, size, new LoadDataCallback<JsonObject>() {
			@Override
			public void loadSuccess(JsonObject data, boolean hasNext) {
				loadingStarts.remove(start);
				// Arrays.asList gives a fixed-size list backed by the parsed array, so listeners
				// must not add to it or remove from it.
				List<NoticeBean> list = Arrays.asList(WhistleUtils.gson.fromJson(data.get("list"), NoticeBean[].class));
				for (NoticeBean notice : list) {
					// A notice already cached under the same msg_id is replaced by the newer copy.
					putNotice(notice);
				}
				// total comes from the response, not from the list size, so a listener can tell
				// how many notices exist beyond this page.
				listener.onLoaded(data.get("total").getAsInt(), list);
			}

			@Override
			public void loadFailed(Integer type, String error) {
				loadingStarts.remove(start);
				// On failure the listener is never called; only a toast shows the error.
				ToastUtils.show(error);
			}
		});
	}

	public void putNotice(NoticeBean notice) {
		notices.put(notice.getMsg_id(), notice);
	}

	public NoticeBean getNotice(String msgId) {
		return notices.get(msgId);
	}

	public interface OnNoticeListLoadedListener {
		void onLoaded(int total, List<NoticeBean> list);
	}
}
