/*
 * Holds the receivers picked for a notice across selection screens and turns them into the JSON
 * sent with it. Five lists count as a selection. orgTree, selectPath and filters hold browsing
 * state, and reset clears them together with the selection.
 */
package com.prirarix.whistle.common.manager;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.OrgInfoBean;
import com.prirarix.whistle.common.entity.ReceiverBean;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知接收人的选择结果.
 */
public class ReceiverSelectManager {
	public List<OrgInfoBean> orgTree = new ArrayList<OrgInfoBean>();
	public List<String> selectPath = new ArrayList<String>();
	public List<OrgInfoBean> customOrgs = new ArrayList<OrgInfoBean>();
	public List<OrgInfoBean> adhocs = new ArrayList<OrgInfoBean>();
	public List<OrgInfoBean> labels = new ArrayList<OrgInfoBean>();
	public List<OrgInfoBean> orgs = new ArrayList<OrgInfoBean>();
	public List<UserBean> users = new ArrayList<UserBean>();
	public List<OrgInfoBean> filters = new ArrayList<OrgInfoBean>();

	public boolean hasSelection() {
		return !(customOrgs.isEmpty() && adhocs.isEmpty() && labels.isEmpty() && orgs.isEmpty() && users.isEmpty());
	}

	public String getAuthToken() {
		return WhistleApplication.getInstance().getVerifyKey();
	}

	/**
	 * Static, unlike getAuthToken; both read from the application singleton.
	 */
	public static String getDeviceId() {
		return WhistleApplication.getInstance().getDeviceToken();
	}

	/**
	 * 接收人 JSON: custom (自定义组, 临时组, 标签), org, user 的 id; 没有选择的一类为 null.
	 */
	public String getReceiverJson() {
		// orgIds returns a new list, so adding to custom leaves customOrgs unchanged. Ids are
		// joined in order: custom groups, then ad-hoc groups, then labels.
		List<String> custom = orgIds(customOrgs);
		custom.addAll(orgIds(adhocs));
		custom.addAll(orgIds(labels));
		List<String> userIds = new ArrayList<String>();
		for (UserBean user : users) {
			userIds.add(user.getUser_id());
		}
		// The shared Gson leaves out null fields, so a category with no ids is absent from the
		// JSON rather than sent as an empty array.
		return WhistleUtils.gson.toJson(new ReceiverBean(nullIfEmpty(custom), nullIfEmpty(orgIds(orgs)), nullIfEmpty(userIds)));
	}

	private static List<String> orgIds(List<OrgInfoBean> list) {
		List<String> ids = new ArrayList<String>();
		for (OrgInfoBean org : list) {
			ids.add(org.getOrg_id());
		}
		return ids;
	}

	private static List<String> nullIfEmpty(List<String> list) {
		return list.isEmpty() ? null : list;
	}

	public void reset() {
		orgTree.clear();
		selectPath.clear();
		customOrgs.clear();
		adhocs.clear();
		labels.clear();
		orgs.clear();
		users.clear();
		filters.clear();
	}

	/**
	 * Filters are saved by org id and name only: the position is left out.
	 */
	public static final class PositionExclusionStrategy implements ExclusionStrategy {
		@Override
		public boolean shouldSkipField(FieldAttributes f) {
			// Matches by field name alone, so any field called position in any class serialized
			// with this strategy is skipped.
			return "position".equals(f.getName());
		}

		@Override
		public boolean shouldSkipClass(Class<?> clazz) {
			return false;
		}
	}
}
