/*
 * Lists a merchant's staff page by page and lets the user select several members and delete them
 * together. Each request posts with the user's token and stores the reply in the inherited
 * response field. It then sends a message code to the handler, which reads that field: 1058 is a
 * page of staff and 1059 is a deletion. Pages are appended to staffList, which also backs the
 * adapter, so the list size doubles as the next start offset. Edit mode swaps the add button for
 * the bottom bar and shows a check box on every row.
 */
package com.belriria.toplay.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.adapter.ActivityListAdapter;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.toplay.bean.dto.MerchantDTO;
import com.belriria.toplay.callback.ItemViewProvider;
import com.belriria.toplay.common.UserManager;
import com.belriria.toplay.holder.ViewHolder;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.GsonHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.image.ImageLoader;
import com.belriria.utils.pulltorefresh.PullToRefreshBase;
import com.belriria.utils.pulltorefresh.PullToRefreshListView;
import com.belriria.utils.toast.AppContext;
import com.belriria.utils.widgets.button.FButton;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.activity_business_staff_manage)
public class BusinessStaffManageActivity extends BaseActivity {

	@ViewInject(R.id.listview)
	private PullToRefreshListView listView;
	@ViewInject(R.id.btn_add)
	private FButton addButton;
	@ViewInject(R.id.ll)
	private LinearLayout bottomLayout;

	private ActivityListAdapter adapter;

	/**
	 * Backs the adapter directly and holds MerchantDTO rows typed as Object; every change to it is
	 * followed by notifyDataSetChanged.
	 */
	private List<Object> staffList = new ArrayList<Object>();
	private int[] defaultPhotos = { R.drawable.default_member_photo,
			R.drawable.default_member_photo, R.drawable.default_member_photo,
			R.drawable.default_member_photo };

	/**
	 * Read only by toggleEditMode: false means enter edit mode and true means leave it. The
	 * buttons that method installs flip it just before calling back in.
	 */
	private Boolean isEditMode = false;// 是否是编辑模式
	private Boolean isAllSelected = false;// 状态：全选/全不选

