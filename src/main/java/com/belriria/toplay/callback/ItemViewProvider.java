package com.belriria.toplay.callback;

import android.view.View;

/**
 * Makes the row view of one list item for ActivityListAdapter.
 */
public interface ItemViewProvider {

	/**
	 * @param convertView the old row view to reuse, or null
	 * @param item        the item of the row
	 * @param position    the row's position
	 * @return the row view
	 */
	View getView(View convertView, Object item, int position);
}
