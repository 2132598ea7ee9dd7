/*
 * Shows the logged-in user's account detail history as one paged list mixing month summary rows
 * with individual entry rows. loadIncomeDetails posts the user token with start and limit. Its
 * callback stores the reply in the inherited response field and posts code 1036. handleMessage
 * flattens each month DTO into a header AccountIncomeDetail followed by one AccountIncomeDetail
 * per water detail, skipping yushouru entries, and appends them all to items. getView picks the
 * header or entry layout per row from isMonth. onResume, pull-down and the setupListView listener
 * clear items to restart from offset 0, while pull-up appends.
 */
package com.belriria.toplay.activity;

import android.annotation.SuppressLint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.adapter.ActivityListAdapter;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.toplay.bean.domain.AccountIncomeDetail;
import com.belriria.toplay.bean.dto.AccountDetailWaterDTO;
import com.belriria.toplay.bean.dto.AccountWaterDTO;
import com.belriria.toplay.callback.ItemViewProvider;
import com.belriria.toplay.common.UserManager;
import com.belriria.toplay.com.enums.AccountWaterType;
import com.belriria.toplay.holder.ViewHolder;
import com.belriria.utils.http.GsonHelper;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.pulltorefresh.PullToRefreshBase;
import com.belriria.utils.pulltorefresh.PullToRefreshListView;
import com.belriria.utils.toast.AppContext;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的-收支明细
 */
@ContentView(R.layout.activity_listview)
public class MyIncomeDetailActivity extends BaseActivity {

    @ViewInject(R.id.listview)
    private PullToRefreshListView listView;

    /**
     * Holds AccountIncomeDetail rows of both kinds, month headers and entries; its size is sent as
     * start, so clearing it restarts paging at 0.
     */
    private List<Object> items = new ArrayList<Object>();

    private ActivityListAdapter adapter;

