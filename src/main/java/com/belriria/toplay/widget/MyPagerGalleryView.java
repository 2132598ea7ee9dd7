/*
 * A Gallery used as an auto-advancing pager with an "n/total" counter. While a timer runs, every
 * interval milliseconds it posts a message to scrollHandler, which advances one item by simulating
 * a D-pad right key press. The touch listener stops the timer for the length of a touch and
 * restarts it on release or cancel. Each fling moves exactly one item in the swipe direction. The
 * page index shown and reported to the click listener is the selected position wrapped by the
 * number of indicator views.
 */
package com.belriria.toplay.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyPagerGalleryView extends Gallery implements View.OnTouchListener, AdapterView.OnItemClickListener,
    AdapterView.OnItemSelectedListener {

    private List<ImageView> indicatorViews;
    private int position = 0;
    private int lastPosition = 0;
    private Timer timer;
    private int interval;
    private LinearLayout indicatorLayout;
    private OnPageClickListener itemClickListener;

    public MyPagerGalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyPagerGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyPagerGalleryView(Context context) {
        super(context);
    }

    @SuppressLint("HandlerLeak")
    private Handler scrollHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // A 1px scroll nudge passed through Gallery's own onScroll with no motion events,
            // followed by the key press that does the actual move.
            onScroll(null, null, 1.0f, 0.0f);
            onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        }
    };

    private boolean isSwipeRight(MotionEvent e1, MotionEvent e2) {

        // The swipe counts as rightwards when it ends more than 50px right of its start

        if (e2.getX() > (e1.getX() + 50)) {
            return true;
        }

        return false;
    }

    /**
     * Safe to call repeatedly: the timer is cancelled once and then set to null.
     */
    public void stopAutoScroll() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void startAutoScroll() {
        if (timer == null) {
            // Scrolling starts only with more than one indicator view and a positive interval; a
            // running timer is never duplicated.
            if (indicatorViews != null && indicatorViews.size() > 1 && interval > 0) {
                timer = new Timer();
                timer.schedule(new TimerTask() {

                    public void run() {
                        scrollHandler.sendMessage(scrollHandler
                                .obtainMessage(1));
                    }
                }, interval, interval);
            }
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (itemClickListener != null) {
            // Reports the wrapped page index kept by onItemSelected, not the raw adapter position
            // passed in.
            itemClickListener.onPageClick(this.position);
        }
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // indicatorViews must be set before selection events arrive. Wrapping lets the adapter
        // report more items than pages: with 3 indicators, position 7 becomes page 1 and shows
        // "2/3".
        this.position = position % indicatorViews.size();

        if (indicatorLayout != null && indicatorViews.size() > 1) {
            // The counter text is expected in the first child of indicatorLayout.
            TextView view2=(TextView)indicatorLayout.getChildAt(0);
            view2.setText((this.position+1)+"/"+indicatorViews.size());

            lastPosition = this.position;
        }
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        int keyCode;

        // Swiping right shows the previous item, so it maps to the D-pad left key, and any other
        // fling maps to right; velocity is ignored.
        if (isSwipeRight(e1, e2)) {
            keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
        } else {
            keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        }

        this.onKeyDown(keyCode, null);

        // Returning true consumes the fling so Gallery's own momentum scrolling does not run.
        return true;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
            startAutoScroll();
        } else {
            stopAutoScroll();
        }
        // Returns false so the touch still reaches the Gallery for scrolling and clicks.
        return false;
    }

    public void setMyOnItemClickListener(OnPageClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnPageClickListener {
        void onPageClick(int position);
    }
}
