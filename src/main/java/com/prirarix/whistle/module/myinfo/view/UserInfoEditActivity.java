/*
 * Shows the signed-in user's profile: avatar, name, ID, student number, landline, up to three
 * phones, email and organization positions, all filled by refreshViews from the application-held
 * UserBean. onCreate builds the views, fills them and registers a receiver that refetches the user
 * from the server when asked to. onDestroy unregisters that receiver. Tapping the avatar panel
 * opens an image picker, then HeadPhotoActivity for a square crop, then uploads the cropped file.
 * Both a successful upload and a successful contact edit store the user back in the application
 * and broadcast a profile-changed event carrying the user serialized as JSON.
 */
package com.prirarix.whistle.module.myinfo.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.util.JsonUtils;
import com.prirarix.baselib.util.DrawableUtils;
import com.prirarix.baselib.view.BaseActivity;
import com.prirarix.baselib.widget.ToastUtils;
import com.prirarix.baselib.listener.OnContinuousClickListener;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.AppConfigBean;
import com.prirarix.whistle.common.entity.LocalImageInfo;
import com.prirarix.whistle.common.entity.OrgInfoBean;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.http.ApiUrls;
import com.prirarix.whistle.common.http.ApiRequest;
import com.prirarix.whistle.common.http.AsyncUploadTask;
import com.prirarix.whistle.common.http.LoadDataCallback;
import com.prirarix.whistle.common.http.UserInfoHttpClient;
import com.prirarix.whistle.common.manager.ImagePickerManager.ImagePickCallback;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.PhoneFormatUtils;
import com.prirarix.whistle.common.utils.StatisticsUtils;
import com.prirarix.whistle.common.utils.OrgPositionUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.ListUtils;
import com.prirarix.whistle.common.widget.CustomHeadView;
import com.prirarix.whistle.common.widget.PreferenceRightDetailView;
import com.prirarix.whistle.module.preview.view.HeadPhotoActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own click listener; onClick tells the avatar panel and the edit-contact button apart
 * by view id.
 */
public class UserInfoEditActivity extends SwipeBackActivity implements View.OnClickListener{
    private PreferenceRightDetailView nameView;
    /*称呼*/
    private PreferenceRightDetailView whistleIdView;
    /*Whistle号*/
    private PreferenceRightDetailView studentNumberView;
    /*学号*/
    private PreferenceRightDetailView landlineView;
    /*座机号*/
    private PreferenceRightDetailView phoneView1;
    /*手机号1*/
    private PreferenceRightDetailView phoneView2;
    /*手机号2*/
    private PreferenceRightDetailView phoneView3;
    /*手机号3*/
    private PreferenceRightDetailView emailView;
    /*邮箱*/
    private LinearLayout orgTitleContainer;
    /*组织信息容器*/
    private View headPanel = null;
    /*头像面板布局*/
    UserBean userBean = null;
    /*用户信息*/
    CustomHeadView headView = null;
    /*用户头像*/
    Dialog loadingDialog = null;
    /**
     * Set to this in initViews and used by the upload and crop callbacks and by createOrgItemView;
     * it is null until initViews runs.
     */
    Context context = null;
    /**
     * Shown when the avatar pick starts and hidden on every way the pick or crop can end, so taps
     * cannot reach the screen in between.
     */
    private View maskLayer;
    /*遮罩层*/
    private View editContactButton;
    /*编辑联系方式按钮*/
    
