/*
 * Helpers for the chat screens: they forward existing messages to a user or group, build app-share
 * messages, stamp outgoing messages with sender and version attributes, download attached files,
 * place a popup above a view, and list or clear conversations. For forwarding, sendMessageToUser
 * or sendGroupMessage calls sendForwardMessage. That calls buildForwardMessage on an IO thread,
 * which may call forwardMessage and createAppShareMessage. Each built message then passes through
 * addExtraAttributes before it is sent on the main thread. markAllConversationsRead reuses
 * getSortedConversations, so only conversations holding messages are touched.
 */
package com.prirarix.whistle.common.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.exceptions.HyphenateException;
import com.prirarix.baselib.BaseApplication;
import com.prirarix.baselib.cache.ImageCacheUtils;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.view.TitleBarActivity;
import com.prirarix.baselib.widget.ToastUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.http.ApiRequest;
import com.prirarix.whistle.common.http.ApiUrls;
import com.prirarix.whistle.common.http.AsyncUploadTask;
import com.prirarix.whistle.common.http.HttpManager;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.http.UserInfoHttpClient;
import com.prirarix.whistle.common.utils.DisplayUtils;
import com.prirarix.whistle.common.utils.FileDownloadUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.OrgPositionUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static. The version constants below are read from the application's config when
 * the class first loads, so WhistleApplication.getInstance() must already return a configured
 * instance by then.
 */
public class ChatMessageHelper {

    private static final String logTag = ChatMessageHelper.class.getSimpleName();

    /////////////////// 发送消息最小版本号(各种定义）
    private static final String defaultMinVersion = WhistleApplication.getInstance().appConfig.getMinVersion();
    /**
     * Several of these constants read the same getter, so the name and code entries written to the
     * requirement objects end up with equal values.
     */
    private static final String defaultMinVersionCode = WhistleApplication.getInstance().appConfig.getMinVersion();
    private static final String imageMinVersion = WhistleApplication.getInstance().appConfig.getMinVersion();
    private static final String imageMinVersionCode = WhistleApplication.getInstance().appConfig.getMinVersion();
    private static final String voiceMinVersion = WhistleApplication.getInstance().appConfig.getMinVersion();
    private static final String voiceMinVersionCode = WhistleApplication.getInstance().appConfig.getMinVersion();
    private static final String fileMinVersion = WhistleApplication.getInstance().appConfig.getFileMinVersion();
    private static final String fileMinVersionCode = WhistleApplication.getInstance().appConfig.getFileMinVersion();
    private static final String fileNewMinVersion = WhistleApplication.getInstance().appConfig.getFileNewMinVersion();
    private static final String fileNewMinVersionCode = WhistleApplication.getInstance().appConfig.getFileNewMinVersion();
    private static final String appShareMinVersion = WhistleApplication.getInstance().appConfig.getAppShareMinVersion();

    /**
     * 提交数据给server
     */
    public static AsyncUploadTask startHttpRequest(Activity context, String messageId, ResponseCallback callback, final OrgPositionUtils.Callback errorCallback) {
        // The messageId is carried as the request payload and the callback receives the server
        // response. The task is returned so the caller can keep hold of it while it runs.
        ApiRequest apiRequest = new ApiRequest(200001, ApiUrls.getSubmitResultUrl(), messageId, callback);
        AsyncUploadTask asyncUploadTask = new AsyncUploadTask(apiRequest, context, errorCallback);
        // It runs on HttpManager's shared executor rather than AsyncTask's default serial one, so
        // it does not wait behind other queued tasks.
        asyncUploadTask.executeOnExecutor(HttpManager.executor);
        return asyncUploadTask;
    }

