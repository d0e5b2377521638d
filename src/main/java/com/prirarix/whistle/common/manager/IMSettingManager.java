/*
 * Keeps whether voice messages play through the speaker, read once from preferences (default true)
 * and then held in memory.
 */
package com.prirarix.whistle.common.manager;

import android.content.SharedPreferences;

/**
 * 语音消息的播放方式: 扬声器或听筒.
 */
public class IMSettingManager {
	private final SharedPreferences preferences;
	private boolean speakerOn;

	public IMSettingManager(SharedPreferences preferences) {
		this.preferences = preferences;
		speakerOn = preferences.getBoolean("im_speaker_on", true);
	}

	public boolean isSpeakerOn() {
		return speakerOn;
	}

	/**
	 * With save false, the change lives only in this instance; apply() writes in the background.
	 */
	public void setSpeakerOn(boolean speakerOn, boolean save) {
		this.speakerOn = speakerOn;
		if (save) {
			preferences.edit().putBoolean("im_speaker_on", speakerOn).apply();
		}
	}
}
