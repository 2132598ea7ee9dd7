/*
 * A labelled row inflated from layout_item_input, with a name label, a value text and an arrow
 * image, configured from the ItemView styleable attributes. It also holds a free string key that
 * callers set and read back either as text or as a number. Only the constructors that receive an
 * AttributeSet inflate the child layout; built from a context alone, nameView, valueView and
 * arrowView stay null.
 */
package com.belriria.toplay.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belriria.toplay.R;

/**
 * 可以使用于选择
 */
public class ItemALayout extends LinearLayout {

    /**
     * Because inflate is given this as root, the returned view is this layout itself, not a
     * separate child.
     */
    private LinearLayout container;

    private TextView nameView;
    private TextView valueView;
    private ImageView arrowView;


    /**
     * Null until setKeyValue is called.
     */
    private String key;

    public ItemALayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, context);
    }

    public ItemALayout(Context context) {
        super(context);
    }

    public ItemALayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, context);
    }

    private void initAttributes(AttributeSet attrs, Context context) {
        // 获取自定义以及系统属性
        TypedArray mTypedArray = getContext().obtainStyledAttributes(attrs,
                R.styleable.ItemView);
        //获取TypedArray中的资源
        String nameText = mTypedArray.getString(0);
        // Attributes are read by position in the ItemView array, so these indexes must follow that
        // styleable's declared order.
        Drawable nameDrawable = mTypedArray.getDrawable(2);
        String valueHint = mTypedArray.getString(3);
        Drawable valueDrawable = mTypedArray.getDrawable(4);
        // Despite the flag's name, a false value hides the arrow; the default true keeps it
        // visible.
        boolean isArrowHide = mTypedArray.getBoolean(5, true);
        // With no colour attribute, the value text uses text_common.
        int valueColor = mTypedArray.getColor(20, getResources().getColor(R.color.text_common));

        //注意：TypedArray 使用完成后，需要调用它的 recycl() 函数，这样可以使它引用的其它资源提早释放
        mTypedArray.recycle();

        // Inflation happens after the recycle, and every later setter depends on the views looked
        // up here.
        container = (LinearLayout) LayoutInflater.from(getContext()).inflate(
                R.layout.layout_item_input, this);

        nameView = (TextView) container.findViewById(R.id.name);
        valueView = (TextView) container.findViewById(R.id.value);
        valueView.setTextColor(valueColor);
        arrowView = (ImageView) container.findViewById(R.id.arrow);

        if (nameDrawable != null) {
            nameView.setCompoundDrawablesWithIntrinsicBounds(nameDrawable, null, null, null);
        }
        if (valueDrawable != null) {
            valueView.setCompoundDrawablesWithIntrinsicBounds(valueDrawable, null, null, null);
        }
        if (!isArrowHide) {
            arrowView.setVisibility(GONE);
        }
        nameView.setText(nameText);
        valueView.setHint(valueHint);
    }

    public double getDoubleKey() {
        // Throws if key was never set or is not numeric text.
        return Double.valueOf(key);
    }

    public int getIntKey() {
        // Integer parsing rejects decimals, so a key such as "2.5" works with getDoubleKey but
        // throws here.
        return Integer.valueOf(key);
    }

    public String getStringKey() {
        return key;
    }

    public void setKeyValue(String key) {
        // String.valueOf on a null argument stores the four-letter text "null", not null.
        this.key = String.valueOf(key);
    }


    public void setValueDrawable(Drawable drawable) {
        // Replaces every compound drawable on the value text, so a drawable set on the right is
        // removed.
        valueView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public void setValueDrawableRight(Drawable drawable) {
        // Replaces every compound drawable on the value text, so a drawable set on the left is
        // removed.
        valueView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    public void setArrow(int visibility) {
        arrowView.setVisibility(visibility);
    }

    public void setKeyColor(int color) {
        nameView.setTextColor(color);
    }

    public void setValue(String value) {
        valueView.setText(value);
    }

    public void setValueColor(int color) {
        valueView.setTextColor(color);
    }

    public void setValueMAX(int width) {
        valueView.setMaxWidth(width);
    }

    public void setNameSelected(boolean flag) {
        nameView.setSelected(flag);
    }

    public TextView getValueTextView() {
        return valueView;
    }

    /**
     * Returns the same TextView as getValueTextView.
     */
    public TextView getmValue() {
        return valueView;
    }

    public void setNameSingleLine(boolean singleLine) {
        nameView.setSingleLine(singleLine);
    }
}
