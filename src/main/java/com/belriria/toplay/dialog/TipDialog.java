/*
 * Shows an alert built from R.layout.app_tip, with an optional title, a message, an OK row and an
 * optional cancel row. Callers construct it and then call showWithOkListener. That method calls
 * show, so that onCreate builds the views, then widens the window and attaches the OK handler. The
 * cancel row only dismisses the dialog, and showCancel decides whether it appears along with its
 * divider.
 */
package com.belriria.toplay.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.utils.toast.AppContext;

/**
 * 提示信息对话框
 *
 */
@SuppressLint("NewApi")
public class TipDialog extends AlertDialog {
	private Context context;
	private String title;
	private boolean showCancel = true;
	private String message;
	/**
	 * When set, it is displayed in place of the plain message.
	 */
	private Spanned styledMessage;
	private String buttonText;
	
	public TipDialog(Context context,String message, String title) {
		 // Defaults to showing the cancel row and keeping the layout's own OK text.
		 this(context,message,title,true,null);
	}
	
	public TipDialog(Context context,String message, String title,boolean showCancel,String buttonText) {
		 super(context);
		 this.context = context;
		 this.title = title;
		 this.showCancel = showCancel;
		 this.message = message;
		 this.buttonText = buttonText ;
	}
	
	public void showWithOkListener(View.OnClickListener okListener){
		// Must come first, because show triggers onCreate, which sets the content view; the window
		// attributes and the ly_ok view are ready only after this call.
		this.show();
		WindowManager.LayoutParams params = getWindow()  
                .getAttributes(); 
		int width = AppContext.getInstance().getScreenWidth();
		// Sets the dialog to 80 percent of the screen width, e.g. 1080 pixels gives 864.
		params.width = (int) (width * 0.8);  
        getWindow().setAttributes(params);
         // With a null listener, no handler is attached to the OK row.
         if(okListener != null){
        	 LinearLayout btnLay = (LinearLayout) getWindow().findViewById(R.id.ly_ok);
             if(!showCancel){
             // Without a cancel row, the OK row gets the app_tip_content_bg drawable as its
             // background.
             btnLay.setBackground(ContextCompat.getDrawable(context, R.drawable.app_tip_content_bg));
             }
        	 btnLay.setOnClickListener(okListener);
         }
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_tip);
        TextView tipTextView = (TextView) findViewById(R.id.tip_text);
        TextView titleView = (TextView)findViewById(R.id.tip_title);
        TextView button = (TextView)findViewById(R.id.txt_ok);
        // Null or empty text leaves the layout's default button label.
        if(!TextUtils.isEmpty(buttonText)){
        	button.setText(buttonText);
        }
        
        View fenline = findViewById(R.id.line1);
        LinearLayout lyNo = (LinearLayout) findViewById(R.id.ly_no);
        
        // Only a null title hides the title view; an empty string still shows it.
        if(title!=null){
        	titleView.setText(title);
        	titleView.setVisibility(View.VISIBLE);
        }else{
        	titleView.setVisibility(View.GONE);
        }
        if(styledMessage == null){
        	tipTextView.setText(message);
        }else{
        	tipTextView.setText(styledMessage);
        }
        lyNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        
        if(showCancel){
            lyNo.setVisibility(View.VISIBLE);
            fenline.setVisibility(View.VISIBLE);
        }
        else{
        	lyNo.setVisibility(View.GONE);
            fenline.setVisibility(View.GONE);
        }
    }
}