    /** 自己资料信息更改广播接收器 */
    BroadcastReceiver myInfoChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to the need-update action; any other action delivered here is ignored.
            String action = intent.getAction();
            if ("com.prirarix.action_need_update_my_info_changed".equals(action)) {
                // Nothing is fetched until a user with a non-empty id is known.
                if (userBean == null || TextUtils.isEmpty(userBean.getUser_id())) {
                    return;
                }
                UserInfoHttpClient.getInstance().getUserInfo(userBean.getUser_id(), new LoadDataCallback<UserBean>() {
                    
                    @Override
                    public void loadSuccess(UserBean obj, boolean hasNext) {
                        // A null result is ignored, so the screen keeps its current data.
                        if (obj != null) {
                            userBean = obj;
                            refreshViews();
                        }
                    }
                    
                    // Failures are dropped silently; the screen keeps showing what it had.
                    @Override
                    public void loadFailed(Integer type, String error) {
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before refreshViews, because refreshViews dereferences every view
        // field that initViews assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_edit_layout);
        
        // A missing or empty "title" extra falls back to the user_personal_info string.
        String title = getIntent().getStringExtra("title");
        setIphoneTitle(TextUtils.isEmpty(title) ? getResources().getString(R.string.user_personal_info): title);

        initViews();
        refreshViews();
        // The receiver registered here is removed in onDestroy; without that it would keep calling
        // into a destroyed activity.
        BroadcastUtils.registerReceiver(myInfoChangedReceiver, "com.prirarix.action_need_update_my_info_changed");
    }
    
    private void initViews() {
        // Assigned first because the listeners set up below, and later callbacks, read context.
        context = this;
        headPanel = findViewById(R.id.head_panel);
        headView = (CustomHeadView) findViewById(R.id.user_head);
        landlineView = (PreferenceRightDetailView) findViewById(R.id.friend_info_landline);
        phoneView1 = (PreferenceRightDetailView) findViewById(R.id.friend_info_phone_1);
        phoneView2 = (PreferenceRightDetailView) findViewById(R.id.friend_info_phone_2);
        phoneView3 = (PreferenceRightDetailView) findViewById(R.id.friend_info_phone_3);
        emailView = (PreferenceRightDetailView) findViewById(R.id.friend_info_email);
        orgTitleContainer = (LinearLayout) findViewById(R.id.org_title_container);
        nameView = (PreferenceRightDetailView) findViewById(R.id.friend_info_name);
        studentNumberView = (PreferenceRightDetailView) findViewById(R.id.friend_info_student_number);
        whistleIdView = (PreferenceRightDetailView) findViewById(R.id.friend_info_whistle_id);
        
        //遮罩层可点击，可拦截事件
        maskLayer = findViewById(R.id.mask_layer);
        // Giving the mask a click listener makes it clickable, so while it is visible it consumes
        // taps that would otherwise reach the views beneath it.
        maskLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d(TAG, "mask layer clicked, this is a transparent view!");
            }
        });
        
        //编辑按钮监听器
        editContactButton = findViewById(R.id.btn_edit_contact);
        editContactButton.setOnClickListener(this);
        
        headPanel.setOnClickListener(this);
        // Hidden diagnostic gesture on the ID row. Each ACTION_DOWN within 300 ms of the previous
        // one adds to touchCount, and a slower one resets it to 0. Because lastTouchTime starts at
        // 0, the first tap always resets, so eleven quick taps reach count 10 and toast the device
        // token and the server config as JSON. Further quick taps raise the count past 10, so the
        // toast does not repeat until a slow tap resets it.
        whistleIdView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtils.d("mqtouch", "touch event : " + event.getAction());
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (System.currentTimeMillis() - lastTouchTime < 300) {
                        touchCount++;
                        if (touchCount == 10) {
                            String data = "device_token:" + application.getDeviceToken();
                            data += "\nconfig:" + WhistleUtils.gson.toJson(application.serverConfig);
                            ToastUtils.makeText(data, Toast.LENGTH_LONG).show();
                            LogUtils.d(TAG, data);
                        }
                    } else {
                        touchCount = 0;
                    }
                    lastTouchTime = System.currentTimeMillis();
                }
                // Returning false leaves the event unconsumed, so the row's normal touch and click
                // handling still runs.
                return false;
            }
        });
    }
    
    /**
     * 刷新当前页面
     */
    final void refreshViews() {
    	// Reloads userBean from the application on every call, so the screen always reflects the
    	// application-held user rather than whatever the field held before. The rest of the method
    	// assumes that user is non-null.
    	userBean = application.getUserBean();
    	headView.setUser(userBean);
    	
        String landline = userBean.getLandlineText();
        // The landline row is hidden when there is no landline text.
        landlineView.setVisibility(TextUtils.isEmpty(landline) ? View.GONE : View.VISIBLE);
        landlineView.setDetail(landline);
        landlineView.setIcon(R.drawable.icon_landline);

        String phone1 = userBean.getPhoneText1();
        String phone2 = userBean.getPhoneText2();
        String phone3 = userBean.getPhoneText3();
        // Row one stays visible even with no number, so it can serve as the entry point for
        // binding a phone.
        phoneView1.setVisibility(View.VISIBLE);
        // The generic cellphone title is used only when phones two and three are both empty;
        // otherwise the title from the layout stays.
        if (TextUtils.isEmpty(phone2) && TextUtils.isEmpty(phone3)) {
            phoneView1.setTitle(getString(R.string.friend_info_cellphone));
        }
        // With no first phone, the row shows a bind prompt and no icon. Otherwise it shows the
        // formatted text, with an icon that PhoneFormatUtils picks from the raw number.
        if (TextUtils.isEmpty(phone1)) {
            phoneView1.setDetail(getString(R.string.bind_phone));
            phoneView1.setIconVisibility(View.GONE);
        } else {
            phoneView1.setDetail(phone1);
            phoneView1.setIcon(PhoneFormatUtils.getIconRes(userBean.getCelphone()));
            phoneView1.setIconVisibility(View.VISIBLE);
        }
        phoneView1.setDetailColor(0xFF707070);
        phoneView1.tagLayout.setVisibility(View.VISIBLE);
        // The tag shows the bound or unbound state: theme-coloured text on a theme-coloured
        // rounded background when bound, grey text on a light background when not.
        if(userBean.hasBindPhone()) {
            phoneView1.tagText.setTextColor(getResources().getColor(R.color.app_theme_color));
            phoneView1.tagText.setText(getString(R.string.mine_phone_bind_ed));
            phoneView1.tagText.setBackground(DrawableUtils.createRoundRect(DrawableUtils.themeColor, 2, 26));
        } else {
            phoneView1.tagText.setTextColor(getResources().getColor(R.color.text_color_90));
            phoneView1.tagText.setBackground(DrawableUtils.createRoundRect(getResources().getColor(R.color.background_color_f4), 2, 26));
            phoneView1.tagText.setText(getString(R.string.mine_phone_un_bind));
        }

        // Captured as final so the click listeners below can read it; it is the config as of this
        // refresh.
        final AppConfigBean appConfig = WhistleApplication.getInstance().serverConfig.getApp_cfg();
        // A new listener is set on every refresh, replacing the previous one. When isLocalGround
        // is true and no bind_tell value is configured, a "not supported" dialog is shown instead
        // of the bind flow.
        phoneView1.setOnClickListener(new OnContinuousClickListener() {
            @Override
            public void onContinuousClick(View view) {
                if(appConfig.isLocalGround() && TextUtils.isEmpty(appConfig.getBind_tell())){
                    WhistleUtils.showConfirmDialog(UserInfoEditActivity.this, R.string.tips, R.string.core_setting_un_support_tips,
                            R.string.confirm, false, null);
                    return;
                }
                WhistleUtils.startBindPhone(UserInfoEditActivity.this, false);
            }
        });
        // Rows two and three appear only when their text is non-empty, and each icon comes from
        // its own raw number.
        phoneView2.setVisibility(TextUtils.isEmpty(phone2) ? View.GONE : View.VISIBLE);
        phoneView2.setDetail(phone2);
        phoneView2.setIcon(PhoneFormatUtils.getIconRes(userBean.getCelphone_two()));
        phoneView3.setVisibility(TextUtils.isEmpty(phone3) ? View.GONE : View.VISIBLE);
        phoneView3.setDetail(phone3);
        phoneView3.setIcon(PhoneFormatUtils.getIconRes(userBean.getCelphone_three()));

        // When isLocalGround is true, the email row is always shown. It shows a grey bind prompt
        // when empty, has an arrow, and opens email binding if bind_mail is configured. Otherwise
        // the row appears only when an email exists, has no arrow, and its click does nothing.
        if (application.serverConfig.getApp_cfg().isLocalGround()) {
            emailView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(userBean.getEmail())) {
                emailView.setDetail(getString(R.string.core_user_bind_email));
                emailView.setDetailColor(0xFFB6B6B6);
            } else {
                emailView.setIcon(R.drawable.icon_card_email);
                emailView.setDetail(userBean.getEmail());
                emailView.setDetailColor(0xFF505050);
            }
            emailView.setArrowStyle(1);
            //绑定邮箱
            emailView.setOnClickListener(new OnContinuousClickListener(233) {
                @Override
                public void onContinuousClick(View v) {
                    if(TextUtils.isEmpty(appConfig.getBind_mail())){
                        WhistleUtils.showConfirmDialog(UserInfoEditActivity.this, R.string.tips, R.string.core_setting_un_support_tips,
                                R.string.confirm, false, null);
                        return;
                    }
                    WhistleUtils.startBindEmail(UserInfoEditActivity.this);
                }
            });
        } else {
            emailView.setArrowStyle(0);
            emailView.setVisibility(TextUtils.isEmpty(userBean.getEmail()) ? View.GONE : View.VISIBLE);
            emailView.setDetail(userBean.getEmail());
            emailView.setIcon(R.drawable.icon_card_email);
            // Setting an empty listener replaces any bind listener left by an earlier refresh made
            // under the other config.
            emailView.setOnClickListener(new OnContinuousClickListener(233) {
                @Override
                public void onContinuousClick(View v) {
                }
            });
        }

        nameView.setDetail(userBean.getName());
        studentNumberView.setDetail(userBean.getStudent_number());
        whistleIdView.setDetail(userBean.getJid());
        // The container is cleared first so that repeated refreshes do not stack duplicate
        // position rows.
        orgTitleContainer.removeAllViews();
        final List<String> positions = OrgPositionUtils.getPositions(userBean);
        if (!ListUtils.isEmpty(positions)) {
            for (int i = 0; i < positions.size(); i++) {
                String position = positions.get(i);
                // A single position is labelled with mine_organization_position. With several,
                // each is labelled by organization id plus a 1-based index and the position word
                // in full-width parentheses; for example, three positions get indexes 1, 2 and 3.
                if (i == 0 && positions.size() <= 1) {
                    orgTitleContainer.addView(createOrgItemView(getString(R.string.mine_organization_position), position));
                } else {
                    orgTitleContainer.addView(createOrgItemView(getString(R.string.friend_info_organization_id) + (i + 1)
							+ "（" + getString(R.string.friend_info_position) + "）", position));
                }
            }
        }
        // Joins the non-empty organization names with ", "; names "A", "" and "B" give "A, B".
        // This loop assumes getOrg() is non-null.
        String orgname = "";
        for (OrgInfoBean bean : userBean.getOrg()) {
            if (!TextUtils.isEmpty(bean.getName())) {
                if (!TextUtils.isEmpty(orgname)) {
                    orgname += ", ";
                }
                orgname += bean.getName();
            }
        }
    }
    
    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }
    
    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.head_panel:
                // Records an analytics event before the picker opens.
                StatisticsUtils.onEvent(this, "057", StatisticsUtils.commonParams());
                LogUtils.d(TAG, "showMaskLayer");
                maskLayer.setVisibility(View.VISIBLE);
                // Restricts the picker to images; the mode is cleared by reset() at the end of the
                // pick callback.
                WhistleApplication.getInstance().imagePicker.mode = "mode_only_image";	//只显示图片选择
                WhistleApplication.getInstance().imagePicker.pick(this, 1, new ImagePickCallback() {
                    @Override
                    public void onPicked(String obtainType, ArrayList<LocalImageInfo> list) {
                        // An empty or null list means the pick was cancelled, so only the mask is
                        // hidden.
                        if (list == null || list.isEmpty()) {
                            LogUtils.d(TAG, "hideMaskLayer");
                            maskLayer.setVisibility(View.GONE);
                        } else {
                            final Intent intent = new Intent(context, HeadPhotoActivity.class);
                            // Passes the first picked image's path, how it was obtained, and a 1.0
                            // ratio so the crop is square.
                            intent.putExtra("BITMATSRC", list.get(0).getImagePath());
                            intent.putExtra("OBTAINTYPE", obtainType);
                            intent.putExtra("RATIO", 1.0); //头像比例是正方形
                            ((BaseActivity)context).startActivityForResult(intent, 10000, new PreferenceManager.OnActivityResultListener() {
                                @Override
                                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                                    if (requestCode == 10000) {
                                        if (resultCode == RESULT_OK) {
                                            // The cropped file's path comes back under the same
                                            // "BITMATSRC" key.
                                            String src = data.getStringExtra("BITMATSRC");
                                            LogUtils.d(TAG, "hideMaskLayer");
                                            maskLayer.setVisibility(View.GONE);
                                            if (!TextUtils.isEmpty(src)) {
                                                // Without a network the upload is skipped with a
                                                // toast; the mask has already been hidden above.
                                                if (!WhistleUtils.isNetworkAvailable(context)) {
                                                    ToastUtils.makeText(context, R.string.network_Unavailable, Toast.LENGTH_SHORT).show();
                                                    return true;
                                                }
                                                // The dialog is kept in the field so
                                                // UploadHeadPhotoCallback can dismiss it on either
                                                // success or failure.
                                                loadingDialog = WhistleUtils.showProgressDialog(context, getString(R.string.uploading), false);
                                                UploadHeadPhotoCallback uploadHeadPhotoCallback = new UploadHeadPhotoCallback(src);
                                                ApiRequest request = new ApiRequest(200000, ApiUrls.getUploadHeadUrl(),
                                                        src, uploadHeadPhotoCallback);
                                                // Uploads the cropped file; the result reaches
                                                // uploadHeadPhotoCallback, which still holds src.
                                                new AsyncUploadTask(request, UserInfoEditActivity.this).execute();
                                            }
                                        } else {
                                            // A cancelled or failed crop only hides the mask.
                                            LogUtils.d(TAG, "hideMaskLayer");
                                            maskLayer.setVisibility(View.GONE);
                                        }
                                        return true;
                                    }
                                    return false;
                                }
                            });
                        }
                        // Runs after every pick result, empty or not. For a non-empty pick this
                        // happens before the crop returns.
                        WhistleApplication.getInstance().imagePicker.reset();
                    }
                });
                break;
            case R.id.btn_edit_contact:
            	final Intent intent = new Intent(this, EditContactActivity.class);
            	// Code 1017 is the one EditContactResultListener matches.
            	startActivityForResult(intent, 1017, new EditContactResultListener());
            	break;
        }
    }
    
    /**
     * 编辑联系方式返回
     */
    final class EditContactResultListener implements PreferenceManager.OnActivityResultListener {

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        	// Only RESULT_OK together with code 1017 is handled; anything else returns false so
        	// other listeners can take it.
        	boolean handle = false;
        	if(resultCode == RESULT_OK){
        		switch (requestCode) {
        		case 1017:
        			String headPath = null;
        			// Reloads and redraws, then stores the user back and broadcasts it so other
        			// screens see the edited contact details.
        			userBean = application.getUserBean();
        			refreshViews();
        			
        			Bundle bundle = new Bundle();
        			bundle.putString("my_info", WhistleUtils.gson.toJson(userBean));
        			application.setUserBean(userBean);
        			if (headPath != null) {
        				bundle.putString("head_local_path", headPath);
        			}
        			BroadcastUtils.sendBroadcast("com.prirarix.my_info_changed", bundle);
        			handle = true;
        			break;
        		}
        	}
            return handle;
        }
    }
    
    /**
     * Keys are nested on purpose: city is written only if province is set, and district only if
     * city is set. For example, ("P", "", "D") yields only province, and all-empty input yields an
     * empty object.
     */
    public static JSONObject buildAddressJson(String province, String city, String district) {
        JSONObject addressObj = new JSONObject();
        if (!TextUtils.isEmpty(province)) {
            JsonUtils.put(addressObj, "province", province);
            if (!TextUtils.isEmpty(city)) {
                JsonUtils.put(addressObj, "city", city);
                if (!TextUtils.isEmpty(district)) {
                    JsonUtils.put(addressObj, "district", district);
                }
            }
        }
        return addressObj;
    }


    /**
     * State for the hidden tap gesture on the ID row: the time of the last ACTION_DOWN and the
     * count of quick taps.
     */
    long lastTouchTime= 0L;
    int touchCount = 0;
    /**
     * 头像上传回调
     */
    class UploadHeadPhotoCallback implements LoadDataCallback<String> {
        String src = null;
        
        public UploadHeadPhotoCallback(String src) {
            this.src = src;
        }
        @Override
        public void loadSuccess (String obj, boolean hasNext) {
            ToastUtils.makeText(context, R.string.upload_head_photo_success, Toast.LENGTH_SHORT).show();
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // refreshViews reloads userBean from the application, so setPreHeadUrl below changes
            // that fresh copy, which is then stored back.
            refreshViews();
            
            Bundle bundle = new Bundle();
            if (userBean != null) {
                userBean.setPreHeadUrl(src);
                application.setUserBean(userBean);
                bundle.putString("my_info", WhistleUtils.gson.toJson(userBean));
            }
            
            if (!TextUtils.isEmpty(src)) {
                // Receivers get the local file path alongside the user JSON whenever src is
                // non-empty.
                bundle.putString("head_local_path", src);
            }
            BroadcastUtils.sendBroadcast("com.prirarix.my_info_changed", bundle);
        }
        
        @Override
        public void loadFailed(Integer errorCode, String error) {
            // On failure the dialog is closed and the error text is toasted; the user data is left
            // unchanged.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            ToastUtils.makeText(context, error, Toast.LENGTH_SHORT).show();
        }
    }
    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        BroadcastUtils.unregisterReceiver(myInfoChangedReceiver);
    }
    
    /**
     * 按布局文件创建组织视图
     * @param title 标题
     * @param content 内容
     * @return 组织视图
     */
    private View createOrgItemView(String title, String content) {
        // Inflating with a null parent means the layout_ attributes on the XML root are not
        // applied; addView then gives the row the container's default layout params.
        final View view = LayoutInflater.from(context).inflate(R.layout.item_user_info_title_org_layout, null);
        final TextView titleTextView = (TextView) view.findViewById(R.id.title);
        final TextView contentTextView = (TextView) view.findViewById(R.id.content);
        titleTextView.setText(title);
        contentTextView.setText(content);
        return view;
    }
    
    /**
     * The log tag is the simple class name, used by LogUtils calls throughout this class.
     */
    public static final String TAG = UserInfoEditActivity.class.getSimpleName();
}
