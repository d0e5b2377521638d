/*
 * Chat row that shows an app card, with its icon and name read from the message's app_* string
 * attributes, and opens the app's URL when the bubble is tapped. If the URL's host matches the
 * main server host, the server domain, verify key, language and package name are appended as query
 * parameters first. The resulting URL and an AppBean describing the app then go to
 * WhistleUtils.openAppUrl. Every tap that passes the empty-URL check also reports an app operation
 * for the current user.
 */
package com.prirarix.whistle.common.widget.chatrow;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.prirarix.baselib.widget.ToastUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.http.UserInfoHttpClient;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;

import java.net.MalformedURLException;
import java.net.URL;

public final class AppMessageRow extends BubbleChatRow {

	/**
	 * Set in onSetUpView; if an attribute read throws there, the fields after it keep their
	 * previous values (null for a new row).
	 */
	private String appUrl;
	private String appId;
	private String appName;
	private String appIconUrl;

	private ImageView iconView;
	private TextView nameView;

	public AppMessageRow(
			Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
	}

	@Override
	protected final void onInflatView() {
		inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE
				? R.layout.ease_row_received_app_ws : R.layout.ease_row_sent_app_ws, this);
	}

	@Override
	protected final void onFindViewById() {
		iconView = (ImageView) findViewById(R.id.iv_chat_app_icon);
		nameView = (TextView) findViewById(R.id.tv_chat_app_name);
	}

	@Override
	protected final void onUpdateView() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void onSetUpView() {
		try {
			// Each read throws HyphenateException when the attribute is absent, which skips the
			// icon, name and refreshView steps below.
			appUrl = message.getStringAttribute("app_url");
			appId = message.getStringAttribute("app_id");
			appName = message.getStringAttribute("app_name");
			appIconUrl = message.getStringAttribute("app_icon_url");

			ImageLoaderUtils.displayImage(iconView, appIconUrl, ImageLoaderUtils.appIconOptions);
			nameView.setText(appName);

			refreshView();
		} catch (HyphenateException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected final void onBubbleClick() {
		if (TextUtils.isEmpty(appUrl)) {
			ToastUtils.show("获取应用地址失败");
			return;
		}

		WhistleApplication application = WhistleApplication.getInstance();
		final String url_main_server = application.serverConfig.getUrl_main_server();
		try {
			URL baseUrl = new URL(url_main_server);

			String finalUrl;

			String symbol;

			if (appUrl.contains("?")) {
				if (appUrl.endsWith("?")) {
					symbol = "";
				} else {
					symbol = "&";
				}
			} else {
				symbol = "?";
			}

			//拼接参数, 只发给本服务器
			finalUrl = appUrl;
			// The host comparison ignores case; when Uri.parse finds no host,
			// equalsIgnoreCase(null) is false and the URL is opened unchanged.
			if (baseUrl.getHost().equalsIgnoreCase(Uri.parse(appUrl).getHost())) {
				finalUrl = appUrl + symbol + "code=" + application.serverConfig.getDomain()
					+ "&ip=" + baseUrl.getAuthority()
					+ "&key=" + application.getVerifyKey()
					+ "&domain=" + application.serverConfig.getDomain()
					+ "&verify=" + application.getVerifyKey()
					+ "&language=" + application.getLanguage()
					+ "&package_name=" + WhistleUtils.getPackageName(context);
			}

			AppBean bean = new AppBean();
			bean.setApp_id(appId);
			bean.setApp_name(appName);
			// The bean keeps the bare appUrl, not finalUrl with the appended parameters.
			bean.setUrl(appUrl);
			bean.setIcon(appIconUrl);

			WhistleUtils.openAppUrl(context, finalUrl, bean, false);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			ToastUtils.makeText(context, R.string.open_with_browser_error, Toast.LENGTH_SHORT).show();
		}

		// Runs after any open attempt, including when the main server URL is malformed; only an
		// empty appUrl returns before this.
		UserInfoHttpClient.getInstance().reportAppOperation(application.getCurrentUser().getUser_id(), 1, appId, null);
	}
}
