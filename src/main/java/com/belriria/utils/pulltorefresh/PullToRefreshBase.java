/*
 * Wraps a scrolling view in a FrameLayout and turns vertical drags at its ends into refreshes.
 * onInterceptTouchEvent watches moves until startPullIfReady sees a drag past the touch slop, at
 * an end that both the mode and the subclass's readiness check allow. It then takes over the
 * gesture, and onTouchEvent switches the header or footer between its pull and release texts. On
 * lift it either calls startRefresh or resets. While refreshing is set every touch passes straight
 * through, so callers must call onRefreshComplete when their load ends. Subclasses supply the view
 * and the two readiness checks.
 */
package com.belriria.utils.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belriria.toplay.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain pull-to-refresh wrapper around a scrolling view (the refreshable view). Pulled down past
 * its top, it calls {@link OnRefreshListener2#onPullDownToRefresh}; pulled up past its end,
 * {@link OnRefreshListener2#onPullUpToRefresh}; it shows its header or footer text meanwhile until
 * {@link #onRefreshComplete()}.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    /**
     * Selects which ends may start a pull. The default is BOTH; DISABLED makes both touch handlers
     * return false at once.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /**
     * Called once per refresh from startRefresh, with the direction taken from the sign of
     * pulling.
     */
    public interface OnRefreshListener2<V extends View> {

        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    /**
     * The distance in pixels a finger must move before a drag counts as a pull, so that taps and
     * small jitters still reach the wrapped view.
     */
    private final int touchSlop;
    /**
     * The pull length needed to trigger a refresh: 48 dp in pixels, for example 96 at density 2.
     * The drag is compared against it after multiplying by pulling, which makes upward drags
     * positive.
     */
    private final int releaseDistance;

    private Mode mode = Mode.BOTH;
    private OnRefreshListener2<T> onRefreshListener;
    /**
     * True from startRefresh until onRefreshComplete. While it is set, touches go to the child and
     * no new pull can start.
     */
    private boolean refreshing;
    /**
     * The Y of the last ACTION_DOWN. Every move measures dy from here, positive downward.
     */
    private float downY;
    /** 1 pulling from the start, -1 from the end, 0 not pulling. */
    private int pulling;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        releaseDistance = (int) (48 * context.getResources().getDisplayMetrics().density);

        // The refreshable view takes the XML's attributes (divider, numColumns...), but not the id
        // or visibility, which belong to this wrapper.
        refreshableView = createRefreshableView(context, attrs);
        refreshableView.setId(View.NO_ID);
        refreshableView.setVisibility(View.VISIBLE);
        // Added first, so that in the base layout the header and footer added afterwards are drawn
        // on top of it.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        headerLayout = new LoadingLayout(context, context.getString(R.string.ptr_pull_start));
        footerLayout = new LoadingLayout(context, context.getString(R.string.ptr_pull_end));
        // This call runs while the base constructor is still executing, so an override must not
        // rely on fields of its own subclass, which are not yet set.
        addLoadingLayouts(refreshableView, headerLayout, footerLayout);
    }

    /**
     * Called once, from the constructor, before subclass field initialisers have run. It receives
     * the XML attributes meant for the inner view.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Both readiness checks are consulted only when a move passes the touch slop in their
     * direction.
     */
    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /**
     * Places the header and footer; by default over the top and bottom edges of this view.
     */
    void addLoadingLayouts(T view, LoadingLayout header, LoadingLayout footer) {
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.onRefreshListener = listener;
    }

    /**
     * The texts of the header (includeStart) and/or the footer (includeEnd).
     */
    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        // The set of layouts is fixed when this is called. With both flags false, the returned
        // proxy changes nothing.
        final List<LoadingLayout> layouts = new ArrayList<LoadingLayout>();
        if (includeStart) {
            layouts.add(headerLayout);
        }
        if (includeEnd) {
            layouts.add(footerLayout);
        }
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence pullLabel) {
                for (LoadingLayout layout : layouts) {
                    layout.setPullLabel(pullLabel);
                }
            }

            @Override
            public void setRefreshingLabel(CharSequence refreshingLabel) {
                for (LoadingLayout layout : layouts) {
                    layout.setRefreshingLabel(refreshingLabel);
                }
            }

            @Override
            public void setReleaseLabel(CharSequence releaseLabel) {
                for (LoadingLayout layout : layouts) {
                    layout.setReleaseLabel(releaseLabel);
                }
            }
        };
    }

    /**
     * Ends a refresh: hides the header and footer; the view may be pulled again.
     */
    public void onRefreshComplete() {
        // Also used to reset after a drag released short of the release point or cancelled.
        // Clearing pulling makes the next gesture start from nothing.
        refreshing = false;
        pulling = 0;
        headerLayout.show(LoadingLayout.HIDDEN);
        footerLayout.show(LoadingLayout.HIDDEN);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false leaves every event to the child, so the wrapped view scrolls normally
        // while disabled or refreshing.
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down event is not intercepted, so the child still receives it and can begin
                // its own scroll or click.
                downY = event.getY();
                pulling = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true once a pull has started takes over the rest of the gesture: the
                // child receives ACTION_CANCEL and later events come to onTouchEvent.
                startPullIfReady(event.getY() - downY);
                return pulling != 0;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        // Computed before the switch, so on ACTION_DOWN it still uses the old downY, but that case
        // does not read it.
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = 0;
                // Reached when no child consumed the down, for example over an empty area.
                // Returning true keeps the rest of the gesture coming here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // A pull can also start here when the gesture reached this view directly rather
                // than through interception.
                if (pulling == 0) {
                    startPullIfReady(dy);
                }
                if (pulling != 0) {
                    // Multiplying by pulling makes an upward drag positive. With pulling -1 and dy
                    // -120, the length is 120, so with releaseDistance 96 the footer shows its
                    // release text; at dy -60 it shows the pull text.
                    pullingLayout().show(pulling * dy >= releaseDistance ? LoadingLayout.RELEASE : LoadingLayout.PULL);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A refresh happens only if the finger lifts beyond the release point. Lifting
                // short of it, or without a pull, resets both layouts.
                if (pulling != 0 && pulling * dy >= releaseDistance) {
                    startRefresh();
                } else {
                    onRefreshComplete();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture never refreshes; the layouts are hidden and pulling is
                // cleared.
                onRefreshComplete();
                return true;
            default:
                return true;
        }
    }

    private void startPullIfReady(float dy) {
        // Leaves pulling unchanged when neither branch matches, for example when dy is within plus
        // or minus touchSlop or the view is not at that end.
        if (dy > touchSlop && mode.allowsStart() && isReadyForPullStart()) {
            pulling = 1;
        } else if (dy < -touchSlop && mode.allowsEnd() && isReadyForPullEnd()) {
            pulling = -1;
        }
    }

    private LoadingLayout pullingLayout() {
        // Meaningful only while pulling is non-zero; with 0 it returns the footer.
        return pulling > 0 ? headerLayout : footerLayout;
    }

    private void startRefresh() {
        // Set before the listener runs, so a listener that finishes at once and calls
        // onRefreshComplete inside the callback leaves the view ready again.
        refreshing = true;
        pullingLayout().show(LoadingLayout.REFRESHING);
        if (onRefreshListener != null) {
            if (pulling > 0) {
                onRefreshListener.onPullDownToRefresh(this);
            } else {
                onRefreshListener.onPullUpToRefresh(this);
            }
        }
    }

    static boolean isFirstItemVisible(AbsListView view) {
        Adapter adapter = view.getAdapter();
        // A view with no adapter, an empty adapter or no children counts as being at its start, so
        // a pull still works on an empty list. Otherwise, position 0 must be shown with its top no
        // higher than the top padding.
        if (adapter == null || adapter.isEmpty() || view.getChildCount() == 0) {
            return true;
        }
        return view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= view.getPaddingTop();
    }

    static boolean isLastItemVisible(AbsListView view) {
        Adapter adapter = view.getAdapter();
        // Uses the same empty rule as the start check. Otherwise, the last adapter position must
        // be visible and its bottom must lie within the bottom padding: with height 800 and no
        // padding, a bottom of 800 is ready and 801 is not.
        if (adapter == null || adapter.isEmpty() || view.getChildCount() == 0) {
            return true;
        }
        View last = view.getChildAt(view.getChildCount() - 1);
        return view.getLastVisiblePosition() == adapter.getCount() - 1
                && last.getBottom() <= view.getHeight() - view.getPaddingBottom();
    }

    /**
     * The header or footer: one line of text, shown only while pulled or refreshing.
     */
    static class LoadingLayout extends FrameLayout implements ILoadingLayout {

        /**
         * The states passed to show. HIDDEN keeps the last text but makes the label GONE.
         */
        static final int HIDDEN = 0;
        static final int PULL = 1;
        static final int RELEASE = 2;
        static final int REFRESHING = 3;

        private final TextView label;
        private CharSequence pullLabel;
        private CharSequence releaseLabel;
        private CharSequence refreshingLabel;
        /**
         * Remembered so that a label setter can redraw whichever text is showing now.
         */
        private int state = HIDDEN;

        LoadingLayout(Context context, CharSequence pullLabel) {
            super(context);
            this.pullLabel = pullLabel;
            this.releaseLabel = context.getString(R.string.ptr_release);
            this.refreshingLabel = context.getString(R.string.ptr_refreshing);
            // 12 dp of vertical padding, for example 24 px at density 2.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            label = new TextView(context);
            label.setGravity(Gravity.CENTER);
            label.setPadding(0, padding, 0, padding);
            label.setTextColor(Color.DKGRAY);
            // Starts GONE, so before any pull the layout measures zero height and takes no space.
            label.setVisibility(View.GONE);
            addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        /**
         * Sets the text for the new state, then shows the label for every state other than HIDDEN.
         */
        void show(int newState) {
            state = newState;
            switch (state) {
                case PULL:
                    label.setText(pullLabel);
                    break;
                case RELEASE:
                    label.setText(releaseLabel);
                    break;
                case REFRESHING:
                    label.setText(refreshingLabel);
                    break;
                default:
                    break;
            }
            label.setVisibility(state == HIDDEN ? View.GONE : View.VISIBLE);
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            this.pullLabel = pullLabel;
            // Redrawing with the unchanged state makes a new text appear at once if it is the one
            // being shown.
            show(state);
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            this.refreshingLabel = refreshingLabel;
            show(state);
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            this.releaseLabel = releaseLabel;
            show(state);
        }
    }
}
