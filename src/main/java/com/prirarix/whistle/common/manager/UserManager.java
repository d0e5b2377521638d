/*
 * Caches users by user_id in a concurrent map and finds them by jid with a linear scan.
 */
package com.prirarix.whistle.common.manager;

import com.prirarix.whistle.common.entity.UserBean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 本地用户: 按 user_id 保存, 可按环信 jid 查找.
 */
public class UserManager {
	private final Map<String, UserBean> users = new ConcurrentHashMap<String, UserBean>();

	public void saveUser(String userId, UserBean user) {
		users.put(userId, user);
	}

	public void putUser(String userId, UserBean user) {
		saveUser(userId, user);
	}

	public UserBean getUserByJid(String jid) {
		for (UserBean user : users.values()) {
			// A null jid never matches. If several users share a jid, which one is returned
			// depends on map iteration order.
			if (jid != null && jid.equals(user.getJid())) {
				return user;
			}
		}
		return null;
	}

	public UserBean getUser(String jid) {
		return getUserByJid(jid);
	}
}
