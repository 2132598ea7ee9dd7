/*
 * Gives every screen subclass a fixed start-up order in onCreate: register with ActivityStack,
 * inject, then the three init hooks, so the hooks can already use injected fields and the header
 * views. onDestroy unregisters the same WeakReference object that onCreate registered, which the
 * stack's identity-based removal needs. The header helpers look up their views by id in the
 * current layout, so a subclass using them needs a layout that contains those ids. Subclasses must
 * implement handleMessage(int), even when they never send messages.
 */
package com.belriria.utils.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.utils.activity.ActivityStack;
import com.lidroid.xutils.ViewUtils;

import java.lang.ref.WeakReference;

/**
 * The base of the app's screens: registers with the ActivityStack, runs the xUtils injection
 * (layout, views, clicks), then initTitle(), initViews(), initData(); drives the shared header
 * (view_header: btn_left, app_title_context, btn_right). Messages sent to {@link #handler} arrive in
 * {@link #handleMessage(int)} on the main thread.
 */
public abstract class CoreActivity extends FragmentActivity {

    /**
     * Only msg.what reaches subclasses; arg1, arg2 and obj are dropped.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            CoreActivity.this.handleMessage(msg.what);
        }
    };

    private WeakReference<Activity> activityRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference<Activity>(this);
        ActivityStack.getInstance().addActivity(activityRef);
        // Must run before the init hooks, which rely on the injected fields and the layout set
        // here.
        ViewUtils.inject(this);
        initTitle();
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(activityRef);
    }

    protected abstract void handleMessage(int what);

    protected void initTitle() {
    }

    protected void initViews() {
    }

    protected void initData() {
    }

    /**
     * A back arrow on btn_left that hides the keyboard and closes the screen.
     */
    public void initBackButton() {
        // The empty text clears any header text, so only the arrow shows.
        setHeaderButton(R.id.btn_left, R.drawable.arrow_left, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard first, while the window still has its token.
                hideSoftInput();
                finish();
            }
        });
    }

    public void setTitleText(String text) {
        TextView title = (TextView) findViewById(R.id.app_title_context);
        // Made visible here, so the layout may start with the title hidden.
        title.setVisibility(View.VISIBLE);
        title.setText(text);
    }

    /**
     * Shows the header button btnId with the icon drawableRes on its left (none when 0), the text and the listener.
     */
    public void setHeaderButton(int btnId, int drawableRes, String text, View.OnClickListener listener) {
        Button button = (Button) findViewById(btnId);
        button.setVisibility(View.VISIBLE);
        // With 0 the button keeps whatever drawables it already had; they are not cleared.
        if (drawableRes != 0) {
            button.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
        }
        button.setText(text);
        button.setOnClickListener(listener);
    }

    public void setRightButton(int drawableRes, String text, View.OnClickListener listener) {
        setHeaderButton(R.id.btn_right, drawableRes, text, listener);
    }

    public void hideSoftInput() {
        View focus = getCurrentFocus();
        if (focus == null) {
            // With nothing focused, the decor view's token is used, which belongs to the same
            // window.
            focus = getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }
}
