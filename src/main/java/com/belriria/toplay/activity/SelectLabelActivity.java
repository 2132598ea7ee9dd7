/*
 * Shows every activity label from the backend as a toggleable chip in a grid and returns the
 * checked ones to the caller. initData reads up to three already chosen labels from the intent and
 * builds the grid; each onResume clears the list and calls loadLabels, whose response travels
 * through the shared response field and message 1009 to handleMessage, which rebuilds the list of
 * AllBean items with those labels pre-checked. A tap flips the bean's isCheck flag, and the
 * confirm button joins the checked names with commas, requires between one and three, and returns
 * them under "labels" with result code 202.
 */
package com.belriria.toplay.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.adapter.ActivityListAdapter;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.toplay.bean.AllBean;
import com.belriria.toplay.callback.ItemViewProvider;
import com.belriria.toplay.common.UserManager;
import com.belriria.toplay.holder.ViewHolder;
import com.belriria.utils.activity.ActivityStack;
import com.belriria.utils.http.GsonHelper;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.pulltorefresh.PullToRefreshBase;
import com.belriria.utils.pulltorefresh.PullToRefreshGridView;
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
* @ClassName: SelectLabelActivity 
* @Description: 活动标签
 */
@ContentView(R.layout.activity_select_label)
@SuppressLint("NewApi")
public class SelectLabelActivity extends BaseActivity {
	
	@ViewInject(R.id.gridview)
	private PullToRefreshGridView labelGrid;
	private ActivityListAdapter adapter;
	/**
	 * Declared as List<Object> to suit ActivityListAdapter; every entry is an AllBean, and both
	 * getView and the confirm handler cast to it.
	 */
	private List<Object> labels = new ArrayList<Object>();
	
	/**
	 * Filled from the "label1" to "label3" intent extras in initData; isPreselected compares each
	 * downloaded label against them.
	 */
	private String selectedLabel1 = "";
	private String selectedLabel2 = "";
	private String selectedLabel3 = "";


	/**
	 * True when the label equals any one of the three preselected values, so a label passed by the
	 * caller starts out checked.
	 */
	private Boolean isPreselected(String label) {
		if(label.equals(selectedLabel1) || label.equals(selectedLabel2) || label.equals(selectedLabel3)) {
			return true;
		}
		return false;
	}

	private void initLabelGrid() {
		// Rows are cached in ViewHolder tags, so a recycled view skips inflating and findViewById
		// and only rebinds the text and style.
		adapter = new ActivityListAdapter(labels, new ItemViewProvider() {
			@Override
			public View getView(View convertView, Object item, final int position) {
				final AllBean bean = (AllBean) item;
				ViewHolder holder = null;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(SelectLabelActivity.this).inflate(R.layout.layout_girdview_item2, null);
					holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				holder.nameText.setText(bean.getName());
				// Checked labels get the red rounded background with white text; unchecked ones
				// get the plain rounded background with the normal text colour.
				if (bean.getIsCheck()) {
					holder.nameText.setBackground(getResources().getDrawable(R.drawable.corners_bg_red2));
					holder.nameText.setTextColor(getResources().getColor(R.color.white));
				} else {
					holder.nameText.setBackground(getResources().getDrawable(R.drawable.corners_bg));
					holder.nameText.setTextColor(getResources().getColor(R.color.text_color));
				}
				final ViewHolder finalHolder = holder;
				// The click handler flips the bean's flag and restyles the view itself without
				// notifyDataSetChanged; because the state lives in the bean, a later rebind draws
				// the same style.
				holder.nameText.setOnClickListener(new View.OnClickListener() { // 设置标签点击事件
							@Override
							public void onClick(View view) {
								if (bean.getIsCheck()) {
									finalHolder.nameText.setBackground(getResources().getDrawable(R.drawable.corners_bg));
									finalHolder.nameText.setTextColor(getResources().getColor(R.color.text_color));
								} else {
									finalHolder.nameText.setBackground(getResources().getDrawable(R.drawable.corners_bg_red2));
									finalHolder.nameText.setTextColor(getResources().getColor(R.color.white));
								}
								bean.setIsCheck(!bean.getIsCheck());
							}
						});

				return convertView;
			}
		});
		labelGrid.setAdapter(adapter);
		// Pull-to-refresh is turned off, so the list only reloads when the screen resumes.
		labelGrid.setMode(PullToRefreshBase.Mode.DISABLED);

		labelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
	}

