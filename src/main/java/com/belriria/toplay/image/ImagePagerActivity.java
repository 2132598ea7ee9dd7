/*
 * Shows the images whose URLs come in the starting Intent as a swipeable pager. initViews builds
 * an adapter over the URL array, and each page is a new full-size ImageView that ImageLoader fills
 * asynchronously. Zooming is wired to a page only after its image has loaded. Pages are removed
 * from the container when the pager destroys them, so only the pages the ViewPager keeps alive
 * hold views.
 */
package com.belriria.toplay.image;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.toplay.gesture.PhotoAttacher;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Full-screen pager over the images at the {@code image_urls} extra, opened at {@code image_index}.
 * Each image can be zoomed once it has loaded.
 */
@ContentView(R.layout.activity_image_pager)
public class ImagePagerActivity extends BaseActivity {

	@ViewInject(R.id.image_pager)
	private ViewPager pager;

	@Override
	protected void initViews() {
		// The array is read once and captured by the adapter; it must be present, because getCount
		// reads its length.
		final String[] urls = getIntent().getStringArrayExtra("image_urls");
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The key object of each page is its ImageView itself, as instantiateItem returns
				// it, so the match is by identity.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				final ImageView imageView = new ImageView(ImagePagerActivity.this);
				container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				// The listener acts only on a successful load, so a page whose image fails stays a
				// plain ImageView without zooming.
				ImageLoader.getInstance().displayImage(urls[position], imageView, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// The attacher fits the loaded picture to the view and hooks itself to its touches.
						new PhotoAttacher(imageView);
					}
				});
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// object is the ImageView that instantiateItem returned for this position.
				container.removeView((View) object);
			}
		});
		// This runs after setAdapter so that the index refers to existing pages; without the
		// extra, the pager opens at page 0.
		pager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
	}

	@Override
	protected void handleMessage(int what) {
	}
}
