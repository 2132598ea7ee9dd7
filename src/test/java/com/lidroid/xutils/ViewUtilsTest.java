package com.lidroid.xutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilsTest {

    @ContentView(android.R.layout.simple_list_item_1)
    public static class BaseTestActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            ViewUtils.inject(this);
        }
    }

    public static class TestActivity extends BaseTestActivity {
        @ViewInject(android.R.id.text1)
        private TextView text;
        View clicked;

        @OnClick({android.R.id.text1})
        public void onTextClick(View v) {
            clicked = v;
        }
    }

    @Test
    public void injectSetsContentFillsFieldsAndWiresClicks() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();

        TextView shown = activity.findViewById(android.R.id.text1);
        assertSame(shown, activity.text);
        shown.performClick();
        assertEquals(shown, activity.clicked);
    }
}