	@Override
	protected void handleMessage(int what) {
		try {
			dismissLoading();
			switch (what) {
			// 1009 is the message loadLabels sends once the label request completes.
			case 1009: // 获取标签
				if (response.getCode() == 1) { // 操作成功
					// getData is a JSON object string whose "rows" array holds plain label names.
					JSONObject resultObject = new JSONObject(response.getData());
					List<String> list = GsonHelper.getGson().fromJson(
							resultObject.getJSONArray("rows").toString(), new TypeToken<List<String>>() {
							}.getType());
					// Clearing first lets a reload replace the list rather than add duplicates.
					labels.clear();
					for (String label : list) {
						AllBean bean = new AllBean();
						bean.setName(label);
						// Check marks are set only from the caller's preselection, so taps made
						// before a reload are not carried over.
						bean.setIsCheck(isPreselected(label)); // 添加活动时有的标签处于选择状态
						labels.add(bean);
					}
					adapter.notifyDataSetChanged();
				} else if (response.getCode() == 2) {
					autoLogin(this);
				} else {
					AppContext.getInstance().showToast(response.getMessage());
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppContext.getInstance().showToast(e.getMessage());
		}
	}

	@Override
	protected void initViews() {
		setTitleText("添加活动标签");
		initBackButton();
		setRightButton(0, "确认", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Builds a comma list of the checked names in grid order, e.g. checking "A" and
				// "C" gives "A,C", adding a comma only before the second and later names.
				String labelsString = ""; // 标签拼缀成的字符串
				for (int i = 0; i < labels.size(); i++) {
					AllBean bean = (AllBean) labels.get(i);
					if (bean.getIsCheck()) {
						labelsString += labelsString.equals("") ? "" : ",";
						labelsString += bean.getName();
					}
				}
				if (labelsString.isEmpty()) {
					AppContext.getInstance().showToast("请选择标签");
				} else if(labelsString.split(",").length > 3) {
					AppContext.getInstance().showToast("标签最多只能选择3个");
				} else {
				Intent returnIntent = new Intent();
	            returnIntent.putExtra("labels", labelsString);
	            // Result code 202 and the "labels" extra are what the caller reads back.
	            setResult(202, returnIntent);
	            ActivityStack.getInstance().finishActivity(SelectLabelActivity.class);
				}
			}
		});

	}

	@Override
	 protected void onResume() {  // 更新
		super.onResume();
		labels.clear();
		adapter.notifyDataSetChanged();
		loadLabels();
	}

	@Override
	protected void initData() {
		selectedLabel1 = getIntent().getStringExtra("label1");
		selectedLabel2 = getIntent().getStringExtra("label2");
		selectedLabel3 = getIntent().getStringExtra("label3");
		initLabelGrid();
	}

	/**
	 * 获取所有标签
	 */
	protected void loadLabels() {
		RequestParams param = new RequestParams();
		// The logged-in user's token is sent, so UserManager must already hold a user.
		param.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
		HttpHelper.getInstance().post("https://www.service-host.example/woyaowan/api/activity/getActivityMarks", param,
				new HttpCallback() {
					@Override
					public void onResponse(HttpResponse result) {
						// The result is stored in the shared response field before the message is
						// sent, because handleMessage reads it from there when handling 1009.
						response = result;
						handler.sendEmptyMessage(1009);
					}

				});
		showLoading();
	}
}
