/*
 * A labelled numeric entry row inflated from layout_item_g, with a name label and an EditText
 * whose length is capped by an ItemView attribute. The key field holds the raw numeric string.
 * setKeyValue parses it, formats it with a default DecimalFormat and writes the formatted text
 * into the edit. valueWatcher contains the reverse path: it strips grouping commas from typed text
 * and passes the result to setKeyValue. setKeyAndText and setValue write text as given without
 * formatting it.
 */
package com.belriria.toplay.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belriria.toplay.R;

import java.text.DecimalFormat;

/**
 * 数字录入格式
 */
public class ItemGLayout extends LinearLayout {

    private LinearLayout container;

    private TextView nameView;
    private EditText valueEdit;

    /**
     * Default pattern for the default locale; where commas group digits, 1234.5 is shown as
     * "1,234.5".
     */
    private DecimalFormat format = new DecimalFormat();

    /**
     * Starts as "0" so the numeric getters work before any value is set.
     */
    private String key = "0";

    public ItemGLayout(Context context) {
        super(context);
    }

    public ItemGLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public ItemGLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        // 获取自定义以及系统属性
        TypedArray mTypedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ItemView);

        //获取TypedArray中的资源
        String  nameText = mTypedArray.getString(0);
        String  hint = mTypedArray.getString(3);
        // Without the attribute, input is limited to 15 characters.
        int  maxLength = mTypedArray.getInt(19, 15);
        //注意：TypedArray 使用完成后，需要调用它的 recycl() 函数，这样可以使它引用的其它资源提早释放
        mTypedArray.recycle();

        container = (LinearLayout) LayoutInflater.from(getContext()).inflate(
                R.layout.layout_item_g, this);

        nameView = (TextView) container.findViewById(R.id.name);
        valueEdit = (EditText) container.findViewById(R.id.value);
        valueEdit.setOnFocusChangeListener(focusListener);
        setEditTextLength(maxLength);
        valueEdit.setHint(hint);
        nameView.setText(nameText);
    }

    public void setKeyAndText(int key, String price) {
        // The key comes from the int while the shown text is the given string as is, so the two
        // need not match.
        this.key = String.valueOf(key);
        this.valueEdit.setText(price);
    }

    public double getDoubleKey() {
        return Double.valueOf(key);
    }

    public int getIntKey() {
        return Integer.valueOf(key);
    }

    public int getIntegerKey() {
        return Integer.valueOf(key);
    }

    public String getStringKey() {
        return key;
    }

    public EditText getValue() {
        return valueEdit;
    }

    public void setEditTextLength(int length) {
        // setFilters replaces any filters already on the field with this single length limit.
        InputFilter[] mFilters = {new InputFilter.LengthFilter(length)};
        valueEdit.setFilters(mFilters);
    }


    private TextWatcher valueWatcher = new TextWatcher() {

        int pos;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // Remembers how many characters are about to be inserted, so onTextChanged can compare
            // it with the count removed.
            pos = after;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            String str = s.toString();
            // Text equal to the current key and shorter than 4 characters is left alone. For
            // example, with key "123", the text "123" stops here, while "1,234" continues.
            if (!str.equals(getStringKey()) || str.length() >= 4) {
                if (!"".equals(str)) {
                    if (str.contains(",")) {
                        str = str.replaceAll(",", "");
                        // After the commas are stripped, a change that inserts as many characters
                        // as it removes and still equals the key is ignored.
                        if (str.equals(getStringKey())) {
                            if (pos == before) {
                                return;
                            }
                        }
                    }
                    // Text containing a ￥ sign is never turned into a key.
                    if (!str.contains("￥")) {
                        setKeyValue(str);
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        }
    };

    public void setKeyValue(String value) {
        String old = key;
        key = value;
        // key is replaced before parsing, so a non-numeric value throws NumberFormatException with
        // key already changed and the text untouched.
        String val = format.format(Double.valueOf(value));
        valueEdit.setText(val);
        try {
            // The length filter also applies to setText. If the formatted text is longer than the
            // limit, it is cut, and moving the cursor to the full length throws. For example, with
            // a limit of 5, "123456" formats to "123,456" (7 characters), so the text falls back
            // to the old key formatted.
            valueEdit.setSelection(val.length());
        } catch (Exception e) {
            valueEdit.setText(format.format(Double.valueOf(old)));
        }
    }


    public void setValue(String text){
        // Resets the key to "0" and shows the text unformatted.
        setKeyAndText(0,text);
    }

    public void setValueDrawable(Drawable drawable) {
        valueEdit.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }
}
