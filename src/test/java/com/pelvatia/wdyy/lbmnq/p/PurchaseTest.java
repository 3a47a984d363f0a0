/*
 * Tests the remove-ads purchase. It starts at the game screen's pay button, goes through a choice
 * dialog (NTPayActivity or PayActivity) and the H5PayActivity web page, and ends with the result
 * shown when MainActivity resumes. PayServer, started on the activity in setUp, serves the orders.
 * Each pay page is fetched over a URL connection, and its first href is handed to the page's
 * WebViewClient as the page would navigate. The server answers on another thread, so results are
 * awaited by idling the main looper in a loop. An order turns ads off only once PayServer.markPaid
 * has been called for its number.
 */
package com.pelvatia.wdyy.lbmnq.p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.dravotor.fire.utils.StoreInfo;
import com.pelvatia.wdyy.lbmnq.R;
import com.talretix.unitybridge.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import payserver.PayServer;

/**
 * The remove-ads purchase against the pay server's stand-in, from the game screen's button.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        PayServer.start(main);
    }

    /** Runs the main looper until the value is there: the pay server answers on a worker thread. */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        // Up to 1000 tries 10 ms apart, about ten seconds, before failing. Each try first runs the
        // main looper's pending work, so a reply posted from the worker thread has landed before
        // the value is read.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            if (result != null) {
                return result;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no answer");
    }

    private static Button payButton(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The pay button is taken to be the last child of the content view. When that child is
        // anything else, such as the Unity player alone, this gives null.
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof Button ? (Button) last : null;
    }

    private Intent nextFromMain() throws InterruptedException {
        // Each call takes one started intent off the queue, so calls must follow the order in
        // which the screens start activities.
        return await(() -> shadowOf(main).getNextStartedActivity());
    }

    private void awaitResult(String message) throws InterruptedException {
        await(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Only a dialog whose message equals the expected text counts; an older dialog with
            // another message keeps the wait going.
            return dialog != null && message.equals(shadowOf(dialog).getMessage().toString()) ? dialog : null;
        });
    }

    /**
     * A main-frame GET with a gesture and no headers, enough for shouldOverrideUrlLoading to
     * decide by the URL alone.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /** Opens the order's pay page, follows its link as the page would, and gives the link. */
    private static Uri followPayLink(Intent pageIntent, H5PayActivity page) throws Exception {
        WebView web = page.findViewById(R.id.payWebview);
        // The page must have loaded exactly the url extra it was started with.
        assertEquals(pageIntent.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
        String html;
        try (InputStream in = new URL(pageIntent.getStringExtra("url")).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The first href in the page's HTML is taken as the pay link.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(link.find());
        // true means the client handled the link itself instead of letting the WebView load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(link.group(1))));
        return Uri.parse(link.group(1));
    }

    /** The whole purchase by wechat, up to the return to the game screen; gives the order's number. */
    private String buyByWechat() throws Exception {
        payButton(main).performClick();
        NTPayActivity dialog = Robolectric.buildActivity(NTPayActivity.class, nextFromMain()).setup().get();
        assertEquals("去除广告", ((TextView) dialog.findViewById(R.id.payTitle)).getText().toString());
        dialog.findViewById(R.id.btn_zhifu).performClick();
        assertTrue(dialog.isFinishing());
        Intent pageIntent = nextFromMain();
        H5PayActivity page = Robolectric.buildActivity(H5PayActivity.class, pageIntent).setup().get();
        Uri link = followPayLink(pageIntent, page);
        // A wechat link has scheme pay-game.wuji.com and host wechat. Handling it finishes the
        // page, and its out_trade_no parameter is the order number.
        assertEquals("pay-game.wuji.com://wechat", link.getScheme() + "://" + link.getHost());
        assertTrue(page.isFinishing());
        return link.getQueryParameter("out_trade_no");
    }

    @Test
    public void theButtonAppearsOnceAndNotWhenAdsAreOff() {
        main.AddPayButton();
        main.AddPayButton();
        ViewGroup content = main.findViewById(android.R.id.content);
        // Two calls leave two children, the player and one button, so the second call adds
        // nothing.
        assertEquals(2, content.getChildCount());

        // After StoreInfo.SetAdEnable, a newly built screen's AddPayButton adds no button, so
        // payButton finds none.
        StoreInfo.SetAdEnable();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.AddPayButton();
        assertEquals(null, payButton(again));
    }

    @Test
    public void anUnpaidOrderShowsFailureAndOnlyAPaidOneTurnsAdsOff() throws Exception {
        main.AddPayButton();
        buyByWechat();
        // Pausing and resuming the screen is what makes it ask the server about the last order.
        // The unpaid order gives the failure message and leaves ads on with the button visible.
        controller.pause().resume();
        awaitResult("购买失败");
        assertTrue(StoreInfo.IsAdEnable());
        assertEquals(View.VISIBLE, payButton(main).getVisibility());

        // The second order is marked paid before the resume, so this time ads go off and the
        // button is hidden but kept.
        PayServer.markPaid(buyByWechat());
        controller.pause().resume();
        awaitResult("购买成功");
        assertFalse(StoreInfo.IsAdEnable());
        assertEquals(View.INVISIBLE, payButton(main).getVisibility());
    }

    @Test
    public void anOrderTheServerCannotAnswerForFailsOnce() throws Exception {
        // An order number the server does not know is set straight into GamePay, with no purchase
        // made.
        GamePay.setOut_trade_no("no-such-order");
        controller.pause().resume();
        awaitResult("购买失败");
        assertTrue(StoreInfo.IsAdEnable());

        // With the dialog record reset, a second resume must show nothing, so a failed order is
        // asked about only once. The 200 ms sleep gives any reply time to arrive before the looper
        // is idled.
        ShadowAlertDialog.reset();
        controller.pause().resume();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theDialogHidesAChannelNotOfferedAndPaysWithTheOneChosenKeepingTheAlipayOrder() throws Exception {
        main.AddPayButton();
        payButton(main).performClick();
        Intent dialogIntent = nextFromMain();
        NTPayActivity dialog = Robolectric.buildActivity(NTPayActivity.class, dialogIntent).setup().get();
        dialog.findViewById(R.id.btnAliPay).performClick();
        dialog.findViewById(R.id.btn_zhifu).performClick();
        Intent pageIntent = nextFromMain();
        // Choosing alipay before confirming puts channel=alipay into the page url.
        assertTrue(pageIntent.getStringExtra("url").contains("channel=alipay"));
        H5PayActivity page = Robolectric.buildActivity(H5PayActivity.class, pageIntent).setup().get();
        assertEquals("pay-game.wuji.com", followPayLink(pageIntent, page).getScheme());
        // Unlike the wechat link, the alipay link leaves the page open and starts an activity
        // whose data has host alipay.
        assertFalse(page.isFinishing());
        assertEquals("alipay", shadowOf(page).getNextStartedActivity().getData().getHost());
        controller.pause().resume();
        awaitResult("购买失败");

        // With wechat removed from GamePay's channel list, a new dialog hides its button.
        // Confirming with nothing chosen then pays by alipay.
        GamePay.getPayChannelList().remove("wechat");
        dialog = Robolectric.buildActivity(NTPayActivity.class, dialogIntent).setup().get();
        assertEquals(View.GONE, dialog.findViewById(R.id.btnWxPay).getVisibility());
        dialog.findViewById(R.id.btn_zhifu).performClick();
        assertTrue(nextFromMain().getStringExtra("url").contains("channel=alipay"));
    }

    @Test
    public void theSimpleDialogPaysOnATap() throws Exception {
        main.AddPayButton();
        payButton(main).performClick();
        // PayActivity pays as soon as a channel button is tapped, with no separate confirm, and
        // finishes.
        PayActivity dialog = Robolectric.buildActivity(PayActivity.class, nextFromMain()).setup().get();
        dialog.findViewById(R.id.btnWxPay).performClick();
        assertTrue(dialog.isFinishing());
        assertTrue(nextFromMain().getStringExtra("url").contains("channel=wechat"));
    }

    @Test
    public void theWebPageHandsOtherSchemesToOtherAppsLeavesWebLinksHidesItsWindowByDefaultAndKeepsInsecureContentOut() {
        H5PayActivity page = Robolectric.buildActivity(H5PayActivity.class, new Intent().putExtra("url", "https://pay.example/order")).setup().get();
        WebView web = page.findViewById(R.id.payWebview);
        // A non-web scheme is handled by starting an activity with that URI. An https link returns
        // false, so the WebView loads it itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request("weixin://wap/pay?prepayid=1")));
        assertEquals(Uri.parse("weixin://wap/pay?prepayid=1"), shadowOf(page).getNextStartedActivity().getData());
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request("https://pay.example/next")));
        // Without a hide extra the window is shrunk to width 1; starting with hide set to false
        // keeps a normal width.
        assertEquals(1, page.getWindow().getAttributes().width);
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler(),
                new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://pay.example/order"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        H5PayActivity shown = Robolectric.buildActivity(H5PayActivity.class, new Intent().putExtra("hide", false)).setup().get();
        assertFalse(shown.getWindow().getAttributes().width == 1);
    }
}
