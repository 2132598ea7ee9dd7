/*
 * Edits rich text in a plain EditText: incoming HTML becomes styled text with its images as spans,
 * and on save the text goes back to HTML while the image sources are read from those spans.
 */
package com.belriria.toplay.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * Editor of an activity's description (活动介绍). Takes the HTML in {@code html_content} and its image
 * paths in {@code html_images}; "完成" hands back the edited HTML and the images still in it under the
 * same keys. The caller reads the result whatever its code, so leaving by back hands the extras back
 * unchanged.
 */
@ContentView(R.layout.activity_rich_editor)
public class RichEditorActivity extends BaseActivity {

	@ViewInject(R.id.rich_editor_content)
	private EditText contentEdit;

	@Override
	protected void initTitle() {
		initBackButton();
		setTitleText("活动介绍");
		setRightButton(0, "完成", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	@Override
	protected void initViews() {
		String html = getIntent().getStringExtra("html_content");
		if (!TextUtils.isEmpty(html)) {
			contentEdit.setText(Html.fromHtml(html));
		}
		// Set before any edit, so leaving without saving returns a copy of every incoming extra;
		// save() overwrites it with RESULT_OK.
		setResult(RESULT_CANCELED, new Intent().putExtras(getIntent()));
	}

	private void save() {
		Editable text = contentEdit.getText();
		// Html.fromHtml keeps each <img> as an ImageSpan with its source, and Html.toHtml writes it back.
		ArrayList<String> images = new ArrayList<String>();
		// Gathers only the images still in the text, so an image deleted in the editor drops out
		// of the returned list.
		for (ImageSpan span : text.getSpans(0, text.length(), ImageSpan.class)) {
			images.add(span.getSource());
		}
		Intent data = new Intent();
		// Text made only of whitespace yields "" rather than an HTML wrapping of blanks.
		data.putExtra("html_content", TextUtils.getTrimmedLength(text) == 0 ? "" : Html.toHtml(text));
		data.putStringArrayListExtra("html_images", images);
		setResult(RESULT_OK, data);
		hideSoftInput();
		finish();
	}

	@Override
	protected void handleMessage(int what) {
	}
}
