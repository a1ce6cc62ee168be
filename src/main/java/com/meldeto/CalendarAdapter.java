/*
 * Fills a list with one row per class date. Each row shows the date split into day and month, the
 * taken slots against one fixed total, up to three customer pictures, and a separator that is
 * hidden on the last row. A row is inflated once, and its child views are cached in a holder kept
 * as the view's tag; reused rows are rebound through that holder. Any exception thrown while
 * binding is logged, and the partly bound view is still returned.
 */
package com.meldeto;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.PTCalendarClassDate;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.ImageManager;

import java.util.ArrayList;

public class CalendarAdapter extends BaseAdapter
{
	private Activity activity;
	/**
	 * The adapter keeps a reference to the caller's list, so getCount and getView see later
	 * changes to it.
	 */
	private ArrayList<PTCalendarClassDate> dates;
	/**
	 * The layout must contain every child id looked up in getView.
	 */
	private int layoutId=0;
	/**
	 * The same figure is shown after the "out of" label on every row, unlike the per-date taken
	 * slots.
	 */
	private int totalCount=0;
	/**
	 * Per instance, so each adapter holds the inflater of its own activity.
	 */
	private LayoutInflater inflater = null;
	public ImageManager imageLoader;
	/**
	 * This is a field, not a local, and is set on each getView call to the row being bound.
	 */
	View currentView;

	public CalendarAdapter(Activity activity,ArrayList<PTCalendarClassDate> dates,int layoutId,int totalCount)
	{
		this.activity=activity;
		this.dates=dates;
		this.totalCount=totalCount;
		this.inflater= (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutId=layoutId;
		imageLoader=new ImageManager(this.activity);
	}

	@Override
	public int getCount() { return this.dates.size(); }
	@Override
	public Object getItem(int position) { return position; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		CalendarAdapter.CalendarHolder holder;
		currentView=convertView;
		try
		{
			if (convertView == null)
			{
				// The row is inflated with no parent, so the root's layout_ attributes are not
				// applied against the list.
				currentView = this.inflater.inflate(this.layoutId, null);
				holder = new CalendarHolder();
				holder.customer1View = (ImageView)currentView.findViewById(R.id.cust1);
				holder.customer2View = (ImageView)currentView.findViewById(R.id.cust2);
				holder.customer3View = (ImageView)currentView.findViewById(R.id.cust3);
				holder.separatorLine=(LinearLayout)currentView.findViewById(R.id.seperateLine);
				holder.dayView = (TextView)currentView.findViewById(R.id.day);
				holder.monthView = (TextView)currentView.findViewById(R.id.month);
				holder.customersView = (TextView)currentView.findViewById(R.id.conectedCustomers);
				holder.outOfView = (TextView)currentView.findViewById(R.id.outof);
				currentView.setTag(holder);
			}
			else
			{
				holder = (CalendarAdapter.CalendarHolder)currentView.getTag();
			}

			PTCalendarClassDate item=this.dates.get(position);
			// The stored date is parsed as a long and formatted, and the result is split once at
			// the first "/". For example, "a/b/c" gives "a" and "b/c". With no "/", reading index
			// 1 throws and the outer catch logs it, so the later fields are left as they were.
			String date=AppUtils.formatDateUtc(Long.valueOf(item.getDate()).longValue());
			String dateLines[]=date.split("/",2);
			holder.dayView.setText(dateLines[0]);
			holder.monthView.setText(dateLines[1]);

			// This prints the localized label, then totalCount; a total of 20 gives "<label> 20".
			holder.outOfView.setText(String.format("%s %s",this.activity.getResources().getString(R.string.out_of),Integer.valueOf(this.totalCount)));

			holder.customersView.setText(String.valueOf(item.getTakenSlots()));

			// Both branches set a color because a recycled row keeps whatever separator color it
			// had before.
			if(position==this.dates.size()-1)
			{
				holder.separatorLine.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(activity,R.color.transparent));
			}
			else
			{
				holder.separatorLine.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(activity,R.color.newsUpBotBackground));
			}

			try
			{
				// Each of the three slots reads customer 0, 1 or 2. If there are fewer customers,
				// get throws and the catch shows the default avatar, so a date with one customer
				// shows one picture and two default avatars. The picture URL is stored as the
				// view's tag before it is loaded at 100 by 100.
				if(!item.getCustomers().get(0).getCustPic().isEmpty())
				{
					holder.customer1View.setTag(item.getCustomers().get(0).getCustPic());
					this.imageLoader.loadUrlSized(item.getCustomers().get(0).getCustPic(), this.activity, holder.customer1View, 100, 100);
				}
				else
				{
					this.imageLoader.showResource(holder.customer1View,R.drawable.avatar,100,100);
				}
			}
			catch(Exception ex)
			{
				this.imageLoader.showResource(holder.customer1View,R.drawable.avatar,100,100);
			}

			try
			{
				if(!item.getCustomers().get(1).getCustPic().isEmpty())
				{
					holder.customer2View.setTag(item.getCustomers().get(1).getCustPic());
					this.imageLoader.loadUrlSized(item.getCustomers().get(1).getCustPic(), this.activity, holder.customer2View, 100, 100);
				}
				else
				{
					this.imageLoader.showResource(holder.customer2View,R.drawable.avatar,100,100);
				}
			}
			catch(Exception ex)
			{
				this.imageLoader.showResource(holder.customer2View,R.drawable.avatar,100,100);
			}

			try
			{
				if(!item.getCustomers().get(2).getCustPic().isEmpty())
				{
					holder.customer3View.setTag(item.getCustomers().get(2).getCustPic());
					this.imageLoader.loadUrlSized(item.getCustomers().get(2).getCustPic(), this.activity, holder.customer3View, 100, 100);
				}
				else
				{
					this.imageLoader.showResource(holder.customer3View,R.drawable.avatar,100,100);
				}
			}
			catch(Exception ex)
			{
				this.imageLoader.showResource(holder.customer3View,R.drawable.avatar,100,100);
			}
		}
		catch(Exception e)
		{
			// This catches anything thrown above, including a formatted date without "/".
			Log.e("error",e.getMessage());
		}
		return currentView;
	}

	@Override
	public long getItemId(int position) { return position; }

	/**
	 * Holds the row's child views so findViewById runs only when a row is first inflated.
	 */
	public static class CalendarHolder
	{
		ImageView customer1View;
		ImageView customer2View;
		ImageView customer3View;
		LinearLayout separatorLine;
		TextView dayView;
		TextView monthView;
		TextView customersView;
		TextView outOfView;
	}
}
