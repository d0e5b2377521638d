// Stand-in for the IM SDK (not served): the SDK error.
package com.hyphenate.exceptions;

/**
 * Unlike the SDK's exception, which also carries an error code, this one holds only a message.
 */
public class HyphenateException extends Exception {
	public HyphenateException(String message) { super(message); }
}
