package com.meldeto;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.admin.elements.ChatManager;
import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.PTDisplayItem;
import com.lormeDex.MyApp;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.ImageManager;

import java.util.ArrayList;

/**
 * The messages of one chat between a business and a customer. Each message holds its text in
 * code, "1" in name when the business sent it, its UTC time in description, the customer id in
 * start date and the customer's picture in end date. The viewer's own messages sit on the right.
 * A first row with sort order -99 stands for older messages not loaded; a tap on it loads them all.
 */
public class ChatAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<PTDisplayItem> messages;
	private String bizId;
	private LayoutInflater inflater;
	private ImageManager imageLoader;

	public ChatAdapter(Activity activity, ArrayList<PTDisplayItem> messages, String bizId) {
		this.activity = activity;
		this.messages = messages;
		this.bizId = bizId;
		inflater = LayoutInflater.from(activity);
		imageLoader = new ImageManager(activity);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.meldeto_chat_item, parent, false);
			holder = new ChatHolder();
			holder.row = (LinearLayout) convertView.findViewById(R.id.chatRow);
			holder.bubble = (LinearLayout) convertView.findViewById(R.id.chatBubble);
			holder.picture = (ImageView) convertView.findViewById(R.id.chatPic);
			holder.text = (TextView) convertView.findViewById(R.id.chatText);
			holder.time = (TextView) convertView.findViewById(R.id.chatTime);
			holder.loadMore = (TextView) convertView.findViewById(R.id.chatLoadMore);
			convertView.setTag(holder);
		} else {
			holder = (ChatHolder) convertView.getTag();
		}

		final PTDisplayItem message = messages.get(position);

		if (message.getSortOrder() == -99) {
			holder.row.setVisibility(View.GONE);
			holder.loadMore.setVisibility(View.VISIBLE);
			holder.loadMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ArrayList<PTDisplayItem> all = ChatManager.queryChatHistory(bizId, message.getStartDate(), ChatManager.chatCount);
					messages.clear();
					messages.addAll(all);
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

		holder.loadMore.setVisibility(View.GONE);
		holder.row.setVisibility(View.VISIBLE);

		// The business's side is the admin's: in the app builder or the owner's own app.
		boolean viewerIsBusiness = activity instanceof MyApp || BizDataManager.AppSettings.isAdminMode();
		boolean fromBusiness = message.getName().equals("1");
		boolean mine = fromBusiness == viewerIsBusiness;

		holder.row.setGravity(mine ? Gravity.END : Gravity.START);
		holder.bubble.setBackgroundResource(mine ? R.drawable.meldeto_chat_mine : R.drawable.meldeto_chat_other);
		holder.text.setText(message.getCode());
		holder.time.setText(message.getDescription().isEmpty() ? "" :
				String.format("%s %s", AppUtils.toLocalDate(message.getDescription()), AppUtils.toLocalTime(message.getDescription())));

		// The customer's picture goes beside the customer's messages.
		if (!fromBusiness) {
			holder.picture.setVisibility(View.VISIBLE);
			if (!AppUtils.isEmptyOrNull(message.getEndDate())) {
				imageLoader.loadUrlSized(message.getEndDate(), activity, holder.picture, 80, 80);
			} else {
				holder.picture.setImageResource(R.drawable.avatar);
			}
		} else {
			holder.picture.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ChatHolder {
		LinearLayout row;
		LinearLayout bubble;
		ImageView picture;
		TextView text;
		TextView time;
		TextView loadMore;
	}
}
