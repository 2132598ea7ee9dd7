/*
 * Lists the members who signed up for an activity in a pull-to-refresh list, using only data from
 * the intent: the count in the title and the MemberRows parcelled under "applyedMember". No server
 * request is made, so handleMessage only clears loading. Tapping a row opens MyActivity for that
 * member's number.
 */
package com.belriria.toplay.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.adapter.ActivityListAdapter;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.toplay.bean.domain.MemberRows;
import com.belriria.toplay.callback.ItemViewProvider;
import com.belriria.toplay.holder.ViewHolder;
import com.belriria.utils.date.DateFormatter;
import com.belriria.utils.image.ImageLoader;
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.pulltorefresh.PullToRefreshListView;
import com.belriria.utils.toast.AppContext;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_listview)
public class ActivityJoinMembersActivity extends BaseActivity
{
	@ViewInject(R.id.listview)
	private PullToRefreshListView				listView;
	private ActivityListAdapter					adapter;
	/**
	 * Stays empty when the intent has no "applyedMember" list.
	 */
	private List<Object>						members	= new ArrayList<Object>();
	private String activityNo;
	
	@Override
	protected void handleMessage(int type)
	{
		try
		{
			dismissLoading();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			AppContext.getInstance().showToast(e.getMessage());
		}
	}

	@Override
	protected void initTitle()
	{
		// If "applyedNum" is absent, string concatenation puts "null" into the title.
		setTitleText("报名("+ getIntent().getStringExtra("applyedNum")+"人)");

		initBackButton();
	}

	@Override
	protected void initData()
	{
		activityNo = getIntent().getStringExtra("activityNo");
		// The guard leaves the list empty instead of adding a missing extra.
		if(getIntent().hasExtra("applyedMember"))
		{
			ArrayList<MemberRows> applyedMembers = getIntent().getParcelableArrayListExtra("applyedMember");
			members.addAll(applyedMembers);
		}
		
		setupListView(listView,new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
			}
		});
		adapter = new ActivityListAdapter(members, new ItemViewProvider()
		{
			@Override
			public View getView(View convertView, Object data, int position)
			{
				MemberRows item = (MemberRows) adapter.getItem(position);
				final ViewHolder holder;
				if (convertView == null)
				{
					holder = new ViewHolder();
					convertView = LayoutInflater.from(ActivityJoinMembersActivity.this).inflate(R.layout.member_list_item, null);

					holder.iconView = (ImageView) convertView.findViewById(R.id.iv_image);
					holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
					holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
					holder.ticketNumText = (TextView) convertView.findViewById(R.id.ticket_num);
					
					convertView.setTag(holder);
				}
				else
				{
					holder = (ViewHolder) convertView.getTag();
				}

				holder.nameText.setText(item.getNickname());
				holder.timeText.setVisibility(View.VISIBLE);
				// createTime is shown as yyyy-MM-dd HH:mm.
				holder.timeText.setText(DateFormatter.format2(item.getCreateTime(),"yyyy-MM-dd HH:mm"));
				// A productNum of 3 is shown as X3票.
				holder.ticketNumText.setText("X"+item.getProductNum()+"票");
				ImageLoader.getInstance().display(holder.iconView, item.getHeadPath(),R.drawable.default_member_photo);
				
				return convertView;
			}
		});
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// 列表带有下拉刷新头部，位置需减一
				MemberRows item = (MemberRows) adapter.getItem(position -1);
				
				// MyActivity receives the member's number under "memberNo".
				Bundle bundle = new Bundle();
				bundle.putSerializable("memberNo", item.getMemberNo());
				ActivityNavigator.getInstance().startActivity(MyActivity.class, bundle);
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
	}

	
}
