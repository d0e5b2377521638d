/*
 * Saves the publish form as a draft in three AsyncTask steps. onPreExecute shows a loading dialog
 * and copies the edit texts on the UI thread. doInBackground builds fresh notice and content beans
 * on the activity and writes them, the receiver selections and the SMS settings through
 * draftEditor. onPostExecute closes the dialog and finishes the activity. The content bean is
 * nested inside the notice bean as a JSON string.
 */
package com.prirarix.whistle.module.notice.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.entity.NoticeContentBean;
import com.prirarix.whistle.common.manager.ReceiverSelectManager;
import com.prirarix.whistle.common.utils.CollectionUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves the notice being edited as a draft through draftEditor, then finishes the activity.
 */
final class SaveDraftTask extends AsyncTask<Void, Void, Void> {
    /**
     * Created in onPreExecute and dismissed in onPostExecute, relying on AsyncTask running those
     * two in that order.
     */
    private Dialog progressDialog;
    final NoticePublishActivity activity;

    // 暂存数据
    String content = null;
    String title = null;
    String signature = null;
    String signatureTime = null;
    String timeText = null;
    String location = null;

    SaveDraftTask(NoticePublishActivity activity) {
        this.activity = activity;
    }

    /**
     * The lint annotation covers the smsCheckBox read below, which runs on the worker thread.
     */
    @SuppressLint("WrongThread")
    @Override
    protected Void doInBackground(Void... params) {
        // Both beans are replaced on every run, so any field left unset below holds whatever a
        // fresh bean holds, not a value from an earlier save.
        activity.noticeBean = new NoticeBean();
        activity.contentBean = new NoticeContentBean();

        // The message list holds the whole content text as a single entry.
        List<String> contents = new ArrayList<String>();
        // The message list is set only for non-empty content.
        if (!TextUtils.isEmpty(content)) {
            contents.add(content);
            activity.contentBean.setMessage(contents);
        }

        activity.noticeBean.setTitle(title);
        activity.noticeBean.setIs_receipt(activity.receiptType);
        // An unparseable send time leaves send_time unset, and the draft is still saved.
        if (!TextUtils.isEmpty(activity.sendTimeText)) {
            try {
                activity.noticeBean.setSend_time(activity.dateFormat.parse(activity.sendTimeText).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        activity.noticeBean.setIs_authoritative(activity.authoritative);

        activity.contentBean.setSignature(signature);
        activity.contentBean.setSignatureTime(signatureTime);
        // Activity time and location are stored only while the activity option is on. A time that
        // fails to parse stays unset.
        if (activity.activityEnabled) {
            try {
                activity.contentBean.setTime(activity.dateFormat.parse(timeText).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            activity.contentBean.setLocation(location);
        }
        // The image and attachment lists are copied into new lists before being stored in the
        // content bean.
        List imgFiles = new ArrayList();
        if (!CollectionUtils.isEmpty(activity.imageFiles)) {
            imgFiles.addAll(activity.imageFiles);
        }
        List commonFiles = new ArrayList();
        if (!CollectionUtils.isEmpty(activity.attachFiles)) {
            commonFiles.addAll(activity.attachFiles);
        }
        activity.contentBean.setImg_path(imgFiles);
        activity.contentBean.setFile(commonFiles);
        activity.contentBean.setHideSenderInfo(activity.hideSenderInfo);
        // msg_content is the content bean serialized at this point, so every contentBean setter
        // must run before this line; later changes to contentBean would not reach the notice.
        activity.noticeBean.setMsg_content(WhistleUtils.gson.toJson(activity.contentBean));
        activity.noticeBean.setReceipt_opt_json(activity.receiptOptJson);
        // The send-time flag is written only together with SMS text, so saving without SMS text
        // leaves any stored flag untouched.
        if (!TextUtils.isEmpty(activity.smsContent)) {
            activity.noticeBean.setSms_content(activity.smsContent);
            activity.draftEditor.putInt("key_sms_send_time_flag", activity.smsSendTimeFlag);
        }
        // The check state is stored only when it differs from the server default.
        if (activity.smsCheckBox.isChecked() != activity.smsDefaultOpen) {
            activity.draftEditor.putBoolean("key_sms_send_check_state", activity.smsCheckBox.isChecked());
        }
        // notice_bean and ORG_TREE are written on every save, whatever the selection state.
        activity.draftEditor.putString("notice_bean", WhistleUtils.gson.toJson(activity.noticeBean));
        activity.draftEditor.putString("ORG_TREE", WhistleUtils.gson.toJson(activity.receiverSelectManager.orgTree));
        // Receiver selections are saved only when something is selected. Each category is written
        // only when its own selected list is non-empty.
        if (activity.receiverSelectManager.hasSelection()) {
            activity.draftEditor.putString("SELECT_PATH_JSON",
                    WhistleUtils.gson.toJson(activity.receiverSelectManager.selectPath));
            // Each emptiness check reads the activity's selected list, while the JSON that is
            // written comes from the matching receiverSelectManager collection.
            if (activity.selectedCustomOrgs.size() > 0) {
                activity.draftEditor.putString("SELECT_CUSTOM_ORG_JSON",
                        WhistleUtils.gson.toJson(activity.receiverSelectManager.customOrgs));
            }
            if (activity.selectedAdhocs.size() > 0) {
                activity.draftEditor.putString("SELECT_ADHOC_JSON", WhistleUtils.gson.toJson(activity.receiverSelectManager.adhocs));
            }
            if (activity.selectedLabels.size() > 0) {
                activity.draftEditor.putString("SELECT_LABEL_JSON",
                        WhistleUtils.gson.toJson(activity.receiverSelectManager.labels));
            }
            if (activity.selectedOrgs.size() > 0) {
                activity.draftEditor.putString("SELECT_ORG_JSON",
                        WhistleUtils.gson.toJson(activity.receiverSelectManager.orgs));
            }
            if (activity.selectedUsers.size() > 0) {
                activity.draftEditor.putString("SELECT_USER_JSON",
                        WhistleUtils.gson.toJson(activity.receiverSelectManager.users));
            }
            if (activity.selectedFilters.size() > 0) {
                // Filters use ReceiverSelectManager's position exclusion rather than the shared gson.
                Gson gson = new GsonBuilder().setExclusionStrategies(new ReceiverSelectManager.PositionExclusionStrategy()).create();
                activity.draftEditor.putString("SELECT_FILTER_JSON",
                        gson.toJson(activity.receiverSelectManager.filters));
            }
        }
        // commit writes synchronously, so the draft is stored before onPostExecute finishes the
        // activity.
        activity.draftEditor.commit();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        progressDialog.dismiss();
        // finish runs on the UI thread after the dialog is dismissed, so the activity closes with
        // no dialog left showing.
        activity.finish();
    }

    @Override
    protected void onPreExecute() {
        // Text fields are read here on the UI thread; doInBackground uses these copies.
        progressDialog = WhistleUtils.showLoadingDialog(activity, "", false);
        // Only these six strings are read on the UI thread; the check box, activity flags and file
        // lists are still read from the activity in doInBackground.
        content = activity.contentEdit.getText().toString();
        title = activity.titleEdit.getText().toString();
        signature = activity.signatureEdit.getText().toString();
        signatureTime = activity.signatureTimeEdit.getText().toString();
        timeText = activity.activityTimeText.getText().toString();
        location = activity.locationEdit.getText().toString();
    }

}
