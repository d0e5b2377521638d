/*
 * Downloads a URL to a file on HttpManager's executor and reports start, progress and the final
 * result on the main thread through a Handler. Data goes to savePath plus .tmp, and is renamed
 * only after a complete download that was not canceled. DownloadTask is shared with the worker,
 * which checks its flag before each read.
 */
package com.prirarix.whistle.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prirarix.whistle.common.http.HttpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloadUtils {

	public interface DownloadListener {
		void onStart(String fileName, String filePath);
		void onProgress(int progress);
		void onSuccess(String localPath);
		void onFailure(String reason);
	}

	public static class DownloadTask {
		/**
		 * volatile so that the worker thread sees a cancel made from the main thread.
		 */
		private volatile boolean canceled;

		// 取消下载: 以 "627" 通知失败
		public void cancel() {
			canceled = true;
		}
	}

	// 后台下载 (覆盖), 主线程通知; 失败原因为 HTTP 状态码或异常
	public static DownloadTask download(final String url, final String savePath, final DownloadListener listener, boolean overwrite) {
		final DownloadTask task = new DownloadTask();
		final File file = new File(savePath), tmp = new File(savePath + ".tmp");
		final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// what 0 means start, 1 carries progress in arg1, and 2 ends the download with obj
				// holding the failure reason, or null on success.
				if (msg.what == 0) {
					listener.onStart(file.getName(), savePath);
				} else if (msg.what == 1) {
					listener.onProgress(msg.arg1);
				} else if (msg.obj == null) {
					listener.onSuccess(savePath);
				} else {
					listener.onFailure((String) msg.obj);
				}
				return true;
			}
		});
		HttpManager.executor.execute(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
				String reason;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// Until it is replaced, the failure reason is the status code as a string, so
					// a 404 reports "404".
					reason = String.valueOf(conn.getResponseCode());
					if (conn.getResponseCode() == 200) {
						file.getParentFile().mkdirs();
						long total = conn.getContentLength(), done = 0;
						try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
							byte[] buf = new byte[8192];
							for (int n, last = -1; !task.canceled && (n = in.read(buf)) > 0; ) {
								out.write(buf, 0, n);
								// Percent done. The max keeps the value at most 100 and covers an
								// unknown length of -1: 512 of 1000 bytes gives 51, and with no
								// length every chunk gives 100.
								int progress = (int) ((done += n) * 100 / Math.max(total, done));
								if (progress != last) {
									handler.obtainMessage(1, last = progress, 0).sendToTarget();
								}
							}
						}
						reason = task.canceled ? "627" : tmp.renameTo(file) ? null : "rename";
					}
				} catch (Exception e) {
					reason = e.toString();
				}
				// After a successful rename tmp no longer exists; otherwise this removes any
				// partial data.
				tmp.delete();
				handler.obtainMessage(2, reason).sendToTarget();
			}
		});
		return task;
	}
}
