/*
 * Reuses the text row's layout to show a voice message's length followed by a double quote mark,
 * so a 5-second clip shows 5". Clicking the bubble routes audio according to the speaker setting
 * and asks the adapter to play the local file. A toast appears when playback fails.
 */
package com.prirarix.whistle.common.widget.chatrow;

import android.content.Context;
import android.media.AudioManager;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.prirarix.whistle.common.app.WhistleApplication;

public class VoiceMessageRow extends TextMessageRow {

	public VoiceMessageRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
	}

	@Override
	protected void onSetUpView() {
		// The cast assumes a voice body; ChatActivity builds this row only for messages of type
		// VOICE.
		contentView.setText(((EMVoiceMessageBody) message.getBody()).getLength() + "\"");
	}

	@Override
	protected void onBubbleClick() {
		// 按设置用扬声器或听筒播放
		boolean speakerOn = WhistleApplication.getInstance().imSettingManager.isSpeakerOn();
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// With the speaker on, audio plays in normal mode with the speakerphone on; otherwise it
		// plays in communication mode with the speakerphone off, which sends sound to the
		// earpiece.
		audioManager.setMode(speakerOn ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION);
		audioManager.setSpeakerphoneOn(speakerOn);
		// When playVoice returns false, the user is told playback failed.
		if (!adapter.playVoice(((EMVoiceMessageBody) message.getBody()).getLocalUrl())) {
			showToast("语音播放失败");
		}
	}
}
