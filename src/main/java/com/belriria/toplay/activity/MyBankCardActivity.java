/*
 * Shows two non-scrolling lists of bank cards, each filled from entries built in code when the
 * views are initialised. initViews fills the first list and then the second. Each list has its own
 * data list and adapter, rendered into bank_card_list_item rows that show the bank name and a card
 * tail label. Item clicks on both lists, and clicks on the change-card layout, lead to no action.
 */
package com.belriria.toplay.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.adapter.ActivityListAdapter;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.toplay.bean.AllBean;
import com.belriria.toplay.holder.ViewHolder;
import com.belriria.toplay.callback.ItemViewProvider;
import com.belriria.utils.widgets.listview.NoScrollListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_my_bank_info)
public class MyBankCardActivity extends BaseActivity {
	
	@ViewInject(R.id.no_scroll_listview)
	private NoScrollListView	no_scroll_list;
	/**
	 * Backing list for the first adapter. It is created in initIcbcCards, so it stays null until
	 * initViews has run.
	 */
	private List<Object>	  icbcCards;
	private ActivityListAdapter	  icbcAdapter;
	
	@ViewInject(R.id.no_scroll_listview2)
	private NoScrollListView	no_scroll_list2;
	private List<Object>	  cgbCards;
	private ActivityListAdapter	  cgbAdapter;
	
	@Override
	protected void initTitle() {
		initBackButton();
		setTitleText("我的银行卡");
	}
	
	@Override
	protected void handleMessage(int what) {
	}
	
	@Override
	protected void initViews() {
		initIcbcCards();
		initCgbCards();
	}
	
	private void initIcbcCards() {
		icbcCards = new ArrayList<Object>();
		// Builds two entries whose category text ends in the loop index, so the labels end in 0000
		// and 0001.
		for (int i = 0; i < 2; i++) {
			AllBean bean = new AllBean();
			bean.setName("中国工商银行");
			bean.setCategory("尾号 000" + i);
			icbcCards.add(bean);
		}
		
		// The row provider reads its item back through icbcAdapter. This works because the field
		// is assigned before setAdapter, and getView runs only after the list has the adapter.
		icbcAdapter = new ActivityListAdapter(icbcCards, new ItemViewProvider() {
			@Override
			public View getView(View convertView, Object value, int position) {
				ViewHolder holder = null;
				final AllBean bean = (AllBean) icbcAdapter.getItem(position);
				
				// Inflates the row and caches its two text views only for a fresh row; recycled
				// rows take the holder from their tag.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(MyBankCardActivity.this).inflate(R.layout.bank_card_list_item, null);
					holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
					holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				
				holder.tvName.setText(bean.getName());
				holder.tvContent.setText(bean.getCategory());
				
				return convertView;
			}
		});
		
		no_scroll_list.setAdapter(icbcAdapter);
		no_scroll_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}
		});
	}
	
	private void initCgbCards() {
		cgbCards = new ArrayList<Object>();
		// Same construction as the first list, giving two entries under the second bank name with
		// tail labels ending 0000 and 0001.
		for (int i = 0; i < 2; i++) {
			AllBean bean = new AllBean();
			bean.setName("广发银行");
			bean.setCategory("尾号 000" + i);
			cgbCards.add(bean);
		}
		
		cgbAdapter = new ActivityListAdapter(cgbCards, new ItemViewProvider() {
			@Override
			public View getView(View convertView, Object value, int position) {
				ViewHolder holder = null;
				final AllBean bean = (AllBean) cgbAdapter.getItem(position);
				
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(MyBankCardActivity.this).inflate(R.layout.bank_card_list_item, null);
					holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
					holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				
				holder.tvName.setText(bean.getName());
				holder.tvContent.setText(bean.getCategory());
				
				return convertView;
			}
		});
		
		// Each list keeps its own adapter, so the two card groups are rendered and counted
		// independently.
		no_scroll_list2.setAdapter(cgbAdapter);
		no_scroll_list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}
		});
		
	}
	
	@OnClick(R.id.ll_bank_card_change)
	public void laiLiaoChangeClick(View v) {
		// The switch has only a default branch, so clicks on the change-card layout have no
		// effect.
		switch (v.getId()) {
		default:
			break;
		}
	}
	
}
