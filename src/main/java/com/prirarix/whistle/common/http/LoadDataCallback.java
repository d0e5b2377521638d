/*
 * Receives a loaded result and whether more follows, or a failure type and message.
 */
package com.prirarix.whistle.common.http;

public interface LoadDataCallback<T> {
	void loadSuccess(T obj, boolean hasNext);

	void loadFailed(Integer type, String error);
}