    /**
     * 获得收支明细
     */
    private void loadIncomeDetails() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
        // start counts rows held, including one header per month and only the entries that were
        // kept: one month with 3 kept entries gives start 4 on the next request.
        params.addQueryStringParameter("start", items.size() + "");
        params.addQueryStringParameter("limit", "10");
        HttpHelper.getInstance().post("https://www.server.example/woyaowan/api/accountDetails/getAccountDetails", params, new HttpCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                MyIncomeDetailActivity.this.response = response;
                handler.sendEmptyMessage(1036);
            }
        });
        // The loading dialog is only shown for an empty list, so a pull-up load adds none.
        if (items.size() <= 0) {
            showLoading();
        }
    }

    @Override
    protected void handleMessage(int what) {
        try {
            dismissLoading();
            switch (what) {
                case 1036:
                    if(response.getCode() == 1){   //成功
                        final JSONObject json = new JSONObject(response.getData());
                        List<AccountDetailWaterDTO> dtos=GsonHelper.getGson().fromJson(json.getJSONArray("rows").toString(), new TypeToken<List<AccountDetailWaterDTO>>() {
                        }.getType());
                        // Each month DTO becomes a header row carrying months, shouru and zhichu,
                        // followed by its entry rows, so headers always precede their own entries
                        // in items.
                        for(int i=0;i<dtos.size();i++){
                            AccountDetailWaterDTO dto=dtos.get(i);
                            AccountIncomeDetail bean=new AccountIncomeDetail();
                            bean.setIsMonth(true);
                            bean.setMonths(dto.getMonths());
                            bean.setShouru(dto.getShouru());
                            bean.setZhichu(dto.getZhichu());
                            items.add(bean);
                            for(int j=0;j<dto.getWaterDetails().size();j++){
                                AccountWaterDTO waterDTO=dto.getWaterDetails().get(j);
                                // Entries whose account type string equals yushouru are not
                                // listed; a month with 3 details, one of them yushouru, yields 1
                                // header and 2 entry rows.
                                if(!waterDTO.getAccountType().toString().equals(AccountWaterType.yushouru.toString())){
                                    AccountIncomeDetail bean_1=new AccountIncomeDetail();
                                    bean_1.setIsMonth(false);
                                    bean_1.setAccountType(waterDTO.getAccountType());
                                    bean_1.setCreateTime(waterDTO.getCreateTime());
                                    bean_1.setAmt(waterDTO.getAmt());
                                    bean_1.setOrderName(waterDTO.getOrderName());
                                    items.add(bean_1);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // The empty state appears only when no rows of either kind are held.
                        if (items.size() <= 0) {
                            items.clear();
                            listStatus.showEmpty();
                        }
                    }else if(response.getCode() == 2){        //需要重新登录
                        autoLogin(this);
                    }else{
                        AppContext.getInstance().showToast(response.getMessage());
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppContext.getInstance().showToast(e.getMessage());
        } finally {
            listView.onRefreshComplete();
        }
    }

    @Override
    protected void initTitle() {
        // Sets the title and adds the back button.
        setTitleText("收支明细");
        initBackButton();
    }

    @Override
    protected void initViews() {
        // The listener given to setupListView clears items and reloads, so it fetches from offset
        // 0.
        setupListView(listView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                items.clear();
                adapter.notifyDataSetChanged();
                loadIncomeDetails();
            }
        });

        // getView reads rows back through this adapter field, which is set before the list gets
        // the adapter.
        adapter = new ActivityListAdapter(items, new ItemViewProvider() {
            @Override
            @SuppressLint("InflateParams")
            public View getView(View convertView, Object data, final int position) {
                // Every item must be an AccountIncomeDetail, since rows are cast without checking.
                final AccountIncomeDetail bean = (AccountIncomeDetail)adapter.getItem(position);

                // One layout serves both row kinds; a recycled view may have been the other kind,
                // so both branches below set the visibility of both parts.
                ViewHolder holder = null;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(MyIncomeDetailActivity.this).inflate(R.layout.income_list_item, null);
                    holder.categoryText=(TextView) convertView.findViewById(R.id.tv_category);
                    holder.itemLayout=(LinearLayout) convertView.findViewById(R.id.ll_item);
                    holder.dateText=(TextView) convertView.findViewById(R.id.tv_date);
                    holder.timeText=(TextView) convertView.findViewById(R.id.tv_time);
                    holder.iconImage=(ImageView) convertView.findViewById(R.id.iv_image1);
                    holder.amountText=(TextView) convertView.findViewById(R.id.tv_price);
                    holder.nameText=(TextView) convertView.findViewById(R.id.tv_name);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                if(bean.getIsMonth()){
                    holder.categoryText.setVisibility(View.VISIBLE);
                    holder.itemLayout.setVisibility(View.GONE);
                    // The totals are wrapped in <u> tags and passed through Html.fromHtml so they
                    // render underlined, e.g. months 3 gives a line starting with "3月".
                    String info=bean.getMonths()+"月总支出<u>"+bean.getZhichu()+"</u>元，总收人<u>"+bean.getShouru()+"</u>元";
                    holder.categoryText.setText(Html.fromHtml(info));

                }else{
                    holder.categoryText.setVisibility(View.GONE);
                    holder.itemLayout.setVisibility(View.VISIBLE);
                    holder.dateText.setText(bean.getCreateTime());
                    // Type shouru gets the shou icon and a "+" prefix; any other type gets the zhi
                    // icon and "-", so an amt of 50 shows "+50" or "-50".
                    if(bean.getAccountType().toString().equals(AccountWaterType.shouru.toString())){
                        holder.iconImage.setImageResource(R.drawable.icon_shou);
                        holder.amountText.setText("+"+bean.getAmt());
                    }else{
                        holder.iconImage.setImageResource(R.drawable.icon_zhi);
                        holder.amountText.setText("-"+bean.getAmt());
                    }
                    holder.nameText.setText(bean.getOrderName());
                }
                return convertView;
            }
        });
        listView.setAdapter(adapter);
        // Pull-down clears items and loads from 0; pull-up loads the next page from items.size().
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                items.clear();
                adapter.notifyDataSetChanged();
                loadIncomeDetails();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadIncomeDetails();
            }
        });
    }

    @Override
    protected void onResume() {
        // Each resume reloads from the first page; the adapter must exist already, so initViews
        // has to run first.
        super.onResume();
        items.clear();
        adapter.notifyDataSetChanged();
        showLoading();
        loadIncomeDetails();
    }
}
