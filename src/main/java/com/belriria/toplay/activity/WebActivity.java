/*
 * Shows an invitation page in a WebView and, when the page asks, creates the invitation as a
 * private activity on the server and shares it to WeChat. initTitle copies the event details from
 * the intent extras, and onCreate formats them into the page URL. The page calls back through
 * InvitationBridge, registered under the name android. shareInvitation stores the link from the
 * page and calls submitInvitation, whose reply posts message 1007; on success, handleMessage
 * shares that link.
 */
package com.belriria.toplay.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.toplay.common.UserManager;
import com.belriria.utils.toast.AppContext;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class WebActivity extends BaseActivity {

  @BindView(R.id.web_view)
  WebView webView;

  /**
   * Nine %s slots filled in order: title, introduction, year, month, day, hour, minute, address
   * and the user's nickname. Its host is also what isInvitationPage compares against.
   */
  String urlTemplate =
      "http://www.server.example/app/static/CV/invFestival.html?isModel=1&title=%s&detail=%s&year=%s&Month=%s&sky=%s&hour=%s&min=%s&site=%s&publisher=%s";

  private String title;
  private String year;
  private String month;
  private String day;
  private String hour;
  private String minute;

  private String address;
  private String introduction;
  private String startTime;
  private String latitude;
  private String longitude;

  /**
   * Path supplied by the page; shareInvitation sets it, and handleMessage appends it to the server
   * root when sharing.
   */
  private String shareUrl;

  private void submitInvitation() {
    RequestParams params = new RequestParams();
    params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());

    params.addQueryStringParameter("activityTitle", title);
    params.addQueryStringParameter("activityStartTime", startTime);
    params.addQueryStringParameter("activityAddress", address);
    params.addQueryStringParameter("activityIntroduction", introduction);
    params.addQueryStringParameter("longitude", longitude);
    params.addQueryStringParameter("latitude", latitude);

    HttpHelper.getInstance().post("https://www.server.example/app/api/activity/addPrivateActivity", params,
        new HttpCallback() {

          @Override public void onResponse(HttpResponse response) {
            WebActivity.this.response = response;
            handler.sendEmptyMessage(1007);
          }
        });

    showLoading();
  }

  @Override protected void handleMessage(int what) {
    try {
      dismissLoading();
      switch (what) {

        case 1007:
          // Only code 1 leads to sharing; other codes just dismiss the spinner with no message.
          if (response.getCode() == 1) {

            // Passes the introduction, title, a fixed icon and the link built from shareUrl to
            // share2 for WeChat; only onResult reacts, with a success toast.
            share2(introduction, title, "http://www.server.example/app/images/ic_launcher-web.png",
                "http://www.server.example/" + shareUrl, SHARE_MEDIA.WEIXIN, new UMShareListener() {
                  @Override public void onResult(SHARE_MEDIA share_media) {

                    Toast.makeText(WebActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                  }

                  @Override public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                  }

                  @Override public void onCancel(SHARE_MEDIA share_media) {

                  }
                });
          }

          break;
      }
    } catch (Exception e) {
      e.printStackTrace();

      AppContext.getInstance().showToast(e.getMessage());
    }
  }

  @Override protected void initTitle() {
    // Expects the intent to carry an extras bundle; the keys min, lat and lng feed minute,
    // latitude and longitude.
    Bundle args = getIntent().getExtras();
    title = args.getString("title");
    year = args.getString("year");
    month = args.getString("month");
    day = args.getString("day");
    hour = args.getString("hour");
    minute = args.getString("min");
    address = args.getString("address");
    introduction = args.getString("introduction");
    startTime = args.getString("startTime");
    latitude = args.getString("lat");
    longitude = args.getString("lng");
  }

  @Override protected void initViews() {

  }

  /**
   * Back steps through the WebView's history first and finishes the activity only when there is
   * none.
   */
  @OnClick(R.id.btn_back) public void onClick() {
    if (webView != null && webView.canGoBack()) {
      webView.goBack();
    } else {
      finish();
    }
  }

  @SuppressLint("SetJavaScriptEnabled") @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_web);
    ButterKnife.bind(this);

    webView.getSettings().setJavaScriptEnabled(true);
    webView.addJavascriptInterface(new InvitationBridge(), "android");
    // Each value is percent-encoded so spaces, & or = in user text stay within its own query
    // parameter.
    webView.loadUrl(String.format(urlTemplate, Uri.encode(title), Uri.encode(introduction),
        Uri.encode(year), Uri.encode(month), Uri.encode(day), Uri.encode(hour),
        Uri.encode(minute), Uri.encode(address),
        Uri.encode(UserManager.getInstance().getUser().getNickname())));

    webView.setWebViewClient(new WebViewClient() {
      // Every link is loaded inside this WebView, so pages reached from the invitation stay in-app
      // with the bridge still attached.
      @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
      }
    });
  }

  /**
   * True only when the WebView's current URL has the same host as urlTemplate, compared
   * case-insensitively; no URL yet gives false.
   */
  private boolean isInvitationPage() {
    String current = webView != null ? webView.getUrl() : null;
    if (current == null) {
      return false;
    }
    String host = Uri.parse(urlTemplate).getHost();
    return host != null && host.equalsIgnoreCase(Uri.parse(current).getHost());
  }

  /**
   * Page script calls these methods on a WebView background thread, so each posts its work to
   * webView to run on the UI thread.
   */
  public class InvitationBridge {

    @JavascriptInterface public void closeInvitation() {
      webView.post(new Runnable() {
        @Override public void run() {
          finish();
        }
      });
    }

    @JavascriptInterface public void shareInvitation(final String url) {
      webView.post(new Runnable() {
        @Override public void run() {
          // Share requests are ignored unless the WebView is currently on the invitation host.
          if (!isInvitationPage()) {
            return;
          }
          Log.d("WebActivity", "url: " + url);
          // Stored before submitting because handleMessage reads it only after the server replies.
          shareUrl = url;
          submitInvitation();
        }
      });
    }
  }
}
