/*
 * Shows an admin's chat with one customer, who is read from the arguments under "customer_data".
 * On creation it asks the server for the history. It then polls every five seconds: pollTask
 * starts a background thread that sends message 1 to ChatHandler when the network is up, and
 * ChatHandler rebuilds the list whenever ChatStore's last message id differs from lastChatId.
 * Server replies come back through onResult, which saves their chat_data rows into ChatStore and
 * refreshes lastChatId. Sending shows the message in the list at once and then posts it. onPause
 * stops polling and clears the "chat_cust_id" preference and isChatOpen, and onResume restores
 * both.
 */
package com.lormeDex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.meldeto.ChatAdapter;
import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.PTCustomer;
import com.biz.dataManagement.PTDisplayItem;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.managers.ChatStore;
import com.paptap.pt318311.R;

import app.device.DeviceInfo;

import devTools.AppUtils;
import devTools.ImageManager;
import devTools.apiClass;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatFragment extends BaseFormFragment implements View.OnClickListener, apiClass.ResultListener {
    /**
     * Keeps the fragment only through a WeakReference, so a queued message does not keep a
     * discarded fragment reachable; messages are dropped once the fragment is gone or detached.
     */
    private static final class ChatHandler extends Handler {
        private final WeakReference<ChatFragment> fragment;

        public ChatHandler(ChatFragment fragment) {
            this.fragment = new WeakReference<ChatFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ChatFragment ref = fragment.get();
            if (ref != null && ref.getActivity() != null) {
                if (msg.what == 1) {
                    String lastId;
                    // The store's newest id is compared with the fragment's copy; for example, if
                    // lastChatId is "0" and the store now returns "42", the list is rebuilt and
                    // lastChatId becomes "42", so the next poll sees no change.
                    lastId = ChatStore.getLastMessageId(((MyApp) ref.getActivity()).appData.getBizId(), ref.customer.getCustId());
                    if (!lastId.equals(ref.lastChatId)) {
                        ref.hideAllSections();
                        ref.lastChatId = lastId;
                    }
                }
                // The base handler is called only while the fragment is still referenced and attached.
                super.handleMessage(msg);
            }
        }
    }

    /**
     * This static flag is true while a chat screen sits between onCreateView or onResume and onPause. Other
     * code can read it to tell whether a chat is on screen.
     */
    public static boolean isChatOpen;
    ListView messageList;
    PTCustomer customer;
    /**
     * Built along with the fragment, so its Handler uses the Looper of the thread that constructs
     * the fragment; poll results are handled there, not on the worker thread.
     */
    private final ChatHandler chatHandler = new ChatHandler(this);
    /**
     * Stays "0" until the first read from ChatStore in onCreateView, and is kept equal to the
     * store's last id after each save or rebuild.
     */
    String lastChatId = "0";
    /**
     * Both stay null until hideAllSections first builds them; onClick checks chatAdapter so that
     * it never adds to a null list.
     */
    ArrayList<PTDisplayItem> messages = null;
    ChatAdapter chatAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout goes into the inherited rootView before the base onCreateView runs.
        rootView = inflater.inflate(R.layout.admin_preview_chat_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        isChatOpen = true;
        Bundle bundle = getArguments();
        customer = (PTCustomer) bundle.getSerializable("customer_data");

        ((MyApp) getActivity()).setupToolbar(false, true);
        ((MyApp) getActivity()).hideTitleBar();
        ((MyApp) getActivity()).enterInnerScreen();
        showCustomerInfo();
        applySpaceHeight();
        getActivity().findViewById(R.id.fab).setVisibility(View.GONE);

        messageList = (ListView) rootView.findViewById(R.id.listBtnList);

        // An empty message with chatHistoryRequestCode fetches the history; sending uses
        // sendMessageRequestCode.
        sendRequest("", chatHistoryRequestCode);
        // Read again after the request is queued, so polling starts from the store's current state
        // rather than from the server's reply.
        lastChatId = ChatStore.getLastMessageId(((MyApp) getActivity()).appData.getBizId(), customer.getCustId());

        // A delay of 0 runs the first poll at once; after that, pollTask schedules itself again.
        handler.postDelayed(pollTask, 0);
        AppUtils.saveStringPreference("chat_cust_id", customer.getCustId(), getContext());

        BizDataManager.AppSettings.ThemeColors.setColor1("#ffffff");
        BizDataManager.AppSettings.ThemeColors.setColor2("#302f2f");
        // Colour 5 comes from the stored appManagerColor, which is also used below for the input
        // border.
        BizDataManager.AppSettings.ThemeColors.setColor5(AppUtils.getStoredValue("appManagerColor"));
        BizDataManager.AppSettings.ThemeColors.setColor4("#ececec");
        BizDataManager.AppSettings.BizInfo.setAdminId(((MyApp) getActivity()).appData.getAdminId());
        BizDataManager.AppSettings.BizInfo.setBizId(((MyApp) getActivity()).appData.getBizId());

        rootView.findViewById(R.id.bt_send).setOnClickListener(this);
        AppUtils.setTint((ImageView) rootView.findViewById(R.id.bt_send), ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        EditText et = (EditText) rootView.findViewById(R.id.textBox);
        // This assumes the text box background is a LayerDrawable whose itemBorder layer is a
        // GradientDrawable; the stroke is 4 px wide in the stored manager colour.
        LayerDrawable shape = (LayerDrawable) et.getBackground();
        GradientDrawable gd = (GradientDrawable) shape.findDrawableByLayerId(R.id.itemBorder);
        gd.setStroke(4, Color.parseColor(AppUtils.getStoredValue("appManagerColor")));
        return rootView;
    }

    /**
     * Sends bizid, custid, lastid, the URL-encoded message and direction "1" as a query string
     * through apiClass; api is passed on as the reference code so onResult can tell a history
     * reply from a send reply. The loading indicator is shown here and hidden in onResult or in
     * the catch. When offline, only a toast is shown and nothing is sent.
     */
    private void sendRequest(String message, int api) {
        String url = "";
        lastChatId = ChatStore.getLastMessageId(((MyApp) getActivity()).appData.getBizId(), customer.getCustId());
        if (AppUtils.isNetworkConnected(getContext())) {
            ((MyApp) getActivity()).showLoading("");
            try {

                JSONObject json = new JSONObject();
                json.put("bizid", ((MyApp) getActivity()).appData.getBizId());
                json.put("custid", customer.getCustId());
                json.put("lastid", lastChatId);
                message = (message == null) ? "" : message;
                // A null message becomes empty, and the text is encoded as UTF-8 before it goes
                // into the JSON, so "hi there" is stored as "hi+there".
                message = URLEncoder.encode(message, "utf-8");
                json.put("message", message);
                json.put("direction", "1");
                String params = DeviceInfo.toQueryString(json, true);


                url = String.format("%s/api/get_chat.php?1=1", AppUtils.getPreference("paptapUrl", getContext()));

                apiClass mTask = new apiClass(api, this, getContext());

                // The array holds the URL, then null, then the query string built above.
                mTask.execute(new String[]{url, null, params});

            } catch (Exception ex) {
                ((MyApp) getActivity()).hideLoading();
            }
        } else {
            AppUtils.showToastDefault(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Loads the whole conversation from ChatStore and replaces the adapter on every call. The
     * pre-draw listener then jumps to the newest row and removes itself only once the list has
     * rows, so for an empty list it stays and checks again on each draw.
     */
    private void hideAllSections() {
        messages = ChatStore.loadChatHistory(((MyApp) getActivity()).appData.getBizId(), customer.getCustId());
        PTDisplayItem msg = ChatStore.createEmptyMessage(customer.getCustId());
        // If the store reports more chats than defaultLimit (say 60 against 50), an empty
        // placeholder item goes first, at index 0.
        if (ChatStore.chatCount > ChatStore.defaultLimit) {
            messages.add(0, msg);
        }
        chatAdapter = new ChatAdapter(getActivity(), messages, ((MyApp) getActivity()).appData.getBizId());
        messageList.setAdapter(chatAdapter);
        messageList.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        if (messageList.getCount() > 0) {
                            messageList.setSelection(chatAdapter.getCount() - 1);
                            messageList.getViewTreeObserver().removeOnPreDrawListener(this);
                        }
                        return true;
                    }
                });
        messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
                                            @Override
                                            public void onScrollStateChanged(AbsListView absListView, int i) {

                                            }

                                            @Override
                                            public void onScroll(AbsListView absListView, int i, int i2, int i3) {
                                                if (absListView.getChildCount() > 0) {
                                                    // Only the first visible child is checked, so a top
                                                    // offset of 0 means its edge lines up with the
                                                    // list's top, not that item 0 is showing.
                                                    if (absListView.getChildAt(0).getTop() == 0) {
                                                        fadeOutShade();
                                                    } else {
                                                        populateForm();
                                                    }
                                                }
                                            }
                                        }
        );


    }

    public void showCustomerInfo() {
        ImageManager manager = new ImageManager(getActivity());
        ((MyApp) getActivity()).customerNameText.setText(customer.getCustFirstName());
        // The server path is paptapUrl/cust_pic/bizId/picture, and chooseUrl picks between it and
        // the raw picture value. The avatar's tag is set to the chosen URL before loading, and
        // R.drawable.avatar at 30 by 30 is the fallback.
        String serverUrl = String.format("%s/cust_pic/%s/%s", AppUtils.getPreference("paptapUrl", getContext()), customer.getBizId(), customer.getCustPic().trim());
        String selectedUrl = AppUtils.chooseUrl(serverUrl, customer.getCustPic().trim());
        ((MyApp) getActivity()).customerAvatar.setTag(selectedUrl);
        try {
            manager.displayImageWithFallback(selectedUrl, getActivity(), ((MyApp) getActivity()).customerAvatar, String.format("customers/%s", customer.getBizId()), 30, 30, R.drawable.avatar);
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        ((MyApp) getActivity()).setCustomerBarHidden(false);
    }

    Handler handler = new Handler();
    /**
     * Runs on the thread of handler and starts a new worker thread on each tick, only to check
     * connectivity off that thread. It then posts itself again after 5000 ms, without end, until
     * onPause removes it.
     */
    Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            new Thread(new Runnable() {
                @SuppressLint("FloatMath")
                @Override
                public void run() {
                    try {
                        if (AppUtils.isNetworkConnected(getContext())) {
                            chatHandler.sendEmptyMessage(1);
                        }
                    } catch (Exception ex) {
                        ThrowableExtension.printStackTrace(ex);
                    }
                }
            }).start();
            handler.postDelayed(this, 5000);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // This cancels pending ticks; a worker thread that has already started may still send
        // message 1, and ChatHandler skips it once the fragment is detached.
        handler.removeCallbacks(pollTask);
        // An empty id marks that no customer's chat is open; onResume writes the id back.
        AppUtils.saveStringPreference("chat_cust_id", "", getContext());
        isChatOpen = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isChatOpen = true;
        AppUtils.saveStringPreference("chat_cust_id", customer.getCustId(), getContext());
        handler.postDelayed(pollTask, 0);
    }

    @Override
    public void onDetach() {

        super.onDetach();
        // The toolbar title is reset to the chat string only when the customer was not opened from
        // a chat.
        if (!customer.isFromChat()) {
            ((MyApp) getActivity()).setToolbarTitle(getResources().getString(R.string.chat));
        }
        (((MyApp) getActivity())).exitInnerScreen();
        ((MyApp) getActivity()).hideCustomerBar();


    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.bt_send) {
            AppUtils.hideKeyboard(getActivity().getSystemService(Context.INPUT_METHOD_SERVICE), view.getWindowToken());
            EditText et = (EditText) rootView.findViewById(R.id.textBox);
            String message = et.getText().toString();
            // Blank input is ignored, and the text field keeps its content.
            if (AppUtils.isEmptyOrNull(message)) return;
            et.setText("");
            // The message is added to the list with direction "1" before the server call, so it
            // appears at once even if sending fails.
            PTDisplayItem chat = ChatStore.createOutgoingMessage(message, customer.getCustId(), "1", ((MyApp) getActivity()).appData.getAdminId());
            // Builds the list first if the history reply has not come back yet, so messages and
            // chatAdapter are not null.
            if (chatAdapter == null) hideAllSections();
            messages.add(chat);
            chatAdapter.notifyDataSetChanged();
            messageList.setSelection(chatAdapter.getCount() - 1);
            sendRequest(message, sendMessageRequestCode);
        }
    }

    /**
     * The three checks are independent ifs that route by the reference code given to apiClass.
     */
    @Override
    public void onResult(int referenceCode, String result) {

        if (referenceCode == commErrorCode) {
            AppUtils.showToastDefault(getActivity(), (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
            ((MyApp) getActivity()).hideLoading();
        }
        if (referenceCode == chatHistoryRequestCode) {
            // An empty history reply still builds the list, using only what ChatStore already
            // holds.
            if (result.equals("")) {
                hideAllSections();
                ((MyApp) getActivity()).hideLoading();
            } else {
                try {
                    JSONObject data = new JSONObject(result);
                    JSONArray dataRows = data.getJSONArray("rows");
                    // Only the first row's chat_data is saved. Parse errors are logged, and the
                    // list is then built from the local store.
                    data = (JSONObject) dataRows.get(0);
                    dataRows = data.getJSONArray("chat_data");//get the JSONArray of the first object
                    ChatStore.saveChatMessages(((MyApp) getActivity()).appData.getBizId(), dataRows);
                    // lastChatId is updated before the rebuild, so the next poll does not treat
                    // the rows it has just saved as new.
                    lastChatId = ChatStore.getLastMessageId(((MyApp) getActivity()).appData.getBizId(), customer.getCustId());
                    hideAllSections();
                    ((MyApp) getActivity()).hideLoading();
                } catch (Exception ex) {
                    ThrowableExtension.printStackTrace(ex);
                    ((MyApp) getActivity()).hideLoading();
                    hideAllSections();
                }
            }
        }
        // A send reply saves the rows and moves lastChatId forward but does not rebuild the list;
        // the message added locally in onClick stays in view.
        if (referenceCode == sendMessageRequestCode) {
            if (!result.equals("")) {
                try {
                    JSONObject data = new JSONObject(result);
                    JSONArray dataRows = data.getJSONArray("rows");
                    data = (JSONObject) dataRows.get(0);
                    dataRows = data.getJSONArray("chat_data");//get the JSONArray of the first object
                    ChatStore.saveChatMessages(((MyApp) getActivity()).appData.getBizId(), dataRows);
                    lastChatId = ChatStore.getLastMessageId(((MyApp) getActivity()).appData.getBizId(), customer.getCustId());
                    ((MyApp) getActivity()).hideLoading();
                } catch (Exception ex) {
                    ThrowableExtension.printStackTrace(ex);
                    ((MyApp) getActivity()).hideLoading();
                }
            }
        }
    }
}