    /**
     * 下载文件的逻辑
     */
    public static FileDownloadUtils.DownloadTask downloadFile(EMMessage message, FileDownloadUtils.DownloadListener downloadListener) {
        try {
            // Name and remote path come from the custom attributes that buildForwardMessage copies
            // for file messages (msg_type 1). When an attribute is missing, the empty default
            // applies.
            String fileName = message.getStringAttribute("file_name", "");
            String filePath = message.getStringAttribute("file_path", "");
            // The save name is derived from both the file name and the message id, so two messages
            // carrying the same file name get separate local copies.
            String fileSavePath = WhistleUtils.getFileDir() + File.separator + WhistleUtils.getSaveFileName(fileName, message.getMsgId());
            if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(fileSavePath)) {
                // The download goes through FileDownloadUtils, and the listener receives its
                // progress and result. The task is returned to the caller.
                return FileDownloadUtils.download(filePath, fileSavePath, downloadListener, true);
            } else {
                LogUtils.e(logTag, "download file failed :  filePath or savePath is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null means no download was started, either because the remote path was empty or because
        // building the path or starting the download threw.
        return null;
    }

    /**
     * 显示一个popup对话框（在指定的View之上)
     */
    public static PopupWindow showPopupAboveView(Context context, View contentView, View anchor) {
        // 必须获取anchor的坐标值
        int[] location = new int[2];
        // 获取在窗口内的坐标
        anchor.getLocationInWindow(location);

        // Callers get the window back and must dismiss it themselves. With outside touch enabled
        // and no focus, the popup does not take key input from the activity underneath.
        PopupWindow popupWindow = new PopupWindow();
        // A measure spec of 0 is UNSPECIFIED, so the content reports its natural size. The x and y
        // offsets below depend on that measured size.
        contentView.measure(0, 0);
        popupWindow.setContentView(contentView);
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);

        // This centres the popup horizontally over the anchor. For example, an anchor at x=300
        // with width 100 and content width 200 gives 300 - 100 + 50 = 250.
        int x_location = location[0] - contentView.getMeasuredWidth() / 2 + anchor.getMeasuredWidth() / 2;
        // popup显示在anchor的上方
        int y_location = location[1] - contentView.getMeasuredHeight();
        // The context must be a TitleBarActivity, otherwise this cast throws ClassCastException.
        // The check clamps anchors that sit under the title bar. For example, with a title of 48,
        // a status bar of 24 and content height 80, an anchor at y=60 gets y = 72 - 80 = -8
        // instead of 60 - 80 = -20.
        if (location[1] < ((TitleBarActivity) context).getTitleHeight() + DisplayUtils.getStatusBarHeight(context)) {
            // 实际显示popup不能太靠上
            y_location = ((TitleBarActivity) context).getTitleHeight() + DisplayUtils.getStatusBarHeight(context) - contentView.getMeasuredHeight();
        }

        // The offsets are window coordinates from getLocationInWindow, so they are applied with
        // LEFT|TOP gravity against the anchor's parent.
        popupWindow.showAtLocation((View) anchor.getParent(), Gravity.LEFT | Gravity.TOP, x_location, y_location);
        return popupWindow;
    }

    /**
     * 选择用户转发消息
     */
    public static void sendMessageToUser(EMMessage message, UserBean selectedUser) {
        // 接收方的环信ID
        String toUser = selectedUser.getJid();
        // 保存user到本地
        if (WhistleApplication.getInstance().userManager.getUserByJid(toUser) == null) {
            // An unknown recipient is stored under its user id before sending, so the chat list
            // can resolve the jid afterwards.
            WhistleApplication.getInstance().userManager.saveUser(selectedUser.getUser_id(), selectedUser);
        }
        sendForwardMessage(message, toUser, EMMessage.ChatType.Chat);
    }

    /**
     *选择群转发消息
     */
    public static void sendGroupMessage(EMMessage message, String toGroup) {
        // The target is a group id, and the chat type set later makes the SDK deliver the message
        // to the group.
        sendForwardMessage(message, toGroup, EMMessage.ChatType.GroupChat);
    }

    /**
     * 根据选择的用户发送一条消息
     */
    private static void sendForwardMessage(final EMMessage sendMessage, final String toSend, final EMMessage.ChatType chatType) {
        // The outer catch only covers errors thrown while the chain is being set up. Failures
        // inside it go to the Throwable consumer.
        try{
            Observable.create(new ObservableOnSubscribe<EMMessage>() {
                @Override
                public void subscribe(ObservableEmitter<EMMessage> e) throws Exception {
                    // 重新创建消息
                    EMMessage message = buildForwardMessage(sendMessage, toSend);
                    // A null from buildForwardMessage cannot pass through an RxJava 2 emitter; it
                    // is turned into an error, so the failure consumer below handles that case.
                    e.onNext(message);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<EMMessage>() {
                @Override
                public void accept(EMMessage message) {
                    if (message == null) {
                        ToastUtils.showText("");
                    } else {
                        // buildForwardMessage creates every message as a single-chat message, so
                        // the chat type has to be set here, on the main thread, before sending.
                        message.setChatType(chatType);
                        EMClient.getInstance().chatManager().sendMessage(message);
                        // These broadcasts ask listeners to refresh the conversation list, and for
                        // images the chat list as well.
                        BroadcastUtils.sendBroadcast("com.prirarix.whistle.action_create_conversation");

                        if (message.getType() == EMMessage.Type.IMAGE) {
                            BroadcastUtils.sendBroadcast("com.prirarix.whistle.chat_refresh_list");
                        }

                        ToastUtils.show(BaseApplication.getAppContext(), R.string.core_sent);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    ToastUtils.showText("");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建消息
     */
    private static EMMessage buildForwardMessage(EMMessage message, String to) {
        // This blank text message is what the default branch returns for types other than text and
        // image, with no extra attributes added.
        EMMessage replayMsg = EMMessage.createTxtSendMessage("", to);
        switch (message.getType()) {
            case TXT:
                // 在本地为我们重发的创建一条消息,类型采用txt的.
                EMTextMessageBody body = null;
                // msg_type 1 marks a file carried as a text message, with all file data in
                // attributes. Each attribute is copied onto a fresh message so the recipient can
                // download from the same remote path.
                if (message.getIntAttribute("msg_type", 0) == 1) {
                    String fileName = message.getStringAttribute("file_name", "");
                    String filePath = message.getStringAttribute("file_path", "");
                    String fileLocalPath = message.getStringAttribute("file_local_path", "");
                    long fileSize = message.getLongAttribute("file_size", 0);
                    long fileCreateTime = message.getLongAttribute("file_create_time", 0);
                    // The type is the suffix after the last dot. "report.pdf" gives "pdf", while a
                    // name with no dot gives lastIndexOf of -1, so the whole name is used.
                    String fileType = fileName.substring(fileName.lastIndexOf(".") + 1);
                    replayMsg = EMMessage.createTxtSendMessage("" + fileName, to);
                    replayMsg.setAttribute("msg_type", 1);
                    replayMsg.setAttribute("file_name", fileName);
                    replayMsg.setAttribute("file_path", filePath);
                    replayMsg.setAttribute("file_local_path", fileLocalPath);
                    replayMsg.setAttribute("file_size", fileSize);
                    replayMsg.setAttribute("file_download_state", 0);
                    replayMsg.setAttribute("file_type", fileType);
                    replayMsg.setAttribute("file_create_time", fileCreateTime);
                    // This second write to the same key comes later, so the boolean false replaces
                    // the integer 0 set above.
                    replayMsg.setAttribute("file_download_state", false);
                    addExtraAttributes(replayMsg);
                    return replayMsg;
                }

                // msg_type 2 is an app share. It returns through forwardMessage, which either adds
                // attributes through createAppShareMessage or reuses the original message as it
                // is.
                if (message.getIntAttribute("msg_type", 0) == 2) {
                    //应用分享类型
                    replayMsg = forwardMessage(message, to);
                    return replayMsg;
                }

                // For plain text only the body string is copied. The original message's custom
                // attributes are not carried over, and addExtraAttributes adds fresh ones.
                body = (EMTextMessageBody)message.getBody();
                replayMsg = EMMessage.createTxtSendMessage(body.getMessage(), to);
                break;

            case IMAGE:
                // 在本地为我们重发的创建一条消息，类型采用image的. 本地文件不存在时使用缓存的图片.
                EMImageMessageBody imageMessageBody = (EMImageMessageBody)message.getBody();
                // The image is re-sent from its local file when that file still exists. Otherwise
                // the copy in the image cache for the remote URL is used.
                File f = new File(imageMessageBody.getLocalUrl());
                if (f.exists()) {
                    replayMsg = EMMessage.createImageSendMessage(imageMessageBody.getLocalUrl(), false, to);
                } else {
                    File imageCacheFile = ImageCacheUtils.getCacheFile(BaseApplication.getAppContext(), imageMessageBody.getRemoteUrl());
                    replayMsg = EMMessage.createImageSendMessage(imageCacheFile.getPath(), false, to);
                }
                if (replayMsg == null) {
                    LogUtils.e(logTag, "get replay image failed ! url : " + imageMessageBody.getRemoteUrl());
                    return null;
                }
                break;

            default:
                return replayMsg;
        }

        addExtraAttributes(replayMsg);
        return replayMsg;
    }

    /**
     * The app name doubles as the text body, which clients that ignore msg_type 2 will display.
     * The app fields ride along as attributes.
     */
    public static EMMessage createAppShareMessage(String appId, String appName, String appUrl, String appIconUrl, String toUserId) {
        EMMessage replayMsg = EMMessage.createTxtSendMessage(appName, toUserId);
        replayMsg.setAttribute("msg_type", 2);
        replayMsg.setAttribute("app_id", appId);
        replayMsg.setAttribute("app_name", appName);
        replayMsg.setAttribute("app_url", appUrl);
        replayMsg.setAttribute("app_icon_url", appIconUrl);
        addExtraAttributes(replayMsg);
        return replayMsg;
    }

    /**
     * 转发
     */
    private static EMMessage forwardMessage(EMMessage fromMessage, String toUserId) {
        EMMessage forwardMessage;
        // With no recipient set, the original object itself is retargeted and returned. That
        // changes the caller's message rather than a copy.
        if (TextUtils.isEmpty(fromMessage.getTo())) {
            forwardMessage = fromMessage;
            forwardMessage.setTo(toUserId);
        } else {
            try {
                // getStringAttribute without a default throws HyphenateException when the key is
                // missing. In that case a plain text message is sent instead of the share.
                String appUrl = fromMessage.getStringAttribute("app_url");
                forwardMessage = createAppShareMessage(fromMessage.getStringAttribute("app_id"),
                        fromMessage.getStringAttribute("app_name"), appUrl,
                        fromMessage.getStringAttribute("app_icon_url"), toUserId);
            } catch (HyphenateException e) {
                e.printStackTrace();
                forwardMessage = EMMessage.createTxtSendMessage("转发应用错误", toUserId);
            }
        }

        return forwardMessage;
    }

    /**
     * 设置消息的扩展属性
     */
    public static void addExtraAttributes(EMMessage message) {
        // 设置扩展属性
        String userInfoJson = WhistleUtils.gson.toJson(WhistleApplication.getInstance().getUserInfo());
        JSONObject userExtra = new JSONObject();
        try {
            // If parsing fails, the empty object created above is attached instead.
            userExtra = new JSONObject(userInfoJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setAttribute("user_info", userExtra);// 属性user
        message.setAttribute("version_name", WhistleUtils.getVersionName(WhistleApplication.getInstance()));// 属性version_name
        message.setAttribute("", "3.2.2");
        message.setAttribute("sdk_type", "android");

        // 最小版本支持要求
        JSONObject minVersion = new JSONObject();
        try {
            // The requirement depends on message type and, for text, on msg_type: 1 for files, 2
            // for app shares, anything else as default. Types other than text, image and voice get
            // an empty object.
            if (message.getType() == EMMessage.Type.TXT) {
                // 是文件时则走这个逻辑
                if (message.getIntAttribute("msg_type", 0) == 1) {
                    minVersion.put("android", fileMinVersion);
                    minVersion.put("", fileMinVersionCode);
                } else if (message.getIntAttribute("msg_type", 0) == 2) {
                    minVersion.put("android", appShareMinVersion);
                    minVersion.put("", appShareMinVersion);
                } else {
                    minVersion.put("android", defaultMinVersion);
                    minVersion.put("", defaultMinVersionCode);
                }
            } else if (message.getType() == EMMessage.Type.IMAGE) {
                minVersion.put("android", imageMinVersion);
                minVersion.put("", imageMinVersionCode);
            } else if (message.getType() == EMMessage.Type.VOICE) {
                minVersion.put("android", voiceMinVersion);
                minVersion.put("", voiceMinVersionCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The attribute is written even when the object is empty.
        message.setAttribute("min_requirement", minVersion);

        // 新的最小版本支持要求
        JSONObject newMinVersion = new JSONObject();
        // The branches match those above, except that files use the new file minimum version here.
        try {
            if (message.getType() == EMMessage.Type.TXT) {
                // 是文件时则走这个逻辑
                if (message.getIntAttribute("msg_type", 0) == 1) {
                    newMinVersion.put("android", fileNewMinVersion);
                    newMinVersion.put("", fileNewMinVersionCode);
                } else if (message.getIntAttribute("msg_type", 0) == 2) {
                    newMinVersion.put("android", appShareMinVersion);
                    newMinVersion.put("", appShareMinVersion);
                } else {
                    newMinVersion.put("android", defaultMinVersion);
                    newMinVersion.put("", defaultMinVersionCode);
                }
            } else if (message.getType() == EMMessage.Type.IMAGE) {
                newMinVersion.put("android", imageMinVersion);
                newMinVersion.put("", imageMinVersionCode);
            } else if (message.getType() == EMMessage.Type.VOICE) {
                newMinVersion.put("android", voiceMinVersion);
                newMinVersion.put("", voiceMinVersionCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        message.setAttribute("new_min_requirement", newMinVersion);

        // 上报任务积分
        UserInfoHttpClient.getInstance().setTaskScore();
    }

    /**
     * Only conversations returned by getSortedConversations are marked, so empty ones are skipped.
     * The notifier is reset only when EaseUI and its notifier both exist.
     */
    public static void markAllConversationsRead() {
        List<EMConversation> list = getSortedConversations();
        for (EMConversation conversation : list) {
            // 清除未读数
            conversation.markAllMessagesAsRead();
        }

        if (EaseUI.getInstance() != null && EaseUI.getInstance().getNotifier() != null) {
            EaseUI.getInstance().getNotifier().reset();
        }

        // Listeners on this action refresh their unread counts after the loop has cleared them.
        BroadcastUtils.sendBroadcast("com.prirarix.whistle.converastion_unread_changed");
    }

    /**
     * Returns conversations that hold messages, newest first by last message time. When no
     * conversation has messages, the list is empty.
     */
    public static List<EMConversation> getSortedConversations() {
        // 获取所有会话
        List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
        Map<String, EMConversation> allConversations = EMClient.getInstance().chatManager().getAllConversations();
        // The loop holds the SDK's conversation map lock so the values are not changed under the
        // iteration.
        synchronized (allConversations) {
            for (EMConversation conversation : allConversations.values()) {
                // Empty conversations are skipped because they have no last message to supply a
                // sort time.
                if (conversation.getAllMessages().size() != 0) {
                    // 按时间加入排序队列
                    sortList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
                }
            }
        }

        try {
            // 排序会话：按时间新旧排序
            Collections.sort(sortList, new Comparator<Pair<Long, EMConversation>>() {
                @Override
                public int compare(final Pair<Long, EMConversation> con1, final Pair<Long, EMConversation> con2) {
                    // The order is descending. Comparing pairs with times 1000 and 2000 returns 1,
                    // so the 2000 conversation comes first. equals is used because the keys are
                    // boxed Long values, where == would compare references.
                    return con1.first.equals(con2.first) ? 0 : con2.first > con1.first ? 1 : -1;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The pairs are unwrapped into a plain list that keeps the sorted order.
        List<EMConversation> list = new ArrayList<EMConversation>();
        for (Pair<Long, EMConversation> sortItem : sortList) {
            list.add(sortItem.second);
        }

        return list;
    }
}
