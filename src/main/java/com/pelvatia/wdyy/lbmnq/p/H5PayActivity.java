/*
 * Shows a payment web page in a WebView with a spinning loading overlay, and hands links with
 * non-web schemes to other apps as intents. onCreate configures the settings and both clients,
 * then loads the url extra. The WebViewClient shows the overlay when a page starts and hides it
 * when the page finishes. shouldOverrideUrlLoading uses parseScheme to decide which links leave
 * the WebView. When the hide extra is true or absent, the window shrinks to one pixel square with
 * no dimming, so the page runs without visible UI.
 */
package com.pelvatia.wdyy.lbmnq.p;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.ClientCertRequest;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelvatia.wdyy.lbmnq.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class H5PayActivity extends Activity {

	private WebView mWebView;
	private Button mBtnClose;
	private RelativeLayout mLoadingView;
	private ImageView mLoadingImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_h5_pay);

		mWebView = findViewById(R.id.payWebview);
		mBtnClose = findViewById(R.id.pay_close);
		mLoadingView = findViewById(R.id.payloadingView);
		mLoadingImg = findViewById(R.id.payloadingImg);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
		// 设置为线性次序插值器
		animation.setInterpolator(new LinearInterpolator());
		mLoadingImg.startAnimation(animation);

		// The spinner is already started when this check runs, so a layout without the WebView
		// still animates. All later setup needs mWebView, including the close button listener.
		if (mWebView == null) { 
			return; 
		} 
		mWebView.setClickable(true);
		//支持JavaScript
		WebSettings webSettings = mWebView.getSettings(); 
		webSettings.setJavaScriptEnabled(true);

		//设置Web视图
		webSettings.setDomStorageEnabled(true);
		webSettings.setSupportMultipleWindows(false);
		webSettings.setMediaPlaybackRequiresUserGesture(false);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setGeolocationEnabled(true);

		// Alerts are confirmed at once without showing a dialog. Console messages are reported as
		// handled, so the default handling is skipped.
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result)
			{
				result.confirm();
				return true;
			}
			public boolean onConsoleMessage(ConsoleMessage cm) {
				return true;
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {

			// Client certificate requests are always declined, so a page that demands one cannot
			// authenticate.
			public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
				request.cancel();
			}
			// On Lollipop and later, the first certificate error also switches the WebView to
			// refuse mixed content from then on.
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					WebSettings webSettings = mWebView.getSettings();
					webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
				}
				// Cancelling aborts the load that hit the certificate error. The mixed-content
				// setting above keeps insecure content out of later loads.
				handler.cancel();
			}
			public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
				String url = request.getUrl().toString();
				// Only URLs that do not start with http, https or file are handled here. Web URLs
				// fall through to default WebView loading.
				if (parseScheme(url)) {
					try {
						Uri uri = Uri.parse(url);
						// Callback URLs are handled by marker. An alipay-marked URL records its
						// out_trade_no query parameter and still goes on to be launched as an
						// intent. A wechat-marked URL records the parameter and closes the
						// activity without launching anything.
						if(url.contains("pay-game.wuji.com://alipay")){
							GamePay.setOut_trade_no(uri.getQueryParameter("out_trade_no"));
						} else if(url.contains("pay-game.wuji.com://wechat")){
							GamePay.setOut_trade_no(uri.getQueryParameter("out_trade_no"));
							finish();
							return true;
						} 

						// URI_INTENT_SCHEME parses intent: URLs into their full Intent, and any
						// other scheme becomes a view intent for that data. Adding BROWSABLE and
						// clearing the component and selector means only activities that accept
						// browsable links can receive it, never a named target.
						Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						intent.addCategory("android.intent.category.BROWSABLE");
						intent.setComponent(null);
						intent.setSelector(null);
						startActivity(intent);

						return true;
					} catch (Exception e) {
					}
				}
				// This is reached for web URLs and whenever parsing or startActivity throws, for
				// example when no app handles the scheme. The base implementation lets the WebView
				// load the URL itself.
				return super.shouldOverrideUrlLoading(webView, request);
			}

			//开始加载网页时要做的工作
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The overlay is shown again at every page start, including redirects.
				// onReceivedError does nothing, so only onPageFinished hides it.
				mLoadingView.setVisibility(View.VISIBLE);
			}
			//加载完成时要做的工作
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mLoadingView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			}
		});

		try {
			// If the lookup or the call throws, the exception is printed and the setting keeps its
			// default.
			Method m1 = mWebView.getSettings().getClass().getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
			if (m1 != null) {
				m1.invoke(mWebView.getSettings(), false);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		mBtnClose.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}
		);    


		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		// hide defaults to true, so a caller must pass false to show the page normally.
		boolean hide = intent.getBooleanExtra("hide", true);
		// With a missing or empty url, nothing is loaded and the loading overlay stays visible.
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		}
		if (hide) {
			// 将窗口缩为 1x1 像素且不变暗
			WindowManager.LayoutParams p = getWindow().getAttributes();
			p.height = 1;
			p.width = 1;
			p.dimAmount = 0.f;

			getWindow().setAttributes(p);
		}
	}

	// 非 http/https/file 链接交给外部应用处理
	public boolean parseScheme(String url) {
		if (url.startsWith("http://")) {
			return false;
		}
		else if (url.startsWith("https://")) {
			return false;
		}
		else if (url.startsWith("file://")) {
			return false;
		} else {
			return true;
		}
	}
}
