/*
 * Runs a chat screen that shows a conversation between the business and a customer, identified by
 * the customer id or, failing that, the device id. Once the connectivity check passes, a
 * background thread sends an empty message through a ChatManager built with result code 1 and this
 * fragment as callback, and starts polling; onResult with code 1 loads the history into the list.
 * The poll task runs every 5 seconds and asks UiHandler to reload the list only when the last
 * message id has changed. Sending shows the new row at once, then posts the text on a worker
 * thread. Polling is posted in onResume and removed in onPause, and the static chatVisible flag
 * tracks the same span.
 */
package com.jaltaTix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ListView;

import com.meldeto.ChatAdapter;
import com.admin.elements.ChatManager;
import com.admin.elements.CustomerService;
import com.biz.dataManagement.BizDataManager.AppSettings;
import com.biz.dataManagement.PTDisplayItem;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;

import app.device.DeviceInfo;

import devTools.AppUtils;
import devTools.DatabaseHelper;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class ChatFragment extends BizBaseFragment implements ChatManager.ResultCallback{
	/**
	 * UiHandler keeps only a weak reference, so a queued message does not keep a destroyed
	 * fragment alive; worker threads use it to get work back onto the handler's thread.
	 */
	private final UiHandler uiHandler = new UiHandler(this);
	ArrayList<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();
	ListView chatList;
	ArrayList<PTDisplayItem> messages = null;
	NestedScrollView scrollView;
	ChatAdapter adapter = null;
	Handler handler = new Handler();
	
	public static boolean chatVisible;
	private static class UiHandler extends Handler {
		private final WeakReference<ChatFragment> activityRef;
		public UiHandler(ChatFragment productedit) {
			super();
			activityRef = new WeakReference<ChatFragment>(productedit);
		}
		@Override
		public void handleMessage(Message msg) {
			ChatFragment fragment = activityRef.get();
			if (fragment != null) {
				// Code 0 reports the failure held in errorMessage, then closes progress and leaves
				// the screen.
				if (msg.what == 0) {
					AppUtils.showToastDefault(fragment.activity,(ViewGroup) fragment.activity.findViewById(R.id.custom_toast_layout_id),
							fragment.errorMessage, "error");
					if (fragment.getActivity() != null) {
						((BizBaseActivity)fragment.getActivity()).dismissProgress();
						((BizBaseActivity)fragment.getActivity()).handleBack(true);
					}
				}
				
				if(msg.what == 2){
					// Code 2 comes from the poll task; the list is rebuilt only when the fetched
					// id differs from the shared static one, e.g. stored "41" and fetched "42"
					// reloads and stores "42", while "42" again does nothing.
					String lastId = ChatManager.fetchLastMessageId(AppSettings.BizInfo.getBizId(), fragment.custId,false);
					if(!lastId.equals(ChatManager.lastMessageId)){
						fragment.populateList();
						ChatManager.lastMessageId = lastId;
					}
				}
				super.handleMessage(msg);
			}
		}
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.frame_chat, container, false);
		this.rootView = view;
		this.activity = (Activity) view.getContext();
		this.inflater = inflater;
		this.viewHelper = new DatabaseHelper(this.activity);
		this.scrollView = (NestedScrollView) this.getActivity().findViewById(R.id.mainLayout);
		// A zero from checkConnectivity skips loading entirely and navigates back.
		if (checkConnectivity() != 0) {
			readArguments();
			populateCategories();
		} else {
			((BizBaseActivity) getActivity()).handleBack(true);
		}
		// Set true on create and resume and cleared in onPause; it is static, so every instance shares it.
		chatVisible = true;
		return view;
	}

	private void populateCategories() {
		this.setHeaderText(modName);
		this.chatList = (ListView) rootView.findViewById(R.id.listBtnList);
		// custId may already be set by readArguments; otherwise the device id stands in as the
		// customer.
		if (this.custId == null) {
			this.custId = DeviceInfo.deviceId;
		}
		AppUtils.saveStringPreference("chat_cust_id", custId, this.activity);
		// The limit is static and shared; populateList compares the total chat count against it.
		ChatManager.defaultLimit=20;
		Thread thread = new Thread(new Runnable() {
			@SuppressLint("FloatMath")
			public void run() {
				if (!AppUtils.isNetworkConnected(activity)) {
					errorMessage = activity.getResources().getString(R.string.menu_label_230);
					uiHandler.sendEmptyMessage(0);
				} else {
					ChatManager cm = new ChatManager(1, ChatFragment.this);
					cm.sendMessage(AppSettings.BizInfo.getBizId(), custId,
							"", true);
					try {
						// A delay of 0 runs the first poll as soon as the handler's queue allows.
						handler.postDelayed(pollTask, 0);
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
			}
		});
		thread.start();
	}

	 private void populateList() {
		 // Each call reloads the full history and builds a new adapter, so rows added locally are
		 // replaced by the loaded data.
		 messages=ChatManager.loadChatHistory(AppSettings.BizInfo.getBizId(),custId);
		 
		 // Placeholder row, shown at the top when there is more history than the loaded limit
		 PTDisplayItem all = new PTDisplayItem();
		 all.setSortOrder(-99);
		 all.setCode("");
		 all.setName("0");
		 all.setDescription( "");
		 all.setEnabled(false);
		 all.setStartDate(custId);
		 // With chatCount 35 and limit 20 the placeholder row goes first; with 20 or fewer it is
		 // left out.
		 if(ChatManager.chatCount>ChatManager.defaultLimit){
			 messages.add(0, all);
		 }
		 adapter=new ChatAdapter(activity, messages, AppSettings.BizInfo.getBizId());
		 chatList.setAdapter(adapter);
		 
			// The scroll waits until the list has rows, and the listener removes itself after that
			// first scroll so later draws are not forced to the bottom; returning true lets each
			// draw proceed.
			chatList.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			    @Override
			    public boolean onPreDraw() {
			        if (chatList.getCount() > 0) {
			        	scrollView.fullScroll(View.FOCUS_DOWN);
			            chatList.getViewTreeObserver().removeOnPreDrawListener(this);
			        }
			        return true;
			    }
			});
		 ((BizBaseActivity) getActivity()).dismissProgress();
		 
		}

	public void btn_send_chat() {
		EditText text = (EditText) getActivity().findViewById(
				R.id.textBox);
		final String message = text.getText().toString();
		// Empty input returns before the text box is cleared.
		if (AppUtils.isEmptyOrNull(message)){
			return;
		}
		
		text.setText("");
		if (!AppUtils.isNetworkConnected(activity)) {
			
			AppUtils.showToastDefault(activity,
					(ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
					getResources().getString(R.string.no_internet), "error");
			return;
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		// The timestamp is formatted in UTC so local and loaded rows share one clock.
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		String dt = String.format("%s", dateFormat.format(new Date()));
		String sent = "0";
		// The name field holds the sender flag: "1" in admin mode, "0" otherwise.
		if(AppSettings.isAdminMode())sent="1";
		PTDisplayItem chat = new PTDisplayItem();
		String picUrl=CustomerService.getCustomerPic(AppSettings.BizInfo.getBizId(), DeviceInfo.deviceId);
		chat.setSortOrder(0);
		chat.setCode(message);
		chat.setName(sent);
		chat.setDescription(dt);
		chat.setEnabled(false);
		chat.setStartDate(custId);
		chat.setEndDate(picUrl);
		// The local echo only appears once the history has loaded; the message is still sent if it
		// has not.
		if (messages != null && adapter != null) {
			messages.add(chat);
			adapter.notifyDataSetChanged();
		}
		scrollView.fullScroll(View.FOCUS_DOWN);
		Thread btnThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (AppUtils.isNetworkConnected(activity)) {
						ChatManager cm = new ChatManager();
						// The text is URL-encoded as UTF-8 before sending, so a space goes out as
						// "+".
						cm.sendMessage(AppSettings.BizInfo.getBizId(), custId,
							URLEncoder.encode(message,"UTF-8"), true);
					} else {
						AppUtils.showToastDefault(activity,
								(ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
								getResources().getString(R.string.no_internet), "error");
					}

				} catch (Exception e) {
					// Any failure while sending is reported through code 0, which also leaves the
					// screen.
					errorMessage = activity.getResources().getString(R.string.comunication_error);
					uiHandler.sendEmptyMessage(0);
				}
			}
		});
		btnThread.start();
	}

	// Checks for new messages every 5 seconds
	Runnable pollTask = new Runnable() {
		@Override
		public void run() {
			// The network check runs off the main thread; only the comparison and reload go
			// through UiHandler.
			Thread thread = new Thread(new Runnable() {
				@SuppressLint("FloatMath")
				public void run() {
					try {
						if (AppUtils.isNetworkConnected(activity)) {
							uiHandler.sendEmptyMessage(2);
						}
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
			});
			thread.start();
			// Reposting itself keeps polling going until onPause removes the callback.
			handler.postDelayed(this, 5000);
		}
	};
	
	@Override
	public void onPause() {
		super.onPause();
		chatVisible = false;
		// Layout type "1" hides the menu while chat is shown and restores it here.
		if (((BizBaseActivity) getActivity()).layoutType.equals("1")) {
			this.showMenu();
		}
		getActivity().findViewById(R.id.messagetype).setVisibility(
				View.GONE);
		handler.removeCallbacks(pollTask);
	}

	@Override
	public void onResume() {
		super.onResume();
		applyThemeGradient(false);
		if (((BizBaseActivity) getActivity()).layoutType.equals("1")) {
			this.hideMenu();
		}
		getActivity().findViewById(R.id.messagetype).setVisibility(
				View.VISIBLE);
		chatVisible = true;
		handler.postDelayed(pollTask, 0);
	}

	@Override
	public void onResult(int resultCode, Object result) {
		// Other result codes are ignored.
		if(resultCode==1){
		populateList();
		}
	}
}
