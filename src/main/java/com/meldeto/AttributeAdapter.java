package com.meldeto;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.admin.elements.StoreOrderApi;
import com.biz.dataManagement.AttributeObject;
import com.biz.dataManagement.ValueObject;
import com.lormeDex.MyApp;
import com.paptap.pt318311.R;

import devTools.AppUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's attributes (options) in the app builder: the name and the values of each, with a
 * menu to edit or delete it.
 */
public class AttributeAdapter extends RecyclerView.Adapter<AttributeAdapter.AttributeViewHolder> implements StoreOrderApi.Callback {

	private Activity activity;
	private ArrayList<AttributeObject> attributes;
	private int layoutResId;
	private final OnAttributeActionListener listener;
	// The target of the delete request in progress, for onResponse.
	private AttributeObject selectedAttribute;
	private int selectedPosition;

	/**
	 * Actions sent here with the row position: "editAttribute" and "deleted"; position -1 with the
	 * name of the string resource of a refused request.
	 */
	public interface OnAttributeActionListener {
		void onAttributeAction(AttributeObject attribute, int attNo, String actionFlag);
	}

	public AttributeAdapter(Activity activity, ArrayList<AttributeObject> attributes, int layoutResId, OnAttributeActionListener listener) {
		this.activity = activity;
		this.attributes = attributes;
		this.layoutResId = layoutResId;
		this.listener = listener;
	}

	@Override
	public AttributeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new AttributeViewHolder(LayoutInflater.from(activity).inflate(layoutResId, parent, false));
	}

	@Override
	public void onBindViewHolder(AttributeViewHolder holder, int position) {
		holder.bind(attributes.get(position), position);
	}

	@Override
	public int getItemCount() {
		return attributes.size();
	}

	class AttributeViewHolder extends RecyclerView.ViewHolder {
		TextView nameText, valuesText;
		ImageView optionsButton;

		AttributeViewHolder(View row) {
			super(row);
			nameText = (TextView) row.findViewById(R.id.txtName);
			valuesText = (TextView) row.findViewById(R.id.txtPosition);
			optionsButton = (ImageView) row.findViewById(R.id.textViewOptions);
		}

		void bind(final AttributeObject attribute, final int position) {
			nameText.setText(AppUtils.unescapeQuotes(attribute.getName()));
			StringBuilder values = new StringBuilder();
			for (ValueObject value : attribute.getValues()) {
				values.append(values.length() == 0 ? "" : ", ").append(value.getValName());
			}
			valuesText.setText(values.toString());

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onAttributeAction(attribute, position, "editAttribute");
				}
			});

			optionsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PopupMenu popup = new PopupMenu(activity, optionsButton, Gravity.END);
					popup.inflate(R.menu.attribute_actions);
					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							switch (item.getItemId()) {
								case R.id.menuEdit:
									listener.onAttributeAction(attribute, position, "editAttribute");
									break;
								case R.id.menuDelete:
									new AlertDialog.Builder(activity)
											.setTitle(activity.getResources().getString(R.string.delete_attribute))
											.setMessage(activity.getResources().getString(R.string.confirm_delete_attribute))
											.setIcon(android.R.drawable.ic_dialog_alert)
											.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													selectedAttribute = attribute;
													selectedPosition = position;
													new StoreOrderApi(activity, AttributeAdapter.this).deleteAttribute(attribute.getId());
												}
											})
											.setNegativeButton(android.R.string.no, null).show();
									break;
							}
							return false;
						}
					});
					popup.show();
				}
			});
		}
	}

	@Override
	public void onResponse(int action, Object result) {
		// Action 6 is the attribute delete; the progress shown for it is hidden here.
		if (action == 6) {
			((MyApp) activity).hideProgress();
			try {
				JSONObject jObject = new JSONObject(result.toString());
				if (jObject.getString("code").equals("1")) {
					attributes.remove(selectedPosition);
					notifyDataSetChanged();
					listener.onAttributeAction(selectedAttribute, selectedPosition, "deleted");
				} else {
					listener.onAttributeAction(selectedAttribute, -1, jObject.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
