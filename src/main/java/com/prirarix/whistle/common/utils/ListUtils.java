/*
 * Treats a null list the same as an empty one.
 */
package com.prirarix.whistle.common.utils;

import java.util.List;

public final class ListUtils {

	public static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}
}
