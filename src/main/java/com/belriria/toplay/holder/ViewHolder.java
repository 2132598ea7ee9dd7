/*
 * Lets a reused row skip looking up its child views again: the fields are filled once when the row
 * is made and read back each time the row is reused. Fields that a row's layout lacks stay null,
 * so code for one row must touch only the fields it filled.
 */
package com.belriria.toplay.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belriria.utils.widgets.button.FButton;
import com.belriria.utils.widgets.gridview.NoScrollGridView;
import com.belriria.utils.widgets.imageview.CircleImageView;

/**
 * The row views of a list item, kept in the row's tag. One holder class serves every list of the
 * app, so it carries the union of the fields the rows use; each row fills only its own. Fields
 * whose rows use different view classes are declared with their common supertype.
 */
public class ViewHolder {

	/**
	 * Declared as View so a row may put any view class here; cast it before using class-specific
	 * methods.
	 */
	public View deleteView;

	/**
	 * A ViewGroup, so both LinearLayout and RelativeLayout rows can fill it.
	 */
	public ViewGroup itemLayout;

	/**
	 * Text fields with near-equal names, such as address and addressText, are separate fields; a
	 * row that reads one while its code filled the other gets null.
	 */
	public TextView address;
	public TextView addressText;
	public TextView addressView;
	public TextView amountText;
	public TextView badNumText;
	public TextView bottom;
	public TextView bottomText;
	public TextView cancel;
	public TextView cancelView;
	public TextView category;
	public TextView categoryText;
	public TextView checkNumText;
	public TextView closeJoinView;
	public TextView collectNumText;
	public TextView comment;
	public TextView contentText;
	public TextView copyView;
	public TextView dateText;
	public TextView delete;
	public TextView deleteText;
	public TextView detailView;
	public TextView fromText;
	public TextView goodNumText;
	public TextView joinNumText;
	public TextView joinNumView;
	public TextView modifyView;
	public TextView name;
	public TextView nameText;
	public TextView noCheckNumText;
	public TextView noticeText;
	public TextView num;
	public TextView numText;
	public TextView orderNoText;
	public TextView phoneText;
	public TextView price;
	public TextView priceText;
	public TextView priceView;
	public TextView signNumText;
	public TextView status;
	public TextView statusText;
	public TextView ticketNumText;
	public TextView time;
	public TextView timeText;
	public TextView timeView;
	public TextView title;
	public TextView titleText;
	public TextView titleView;
	public TextView totalText;
	public TextView totalText2;
	public TextView totalView;
	public TextView tvAddress;
	public TextView tvBadNum;
	public TextView tvCancel;
	public TextView tvCategory;
	public TextView tvCloseJoin;
	public TextView tvCollectNum;
	public TextView tvContent;
	public TextView tvCopy;
	public TextView tvDelete;
	public TextView tvGoodNum;
	public TextView tvJoinNum;
	public TextView tvName;
	public TextView tvNum;
	public TextView tvPrice;
	public TextView tvSignNum;
	public TextView tvTime;
	public TextView tvTitle;
	public TextView tvTotal;

	/**
	 * Editable fields; a reused row keeps its old text and listeners until the row's code resets
	 * them.
	 */
	public EditText nameEdit;
	public EditText needEdit;
	public EditText numEdit;
	public EditText priceEdit;

	public ImageView btnMinus;
	public ImageView btnPlus;
	public ImageView checkImage;
	public ImageView collectImage;
	public ImageView coverImage;
	public ImageView headImage;
	public ImageView icon;
	public ImageView iconImage;
	public ImageView iconView;
	public ImageView image;
	public ImageView image1;
	public ImageView image2;
	public ImageView imageView;
	public ImageView ivCollect;
	public ImageView ivCover;
	public ImageView ivImage;
	public ImageView ivImage1;
	public ImageView ivImage2;
	public ImageView overImage;
	public ImageView statusIcon;
	public ImageView statusImage;

	/**
	 * Typed as CircleImageView rather than ImageView, so a row's layout must use that class for
	 * these.
	 */
	public CircleImageView avatar;
	public CircleImageView avatarImage;
	public CircleImageView ivAvatar;

	public LinearLayout checkLayout;
	public LinearLayout llItem;

	public RelativeLayout rlItem;
	public RelativeLayout rowLayout;

	/**
	 * Grids nested in a row, typed as NoScrollGridView, so rows fill them with that class.
	 */
	public NoScrollGridView imageGrid;
	public NoScrollGridView imgGridView;

	/**
	 * Typed as FButton, so a row's button must be of that class to be stored here.
	 */
	public FButton actionButton;
	public FButton button;
}
