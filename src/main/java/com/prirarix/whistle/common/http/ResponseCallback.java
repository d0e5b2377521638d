/*
 * A load callback whose result is a plain string.
 */
package com.prirarix.whistle.common.http;

public interface ResponseCallback extends LoadDataCallback<String> {
}
