// Stand-in for the IM SDK (not served): an image message body.
package com.hyphenate.chat;

public class EMImageMessageBody extends EMMessageBody {
	public EMImageMessageBody(java.io.File file) { local = file.getPath(); }
	public String getLocalUrl() { return local; }
	public String getRemoteUrl() { return remote; }
}
