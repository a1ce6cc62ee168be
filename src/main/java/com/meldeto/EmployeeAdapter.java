/*
 * Shows employees in a RecyclerView, with a row for each holding the name, position text, picture
 * and a switch for whether the employee is connected to the service. onBindViewHolder passes
 * through bindViewHolder to the holder's bind. bind fills the views, tints the switch with the
 * manager color when it is on and with fixed colors when it is off, and attaches the listeners.
 * Toggling the switch writes the new state both to the list entry at the row's bound position and
 * to the employee captured at bind time. Row clicks and long presses go to the two listeners given
 * to the constructor.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.PTEmployee;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.ImageManager;

import java.util.ArrayList;

@SuppressLint({"ParserError", "ParserError"})
public class EmployeeAdapter extends RecyclerView.Adapter
{
	private Activity activity;
	private int layoutId;
	private final EmployeeClickListener clickListener;
	private final EmployeeLongClickListener longClickListener;
	// This field is public and is replaced by the constructor's list, so the caller must notify
	// the adapter after changing it.
	public ArrayList<PTEmployee> employees=new ArrayList<PTEmployee>();
	public boolean enabled=false;
	public ImageManager imageLoader;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder recHolder, int position) { EmployeeHolder viewHolder = (EmployeeHolder) recHolder; bindViewHolder(viewHolder, position); }

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { return createHolder(parent, viewType); }

	public EmployeeAdapter(Activity activity, ArrayList<PTEmployee> employees, int layoutId,EmployeeClickListener clickListener, EmployeeLongClickListener longClickListener)
	{
		this.activity=activity;
		this.employees=employees;
		this.layoutId=layoutId;
		this.clickListener=clickListener;
		this.longClickListener=longClickListener;
		this.imageLoader=new ImageManager(this.activity);
	}

	public EmployeeHolder createHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(this.activity).inflate(layoutId, parent, false);
		EmployeeHolder myHolder = new EmployeeHolder(view);
		return myHolder;
	}

	public void bindViewHolder(EmployeeHolder holder, int position)
	{
		PTEmployee item = this.employees.get(position);
		holder.bind(item,this.clickListener,this.longClickListener,position);
	}

	@Override
	public int getItemCount() { return this.employees.size(); }

	class EmployeeHolder extends RecyclerView.ViewHolder
	{
		TextView nameView;
		TextView emailView;
		ImageView avatarView;
		SwitchCompat activeSwitch;

		EmployeeHolder(View itemView)
		{
			super(itemView);
			this.nameView = (TextView) itemView.findViewById(R.id.txtName);
			this.emailView = (TextView) itemView.findViewById(R.id.txtEmail);
			this.avatarView = (ImageView) itemView.findViewById(R.id.imgButton);
			this.activeSwitch=(SwitchCompat)itemView.findViewById(R.id.isActive);
		}

		void bind(final PTEmployee employee, final EmployeeClickListener clickListener,final EmployeeLongClickListener longClickListener, final int position)
		{
			// Trims whitespace and removes backslash escapes before quotes. The pattern matches a
			// backslash followed by a quote, so \' becomes ' and \" becomes ".
			String name = employee.getName().trim();
			name = name.replaceAll("\\\\\'", "'");
			name = name.replaceAll("\\\\\"", "\"");
			this.nameView.setText(name);
			// The employee's position field is shown in the view named for email, with the same
			// unescaping.
			String email = employee.getPosition().trim();
			email = email.replaceAll("\\\\\'", "'");
			email = email.replaceAll("\\\\\"", "\"");
			this.emailView.setText(email);

			// isEmpty is called on this string, so it must not be null. A non-empty name is joined
			// to the base URL from preferences and resolved through chooseUrl; an empty one shows
			// the default avatar.
			String preview =employee.getEmployeePic();
			if(!preview.isEmpty())
			{
				String url = String.format("%s/bizImages/%s", AppUtils.getPreference("paptapUrl",EmployeeAdapter.this.activity),preview);
				imageLoader.displayImageForced(AppUtils.chooseUrl(url,preview), EmployeeAdapter.this.activity, this.avatarView, String.format("bizImages/%s", BizDataManager.AppSettings.BizInfo.getBizId()), 100, 100, false);
			}
			else
			{
				this.avatarView.setImageResource(R.drawable.avatar);
			}

			// Both branches set the checked state and the tint, so a recycled row never keeps the
			// previous employee's look. When on, the thumb is the manager color lightened by 0.1
			// and the track is the manager color itself.
			if(employee.isConnectedToService()==true)
			{
				this.activeSwitch.setChecked(true);
				this.activeSwitch.getThumbDrawable().setColorFilter(AppUtils.lightenColor(Color.parseColor(AppUtils.getPreference("appManagerColor")),0.1F), PorterDuff.Mode.MULTIPLY);
				this.activeSwitch.getTrackDrawable().setColorFilter(Color.parseColor(AppUtils.getPreference("appManagerColor")), PorterDuff.Mode.MULTIPLY);
			}
			else
			{
				this.activeSwitch.setChecked(false);
				this.activeSwitch.getThumbDrawable().setColorFilter(Color.parseColor("#f1f1f1"), PorterDuff.Mode.MULTIPLY);
				this.activeSwitch.getTrackDrawable().setColorFilter(Color.parseColor("#b9b8b8"), PorterDuff.Mode.MULTIPLY);
			}

			// This listener is replaced on every bind. The previous bind's listener is still
			// attached when setChecked runs above and may fire, but it only recolors this same
			// switch in the same way.
			this.activeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
				{
					if(isChecked==true)
					{
						EmployeeAdapter.EmployeeHolder.this.activeSwitch.getThumbDrawable().setColorFilter(AppUtils.lightenColor(Color.parseColor(AppUtils.getPreference("appManagerColor")),0.1F), PorterDuff.Mode.MULTIPLY);
						EmployeeAdapter.EmployeeHolder.this.activeSwitch.getTrackDrawable().setColorFilter(Color.parseColor(AppUtils.getPreference("appManagerColor")), PorterDuff.Mode.MULTIPLY);
					}
					else
					{
						EmployeeAdapter.EmployeeHolder.this.activeSwitch.getThumbDrawable().setColorFilter(Color.parseColor("#f1f1f1"), PorterDuff.Mode.MULTIPLY);
						EmployeeAdapter.EmployeeHolder.this.activeSwitch.getTrackDrawable().setColorFilter(Color.parseColor("#b9b8b8"), PorterDuff.Mode.MULTIPLY);
					}
				}
			});
			// The tag holds the position at bind time, and the click handler reads it back.
			this.activeSwitch.setTag(Integer.valueOf(position));
			this.activeSwitch.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// CompoundButton toggles before it calls onClick, so isChecked is already the
					// new state here.
					int customPos = ((Integer)view.getTag()).intValue();
					PTEmployee customerObj = EmployeeAdapter.this.employees.get(customPos);
					SwitchCompat switchView = (SwitchCompat) view;
					customerObj.setConnectedToService(switchView.isChecked());
					employee.setConnectedToService(switchView.isChecked());
				}
			});

			itemView.setOnClickListener (new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					clickListener.onEmployeeClick(employee);
				}
			});
			itemView.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View view)
				{
					longClickListener.onEmployeeLongClick(employee);
					// Returning false leaves the long press unconsumed, so the view can still
					// deliver a regular click to onEmployeeClick when the finger lifts.
					return false;
				}
			});
		}
	}

	public interface EmployeeClickListener { void onEmployeeClick(PTEmployee emp); }
	public interface EmployeeLongClickListener { void onEmployeeLongClick(PTEmployee emp); }
}
