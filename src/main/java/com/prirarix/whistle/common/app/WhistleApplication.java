package com.prirarix.whistle.common.app;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.controller.EaseUI;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.prirarix.baselib.BaseApplication;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.whistle.common.config.AppConfig;
import com.prirarix.whistle.common.entity.AccountBean;
import com.prirarix.whistle.common.entity.ServerConfigBean;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.http.UserInfoHttpClient;
import com.prirarix.whistle.common.manager.IMSettingManager;
import com.prirarix.whistle.common.manager.ImagePickerManager;
import com.prirarix.whistle.common.manager.NoticeManager;
import com.prirarix.whistle.common.manager.ReceiverSelectManager;
import com.prirarix.whistle.common.manager.UserManager;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class WhistleApplication extends BaseApplication {
	private static WhistleApplication instance;

	public AppConfig appConfig;
	public ServerConfigBean serverConfig;
	public UserManager userManager;
	public UserManager userCache;
	public IMSettingManager imSettingManager;
	public ImagePickerManager imagePicker;
	public NoticeManager noticeManager;
	public boolean noticeAuthority;
	public int smsUrlFlag;
	public Activity currentActivity;

	/** 登录留下的帐号 (没有登录界面) */
	public AccountBean account;
	private SharedPreferences preferences;
	private ReceiverSelectManager receiverSelectManager;

	public static WhistleApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		JsonObject settings;
		try (Reader reader = new InputStreamReader(getAssets().open("server_config.json"), "UTF-8")) {
			settings = WhistleUtils.gson.fromJson(reader, JsonObject.class);
		} catch (IOException e) {
			throw new IllegalStateException("server_config.json unreadable", e);
		}
		serverConfig = WhistleUtils.gson.fromJson(settings.get("server"), ServerConfigBean.class);
		appConfig = WhistleUtils.gson.fromJson(settings, AppConfig.class);
		account = WhistleUtils.gson.fromJson(settings.get("account"), AccountBean.class);
		preferences = getSharedPreferences("whistle", MODE_PRIVATE);
		noticeAuthority = preferences.getBoolean("notice_authority", false);

		userManager = new UserManager();
		userCache = userManager;
		imSettingManager = new IMSettingManager(preferences);
		imagePicker = new ImagePickerManager();
		noticeManager = new NoticeManager(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		EaseUI.getInstance().init(this);
		EMClient.getInstance().login(account.getJid());
		// 取登录用户的资料
		UserInfoHttpClient.getInstance().getUserInfo(account.getUserId(), null);
	}

	/**
	 * 登录用户: 保存在 preferences 中, 取不到时以帐号建一个.
	 */
	public UserBean getUserBean() {
		UserBean user = WhistleUtils.gson.fromJson(preferences.getString("user_bean", null), UserBean.class);
		if (user == null) {
			user = new UserBean();
			user.setUser_id(account.getUserId());
			user.setJid(account.getJid());
		}
		return user;
	}

	public void setUserBean(UserBean user) {
		preferences.edit().putString("user_bean", WhistleUtils.gson.toJson(user)).apply();
	}

	public UserBean getCurrentUser() {
		return getUserBean();
	}

	public UserBean getUserInfo() {
		return getUserBean();
	}

	public String getVerifyKey() {
		return account.getVerifyKey();
	}

	public String getLanguage() {
		return account.getLanguage();
	}

	public String getDeviceToken() {
		return account.getDeviceToken();
	}

	public synchronized ReceiverSelectManager getReceiverSelectManager() {
		if (receiverSelectManager == null) {
			receiverSelectManager = new ReceiverSelectManager();
		}
		return receiverSelectManager;
	}

	public void setSmsSendOpen(boolean open) {
		preferences.edit().putBoolean("sms_send_open", open).apply();
	}

	/**
	 * 保存通知权限; 发通知权限变化时广播 action_notice_authority_changed.
	 */
	public void setAuthority(boolean authority, boolean isAuthor, boolean sendSms) {
		preferences.edit().putBoolean("notice_authority", authority).putBoolean("notice_is_author", isAuthor)
				.putBoolean("notice_send_sms", sendSms).apply();
		if (noticeAuthority != authority) {
			noticeAuthority = authority;
			BroadcastUtils.sendBroadcast("com.prirarix.whistle.action_notice_authority_changed");
		}
	}
}
