/*
 * Loads the list of foreign city names from the backend and shows them in a grid, switching to a
 * no-data view when the list is empty. initData calls loadCities, which posts the request and
 * parses the "rows" array into the shared cities list inside the callback; only then does
 * initCityGrid attach an adapter built on that same list. Tapping a cell passes the city name to
 * selectCity, which stores it in preferences under "myCity" and closes both city-search tabs and
 * the search screen that hosts them.
 */
package com.belriria.toplay.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.toplay.search_city.City;
import com.belriria.utils.activity.ActivityStack;
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.http.GsonHelper;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.toast.AppContext;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 
* @ClassName: SearchCityTab2Activity 
* @Description: 国外城市搜索第二个tab:从后台取数据
 */
@ContentView(R.layout.activity_search_city_tab2)
@SuppressLint("NewApi")
public class SearchCityTab2Activity extends BaseActivity{

	/**
	 * Stays empty until a successful load calls initCityGrid, because the adapter is only attached
	 * there.
	 */
	@ViewInject(R.id.recent_city)
	private GridView recentCityGrid;
	
	// 空内容显示
	@ViewInject(R.id.tv_nodata)
	private TextView noDataView; 
	
	/**
	 * The adapter and the click listener both read this one list instance, so a grid position is
	 * always an index into it.
	 */
	private List<City> cities = new ArrayList<City>();

	@Override
	protected void handleMessage(int what) {
		
	}

	@Override
	protected void initViews() {
		
	}

	@Override
	protected void initData() {
		// The list is not cleared first, so every call appends the fetched names to whatever
		// cities already holds.
		loadCities();
	}

	/**
	 * Persists the choice before finishing any screens, so whatever reads "myCity" later already
	 * sees the new value.
	 */
	private void selectCity(String city) {
		AppContext.getInstance().showToast("您选择的城市是：" + city);
		ActivityNavigator.getInstance().getPreferences().putString("myCity",city);
		// The two tab activities close first and the SearchCityActivity container last, which
		// takes the user back to the screen that opened the search.
		ActivityStack.getInstance().finishActivity(SearchCityTab1Activity.class);
		ActivityStack.getInstance().finishActivity(SearchCityTab2Activity.class);
		ActivityStack.getInstance().finishActivity(SearchCityActivity.class);
	}

	/**
	 * 创建城市列表
	 */
	private void initCityGrid() {

		// The adapter is created once the response has filled cities, which is why initCityGrid is
		// called from the callback and not from initViews.
		recentCityGrid.setAdapter(new CityAdapter(this, cities));
		recentCityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// i is the grid position; getView draws cities.get(position), so cities.get(i) is
				// the tapped city.
				selectCity(cities.get(i).getName());
			}
		});
	}
	
	class CityAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;

		private List<City> cities;

		public CityAdapter(Context context, List<City> cities) {
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
			this.cities = cities;
		}

		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {

			// A new row is inflated on every call and the recycled view is not reused.
			View v = inflater.inflate(R.layout.item_city, null);
			TextView hotCity = (TextView) v.findViewById(R.id.city);
			hotCity.setText(cities.get(position).getName());
			return v;
		}
	}
	
	/**
	 * 查询城市
	 */
	public void loadCities() {
		RequestParams param = new RequestParams();
		param.addQueryStringParameter("type", "abroadCitys");
		// type=abroadCitys is sent as a query-string parameter on the POST; onResponse runs when
		// the request completes.
		HttpHelper.getInstance().post("https://www.service-host.example/woyaowan/api/activity/getCitys", param, new HttpCallback() {
			@Override
			public void onResponse(HttpResponse result) {
				try {
					dismissLoading();
					// Code 1 means success; any other code shows the server's message as a toast
					// and leaves both views as they were.
					if (result.getCode() == 1) {
						// getData is a JSON object string whose "rows" is an array of plain names,
						// e.g. {"rows":["Tokyo","Paris"]} yields two City entries.
						JSONObject resultObject = new JSONObject(result.getData());
						List<String> list = GsonHelper
								.getGson().fromJson(
										resultObject
												.getJSONArray("rows")
												.toString(),
										new TypeToken<List<String>>() {
										}.getType());
						for(String city:list) {
							City citySimple = new City(city);
							cities.add(citySimple);
						}
						// With an empty "rows" array nothing is added, so the no-data text is
						// shown and the grid stays hidden.
						if (cities.size() > 0) {
							initCityGrid();
							noDataView.setVisibility(View.GONE);
							recentCityGrid.setVisibility(View.VISIBLE);
						} else {
							noDataView.setVisibility(View.VISIBLE);
							recentCityGrid.setVisibility(View.GONE);
						}
					} else {
						
						AppContext.getInstance().showToast(result.getMessage());
					}

				} catch (Exception e) {
					// A malformed body or a missing "rows" key ends up here and is shown to the
					// user as the exception message.
					e.printStackTrace();
					AppContext.getInstance().showToast(e.getMessage());
				}
			}

		});
		// The spinner is shown after the request has been sent and is dismissed at the start of
		// onResponse.
		showLoading();
	}
}
