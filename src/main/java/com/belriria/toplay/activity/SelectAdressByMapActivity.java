/*
 * Lets the user pick an event location on a map page loaded in a WebView that has JavaScript,
 * geolocation and DOM storage enabled. The page reports the chosen address through a JavaScript
 * alert, and onJsAlert saves that message in selectedAddress. The confirm button in the title bar
 * refuses to continue while nothing has been reported; once an address exists it returns it to the
 * caller under "result_str" with result code 200 and closes the screen.
 */
package com.belriria.toplay.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.utils.activity.ActivityStack;
import com.belriria.utils.toast.AppContext;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 
* @ClassName: SelectAdressByMapActivity 
* @Description: 活动位置选择之地图定位
 */
@ContentView(R.layout.activity_select_address_by_map)
public class SelectAdressByMapActivity extends BaseActivity {
	
	@ViewInject(R.id.webview)
	private WebView webView;
	/**
	 * Starts empty so the confirm check can tell that no location has been reported yet; each
	 * later alert replaces it.
	 */
	private String selectedAddress = "";

	@Override
	protected void handleMessage(int what) {
		
	}

	@Override
	protected void initViews() {
		initBackButton();
		setTitleText("选择活动位置");
		// The title-bar confirm button is the only way this screen returns a result to its caller.
		setRightButton(0, "确认", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(selectedAddress.isEmpty()) { // 内容为空
					AppContext.getInstance().showToast("请选择位置");
				} else {
					Intent returnIntent = new Intent();  
		            returnIntent.putExtra("result_str", selectedAddress);  
		            // Result code 200 and the "result_str" extra are what the calling screen reads
		            // in its activity result.
		            setResult(200, returnIntent);
		            ActivityStack.getInstance().finishActivity(SelectAdressByMapActivity.class);
				}
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initData() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true); //支持js
	    // Geolocation data is kept in the app-private "database" directory, which getDir creates
	    // when it does not exist.
	    final String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();  
	    // 启用地理定位  
	    webSettings.setGeolocationEnabled(true);  
	    // 设置定位的数据库路径  
	    webSettings.setGeolocationDatabasePath(dir);  
	    // 启用DOM存储  
	    webSettings.setDomStorageEnabled(true); 
		webView.setWebChromeClient(new WebChromeClient(){
			public void onGeolocationPermissionsShowPrompt(String origin,
                    GeolocationPermissions.Callback callback) {
				// Grants location access to whichever origin asks, with retain set to false so the
				// permission is not stored for later sessions.
				callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
			
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				Log.i("onJsAlert", "url:"+url+",message:"+message);
				// The alert text is taken as the chosen address; the map page signals a selection
				// by calling alert.
				selectedAddress = message;
				AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
				b.setTitle("对话框").setMessage(message).setPositiveButton("确定", null);
				b.setOnKeyListener(new DialogInterface.OnKeyListener() {  
		            public boolean onKey(DialogInterface dialog, int keyCode,  
		                    KeyEvent event) {  
		                Log.v("onJsAlert", "keyCode==" + keyCode + "event="  
		                        + event);  
		                return true;  
		            }  
		        });
				b.setCancelable(false);
				AlertDialog aertD = b.create();
				aertD.dismiss();
				// confirm() lets the blocked JavaScript alert call return, and returning true
				// tells the WebView the alert was handled, so its default dialog is not shown.
				result.confirm();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, JsResult result) {
				Log.i("onJsConfirm", "url:"+url+",message:"+message);
				// Confirm and prompt dialogs are only logged and then handled by the default
				// WebChromeClient.
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				Log.i("onJsPrompt", "url:"+url+",message:"+message);
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}
        });
		// The page is loaded only after the chrome client is installed, so the first geolocation
		// request and first alert reach the handlers above.
		webView.loadUrl("http://www.service-host.example/iframe/");
	}
}
