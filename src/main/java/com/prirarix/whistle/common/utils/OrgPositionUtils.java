/*
 * Lists a user's positions across organizations as display strings.
 */
package com.prirarix.whistle.common.utils;

import android.text.TextUtils;

import com.prirarix.whistle.common.entity.OrgInfoBean;
import com.prirarix.whistle.common.entity.UserBean;

import java.util.ArrayList;
import java.util.List;

public final class OrgPositionUtils {

	public interface Callback {
		void onFailure(String error);
	}

	/**
	 * 用户在各组织的职位, 如 "计算机学院 辅导员"; 没有职位的组织不计.
	 */
	public static List<String> getPositions(UserBean user) {
		List<String> positions = new ArrayList<String>();
		for (OrgInfoBean org : user.getOrg()) {
			if (!TextUtils.isEmpty(org.getPosition())) {
				// An organization with a position but no name contributes the position alone; user
				// and its org list must be non-null.
				positions.add(TextUtils.isEmpty(org.getName()) ? org.getPosition() : org.getName() + " " + org.getPosition());
			}
		}
		return positions;
	}
}
