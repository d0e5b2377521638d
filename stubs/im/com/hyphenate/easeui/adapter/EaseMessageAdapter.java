// Stand-in for the chat UI kit (not served): chat adapter base; plays voice, keeps download progress.
package com.hyphenate.easeui.adapter;

import android.media.MediaPlayer;
import android.widget.BaseAdapter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class EaseMessageAdapter extends BaseAdapter {
	protected MediaPlayer player;
	private final Map<String, Integer> progress = new ConcurrentHashMap<String, Integer>();

	// stops any voice, plays the file; false when it can't be played
	public boolean playVoice(String path) {
		stopPlayVoice();
		try {
			player = new MediaPlayer();
			player.setDataSource(path);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlayVoice();
					notifyDataSetChanged();
				}
			});
			player.prepare();
			player.start();
			return true;
		} catch (Exception e) {
			stopPlayVoice();
			return false;
		}
	}

	public void stopPlayVoice() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	public void updateProgressMap(String msgId, int p) { progress.put(msgId, p); }
	public void removeSingleProgress(String msgId) { progress.remove(msgId); }

	// 0 when none
	public int getProgress(String msgId) { return progress.getOrDefault(msgId, 0); }
}
