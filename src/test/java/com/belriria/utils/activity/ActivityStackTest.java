/*
 * Checks with Robolectric that ActivityStack finishes activities by class. Two distinct
 * CoreActivity subclasses are built and set up, then the stack's singleton finishes one class.
 * Only that activity must report finishing, so the test depends on set-up activities being known
 * to ActivityStack.
 */
package com.belriria.utils.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belriria.utils.base.CoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityStackTest {

    /**
     * The two subclasses give the stack two different classes to tell apart. Their handleMessage
     * bodies do nothing.
     */
    public static class FirstActivity extends CoreActivity {
        @Override
        protected void handleMessage(int what) {
        }
    }

    public static class SecondActivity extends CoreActivity {
        @Override
        protected void handleMessage(int what) {
        }
    }

    @Test
    public void finishActivityFinishesOnlyThatClass() {
        // setup() drives each activity through create, start and resume before the stack is asked
        // to finish anything.
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        SecondActivity second = Robolectric.buildActivity(SecondActivity.class).setup().get();

        ActivityStack.getInstance().finishActivity(FirstActivity.class);

        assertTrue(first.isFinishing());
        assertFalse(second.isFinishing());
    }
}
