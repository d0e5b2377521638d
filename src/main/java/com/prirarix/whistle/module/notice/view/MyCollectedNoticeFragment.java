/*
 * Shows the signed-in user's collected notices as a paged, pull-to-refresh list and lets a tapped
 * notice be relayed to chosen receivers. Pages of 45 notices come from the notice manager, are
 * turned into row maps keyed by itemKeys, and are appended to collectedList, which the shared
 * adapter renders. A refresh flag makes the next loaded page replace the list instead of extending
 * it. A broadcast receiver keeps the list in step with collect and uncollect actions made
 * elsewhere. Relaying takes two steps: an item click stores the notice and opens the contact
 * picker, then onActivityResult with request code 12 builds and sends the relay request for that
 * stored notice.
 */
package com.prirarix.whistle.module.notice.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.prirarix.baselib.listener.OnContinuousClickListener;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.widget.ToastUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.entity.NoticeContentBean;
import com.prirarix.whistle.common.entity.ReceiverBean;
import com.prirarix.whistle.common.http.ApiRequest;
import com.prirarix.whistle.common.http.HttpResponseHandler;
import com.prirarix.whistle.common.http.UserInfoHttpClient;
import com.prirarix.whistle.common.manager.NoticeManager;
import com.prirarix.whistle.common.manager.ReceiverSelectManager;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.common.utils.SignatureUtils;
import com.prirarix.whistle.common.utils.TimeUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.CommonListAdapter;
import com.prirarix.whistle.common.widget.FanrRefreshListView;
import com.prirarix.whistle.module.contact.view.ContactsActivity;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyCollectedNoticeFragment extends BaseListFragment {
    private View rootView;
    /**
     * Formats an activity's start time, read as epoch milliseconds, as year-month-day hour:minute
     * in the default locale.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    List<Map<String, Object>> collectedList = new ArrayList<Map<String, Object>>();
    CommonListAdapter adapter;
    /**
     * Matched to itemViewIds by position, and buildItem fills values by index into this array, so
     * reordering one array without the other binds values to the wrong views.
     */
    String[] itemKeys = {"title", "time", "itemClick", "imgSign", "fileSign",
            "activityLocation", "activityTime", "activityPanel", "activityLocationPlus",
            "signature", "paddingSignature", "receiptSign"};
    private int[] itemViewIds = {R.id.tv_notice_title, R.id.tv_datetime,
            R.id.container, R.id.img_sign, R.id.file_sign,
            R.id.activity_location, R.id.activity_time, R.id.activity_location_time_panel, R.id.activity_location_plus,
            R.id.tv_signature, R.id.signature_panel, R.id.receipt_sign};
    private int[] itemLayoutIds = {R.layout.im_collect_msg_list_item};
    /**
     * Set by RefreshTabListener and cleared in the load callback; while true, the next load starts
     * at offset 0 and replaces the list instead of appending.
     */
    boolean refreshing = false;
    boolean authorityChanged = false;
    /**
     * The notice last clicked in the list; onActivityResult relays whichever notice this holds
     * when the contact picker returns.
     */
    NoticeBean noticeBean;

    private String authToken;
    private String receiverJson;
    private String deviceId;
    private ReceiverBean receiverBean;
    Dialog relayDialog;
    Context context;

    @Override
    public void onAttach(Activity activity) {
        // Kept before the superclass call and used for the adapter, intents, dialogs and resource
        // strings.
        this.context = activity;
        super.onAttach(activity);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.collected_notice_activity, null);
        listView = (FanrRefreshListView) rootView.findViewById(R.id.collected_notice_list);
        authorityChanged = application.noticeAuthority;
        // Starts the first page load; its callback fills collectedList and updates the adapter and
        // list footer.
        loadCollectedNotices();

        emptyView.setEmptyImage(R.drawable.icon_my_collected_notice_empty);
        emptyView.setEmptyText(R.string.notice_collected_list_is_null);
        Map<Integer, String[]> dataKey = new HashMap<Integer, String[]>();
        dataKey.put(itemLayoutIds[0], itemKeys);
        Map<Integer, int[]> viewIds = new HashMap<Integer, int[]>();
        viewIds.put(itemLayoutIds[0], itemViewIds);

        // Sizes of 180 by 164 dp are converted to pixels for the adapter's image views.
        int imageWidth = DensityUtils.dp2px(context, 180);
        int imageHeight = DensityUtils.dp2px(context, 164);
        adapter = new CommonListAdapter(context, collectedList, itemLayoutIds, dataKey, viewIds, imageWidth, imageHeight);

        adapter.imageLoadListener = new HideFailedImageListener();
        listView.setAdapter(adapter);
        listView.setLoadMoreHandler(new NextPageLoader());
        // With these flags, image loading keeps running during normal scrolling and pauses only
        // during a fling.
        PauseOnScrollListener pauseOnScrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true);
        listView.addOnScrollListener(pauseOnScrollListener);
        listView.setOnItemClickListener(new RelayItemClickListener());
        listView.setOnScrollBottomListener(new ScrollBottomListener());
        listView.setOnRefreshTabListener(new RefreshTabListener());
        setupListView(listView);
        // Listens for collect, uncollect and authority-change actions; onDestroy unregisters the
        // same receiver.
        BroadcastUtils.register(noticeReceiver, new String[] {"com.prirarix.whistle.notice_collect",
                "com.prirarix.whistle.notice_cancel_collect",
                "com.prirarix.whistle.action_notice_authority_changed"});
        return rootView;
    }

    void loadCollectedNotices() {
        // A refresh requests from offset 0; otherwise the offset is the row count already shown,
        // so with 45 rows loaded the next request starts at 45.
        int start = refreshing ? 0 : collectedList.size();
        NoticeManager repository = application.noticeManager;
        NoticeManager.OnNoticeListLoadedListener listener = new NoticeManager.OnNoticeListLoadedListener(){

            public void onLoaded(int listSize, List<NoticeBean> noticevo) {
                List<Map<String, Object>> newlist = new ArrayList<Map<String, Object>>();
                for (NoticeBean noticeBean : noticevo) {
                    newlist.add(buildItem(noticeBean));
                }
                // The old rows are cleared only when the new page has arrived, so the list stays
                // filled while a refresh is pending.
                if (refreshing) {
                    refreshing = false;
                    collectedList.clear();
                }
                collectedList.addAll(newlist);
                adapter.notifyDataSetChanged();
                // listSize is the server's total; with a total of 100, after two pages 90 is under
                // 100 so loading continues, and after the third page 100 rows show the no-more
                // footer.
                if (collectedList.size() < listSize) {
                    listView.loadMoreFinished();
                } else {
                    listView.setNoMore(FanrRefreshListView.NoMoreHandler.NO_MORE_LOAD_SHOW_FOOTER_VIEW);
                }
                // Load-more stays off while the list is empty, so an empty list never asks for a
                // next page.
                listView.setLoadMoreEnabled(collectedList.size() <= 0 ? false : true);
                listView.refreshFinished();
                // The empty view appears only when the whole list and the page just loaded are
                // both empty.
                if (collectedList.size() <= 0 && newlist.size() <= 0) {
                    showEmptyView(0);
                }
            }};
        // Requests a page of 45 notices for the current account, starting at start.
        repository.loadCollectedNotices(repository.account.getUserId(),
                start, 45, listener);
    }

    private Map<String, Object> buildItem(NoticeBean noticeBean) {
        Map<String, Object> item = new HashMap<String, Object>();
        NoticeContentBean contentBean;
        // msg_content is parsed as JSON; if parsing throws, an empty content bean is used so the
        // row can still be built.
        try {
            contentBean = WhistleUtils.gson.fromJson(noticeBean.getMsg_content(),
                    NoticeContentBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            contentBean = new NoticeContentBean();
        }
        // msg_id is stored outside itemKeys so findItem can locate the row by message id;
        // delayNotice, added below, keeps the whole bean for relaying.
        item.put("msg_id", noticeBean.getMsg_id());
        item.put(itemKeys[0], noticeBean.getTitle());
        item.put(itemKeys[1], TimeUtils.formatTime(noticeBean.getSend_time()));
        // Opens the detail screen with the notice serialized to JSON and a flag marking that it
        // was opened from this list.
        item.put(itemKeys[2], new OnContinuousClickListener(1000) {

            @Override
            public void onContinuousClick(View v) {
                Intent intent = new Intent(context, NoticeDetailActivity.class);
                intent.putExtra("message",
                        WhistleUtils.gson.toJson(noticeBean));
                intent.putExtra("from_collect_list", true);
                startActivity(intent);
            }
        });
        // Image and attachment counts; an empty list yields 0.
        item.put(itemKeys[3], contentBean.getImg_path().isEmpty() ? 0
                : contentBean.getImg_path().size());
        item.put(itemKeys[4], contentBean.getFile().isEmpty() ? 0
                : contentBean.getFile().size());
        if (!TextUtils.isEmpty(contentBean.getLocation())) {
            // A present location is shown with a leading "["; an absent one gives empty text.
            item.put(itemKeys[5], "[" + contentBean.getLocation());
        } else {
            item.put(itemKeys[5], "");
        }
        // Only a positive time is formatted; zero or a negative value gives empty text.
        if (contentBean.getTime() > 0) {
            item.put(itemKeys[6], dateFormat.format(contentBean.getTime()));
        } else {
            item.put(itemKeys[6], "");
        }
        // True only when the location is empty and the time is exactly 0, so a time of -1 leaves
        // the flag false even though no time text is shown; keys 7 and 10 both take this flag.
        boolean noActivityInfo = TextUtils.isEmpty(contentBean.getLocation()) && contentBean.getTime() == 0;
        item.put(
                itemKeys[7],
                noActivityInfo ?
                        true : false);
        // Flag that is true when the notice has no location.
        item.put(itemKeys[8], TextUtils.isEmpty(contentBean.getLocation()));
        item.put(itemKeys[9], SignatureUtils.getSignatureText(hostContext, contentBean.getSignature()));
        item.put(
                itemKeys[10],
                noActivityInfo ? true : false);
        // The receipt mark is set only when is_receipt equals 2; other values give false.
        item.put(itemKeys[11],
                noticeBean.getIs_receipt() == 2 ? true : false);
        item.put("delayNotice", noticeBean);
        return item;
    }

    @SuppressWarnings("unchecked")
    private Map findItem(String msg_id) {
        Iterator<Map<String, Object>> iterator = collectedList.iterator();
        while (iterator.hasNext()) {
            Map<String, Object> item = iterator.next();
            if (((String) item.get("msg_id")).equals(msg_id))
                return item;
        }
        return null;
    }

    private BroadcastReceiver noticeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both collect actions carry the message id in the data extra.
            String msgId = intent.getStringExtra("data");
            // On uncollect, the matching row is dropped and the empty view is shown if no rows
            // remain; an unknown id changes nothing.
            if (action.equals("com.prirarix.whistle.notice_cancel_collect")) {
                @SuppressWarnings("unchecked")
                Map<String, Object> item = findItem(msgId);
                if (item != null) {
                    collectedList.remove(item);
                    adapter.notifyDataSetChanged();
                    if (collectedList.size() <= 0) {
                        showEmptyView(0);
                    }
                    listView.setLoadMoreEnabled(collectedList.size() <= 0 ? false : true);
                }
            } else if (action.equals("com.prirarix.whistle.notice_collect")) {
                @SuppressWarnings("unchecked")
                Map<String, Object> item = findItem(msgId);
                if (item != null) {
                    collectedList.remove(item);
                    collectedList.add(0, item);
                    adapter.notifyDataSetChanged();
                } else {
                    NoticeBean noticeBean = application.noticeManager.getNotice(msgId);
                    Map<String, Object> tmp = buildItem(noticeBean);
                    collectedList.add(0, tmp);
                    hideEmptyView();
                    adapter.notifyDataSetChanged();
                }
                listView.setLoadMoreEnabled(collectedList.size() <= 0 ? false : true);
            }
            // Checked apart from the collect chain; resetting the same adapter makes the list
            // rebind its rows after the authority flag is copied.
            if (intent.getAction().equals("com.prirarix.whistle.action_notice_authority_changed")) {
                authorityChanged = application.noticeAuthority;
                listView.setAdapter(adapter);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made in createContentView.
        BroadcastUtils.unregister(noticeReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 12 is the request code used when RelayItemClickListener opens the contact picker.
        if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            ReceiverSelectManager manager = application.getReceiverSelectManager();

            authToken = manager.getAuthToken();
            deviceId = ReceiverSelectManager.getDeviceId();
            receiverJson = manager.getReceiverJson();
            // The selection values are read into fields first, then the shared selection manager
            // is reset.
            manager.reset();
            receiverBean = WhistleUtils.gson.fromJson(receiverJson, ReceiverBean.class);
            relayDialog = WhistleUtils.showLoadingDialog(context,
                    context.getString(R.string.msg_is_relaying), false);
            // With no custom, organization or user receivers selected, the dialog is closed and
            // nothing is sent.
            if (receiverBean.getCustom() == null && receiverBean.getOrg() == null
                    && receiverBean.getUser() == null) {
                relayDialog.dismiss();
                return;
            }
            try {
                String userId = WhistleApplication.getInstance().getCurrentUser().getUser_id();
                String contentJson = noticeBean.getMsg_content();
                NoticeContentBean contentBean = WhistleUtils.gson.fromJson(contentJson,
                        NoticeContentBean.class);
                String msgContent;
                String oTitle = noticeBean.getTitle();

                // When the title is the generic notice label, the message text becomes the relay
                // title's content; otherwise the original title is used.
                if (oTitle.equals(context.getString(R.string.notice))) {
                    msgContent = contentBean.getMessage().toString().trim();
                } else {
                    msgContent = oTitle;
                }
                oTitle = context.getString(R.string.notice_specific) + msgContent;
                // The prefixed title is cut to 90 characters plus an ellipsis, so a 120-character
                // title becomes 93 characters.
                if (oTitle.length() > 90) {
                    oTitle = oTitle.substring(0, 90) + "...";
                }
                // The relayed content is re-serialized with the sender-info hiding flag set to 1.
                contentBean.setHideSenderInfo(1);
                msgContent = WhistleUtils.gson.toJson(contentBean);
                // Send time is given in whole seconds since the epoch.
                long pushTimeSecond = System.currentTimeMillis() / 1000;
                String receiptJson = noticeBean.getReceipt_opt_json();
                HttpResponseHandler handler = new RelayResultHandler();
                        handler.setFailedMessage(R.string.notice_relay_failed);
                        // Content, original title and receipt options are URL-encoded with the
                        // platform default charset; RelayResultHandler receives the outcome.
                        UserInfoHttpClient.getInstance(application)
                        .relayNotice(userId,
                                oTitle,
                                URLEncoder.encode(msgContent),
                                URLEncoder.encode(noticeBean.getTitle()),
                                Long.toString(pushTimeSecond), "1",
                                authToken,
                                receiverJson, "0", String.valueOf(noticeBean.getIs_receipt()),
                                URLEncoder.encode(receiptJson), deviceId, handler);
            } catch (Exception e) {
                // The dialog is dismissed on any failure while building the request, so it is not
                // left showing, and the failure is told.
                e.printStackTrace();
                relayDialog.dismiss();
                ToastUtils.show(context, R.string.notice_relay_failed);
            }
        }
    }

    /**
     * Closes the relay dialog on either outcome and shows the success string or the request's
     * error text.
     */
    final class RelayResultHandler extends HttpResponseHandler {
        @Override
        public void onSuccess(ApiRequest request) {
            relayDialog.dismiss();
            ToastUtils.show(hostContext, R.string.notice_relay_success);
        }

        @Override
        public void onFailure(ApiRequest request) {
            relayDialog.dismiss();
            ToastUtils.show(request.error);
        }
    }

    /**
     * Hides any image view whose image fails to load, so no broken image remains in the row.
     */
    static final class HideFailedImageListener extends SimpleImageLoadingListener {
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the next page; because refreshing is false here, the rows are appended.
     */
    final class NextPageLoader implements FanrRefreshListView.LoadMoreHandler {
        @Override
        public void onLoadMore() {
            loadCollectedNotices();
        }
    }

    final class RelayItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads the bean stored under delayNotice in the clicked row's map.
            noticeBean = (NoticeBean) ((Map<?, ?>) parent.getItemAtPosition(position)).get("delayNotice");
            // Opens the contact picker with start_for set to 2; its result comes back to
            // onActivityResult with code 12.
            startActivityForResult(new Intent(hostContext, ContactsActivity.class).putExtra("start_for", 2), 12);
        }
    }

    final class ScrollBottomListener implements FanrRefreshListView.OnScrollBottomListener {
        @Override
        public void onScrollBottom() {
            // Reaching the bottom of the list asks the list view to load more rows.
            listView.loadMore();
        }
    }

    final class RefreshTabListener implements FanrRefreshListView.OnRefreshTabListener {
        @Override
        public void onRefreshTab() {
            // The flag is set before loading so the request starts at offset 0 and the callback
            // replaces the list.
            refreshing = true;
            loadCollectedNotices();
        }
    }
}
