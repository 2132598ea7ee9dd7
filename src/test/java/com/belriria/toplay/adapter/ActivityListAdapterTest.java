/*
 * Checks that the list adapter hands each row to its ItemViewProvider, passing the recycled view,
 * the item and the position. It also checks that the adapter counts items from the list it was
 * given, including one added after construction.
 */
package com.belriria.toplay.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belriria.toplay.callback.ItemViewProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityListAdapterTest {

	@Test
	public void rowsComeFromTheProviderWithTheirItemAndPosition() {
		List<Object> items = new ArrayList<Object>();
		items.add("first");
		final List<View> reused = new ArrayList<View>();
		ActivityListAdapter adapter = new ActivityListAdapter(items, new ItemViewProvider() {
			@Override
			public View getView(View convertView, Object item, int position) {
				reused.add(convertView);
				TextView row = new TextView(RuntimeEnvironment.getApplication());
				row.setText(position + ":" + item);
				return row;
			}
		});
		// Added after the adapter exists. The count of 2 shows the adapter reads this same list.
		items.add("second");
		adapter.notifyDataSetChanged();

		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		TextView old = new TextView(RuntimeEnvironment.getApplication());
		TextView row = (TextView) adapter.getView(1, old, parent);

		assertEquals(2, adapter.getCount());
		assertEquals("1:second", row.getText().toString());
		// The provider received the old view as convertView, so recycling is passed through
		// unchanged.
		assertSame(old, reused.get(0));
	}
}
