/*
 * Release screen whose only behaviour is double-back-to-exit. The first back press shows a toast
 * and records the time, and a second press within exitIntervalMillis closes the whole app through
 * ActivityStack.
 */
package com.belriria.toplay.activity;

import android.annotation.SuppressLint;
import android.view.KeyEvent;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.utils.activity.ActivityStack;
import com.belriria.utils.toast.AppContext;
import com.lidroid.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_release)
@SuppressLint("NewApi")
public class ReleaseActivity extends BaseActivity {
    private long exitIntervalMillis = 2000;
    private long lastBackPressTime = 0;

    @Override
    protected void handleMessage(int code) {
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // a second back press within the interval exits the app
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            long currentTime = System.currentTimeMillis();
            // For example, a press at 10000 ms is recorded, and one at 11500 ms (1500 ≤ 2000)
            // exits. One at 12500 ms would instead show the toast again and restart the window.
            // Because lastBackPressTime starts at 0, the first press always shows the toast.
            if (currentTime - lastBackPressTime > exitIntervalMillis) {
                AppContext.getInstance().showToast("再点一次退出系统");
                lastBackPressTime = currentTime;
            } else {
                ActivityStack.getInstance().exitApp(getApplicationContext());
            }
            // Back is always consumed here, so the activity never closes through the default back
            // handling.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
