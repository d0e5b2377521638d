/*
 * Base for the app's chat rows on top of EaseChatRow: it binds the avatar and nickname, formats
 * the timestamp, and supplies a long-press menu whose items depend on the message type. For
 * received messages the sender comes from the user cache, then from the message's user_info
 * attribute (string or JSON object), then from a placeholder user. Deleting removes the message
 * from its conversation and deletes the conversation if it becomes empty, announcing both by
 * broadcast; subclasses can hook in through onBeforeDelete. The shown popup is kept in a field so
 * dismissPopup can close it later.
 */
package com.prirarix.whistle.common.widget.chatrow;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.exceptions.HyphenateException;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.view.TitleBarActivity;
import com.prirarix.baselib.widget.ToastUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.manager.IMSettingManager;
import com.prirarix.whistle.common.utils.DisplayUtils;
import com.prirarix.whistle.common.utils.ListUtils;
import com.prirarix.whistle.common.utils.TimeUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.CustomHeadView;
import com.prirarix.whistle.module.contact.view.ContactsActivity;

public abstract class BaseChatRow extends EaseChatRow {

    /**
     * Bound from R.id.chv_head in findUserHeadView, so every row layout a subclass inflates is
     * expected to contain that id.
     */
    protected CustomHeadView headView;

    /**
     * Holds the most recently shown message menu; each showMessagePopup replaces it, so
     * dismissPopup closes only the latest one.
     */
    private PopupWindow popupWindow;
    private IMSettingManager imSettingManager;


