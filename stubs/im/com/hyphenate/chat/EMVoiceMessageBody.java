// Stand-in for the IM SDK (not served): a voice message body.
package com.hyphenate.chat;

public class EMVoiceMessageBody extends EMMessageBody {
	public EMVoiceMessageBody(java.io.File file, int lengthSeconds) {
		local = file.getPath();
		len = lengthSeconds;
	}

	public String getLocalUrl() { return local; }
	public int getLength() { return len; }
}
