/*
 * Hosts a two-tab city picker above a search box whose text is matched against the local city
 * table. initData builds the two tab intents, adds the tabs and then wires the search box. Each
 * non-empty change clears cityList, refills it through searchCities and shows either the result
 * list or the no-result text. The adapter holds the same cityList object, so a refill only needs
 * notifyDataSetChanged. Picking a result finishes both tab activities and this one and stores the
 * name under "myCity"; the back button finishes the same three activities without storing
 * anything.
 */
package com.belriria.toplay.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity3;
import com.belriria.toplay.search_city.City;
import com.belriria.toplay.search_city.CityDatabaseHelper;
import com.belriria.utils.activity.ActivityStack;
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.toast.AppContext;
import com.belriria.utils.widgets.tabhost.AnimationTabHost;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 城市搜索
 *
 */
@SuppressLint("NewApi")
@ContentView(R.layout.activity_search_city)
public class SearchCityActivity extends BaseActivity3 {

	@ViewInject(android.R.id.tabhost)
	public AnimationTabHost tabHost;
	@ViewInject(R.id.ly_tab1)
	private LinearLayout tab1Layout; 
	@ViewInject(R.id.ly_tab2)
	private LinearLayout tab2Layout; 
	
	//tab标签跳转相关对象
	private Intent tab1Intent;
	private Intent tab2Intent;
	
	@ViewInject(R.id.search_result)
	private ListView resultListView; //搜索结果列表
	
	@ViewInject(R.id.tv_noresult)
	private TextView noResultView;  //无结果
	
	@ViewInject(R.id.et_search)
	private EditText searchEditText; //搜索城市输入
	
	private CityResultAdapter cityAdapter;	//城市搜索的结果

	private ArrayList<City> cityList; //城市列表
	
	// 对城市列表以拼音方式排序
	Comparator cityComparator = new Comparator() {		
		//根据拼音排序
		private int compareCities(final City city1, final City city2) {
			// Compares only the first character of each pinyin, so cities sharing it compare as 0
			// and keep their query order under the stable Collections.sort. Example: "beijing" vs
			// "baoding" gives 0, and "beijing" vs "anshan" is positive.
			final String prefix1 = city1.getPinyin().substring(0, 1);
			final String prefix2 = city2.getPinyin().substring(0, 1);
			final int compareResult = prefix1.compareTo(prefix2);
			if (compareResult == 0) {
				// 同样的前缀，按拼音顺序排列
				return prefix1.compareTo(prefix2);
			} else {
				return compareResult;
			}
		}
		
		@Override
		public int compare(Object o1, Object o2) {
			return compareCities((City) o1, (City) o2);
		}
	};
	
	@Override
	protected void handleMessage2(int arg0) {}

	
	/**
	 * 搜索结果列表adapter
	 *
	 */
	private class CityResultAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private ArrayList<City> cities = new ArrayList<City>();
		
