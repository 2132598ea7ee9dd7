/*
 * Shows the full city list from the local table, led by a located-city row and a hot-city grid,
 * with a letter side bar and a floating letter overlay. initData resolves the located city from
 * stored coordinates. A background thread then fills allCities with two placeholder rows followed
 * by the sorted table. Back on the UI thread, loadHotCities fetches hot city names, and only a
 * successful response builds the CitySectionAdapter. That adapter records where each section label
 * first appears in letterPositions, which the side-bar listener uses to jump. List positions equal
 * indexes in allCities, and the click, scroll and adapter code all rely on this.
 */
package com.belriria.toplay.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.toplay.search_city.City;
import com.belriria.toplay.search_city.CityDatabaseHelper;
import com.belriria.toplay.search_city.CityRepository;
import com.belriria.toplay.search_city.MyLetterListView;
import com.belriria.toplay.search_city.PinyinUtil;
import com.belriria.utils.activity.ActivityStack;
import com.belriria.utils.http.GsonHelper;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.toast.AppContext;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONObject;

@SuppressLint("NewApi")
@ContentView(R.layout.activity_search_city_tab1)
public class SearchCityTab1Activity extends BaseActivity implements
		AbsListView.OnScrollListener {

	@ViewInject(R.id.list_view)
	private ListView listView;
	@ViewInject(R.id.MyLetterListView01)
	private MyLetterListView letterListView;

	/**
	 * Maps a section label (a letter, "定位" or "热门") to the first list position carrying it; each
	 * CitySectionAdapter rebuilds it.
	 */
	private HashMap<String, Integer> letterPositions;

	/** 所有城市 */
	private List<City> allCities = new ArrayList<City>();
	/** 数据库中的城市 */
	private List<City> hotCities = new ArrayList<City>();
	/** 网络返回的热门城市 */
	private List<City> recentCities = new ArrayList<City>();
	/** 定位的城市 */
	private String locatedCity = "";

	/** 城市数据操作 */
	private CityRepository cityRepository;

	/**
	 * Holds the section label at each position where a new section begins and null elsewhere;
	 * filled by CitySectionAdapter.
	 */
	private String[] sectionLetters;
	/** 文本浮动框 */
	private TextView overlayText;
	/** 浮动框显示 */
	private boolean overlayShown;
	/** 隐藏浮动框线程 */
	private HideOverlayTask hideOverlayTask;
	/** 列表控件的适配器 */
	private BaseAdapter adapter;
	private boolean initialized;
	/** 耗时操作完调用handler来更新界面 */
	private Handler handler;

	@Override
	protected void handleMessage(int arg0) {
	}

	@Override
	protected void initViews() {
	}

	/**
	 * 根据数据设置列表的数据来源
	 *
	 * @param allCities
	 */
	private void setupAdapter(List<City> allCities,List<City> recentCities) {
		adapter = new CitySectionAdapter(this, allCities,recentCities);
		listView.setAdapter(adapter);
	}

	/**
	 * 初始化数据
	 */
	@Override
	protected void initData() {
		//获取定位功能获取的当前位置的经纬度; 通过Geocoder、经纬度获取当前定位
		locateCity();
		//查询数据库的操作实例
		cityRepository = new CityRepository(SearchCityTab1Activity.this);
		letterListView.setOnTouchingLetterChangedListener(new LetterTouchListener());
		letterPositions = new HashMap<String, Integer>();
		handler = new Handler();
		hideOverlayTask = new HideOverlayTask();
		initialized = true;
		//city item click listener
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Positions 0 and 1 are the located and hot header rows, which handle their own
				// clicks, so only city rows select here.
				if (position >= 2) {
					selectCity(allCities.get(position).getName());
				}
			}
		});
		// adapter is still null here, so the list stays empty until a successful hot-city response
		// calls setupAdapter.
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		// Creates the overlay window before any scroll, so onScroll and the side-bar listener have
		// overlayText to update.
		showOverlay();
		showLoading();
		// The table is read off the UI thread, and the hot-city request is only issued after
		// allCities holds those rows, so the adapter it builds sees the full list.
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadCityList();
				SearchCityTab1Activity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadHotCities();
					}
				});
			}
		}).start();
	}

	/**
	 * 根据配置的定位功能获取当前页面的位置信息
	 */
	private void locateCity(){
		//获取城市信息的经纬度
		String latitude = ActivityNavigator.getInstance().getPreferences().getString("myLatitude", "");
		String longitude = ActivityNavigator.getInstance().getPreferences().getString("myLongitude", "");
		//通过Geocoder 获取城市信息
		if (!latitude.isEmpty()) {
			// lng holds the parsed latitude and lag the longitude; getFromLocation takes latitude
			// first, then longitude, and asks for at most one address.
			double lng = Double.parseDouble(latitude);
			double lag = Double.parseDouble(longitude);
			Geocoder gc = new Geocoder(this, Locale.getDefault());
			List<Address> locationList = null;
			try {
				// A failed lookup leaves locationList null, so locatedCity stays "".
				locationList = gc.getFromLocation(lng, lag, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (locationList != null && !locationList.isEmpty()) {
				String locality = locationList.get(0).getLocality();
				locatedCity = locality != null ? locality : "";
				if (!locatedCity.isEmpty()) {// 过虑最后面的"市"
					// Drops the last character whatever it is, e.g. "北京市" becomes "北京".
					locatedCity = locatedCity.substring(0, locatedCity.length() - 1);
				}
			}
		}
	}

	/**
	 * 初始化加载数据库数据
	 */
	private void loadCityList(){
		// 添加定位
		City city = new City("定位", "0");
		// The placeholder pinyin keys "0" and "1" become the "定位" and "热门" section labels, and
		// their positions 0 and 1 are the ones getItemViewType treats as headers.
		allCities.add(city);
		// 添加热门城市
		city = new City("热门", "1");
		allCities.add(city);
		//表数据list
		hotCities = queryAllCities();
		// Database cities start at position 2, keeping list position and allCities index equal.
		allCities.addAll(hotCities);
	}

	/**
	 * 初始化查询城市信息
	 */
	private ArrayList<City> queryAllCities(){
		// Reads every row of the city table, taking columns 1 and 2 as name and pinyin, and
		// returns them sorted by first pinyin character; on IOException it returns whatever rows
		// were read, sorted.
		CityDatabaseHelper dbHelper = new CityDatabaseHelper(SearchCityTab1Activity.this);
		ArrayList<City> allCity = new ArrayList<City>();
		try {
			SQLiteDatabase database;
			dbHelper.createDatabase();
			database = dbHelper.getWritableDatabase();
			Cursor cursor = database.rawQuery("select * from city", null);
			while (cursor.moveToNext()) {
				City city = new City(cursor.getString(1), cursor.getString(2));
				allCity.add(city);
			}
			cursor.close();
			database.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 对城市列表以拼音方式排序
		Collections.sort(allCity, cityComparator);
		return allCity;
	}
	
	// 对城市列表以拼音方式排序
	Comparator cityComparator = new Comparator() {		
		//根据拼音排序
		private int compareCities(final City city1, final City city2) {
			// Orders by the first pinyin character only; cities sharing it compare as equal and
			// keep table order under the stable Collections.sort. Example: "anshan" sorts before
			// "beijing".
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
			return compareCities((City)o1, (City)o2);
		}
	};

	/**
	 * 加载热门城市信息
	 */
	public void loadHotCities() {
		RequestParams params = new RequestParams();
		// Selects the hot-city listing through the "type" query parameter.
		params.addQueryStringParameter("type", "hotCitys");
		HttpHelper httpHelper = HttpHelper.getInstance();
		httpHelper.post("https://www.playtogether.com.cn/woyaowan/api/activity/getCitys", params, new HttpCallback() {
			@Override
			public void onResponse(HttpResponse response) {
				try {
					dismissLoading();
					// Code 1 means success; the data string is parsed as JSON, and its "rows"
					// array is read as a list of plain city names.
					if (response.getCode() == 1) {
						JSONObject result = new JSONObject(response.getData());
						List<String> hotCitys = GsonHelper.getGson()
								.fromJson(
										result.getJSONArray("rows").toString(),
										new TypeToken<List<String>>() {
										}.getType());
						for (String cityName : hotCitys) {
							// Hot cities get pinyin "2", which getSectionLetter maps to "#"; they
							// appear only in the grid, not in allCities.
							City city = new City(cityName, "2");
							recentCities.add(city);
						}
						// Each successful response appends to recentCities without clearing it and
						// then builds a fresh section adapter over allCities.
						setupAdapter(allCities,recentCities);
					} else {
						AppContext.getInstance().showToast(response.getMessage());
					}
				} catch (Exception e) {
					// A parse failure is reported as a toast of the exception message, and no
					// adapter is set.
					e.printStackTrace();
					AppContext.getInstance().showToast(e.getMessage());
				}
			}
		});
		// The loading indicator is shown after the request is queued; the callback dismisses it
		// first on any response.
		showLoading();
	}

	/**
	 * 选择某个城市
	 * @param city 城市名称
	 */
	private void selectCity(String city) {
		AppContext.getInstance().showToast("您选择的城市是：" + city);
		ActivityNavigator.getInstance().getPreferences().putString("myCity", city);
		ActivityStack.getInstance().finishActivity(SearchCityTab1Activity.class);
		ActivityStack.getInstance().finishActivity(SearchCityTab2Activity.class);
		ActivityStack.getInstance().finishActivity(SearchCityActivity.class);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
		if (isScrolling && overlayShown) {
			// Runs only once a touch or fling has set isScrolling; going idle does not clear it.
			// The first four positions show the row's name, and later ones show the upper-cased
			// first character of PinyinUtil.toPinyinInitials on the pinyin. Each call restarts the
			// one-second hide timer, so the overlay stays up while scrolling continues.
			String name = allCities.get(firstVisibleItem).getName();
			String pinyin = allCities.get(firstVisibleItem).getPinyin();
			String text = firstVisibleItem < 4 ? name :
						   PinyinUtil.toPinyinInitials(pinyin).substring(0,1).toUpperCase();
			overlayText.setText(text);
			overlayText.setVisibility(View.VISIBLE);
			handler.removeCallbacks(hideOverlayTask);
			handler.postDelayed(hideOverlayTask, 1000L);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
				|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			isScrolling = true;
		}
	}

	private boolean isScrolling = false;

	/**
	 * 设置窗口的透明及遮罩布局
	 */
	private void showOverlay() {
		overlayShown = true;
		// The overlay is its own translucent window, not touchable or focusable so touches reach
		// the list, sized to its text and invisible until a scroll or letter touch shows it.
		overlayText = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay, null);
		overlayText.setVisibility(View.INVISIBLE);
		// 绑定到WindowManager
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		windowManager.addView(overlayText, lp);
	}

	/**
	 * 获取字符串的大写表示
	 * @param sortKey
	 * @return
	 */
	private String getSectionLetter(String sortKey) {
		// Falls back to "#" for null or blank keys and for any key that is not a letter and not
		// exactly "0" or "1". Examples: "beijing" gives "B", "0" gives "定位", "2" gives "#".
		String letter = "#";
		if (sortKey == null) {
		} else if (sortKey.trim().length() == 0) {
		} else {
			// Only the first non-space character is tested against the letter pattern.
			char ch = sortKey.trim().substring(0, 1).charAt(0);
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if (pattern.matcher(ch + "").matches()) {
				letter = (ch + "").toUpperCase();
			} else {
				if (sortKey.equals("0")) {
					letter = "定位";
				} else if (sortKey.equals("1")) {
					letter = "热门";
				}
			}
		}
		return letter;

	}

	/**
	 * Both the scroll and side-bar paths remove any pending copy of this task before posting it
	 * again, so only one hide is ever queued.
	 */
	private class HideOverlayTask implements Runnable {
		@Override
		public void run() {
			overlayText.setVisibility(View.GONE);
		}
	}

	private class LetterTouchListener implements MyLetterListView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(final String letter) {
			// Clearing isScrolling keeps onScroll, which fires on the setSelection jump below,
			// from replacing the touched letter with row text.
			isScrolling = false;
			// Letters with no city section are ignored.
			if (letterPositions.get(letter) != null) {
				int position = letterPositions.get(letter);
				listView.setSelection(position);
				overlayText.setText(letter);
				overlayText.setVisibility(View.VISIBLE);
				handler.removeCallbacks(hideOverlayTask);
				handler.postDelayed(hideOverlayTask, 1000L);
			}
		}
	}

	/**
	 * 热门城市列表适配器
	 *
	 */
	class CityGridAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<City> cities;

		public CityGridAdapter(Context context, List<City> cities) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
			this.cities = cities;
		}

		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new cell on every call without reusing convertView.
			View view = inflater.inflate(R.layout.item_city, null);
			TextView city = (TextView) view.findViewById(R.id.city);
			city.setText(cities.get(position).getName());
			return view;
		}
	}

	public class CitySectionAdapter extends BaseAdapter {
		/**
		 * getItemViewType returns 0, 1 or 4, and each view type must be below getViewTypeCount, so
		 * the count must be at least 5.
		 */
		final int typeCount = 5;
		private List<City> cities;
		private List<City> recentCities;
		private LayoutInflater inflater;
		ViewHolder holder;
		private Context context;

		public CitySectionAdapter(Context context, List<City> cities, List<City> recentCities) {
			this.inflater = LayoutInflater.from(context);
			this.cities = cities;
			this.context = context;
			this.recentCities = recentCities;
			// 数据库中查找的城市数据，有可能定位(0)，热门(1)在其中
			letterPositions = new HashMap<String, Integer>();
			// Rewrites the activity's letterPositions and sectionLetters, so they describe the
			// list this adapter shows.
			sectionLetters = new String[cities.size()];
			for (int i = 0; i < cities.size(); i++) {
				String currentStr = getSectionLetter(cities.get(i).getPinyin());
				String previewStr = (i - 1) >= 0 ? getSectionLetter(cities.get(i - 1).getPinyin())
						: " ";
				// A position starts a section when its label differs from the previous row's; row
				// 0 compares against a space, so it always starts one. Example: 定位, 热门, anshan,
				// beijing, baoding gives 定位→0, 热门→1, A→2, B→3.
				if (!previewStr.equals(currentStr)) {
					String name = getSectionLetter(cities.get(i).getPinyin());
					letterPositions.put(name, i);
					sectionLetters[i] = name;
				}
			}
		}

		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int position) {
			return cities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * 列表项视图类型的数量
		 */
		@Override
		public int getViewTypeCount() {
			return typeCount;
		}
		/**
		 * 前面几项视为: 0(定位)，1(热门)，其余为城市列表项
		 *
		 * @param position
		 * @return
		 */
		@Override
		public int getItemViewType(int position) {
			// Positions 0 and 1 get their own types, and every city row shares type 4.
			return position < 2 ? position : 4;
		}
		/**
		 * 重写getView方法
		 *
		 */
		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {
			int itemViewType = getItemViewType(position);
			if (itemViewType == 0) {
				// Header rows are inflated fresh each time rather than recycled.
				convertView = inflater.inflate(R.layout.frist_list_item, null);
				final TextView lngCityView = (TextView) convertView
						.findViewById(R.id.lng_city);
				lngCityView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Taps do nothing while no city has been located.
						if (!locatedCity.isEmpty()) {
							selectCity(locatedCity);
						}
					}
				});
				ProgressBar mProgressBar = (ProgressBar) convertView
						.findViewById(R.id.pbLocate);
				// The progress bar is hidden either way; with no located city the text view
				// becomes invisible but keeps its space.
				if (locatedCity.isEmpty()) {
					lngCityView.setVisibility(View.INVISIBLE);
					mProgressBar.setVisibility(View.GONE);
				} else {
					lngCityView.setVisibility(View.VISIBLE);
					lngCityView.setText(locatedCity);
					mProgressBar.setVisibility(View.GONE);
				}
			}else if (itemViewType == 1) { //热门城市
				convertView = inflater.inflate(R.layout.recent_city, null);
				GridView gv = (GridView) convertView.findViewById(R.id.recent_city);
				gv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
						// Reads the activity's recentCities, the same list object this adapter was
						// given, so the grid position and the city match.
						selectCity(SearchCityTab1Activity.this.recentCities.get(position).getName());
					}
				});
				gv.setAdapter(new CityGridAdapter(context,recentCities));
				TextView recentHint = (TextView) convertView.findViewById(R.id.recentHint);
				recentHint.setText("热门城市");
			}else {	//列表的内容
				// City rows reuse convertView through the ViewHolder stored in its tag.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.list_item, null);
					holder = new ViewHolder();
					holder.alphaView = (TextView) convertView.findViewById(R.id.alpha);
					holder.nameView = (TextView) convertView.findViewById(R.id.name);
					convertView.setTag(holder);
				}else {
					holder = (ViewHolder) convertView.getTag();
				}
				//在热门之后的城市则显示
				if (position>=1) {
						// Type 4 covers only positions 2 and up, so this check always passes here.
						holder.nameView.setText(cities.get(position).getName());
						String currentStr = getSectionLetter(cities.get(position).getPinyin());
						String previewStr = (position - 1) >= 0 ? getSectionLetter(cities.get(position - 1).getPinyin()) : " ";
						// The header shows only on a section's first row, using the constructor's
						// comparison; baoding after beijing gives B for both, so its header is
						// hidden.
						if (!previewStr.equals(currentStr)) {
							holder.alphaView.setVisibility(View.VISIBLE);
							holder.alphaView.setText(currentStr);
						} else {
							holder.alphaView.setVisibility(View.GONE);
						}
				}
			}
			return convertView;
		}

		/**
		 * 列表项的视图缓存
		 *
		 */
		private class ViewHolder {
			TextView alphaView;
			TextView nameView;
		}
	}
}
