// Stand-in for the IM SDK (not served): a text message body.
package com.hyphenate.chat;

public class EMTextMessageBody extends EMMessageBody {
	public EMTextMessageBody(String text) { local = text; }
	public String getMessage() { return local; }
}
