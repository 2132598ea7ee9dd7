/*
 * Shows the screen's list of image paths as grid cells, then an add cell while fewer than
 * MAX_IMAGES are chosen. The list is not copied, so changes to it show after
 * notifyDataSetChanged(), while setRemovable() redraws by itself. Each cell is built anew on every
 * call, and its remove mark reports the position it was built for.
 */
package com.belriria.toplay.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belriria.toplay.widget.SquareImageView;
import com.belriria.utils.image.ImageLoader;

import java.util.List;

/**
 * The grid of chosen images (at most MAX_IMAGES), followed by an "add" cell while there is room.
 * In remove mode each image shows a remove mark that reports its position to the
 * OnRemoveClickListener. Paths are file:// or http:// URIs, or names of uploaded files.
 */
public class ImageChooseAdapter extends BaseAdapter {

	private static final int MAX_IMAGES = 6;
	private static final String UPLOAD_URL = "http://www.server.example/upload/";

	public interface OnRemoveClickListener {
		void onRemoveClick(int position);
	}

	private final List<String> imagePaths;
	private final OnRemoveClickListener onRemoveClickListener;
	private boolean removable;

	public ImageChooseAdapter(List<String> imagePaths, OnRemoveClickListener onRemoveClickListener) {
		this.imagePaths = imagePaths;
		this.onRemoveClickListener = onRemoveClickListener;
	}

	public boolean isRemovable() {
		return removable;
	}

	public void setRemovable(boolean removable) {
		this.removable = removable;
		// Redraws so that every image cell gains or loses its remove mark.
		notifyDataSetChanged();
	}

	/** Whether the cell at position is the "add" cell. */
	public boolean isAddPosition(int position) {
		// The add cell always sits just after the last image; with MAX_IMAGES paths, getCount()
		// stops before that position, so no add cell is shown.
		return position == imagePaths.size();
	}

	@Override
	public int getCount() {
		// Example: 3 paths give 4 cells (positions 0 to 2 are images, 3 is add); 6 paths give 6
		// cells and no add cell; with more than 6, only the first 6 are shown.
		return imagePaths.size() < MAX_IMAGES ? imagePaths.size() + 1 : MAX_IMAGES;
	}

	@Override
	public Object getItem(int position) {
		return isAddPosition(position) ? null : imagePaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FrameLayout cell = new FrameLayout(parent.getContext());
		ImageView imageView = new SquareImageView(parent.getContext());
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		cell.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		if (isAddPosition(position)) {
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView.setImageResource(android.R.drawable.ic_input_add);
			return cell;
		}
		String path = imagePaths.get(position);
		// A path with a scheme is loaded as it is; a bare name such as "a.jpg" is appended to
		// UPLOAD_URL.
		ImageLoader.getInstance().displayImage(path.contains("://") ? path : UPLOAD_URL + path, imageView);
		if (removable) {
			ImageView removeView = new ImageView(parent.getContext());
			removeView.setImageResource(android.R.drawable.ic_delete);
			removeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reports the position captured when this cell was built.
					onRemoveClickListener.onRemoveClick(position);
				}
			});
			cell.addView(removeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
		}
		return cell;
	}
}