    public BaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
        // Read from the application once per row; the voice menu item reads and toggles its
        // speaker flag.
        imSettingManager = WhistleApplication.getInstance().imSettingManager;
    }

    @Override
    protected void findUserHeadView() {
        this.headView = (CustomHeadView) findViewById(R.id.chv_head);
    }

    @Override
    protected void setUpHeadAndNick() {
        // Sent messages show the current user's avatar and hide the nickname; received ones show
        // both.
        if (message.direct() == EMMessage.Direct.SEND) {
            usernickView.setVisibility(View.GONE);
            UserBean user = WhistleApplication.getInstance().getCurrentUser();
            headView.setUser(user);
        } else {
            usernickView.setVisibility(View.VISIBLE);
            String fromUserName = message.getFrom();
            UserBean user = WhistleApplication.getInstance().userCache.getUser(fromUserName);
            if (user == null) { // 本地找不到时, 从消息的 user_info 扩展字段解析
                // The attribute may be stored as a plain string or as a JSON object, so the string
                // read is tried first and the JSON read only when the first produced nothing.
                String userStr = null;
                try {
                    userStr = message.getStringAttribute("user_info");
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                if (userStr == null) {
                    try {
                        userStr = message.getJSONObjectAttribute("user_info").toString();
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                }
                if (userStr != null) {
                    // The parsed user is cached under the user_id from the JSON, which is the key
                    // later lookups by fromUserName must match.
                    user = WhistleUtils.gson.fromJson(userStr, UserBean.class);
                    if (user != null) {
                        WhistleApplication.getInstance().userCache.putUser(user.getUser_id(), user);
                    }
                }
            }

            // Placeholder used when neither the cache nor the attribute yields a user, so headView
            // and the nickname always receive a non-null user.
            if (user == null) {
                user = new UserBean();
                user.setHead("");
                user.setName("匿名");
                user.setSex("boy");
            }

            headView.setUser(user);
            usernickView.setText(EaseUserUtils.splitUserNick(user.getName()));
        }
    }

    @Override
    protected void setupTimeStamp(TextView timestamp) {
        // formatTime works on the message's millisecond timestamp; showToday decides whether the
        // localized "today" label is prefixed.
        String timeString = TimeUtils.formatTime(message.getMsgTime());

        // 显示 "今天" 时间
        if (showToday()) {
            timeString = context.getResources().getString(R.string.time_today) + " " + timeString;
        }
        timestamp.setText(timeString);
    }

    @Override
    protected void setUserHeadVisibility(int visibility) {
        headView.setVisibility(visibility);
    }

    @Override
    protected void setUserHeadClickListener() {
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHeadClick();
            }
        });
    }

    @Override
    protected void setUserHeadLongClickListener() {
        headView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long press is consumed only when a listener exists; the listener gets the
                // logged-in user's id for sent messages and the sender's id otherwise.
                boolean consume = false;
                if (itemClickListener != null) {
                    if (message.direct() == EMMessage.Direct.SEND) {
                        itemClickListener.onUserAvatarLongClick(EMClient.getInstance().getCurrentUser());
                    } else {
                        itemClickListener.onUserAvatarLongClick(message.getFrom());
                    }
                    consume = true;
                }
                return consume;
            }
        });
    }

    @Override
    protected void setMessageLongClickListener() {
        // A long press on the bubble is always consumed and opens this row's menu anchored on the
        // bubble.
        bubbleLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showMessagePopup(bubbleLayout);
                return true;
            }
        });
    }

    protected final void showMessagePopup(final View parentView) {
        // Window coordinates of the anchor, used below to centre the popup above it.
        int[] loc = new int[2];
        parentView.getLocationInWindow(loc);

        // A new PopupWindow is built on every long press and stored in the field, so the item
        // listeners and dismissPopup close this instance.
        popupWindow = new PopupWindow();
        final View contentView = View.inflate(context, R.layout.personal_msg_pop_view, null);
        View replyV = contentView.findViewById(R.id.popup_item_reply);
        TextView deleteTv = (TextView) contentView.findViewById(R.id.popup_delete);
        TextView copyTv = (TextView) contentView.findViewById(R.id.popup_copy);
        TextView voiceModelTv = (TextView) contentView.findViewById(R.id.popup_voice_model_change_tv);
        View relayDivider = contentView.findViewById(R.id.popup_divider_relay);//转发和复制之间divider
        View divider1 = contentView.findViewById(R.id.popup_divider1);//复制和删除之间的divider
        View divider2 = contentView.findViewById(R.id.popup_divider2);//语音切换听筒模式divider

        replyV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Reply opens the contact picker with start_for 3 and is_for_reply set, passing
                // the message itself as an extra.
                Intent intent = new Intent(activity, ContactsActivity.class);
                intent.putExtra("start_for", 3);
                intent.putExtra("is_for_reply", true);
                intent.putExtra("im_message", message);
                activity.startActivity(intent);
            }
        });
        deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMessage();
                popupWindow.dismiss();
            }
        });

        //如果是文字类型消息,长按显示复制功能
        if (message.getType() == EMMessage.Type.TXT) {
            //msg_type 为 0 时才显示复制
            if (message.getIntAttribute("msg_type", 0) == 0) {
                // An absent msg_type attribute counts as 0, so plain text messages get the copy
                // item and its divider.
                copyTv.setVisibility(View.VISIBLE);
                divider1.setVisibility(View.VISIBLE);
            } else {
                copyTv.setVisibility(View.GONE);
                divider1.setVisibility(View.GONE);
            }
            // Text messages never offer the speaker toggle.
            voiceModelTv.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);

            copyTv.setOnClickListener(new View.OnClickListener() {

                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) context
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    // The cast holds because this listener is attached only for TXT messages;
                    // every AT_MARK is stripped before the text reaches the legacy
                    // ClipboardManager.setText, hence the deprecation suppression.
                    String copy = ((EMTextMessageBody) message.getBody()).getMessage();
                    if (copy.contains(EaseConstant.AT_MARK)) {
                        copy = copy.replaceAll(EaseConstant.AT_MARK, "");
                    }
                    clipboard.setText(copy);
                    popupWindow.dismiss();
                }
            });
        } else if (message.getType() == EMMessage.Type.VOICE) {
            // Voice messages hide reply and copy, leaving the speaker/earpiece toggle and delete.
            replyV.setVisibility(View.GONE);
            relayDivider.setVisibility(View.GONE);
            copyTv.setVisibility(View.GONE);
            divider1.setVisibility(View.GONE);
            // The flag is captured when the menu opens: the label reflects it, and tapping stores
            // its inverse, e.g. true leads to setSpeakerOn(false, true).
            final boolean speakerOn = imSettingManager.isSpeakerOn();
            voiceModelTv.setText(speakerOn ? R.string.play_with_speaker_phone : R.string.play_with_head_phone);
            voiceModelTv.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.VISIBLE);
            voiceModelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imSettingManager.setSpeakerOn(!speakerOn, true);
                    popupWindow.dismiss();
                }
            });
        } else {//其他类似为非文本非语音时,隐藏
            copyTv.setVisibility(View.GONE);
            divider1.setVisibility(View.GONE);
            voiceModelTv.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
        }
        // Measured with UNSPECIFIED specs before showing, so its width and height are known for
        // the position maths below.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWindow.setContentView(contentView);
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // A transparent background with outside touches enabled lets a touch outside the popup
        // dismiss it; the popup stays non-focusable.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);

        // Centres the popup horizontally over the anchor and places it just above; e.g.
        // loc=(100,500), anchor width 300, popup 200x80 gives x=100-100+150=150 and y=500-80=420.
        int x = loc[0] - contentView.getMeasuredWidth() / 2 + parentView.getMeasuredWidth() / 2;
        int y = loc[1] - contentView.getMeasuredHeight();
        // If the anchor's top is above the bottom edge of title bar plus status bar, y is set so
        // the popup's bottom meets that edge; e.g. 120+60=180 and height 80 give y=100. The cast
        // expects the row's context to be a TitleBarActivity.
        if (loc[1] < ((TitleBarActivity) context).getTitleHeight() + DisplayUtils.getStatusBarHeight(context)) {
            y = ((TitleBarActivity) context).getTitleHeight() + DisplayUtils.getStatusBarHeight(context) - contentView.getMeasuredHeight();
        }
        // Positioned against the bubble's parent with LEFT|TOP gravity, so x and y act as window
        // coordinates.
        popupWindow.showAtLocation((View) parentView.getParent(), Gravity.LEFT | Gravity.TOP,
                x, y);
        adapter.stopPlayVoice(); // 显示菜单时停止播放语音.
    }

    /**
     * Hook run first in deleteMessage, before the conversation is touched; empty by default.
     */
    protected void onBeforeDelete() {
    }

    @Override
    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    protected final void deleteMessage() {
        onBeforeDelete();
        EMConversation conversation;
        // Group messages are stored under the group id in getTo(), other chats under
        // getUserName().
        if (message.getChatType() == EMMessage.ChatType.GroupChat) {
            conversation = EMClient.getInstance().chatManager().getConversation(message.getTo());
        } else {
            conversation = EMClient.getInstance().chatManager().getConversation(message.getUserName());
        }
        conversation.removeMessage(message.getMsgId());
        // When the removed message was the last one, deleteConversation is called with true and
        // conversation_removed is broadcast before the per-message broadcast.
        boolean isConversationEmpty = ListUtils.isEmpty(conversation.getAllMessages());
        if (isConversationEmpty) {
            EMClient.getInstance().chatManager().deleteConversation(conversation.conversationId(), true);
            BroadcastUtils.send("com.prirarix.whistle.conversation_removed");
        }
        // Sent in every case, carrying the message id so listeners can drop that message.
        BroadcastUtils.send("com.prirarix.whistle.chat_message_delete", message.getMsgId());
    }

    @Override
    protected void showToast(String toastStr) {
        ToastUtils.show(toastStr);
    }
}
