/*
 * Shows the user's orders as five tabs, each holding its own list activity started from an Intent.
 * initData builds the five Intents first; setupTabs then adds them to the AnimationTabHost under
 * the tags A_TAB to E_TAB, and the first indicator is shown. Tapping a tab layout calls selectTab,
 * which switches the host by tag and then calls updateTabIndicator with the same 0-based index.
 * Tags, tab layouts and indices must therefore stay in matching order.
 */
package com.belriria.toplay.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity3;
import com.belriria.utils.widgets.tabhost.AnimationTabHost;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 我的订单
 */
@ContentView(R.layout.activity_activity_manage_order)
public class ActivityManageOrderActivity extends BaseActivity3
{
    @ViewInject(android.R.id.tabhost)
    public AnimationTabHost tabHost;
    /**
     * Built in initData and passed to createTabSpec by setupTabs, so each one must be assigned
     * before the tabs are added.
     */
    private Intent tab1Intent;
    private Intent tab2Intent;
    private Intent tab3Intent;
    private Intent tab4Intent;
    private Intent tab5Intent;

    /**
     * Its child at position 1 serves as the selection indicator, and the layout itself is the
     * click target for the tab.
     */
    @ViewInject(R.id.ly_tab1)
    private LinearLayout tab1Layout;

    @ViewInject(R.id.ly_tab2)
    private LinearLayout tab2Layout;

    @ViewInject(R.id.ly_tab3)
    private LinearLayout tab3Layout;

    @ViewInject(R.id.ly_tab4)
    private LinearLayout tab4Layout;

    @ViewInject(R.id.ly_tab5)
    private LinearLayout tab5Layout;

    /**
     * 只显示选中标签的指示
     * @param index
     */
    @SuppressLint({ "NewApi", "ResourceAsColor" })
    private void updateTabIndicator(int index)
    {
        //标签1
        this.tab1Layout.getChildAt(1).setVisibility(View.GONE);

        //标签2
        this.tab2Layout.getChildAt(1).setVisibility(View.GONE);

        //标签3
        this.tab3Layout.getChildAt(1).setVisibility(View.GONE);

        //标签4
        this.tab4Layout.getChildAt(1).setVisibility(View.GONE);

        //标签5
        this.tab5Layout.getChildAt(1).setVisibility(View.GONE);

        // All five indicators are hidden first, then only the one for index is shown. For example,
        // index 2 leaves only tab3Layout's child 1 visible, while an index outside 0 to 4 leaves
        // none visible.
        switch (index)
        {
            case 0:
                this.tab1Layout.getChildAt(1).setVisibility(View.VISIBLE);
                break;
            case 1:
                this.tab2Layout.getChildAt(1).setVisibility(View.VISIBLE);
                break;
            case 2:
                this.tab3Layout.getChildAt(1).setVisibility(View.VISIBLE);
                break;
            case 3:
                this.tab4Layout.getChildAt(1).setVisibility(View.VISIBLE);
                break;
            case 4:
                this.tab5Layout.getChildAt(1).setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 初始化标签
     */
    private void setupTabs()
    {
        // The order of these calls fixes the tab order: A_TAB holds tab1Intent, B_TAB holds
        // tab2Intent and so on, matching selectTab.
        this.tabHost.addTab(this.createTabSpec(this.tabHost, "A_TAB", R.string.manage_order_1, R.drawable.ic_launcher, this.tab1Intent));
        this.tabHost.addTab(this.createTabSpec(this.tabHost, "B_TAB", R.string.manage_order_2, R.drawable.ic_launcher, this.tab2Intent));
        this.tabHost.addTab(this.createTabSpec(this.tabHost, "C_TAB", R.string.manage_order_3, R.drawable.ic_launcher, this.tab3Intent));
        this.tabHost.addTab(this.createTabSpec(this.tabHost, "D_TAB", R.string.manage_order_4, R.drawable.ic_launcher, this.tab4Intent));
        this.tabHost.addTab(this.createTabSpec(this.tabHost, "E_TAB", R.string.manage_order_5, R.drawable.ic_launcher, this.tab5Intent));
        this.tabHost.setOpenAnimation(true);
    }

    /**
     * 初始化方法
     */
    @Override
    protected void initViews()
    {
        // Only the header is set up here; the tabs are created in initData.
        this.initBackButton();
        this.setTitleText("我的订单");
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData()
    {
        this.tab1Intent = new Intent(this, ActivityManageOrderTab1Activity.class);
        // Every tab Intent gets the "layou_flag" extra with an empty value.
        this.tab1Intent.putExtra("layou_flag","");

        this.tab2Intent = new Intent(this, ActivityManageOrderTab2Activity.class);
        this.tab2Intent.putExtra("layou_flag","");

        this.tab3Intent = new Intent(this, ActivityManageOrderTab3Activity.class);
        this.tab3Intent.putExtra("layou_flag","");

        this.tab4Intent = new Intent(this, ActivityManageOrderTab4Activity.class);
        this.tab4Intent.putExtra("layou_flag","");

        this.tab5Intent = new Intent(this, ActivityManageOrderTab5Activity.class);
        this.tab5Intent.putExtra("layou_flag","");

        // Tabs are added only after all five Intents exist, and then tab 0's indicator is shown.
        this.setupTabs();
        this.updateTabIndicator(0); //第一个标签
    }

    /**
     * UI线程发送的消息
     * @param what
     */
    @Override
    protected void handleMessage2(int what)
    {

    }

    @SuppressLint("NewApi")
    public void selectTab(int index)
    {
        // Maps the 0-based index to a tag. An unknown index leaves the current tab unchanged but
        // still calls updateTabIndicator, which then hides every indicator.
        switch (index)
        {
            case 0:
                this.tabHost.setCurrentTabByTag("A_TAB");
                break;
            case 1:
                this.tabHost.setCurrentTabByTag("B_TAB");
                break;
            case 2:
                this.tabHost.setCurrentTabByTag("C_TAB");
                break;
            case 3:
                this.tabHost.setCurrentTabByTag("D_TAB");
                break;
            case 4:
                this.tabHost.setCurrentTabByTag("E_TAB");
                break;
        }
        this.updateTabIndicator(index);
    }

    @OnClick({R.id.ly_tab1, R.id.ly_tab2, R.id.ly_tab3, R.id.ly_tab4, R.id.ly_tab5})
    public void laiLiaoChangeClick(View v)
    {
        // Each tab layout maps to its 0-based index, from ly_tab1 as 0 to ly_tab5 as 4.
        switch (v.getId())
        {
            case R.id.ly_tab1:
                this.selectTab(0);
                break;
            case R.id.ly_tab2:
                this.selectTab(1);
                break;
            case R.id.ly_tab3:
                this.selectTab(2);
                break;
            case R.id.ly_tab4:
                this.selectTab(3);
                break;
            case R.id.ly_tab5:
                this.selectTab(4);
                break;
        }
    }
}
