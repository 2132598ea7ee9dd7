/*
 * A release screen whose only behaviour is the back button; its lifecycle hooks are empty.
 */
package com.belriria.toplay.activity;

import android.view.View;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.utils.activity.ActivityStack;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 发布高级活动页面
 */
@ContentView(R.layout.activity_release_senior_activity)
public class ReleaseSeniorActivityActivity extends BaseActivity
{

	@Override
	protected void handleMessage(int what)
	{

	}

	@Override
	protected void initViews()
	{

	}

	@Override
	protected void initData()
	{

	}

	/**
	 * Back closes this screen by passing its class to ActivityStack.finishActivity.
	 */
	@OnClick({R.id.btn_back})
	public void selectOnClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_back:
				ActivityStack.getInstance().finishActivity(ReleaseSeniorActivityActivity.class);
				break;
		}
	}
}