	/**
	 * Sends the quoted, comma-separated numbers built in selectOnClick, such as "'111','222'", as
	 * one mobileNo parameter. The reply arrives as message 1059.
	 */
	private void deleteStaff(String mobileNos) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", UserManager.getInstance().getUser()
				.getToken());
		params.addQueryStringParameter("mobileNo", mobileNos);
		HttpHelper.getInstance().post("https://www.app.example/woyaowan/api/merchantMember/deleteMerchantMember", params,
				new HttpCallback() {
					@Override
					public void onResponse(HttpResponse response) {
						BusinessStaffManageActivity.this.response = response;
						BusinessStaffManageActivity.this.handler.sendEmptyMessage(1059);
					}
				});
		// The post returns before the reply arrives, so the loading view is shown here and
		// dismissed in handleMessage.
		showLoading();
	}

	// 切换编辑模式
	private void toggleEditMode() {
		// Worked trace: the flag starts false, so the first press of the title's edit button
		// enters edit mode and installs a done button. Done sets the flag to true and calls back
		// into the else branch, which restores normal mode. That branch installs an edit button
		// that sets the flag back to false before calling.
		if (!isEditMode) {
			// 是编辑模式
			addButton.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.VISIBLE);
			// Entering or leaving edit mode resets every row to unchecked, so a selection never
			// survives a mode change.
			for (int i = 0; i < staffList.size(); i++) {
				((MerchantDTO) staffList.get(i)).setIsEdit(true);
				((MerchantDTO) staffList.get(i)).setIsCheck(false);
				adapter.notifyDataSetChanged();
			}
			setRightButton(0, "完成", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isEditMode = !isEditMode;
					toggleEditMode();
				}
			});
		} else {
			addButton.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.GONE);
			for (int i = 0; i < staffList.size(); i++) {
				((MerchantDTO) staffList.get(i)).setIsEdit(false);
				((MerchantDTO) staffList.get(i)).setIsCheck(false);
				adapter.notifyDataSetChanged();
			}
			setRightButton(0, "编辑", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isEditMode = !isEditMode;
					toggleEditMode();
				}
			});
		}
	}

	/**
	 * Requests ten rows starting at the current list size; with 20 rows loaded it sends start 20.
	 * A refresh must clear staffList first to get the first page.
	 */
	private void loadStaff() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", UserManager.getInstance().getUser()
				.getToken());
		params.addQueryStringParameter("start", "" + staffList.size());
		params.addQueryStringParameter("limit", "10");
		HttpHelper.getInstance().post("https://www.app.example/woyaowan/api/merchantMember/queryMertMemPage", params,
				new HttpCallback() {
					@Override
					public void onResponse(HttpResponse response) {
						BusinessStaffManageActivity.this.response = response;
						BusinessStaffManageActivity.this.handler.sendEmptyMessage(1058);
					}
				});
		// The blocking loading view appears only for the first page, so pulling up for more keeps
		// the list visible.
		if (staffList.size() <= 0)
			showLoading();
	}

	@Override
	protected void handleMessage(int what) {
		try {
			// Both indicators are ended before the switch, so they stop for every outcome,
			// including a thrown exception.
			dismissLoading();
			listView.onRefreshComplete();
			switch (what) {
			case 1058:
				// Code 1 is success, code 2 calls autoLogin, and any other code shows the server's
				// message.
				if (response.getCode() == 1) {
					JSONObject res = new JSONObject(response.getData());
					List<MerchantDTO> _staffList = GsonHelper.getGson()
							.fromJson(res.getJSONArray("rows").toString(),
									new TypeToken<List<MerchantDTO>>() {
									}.getType());
					staffList.addAll(_staffList);
					adapter.notifyDataSetChanged();

					// The list is empty here only when nothing has loaded at all, which shows the
					// empty state.
					if (staffList.size() <= 0) {
						staffList.clear();
						listStatus.showEmpty();
					}
				} else if (response.getCode() == 2) {
					autoLogin(this);
				} else {
					AppContext.getInstance().showToast(response.getMessage());
				}
				break;
			case 1059:
				if (response.getCode() == 1) {
					AppContext.getInstance().showToast("删除员工成功");
					// After a successful delete, the list is cleared and reloaded from offset 0,
					// so removed members disappear and paging restarts.
					staffList.clear();
					adapter.notifyDataSetChanged();
					loadStaff();
				} else if (response.getCode() == 2) {
					autoLogin(this);
				} else {
					AppContext.getInstance().showToast(response.getMessage());
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppContext.getInstance().showToast(e.getMessage());
		}
	}

	@Override
	protected void initTitle() {
		initBackButton();
		setTitleText("员工管理");
		// This first listener does not flip isEditMode, because the flag already starts false,
		// which makes toggleEditMode enter edit mode.
		setRightButton(0, "编辑", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleEditMode();
			}
		});
	}

	@Override
	protected void initViews() {

		setupListView(listView, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				staffList.clear();
				adapter.notifyDataSetChanged();
				loadStaff();
			}
		});

		adapter = new ActivityListAdapter(staffList, new ItemViewProvider() {
			@Override
			public View getView(View convertView, Object dataObject,
					int position) {
				final MerchantDTO merchant = ((MerchantDTO) adapter
						.getItem(position));
				ViewHolder holder = null;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(BusinessStaffManageActivity.this).inflate(
							R.layout.bussiness_staff_list_item, null);
					holder.headImage = (ImageView) convertView
							.findViewById(R.id.iv_image);
					holder.nameText = (TextView) convertView
							.findViewById(R.id.tv_name);
					holder.itemLayout = (LinearLayout) convertView
							.findViewById(R.id.ll_item);
					holder.checkLayout = (LinearLayout) convertView
							.findViewById(R.id.ll_item2);
					holder.checkImage = (ImageView) convertView
							.findViewById(R.id.radio);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Only the first row shows the ll_item block, so it acts as a header above the
				// list.
				holder.itemLayout.setVisibility(position == 0 ? View.VISIBLE
						: View.GONE);
				holder.nameText
						.setText(merchant.getNickname().isEmpty() ? merchant
								.getMobileNo() : merchant.getNickname());
				ImageLoader.getInstance().display(holder.headImage,
						merchant.getHeadPath(), R.drawable.default_member_photo);

				if (merchant.getIsEdit()) {
					holder.checkImage
							.setImageResource(merchant.getIsCheck() ? R.drawable.icon_check2_on
									: R.drawable.icon_check2);
					holder.checkImage.setVisibility(View.VISIBLE);
					final ViewHolder selectedHolder = holder;
					// Tapping the check area flips the row's isCheck flag and swaps its image
					// directly, without refreshing the list. The delete button later reads that
					// flag.
					holder.checkLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selectedHolder.checkImage
									.setImageResource(!merchant.getIsCheck() ? R.drawable.icon_check2_on
											: R.drawable.icon_check2);
							merchant.setIsCheck(!merchant.getIsCheck());
						}
					});
				} else {
					holder.checkImage.setVisibility(View.GONE);
					// Rows are recycled, so the listener is cleared here; otherwise a reused row
					// could toggle selection outside edit mode.
					holder.checkLayout.setOnClickListener(null);
				}

				holder.headImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Photo taps do nothing while editing, so selecting rows never opens a
						// member page.
						if (!merchant.getIsEdit()) {
							Bundle b = new Bundle();
							b.putSerializable("memberNo",
									merchant.getMemberNo());
							ActivityNavigator.getInstance().startActivity(MyActivity.class, b);
						}
					}
				});
				return convertView;
			}
		});
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				staffList.clear();
				adapter.notifyDataSetChanged();
				loadStaff();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadStaff();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume clears and reloads, so members added elsewhere appear on return. The
		// adapter built in initViews must already exist at this point.
		staffList.clear();
		adapter.notifyDataSetChanged();
		showLoading();
		loadStaff();
	}

	@OnClick({ R.id.btn_add, R.id.btn_all, R.id.btn_delete })
	public void selectOnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			ActivityNavigator.getInstance().startActivity(BusinessAddStaffActivity.class);
			break;
		case R.id.btn_all:
			// Each press flips between checking and unchecking every row, and also marks every row
			// as editable.
			isAllSelected = !isAllSelected;
			for (int i = 0; i < staffList.size(); i++) {
				((MerchantDTO) staffList.get(i)).setIsEdit(true);
				((MerchantDTO) staffList.get(i)).setIsCheck(isAllSelected);
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.btn_delete:

			// Builds a quoted, comma-separated list of checked mobile numbers; with rows 111 and
			// 222 checked it becomes "'111','222'". An empty result means nothing was selected.
			String mobileNos = "";
			for (int i = 0; i < staffList.size(); i++) {
				if (((MerchantDTO) staffList.get(i)).getIsCheck())
					mobileNos = mobileNos.isEmpty() ? "'"
							+ ((MerchantDTO) staffList.get(i)).getMobileNo()
							+ "'" : mobileNos + ",'"
							+ ((MerchantDTO) staffList.get(i)).getMobileNo()
							+ "'";
			}
			if (mobileNos.isEmpty()) {
				AppContext.getInstance().showToast("请选择要删除的员工");
			} else {
				deleteStaff(mobileNos);
			}
			break;
		default:
			break;
		}
	}
}
