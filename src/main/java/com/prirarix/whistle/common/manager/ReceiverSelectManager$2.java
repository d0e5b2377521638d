package com.prirarix.whistle.common.manager;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Filters are saved by org id and name only: the position is left out.
 */
public final class ReceiverSelectManager$2 implements ExclusionStrategy {
	final ReceiverSelectManager this$0;

	public ReceiverSelectManager$2(ReceiverSelectManager this$0) {
		this.this$0 = this$0;
	}

	@Override
	public boolean shouldSkipField(FieldAttributes f) {
		return "position".equals(f.getName());
	}

	@Override
	public boolean shouldSkipClass(Class<?> clazz) {
		return false;
	}
}
