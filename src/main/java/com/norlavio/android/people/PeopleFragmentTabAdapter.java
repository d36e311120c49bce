package com.norlavio.android.people;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * Pages of the People tabs. Each addTab puts an indicator on the TabHost and a fragment page on
 * the ViewPager at the same index; PeopleFragment keeps the two selections in step. The pages live
 * in the activity's fragment manager, where a People screen shown before left its own pages, so
 * each adapter makes its own pages rather than looking earlier ones up by pager id and position.
 */
public class PeopleFragmentTabAdapter extends FragmentStatePagerAdapter {

	private final Context context;
	private final TabHost tabHost;
	private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();

	/**
	 * The fragment class and arguments of one page; the fragment is created when the pager first
	 * needs it.
	 */
	private static final class TabInfo {
		private final Class<?> clss;
		private final Bundle args;

		TabInfo(Class<?> clss, Bundle args) {
			this.clss = clss;
			this.args = args;
		}
	}

	/**
	 * The TabHost only shows indicators, so every tab gets an empty content view.
	 */
	private static class EmptyTabFactory implements TabHost.TabContentFactory {
		private final Context context;

		EmptyTabFactory(Context context) {
			this.context = context;
		}

		@Override
		public View createTabContent(String tag) {
			View view = new View(context);
			view.setMinimumWidth(0);
			view.setMinimumHeight(0);
			return view;
		}
	}

	public PeopleFragmentTabAdapter(FragmentManager fragmentManager, FragmentActivity activity, TabHost tabHost, ViewPager viewPager) {
		super(fragmentManager);
		this.context = activity;
		this.tabHost = tabHost;
		viewPager.setAdapter(this);
	}

	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		tabSpec.setContent(new EmptyTabFactory(context));
		tabs.add(new TabInfo(clss, args));
		tabHost.addTab(tabSpec);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return tabs.size();
	}

	@Override
	public Fragment getItem(int position) {
		TabInfo info = tabs.get(position);
		return Fragment.instantiate(context, info.clss.getName(), info.args);
	}
}
