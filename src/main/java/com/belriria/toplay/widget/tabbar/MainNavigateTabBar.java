/*
 * addTab builds each tab's icon-and-text view with equal weight. Placeholder tabs get only the
 * view, while fragment tabs also get an index and a click handler. select runs one fragment
 * transaction over all fragment tabs: it adds or shows the chosen tab's fragment under the tag
 * tab_<index> and hides the others. It also recolours the tabs, records the selection and notifies
 * the listener. restoreState must run before the tabs are added, and setTabSelectListener before
 * them too if the first selection should be heard.
 */
package com.belriria.toplay.widget.tabbar;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belriria.toplay.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom tab bar of the main screen. Each tab with a fragment class shows that fragment in
 * R.id.main_container of the hosting FragmentActivity (one instance per tab, hidden while another
 * tab is selected). A tab without a fragment class is a placeholder (the publish button lies over
 * it): it has no index and can't be selected. Tab indexes count the fragment tabs from 0.
 */
public class MainNavigateTabBar extends LinearLayout {

	private static final String KEY_SELECTED = "MainNavigateTabBar.selected";
	private static final int COLOR_NORMAL = Color.parseColor("#999999");
	private static final int COLOR_SELECTED = Color.parseColor("#FF684A");

	/** What a tab shows: its icons (0: none) and its text. */
	public static class TabItemInfo {
		/**
		 * 0 for either icon means the icon view isn't changed for that state.
		 */
		final int normalIcon;
		final int selectedIcon;
		final String text;

		public TabItemInfo(int normalIcon, int selectedIcon, String text) {
			this.normalIcon = normalIcon;
			this.selectedIcon = selectedIcon;
			this.text = text;
		}
	}

	/** One tab: its index among the fragment tabs, its fragment class and its views. */
	public static class TabItem {
		public final int index;
		final Class<? extends Fragment> fragmentClass;
		final TabItemInfo info;
		final ImageView iconView;
		final TextView textView;

		TabItem(int index, Class<? extends Fragment> fragmentClass, TabItemInfo info, ImageView iconView,
				TextView textView) {
			this.index = index;
			this.fragmentClass = fragmentClass;
			this.info = info;
			this.iconView = iconView;
			this.textView = textView;
		}

		/**
		 * Tags are derived from the index, so fragments that the FragmentManager restores after
		 * recreation are found and reused instead of being added twice.
		 */
		String tag() {
			return "tab_" + index;
		}

		void setSelected(boolean selected) {
			int icon = selected ? info.selectedIcon : info.normalIcon;
			// With icon 0 the view keeps whatever icon it already shows.
			if (icon != 0) {
				iconView.setImageResource(icon);
			}
			textView.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
		}
	}

	public interface TabSelectListener {
		void onTabSelected(TabItem tabItem);
	}

	private final List<TabItem> fragmentTabs = new ArrayList<TabItem>();
	private TabSelectListener tabSelectListener;
	/**
	 * Starts at 0, so the first fragment tab is selected by default; saveState and restoreState
	 * carry it across recreation.
	 */
	private int selectedIndex;
	/**
	 * null until the first select; the click handler compares with it to ignore taps on the
	 * current tab.
	 */
	private TabItem selectedTab;

	public MainNavigateTabBar(Context context) {
		this(context, null);
	}

	public MainNavigateTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * Adds a tab at the right end; the tab whose index was saved (the first one by default) is
	 * selected as soon as it is added.
	 *
	 * @param fragmentClass the fragment the tab shows, or null for a placeholder
	 */
	public void addTab(Class<? extends Fragment> fragmentClass, TabItemInfo info) {
		LinearLayout tabView = new LinearLayout(getContext());
		tabView.setOrientation(VERTICAL);
		tabView.setGravity(Gravity.CENTER);
		ImageView iconView = new ImageView(getContext());
		if (info.normalIcon != 0) {
			iconView.setImageResource(info.normalIcon);
		}
		int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
		tabView.addView(iconView, new LayoutParams(iconSize, iconSize));
		TextView textView = new TextView(getContext());
		textView.setText(info.text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		textView.setTextColor(COLOR_NORMAL);
		tabView.addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Every tab, placeholders included, takes an equal share of the width.
		addView(tabView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

		if (fragmentClass == null) {
			// A placeholder has no TabItem and no click handler, so it never counts toward indexes
			// and can't be selected.
			return;
		}
		// The index counts fragment tabs only; with home, discover, a placeholder, messages and
		// mine, the indexes are 0, 1, none, 2 and 3.
		final TabItem tab = new TabItem(fragmentTabs.size(), fragmentClass, info, iconView, textView);
		fragmentTabs.add(tab);
		tabView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tab != selectedTab) {
					select(tab);
				}
			}
		});
		// The saved tab is selected the moment it is added. If the saved index exceeds the number
		// of fragment tabs, nothing is selected until a click.
		if (tab.index == selectedIndex) {
			select(tab);
		}
	}

	public void setTabSelectListener(TabSelectListener listener) {
		this.tabSelectListener = listener;
	}

	public void saveState(Bundle outState) {
		outState.putInt(KEY_SELECTED, selectedIndex);
	}

	public void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// A Bundle without the key leaves the default of 0.
			selectedIndex = savedInstanceState.getInt(KEY_SELECTED, 0);
		}
	}

	private void select(TabItem tab) {
		// The context must be a FragmentActivity, since this cast is how the bar reaches the
		// fragment manager.
		FragmentManager fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		for (TabItem item : fragmentTabs) {
			Fragment fragment = fragmentManager.findFragmentByTag(item.tag());
			if (item == tab) {
				if (fragment == null) {
					// The first selection of a tab creates its fragment; later selections reuse it
					// from the tag lookup.
					transaction.add(R.id.main_container, Fragment.instantiate(getContext(), item.fragmentClass.getName()),
							item.tag());
				} else {
					transaction.show(fragment);
				}
			} else if (fragment != null) {
				// Other tabs' fragments are only hidden, so they keep their state while another
				// tab is shown.
				transaction.hide(fragment);
			}
			item.setSelected(item == tab);
		}
		// commitAllowingStateLoss lets the switch go through even after the activity's state has
		// been saved.
		transaction.commitAllowingStateLoss();
		selectedTab = tab;
		// selectedIndex is updated here, so saveState always records the tab selected last.
		selectedIndex = tab.index;
		if (tabSelectListener != null) {
			tabSelectListener.onTabSelected(tab);
		}
	}
}
