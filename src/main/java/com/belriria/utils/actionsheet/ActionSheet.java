/*
 * Builds its whole view in code in onCreateDialog, from the arguments bundle the Builder fills:
 * the title view, one button per other title in array order, then the cancel button set apart by a
 * top margin. Builder.show() is the entry point: it packs the settings into arguments, sets the
 * listener field directly and shows the fragment under the tag actionSheet. isCancel starts true,
 * and only a click on an other button clears it before dismissal, so back, a touch outside and the
 * cancel button all report a cancel. The listener lives in a field, not in the arguments, so a
 * sheet the system recreates from its arguments shows the same buttons but reports to no listener.
 */
package com.belriria.utils.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A sheet of buttons at the bottom of the screen (an optional title, the other buttons, an optional
 * cancel button), shown over the support FragmentManager. A click on an other button calls
 * {@link ActionSheetListener#onOtherButtonClick} with its index; every dismissal calls
 * {@link ActionSheetListener#onDismiss}, with isCancel false only after an other button.
 */
public class ActionSheet extends DialogFragment {

    public interface ActionSheetListener {

        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    /**
     * Argument keys; the titles are stored as given, so a null title or a null cancel title means
     * that view is left out.
     */
    private static final String ARG_TITLE = "title";
    private static final String ARG_CANCEL_TITLE = "cancel_title";
    private static final String ARG_OTHER_TITLES = "other_titles";
    private static final String ARG_CANCELABLE_ON_TOUCH_OUTSIDE = "cancelable_on_touch_outside";

    private ActionSheetListener listener;
    /**
     * Read once, in onDismiss.
     */
    private boolean isCancel = true;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        // Requires the arguments that Builder.show() sets; a sheet created without the Builder has
        // none.
        Bundle args = getArguments();
        float density = context.getResources().getDisplayMetrics().density;
        // 8 dp and 48 dp in pixels, e.g. 24 and 144 at density 3.
        int margin = (int) (8 * density);
        int height = (int) (48 * density);

        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setPadding(margin, margin, margin, margin);

        String title = args.getString(ARG_TITLE);
        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextColor(Color.DKGRAY);
            titleView.setGravity(Gravity.CENTER);
            titleView.setBackgroundColor(Color.WHITE);
            titleView.setMinHeight(height);
            sheet.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }

        String[] otherTitles = args.getStringArray(ARG_OTHER_TITLES);
        if (otherTitles != null) {
            for (int i = 0; i < otherTitles.length; i++) {
                // Copied into a final local so that each click listener keeps its own index.
                final int index = i;
                Button button = newButton(context, otherTitles[i], Color.BLACK);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cleared before dismissing, so the onDismiss that the dismissal triggers
                        // already sees false.
                        isCancel = false;
                        if (listener != null) {
                            // With titles A and B, a click on B calls onOtherButtonClick(sheet, 1)
                            // and then onDismiss(sheet, false).
                            listener.onOtherButtonClick(ActionSheet.this, index);
                        }
                        // dismissAllowingStateLoss still dismisses after the activity's state has
                        // been saved, where dismiss would throw.
                        dismissAllowingStateLoss();
                    }
                });
                sheet.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            }
        }

        String cancelTitle = args.getString(ARG_CANCEL_TITLE);
        if (cancelTitle != null) {
            Button cancel = newButton(context, cancelTitle, Color.RED);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCancel stays true, so the listener gets onDismiss(sheet, true) and no
                    // button index.
                    dismissAllowingStateLoss();
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            // The margin sets the cancel button apart from the other buttons.
            params.topMargin = margin;
            sheet.addView(cancel, params);
        }

        Dialog dialog = new Dialog(context);
        // Must come before setContentView, since the platform only accepts window features before
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(sheet);
        // getBoolean gives false when the key is absent.
        dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE));
        Window window = dialog.getWindow();
        // A transparent window background lets the screen show through the sheet's padding, around
        // the white rows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Bottom gravity, full width and wrapped height place the sheet along the bottom edge.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    private static Button newButton(Context context, String text, int textColor) {
        Button button = new Button(context);
        button.setText(text);
        button.setTextColor(textColor);
        button.setBackgroundColor(Color.WHITE);
        return button;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The super call runs the fragment's own dismissal handling before the listener is told.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss(this, isCancel);
        }
    }

    public static class Builder {

        private final FragmentManager fragmentManager;
        private String title;
        private String cancelButtonTitle;
        private String[] otherButtonTitles;
        private boolean cancelableOnTouchOutside;
        private ActionSheetListener listener;

        Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCancelButtonTitle(String title) {
            this.cancelButtonTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            this.otherButtonTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            this.cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call creates and shows a new sheet with the current settings, so one Builder can
         * show several sheets.
         */
        public ActionSheet show() {
            Bundle args = new Bundle();
            args.putString(ARG_TITLE, title);
            args.putString(ARG_CANCEL_TITLE, cancelButtonTitle);
            args.putStringArray(ARG_OTHER_TITLES, otherButtonTitles);
            args.putBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE, cancelableOnTouchOutside);
            ActionSheet sheet = new ActionSheet();
            sheet.setArguments(args);
            // Set after setArguments and before show, so the listener is in place before the
            // dialog can be clicked.
            sheet.listener = listener;
            sheet.show(fragmentManager, "actionSheet");
            return sheet;
        }
    }
}
