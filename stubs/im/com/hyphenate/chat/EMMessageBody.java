// Stand-in for the IM SDK (not served): message body base.
package com.hyphenate.chat;

/**
 * Concrete in this stub, unlike the SDK, where EMMessageBody is abstract.
 */
public class EMMessageBody {
	String local, remote;
	int len;
}
