package com.meldeto;

import android.app.Activity;

import com.biz.dataManagement.AppInfo;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * The grid of themes to switch to: ThemeAdapter's theme previews; each theme bound is reported to
 * the load listener.
 */
public class ThemeGridAdapter extends ThemeAdapter
{
	/** The business's current colours, as the style screen hands them on. */
	public JSONArray colors;
	private final ArrayList<AppInfo> gridThemes;
	private final ThemeLoadListener loadListener;

	public interface ThemeLoadListener { void onThemeLoaded(AppInfo theme); }

	public ThemeGridAdapter(Activity activity, ArrayList<AppInfo> themes, int layoutId, ThemeClickListener clickListener, ThemeLoadListener loadListener)
	{
		super(activity, themes, layoutId, clickListener, new ThemeLongClickListener()
		{
			@Override
			public void onThemeLongClick(AppInfo theme) { }
		});
		this.gridThemes = themes;
		this.loadListener = loadListener;
	}

	@Override
	public void bindViewHolder(ThemeAdapter.ThemeHolder holder, int position)
	{
		super.bindViewHolder(holder, position);
		loadListener.onThemeLoaded(gridThemes.get(position));
	}
}
