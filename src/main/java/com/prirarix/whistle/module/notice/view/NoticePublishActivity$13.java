package com.prirarix.whistle.module.notice.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.entity.NoticeContentBean;
import com.prirarix.whistle.common.manager.ReceiverSelectManager$2;
import com.prirarix.whistle.common.utils.CollectionUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves the notice being edited as a draft through draftEditor, then finishes the activity.
 */
final class NoticePublishActivity$13 extends AsyncTask<Void, Void, Void> {
    private Dialog progressDialog;
    final NoticePublishActivity this$0;

    // 暂存数据
    String content = null;
    String title = null;
    String signature = null;
    String signatureTime = null;
    String timeText = null;
    String location = null;

    NoticePublishActivity$13(NoticePublishActivity this$0) {
        this.this$0 = this$0;
    }

    /**
     * The lint annotation covers the smsCheckBox read below, which runs on the worker thread.
     */
    @SuppressLint("WrongThread")
    @Override
    protected Void doInBackground(Void... arg0) {
        this$0.noticeBean = new NoticeBean();
        this$0.contentBean = new NoticeContentBean();

        List<String> contents = new ArrayList<String>();
        // The message list is set only for non-empty content.
        if (!TextUtils.isEmpty(content)) {
            contents.add(content);
            this$0.contentBean.setMessage(contents);
        }

        this$0.noticeBean.setTitle(title);
        this$0.noticeBean.setIs_receipt(this$0.receiptType);
        // An unparseable send time leaves send_time unset, and the draft is still saved.
        if (!TextUtils.isEmpty(this$0.sendTimeText)) {
            try {
                this$0.noticeBean.setSend_time(this$0.dateFormat.parse(this$0.sendTimeText).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        this$0.noticeBean.setIs_authoritative(this$0.authoritative);

        this$0.contentBean.setSignature(signature);
        this$0.contentBean.setSignatureTime(signatureTime);
        // Activity time and location are stored only while the activity option is on. A time that
        // fails to parse stays unset.
        if (this$0.activityEnabled) {
            try {
                this$0.contentBean.setTime(this$0.dateFormat.parse(timeText).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            this$0.contentBean.setLocation(location);
        }
        // The image and attachment lists are copied into new lists before being stored in the
        // content bean.
        List imgFiles = new ArrayList();
        if (!CollectionUtils.isEmpty(this$0.imageFiles)) {
            imgFiles.addAll(this$0.imageFiles);
        }
        List commonFiles = new ArrayList();
        if (!CollectionUtils.isEmpty(this$0.attachFiles)) {
            commonFiles.addAll(this$0.attachFiles);
        }
        this$0.contentBean.setImg_path(imgFiles);
        this$0.contentBean.setFile(commonFiles);
        this$0.contentBean.setHideSenderInfo(this$0.hideSenderInfo);
        this$0.noticeBean.setMsg_content(WhistleUtils.gson.toJson(this$0.contentBean));
        this$0.noticeBean.setReceipt_opt_json(this$0.receiptOptJson);
        if (!TextUtils.isEmpty(this$0.smsContent)) {
            this$0.noticeBean.setSms_content(this$0.smsContent);
            this$0.draftEditor.putInt("key_sms_send_time_flag", this$0.smsSendTimeFlag);
        }
        // The check state is stored only when it differs from the server default.
        if (this$0.smsCheckBox.isChecked() != this$0.smsDefaultOpen) {
            this$0.draftEditor.putBoolean("key_sms_send_check_state", this$0.smsCheckBox.isChecked());
        }
        this$0.draftEditor.putString("notice_bean", WhistleUtils.gson.toJson(this$0.noticeBean));
        this$0.draftEditor.putString("ORG_TREE", WhistleUtils.gson.toJson(this$0.receiverSelectManager.orgTree));
        // Receiver selections are saved only when something is selected. Each category is written
        // only when its own selected list is non-empty.
        if (this$0.receiverSelectManager.hasSelection()) {
            this$0.draftEditor.putString("SELECT_PATH_JSON",
                    WhistleUtils.gson.toJson(this$0.receiverSelectManager.selectPath));
            if (this$0.selectedCustomOrgs.size() > 0) {
                this$0.draftEditor.putString("SELECT_CUSTOM_ORG_JSON",
                        WhistleUtils.gson.toJson(this$0.receiverSelectManager.customOrgs));
            }
            if (this$0.selectedAdhocs.size() > 0) {
                this$0.draftEditor.putString("SELECT_ADHOC_JSON", WhistleUtils.gson.toJson(this$0.receiverSelectManager.adhocs));
            }
            if (this$0.selectedLabels.size() > 0) {
                this$0.draftEditor.putString("SELECT_LABEL_JSON",
                        WhistleUtils.gson.toJson(this$0.receiverSelectManager.labels));
            }
            if (this$0.selectedOrgs.size() > 0) {
                this$0.draftEditor.putString("SELECT_ORG_JSON",
                        WhistleUtils.gson.toJson(this$0.receiverSelectManager.orgs));
            }
            if (this$0.selectedUsers.size() > 0) {
                this$0.draftEditor.putString("SELECT_USER_JSON",
                        WhistleUtils.gson.toJson(this$0.receiverSelectManager.users));
            }
            if (this$0.selectedFilters.size() > 0) {
                // Filters use an exclusion strategy from ReceiverSelectManager$2 rather than the
                // shared gson.
                Gson gson = new GsonBuilder().setExclusionStrategies(new ReceiverSelectManager$2(this$0.receiverSelectManager)).create();
                this$0.draftEditor.putString("SELECT_FILTER_JSON",
                        gson.toJson(this$0.receiverSelectManager.filters));
            }
        }
        // commit writes synchronously, so the draft is stored before onPostExecute finishes the
        // activity.
        this$0.draftEditor.commit();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        progressDialog.dismiss();
        this$0.finish();
    }

    @Override
    protected void onPreExecute() {
        // Text fields are read here on the UI thread; doInBackground uses these copies.
        progressDialog = WhistleUtils.showLoadingDialog(this$0, "", false);
        content = this$0.contentEdit.getText().toString();
        title = this$0.titleEdit.getText().toString();
        signature = this$0.signatureEdit.getText().toString();
        signatureTime = this$0.signatureTimeEdit.getText().toString();
        timeText = this$0.activityTimeText.getText().toString();
        location = this$0.locationEdit.getText().toString();
    }

}