		/**
		 * Keeps the caller's list object rather than a copy, so rows the activity adds to cityList
		 * show up once notifyDataSetChanged is called.
		 */
		public CityResultAdapter(Context context, ArrayList<City> cities) {
			inflater = LayoutInflater.from(context);
			this.cities = cities;
		}

		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the City; the click listener reads cityList
			// directly instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * 重写getView方法
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is passed in, reading its ViewHolder from the tag set
			// at first inflation, so findViewById runs once per row view.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item, null);
				holder = new ViewHolder();
				holder.nameView = (TextView)convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			holder.nameView.setText(cities.get(position).getName());
			return convertView;
		}

		class ViewHolder {
			TextView nameView;
		}
		
	}

	/**
	 * 设置点击tab标签对应的页面
	 * @param index
	 */
	@SuppressLint("NewApi")
	public void selectTab(int index){
		// Maps a tab index to a tag; an unmatched index leaves the current tab unchanged but still
		// updates the indicator.
		switch (index) {
		case 0: tabHost.setCurrentTabByTag("A_TAB");break;
		case 1: tabHost.setCurrentTabByTag("B_TAB");break;
		case 2: tabHost.setCurrentTabByTag("C_TAB");break;			
		default:break;
		}
		
		//修改tab标签的样式
		updateTabIndicator(index);
	}
	
	/**
	 * 修改tab
	 * @param index
	 */
	@SuppressLint({ "NewApi", "ResourceAsColor" })
	private void updateTabIndicator(int index){
		// Hides the indicator child at index 1 of both tab layouts first, so at most one shows; an
		// index other than 0 or 1 leaves both hidden.
		tab1Layout.getChildAt(1).setVisibility(View.GONE);
		tab2Layout.getChildAt(1).setVisibility(View.GONE);
		
		switch (index) {
		case 0: tab1Layout.getChildAt(1).setVisibility(View.VISIBLE);break;
		case 1: tab2Layout.getChildAt(1).setVisibility(View.VISIBLE);break;
		}
	}
	
	/**
	 * 搜索城市
	 * 
	 * @param keyword 关键字
	 */
	private void searchCities(String keyword) {
		// Runs on the caller's thread, which for the text watcher is the UI thread, and calls
		// createDatabase and reopens the database on every keystroke.
		CityDatabaseHelper dbHelper = new CityDatabaseHelper(SearchCityActivity.this);
		try {
			SQLiteDatabase database;
			dbHelper.createDatabase();
			database = dbHelper.getWritableDatabase();
			// The same keyword is bound to both placeholders as a substring pattern: typing "bei"
			// binds "%bei%" and matches any row whose name or pinyin contains it.
			Cursor cursor = database
					.rawQuery(
							"select * from city where name like ?"
									+ " or pinyin like ?",
							new String[] { "%" + keyword + "%", "%" + keyword + "%" });
			Log.e("info","length = " + cursor.getCount());
			while (cursor.moveToNext()) {
				// Column 0 is skipped; columns 1 and 2 are passed as the City's name and pinyin.
				City city = new City(cursor.getString(1), cursor.getString(2));
				cityList.add(city);
			}
			cursor.close();
			database.close();
		} catch (IOException e) {
			// An IOException only prints the trace; cityList keeps whatever it holds and is still
			// sorted below.
			e.printStackTrace();
		}
		Collections.sort(cityList, cityComparator); //排序
	}

	/**
	 * 初始化标签选项
	 */
	private void initTabs(){
		/*
		 *  TabSpec的几种样式：
		 *  	setIndicator(CharSequence label, Drawable icon) 
		 *  	setIndicator(CharSequence label)
		 *  	setIndicator(View view) 
		 */
		//设置标签按钮图标、标题和内容
		tabHost.addTab(createTabSpec(tabHost, "A_TAB", R.string.search_tab1, R.drawable.ic_launcher, tab1Intent));
		tabHost.addTab(createTabSpec(tabHost, "B_TAB", R.string.search_tab2, R.drawable.ic_launcher, tab2Intent));
		tabHost.setOpenAnimation(true);
	}
	
	@Override
	protected void initViews() {}

	@Override
	protected void initData() {
		//设置默认
		tab1Intent = new Intent(this, SearchCityTab1Activity.class);
		// Both tabs receive the same empty "layou_flag" extra.
		tab1Intent.putExtra("layou_flag", "");
		
		tab2Intent = new Intent(this, SearchCityTab2Activity.class);
		tab2Intent.putExtra("layou_flag", "");
	
		//初始化标签按钮
		initTabs();
		// Marks the first tab's indicator to match the first added tab, which the host shows by
		// default.
		updateTabIndicator(0);
		
		//搜索结果
		cityList = new ArrayList<City>();
		handler = new Handler();
		// The watcher uses cityAdapter, which is assigned below; it is only read when the text
		// changes later.
		searchEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//如果文本框输入为空
				if (s.toString() == null
						||"".equals(s.toString())) {
					// Empty input hides both the result list and the no-result text and leaves
					// cityList as the last search left it.
					resultListView.setVisibility(View.GONE);
					noResultView.setVisibility(View.GONE);
					return;
				}
				// Clearing first is needed because searchCities only appends, so results from the
				// previous keystroke would otherwise stay.
				cityList.clear();
				searchCities(s.toString());
				if (cityList.size() > 0) {  //如果搜索结果存在
					noResultView.setVisibility(View.GONE);
					resultListView.setVisibility(View.VISIBLE);
					// Needed because the adapter shares cityList; without it the list view keeps
					// drawing the old row count.
					cityAdapter.notifyDataSetChanged();
				}else {
					noResultView.setVisibility(View.VISIBLE);
					resultListView.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		//设置结果列表的适配器
		cityAdapter = new CityResultAdapter(this, cityList);
		resultListView.setAdapter(cityAdapter);
		//选择结果列表中的某一项的响应事件
		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				// The click position indexes cityList, the list the adapter draws, so the row and
				// the city match.
				selectCity(cityList.get(position).getName());
			}

		});
	}
	
	/**
	 * 选择某个城市
	 * @param city 城市名称
	 */
	private void selectCity(String city) {
		// Saves the name under "myCity" in the shared preferences, then closes both tabs and this
		// host through the shared activity stack.
		AppContext.getInstance().showToast("您选择的城市是：" + city);
		ActivityNavigator.getInstance().getPreferences().putString("myCity", city);
		ActivityStack.getInstance().finishActivity(SearchCityTab1Activity.class);
		ActivityStack.getInstance().finishActivity(SearchCityTab2Activity.class);
		ActivityStack.getInstance().finishActivity(SearchCityActivity.class);
	}

	/**
	 * 选择标签
	 * 
	 * @param v
	 */
	@OnClick({
			R.id.ly_tab1,
			R.id.ly_tab2,
			R.id.iv_left})
	public void selectOnClick(View v) {
		switch (v.getId()) {
		case R.id.ly_tab1:
			selectTab(0);
			break;
		case R.id.ly_tab2:
			selectTab(1);
			break;
		case R.id.iv_left:
			// Closes the same three activities as a selection does, but stores no city.
			ActivityStack.getInstance().finishActivity(SearchCityTab1Activity.class);
			ActivityStack.getInstance().finishActivity(SearchCityTab2Activity.class);
			ActivityStack.getInstance().finishActivity(SearchCityActivity.class);
			break;
		}
	}
}
