package com.pelvatia.wdyy.lbmnq.p;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.dravotor.fire.utils.HttpUtil;
import com.dravotor.fire.utils.IHttpCallBack;
import com.dravotor.fire.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The remove-ads purchase: fetches the goods from the pay server, opens the pay dialog, makes the
 * order and opens its pay page. When the game activity resumes with an order kept, the order's
 * state is asked for once and reported through IPayResult: 0 only when the server says it is paid.
 */
public class GamePay {
    public interface IPayResult {
        void OnPayResult(int result, String errMsg);
    }

    private static Activity mActivity;
    private static IPayResult mPayResult;
    private static String mServer;
    /**
     * Replaced by a new list on each goods answer, so a list handed out earlier does not change.
     */
    private static List<String> mPayChannelList = new ArrayList<>();
    private static String mOutTradeNo;

    private static final Application.ActivityLifecycleCallbacks mLifecycle = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            // Other activities resuming, or a resume with no order kept, ask nothing.
            if (activity == mActivity && mOutTradeNo != null) {
                String outTradeNo = mOutTradeNo;
                // Cleared before the request, so a second resume while it is under way does not
                // ask again.
                mOutTradeNo = null;
                request(api("query")
                        .appendQueryParameter("out_trade_no", outTradeNo), (url, code, data) -> {
                    JSONObject json = parse(code, data);
                    if (json != null) {
                        // Result codes: 0 paid, 1 not paid with the server's message, -1 from
                        // parse when there was no usable answer.
                        mPayResult.OnPayResult(json.optBoolean("paid") ? 0 : 1, json.optString("msg"));
                    }
                });
            }
        }

        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
        public void onActivityStarted(Activity activity) {}
        public void onActivityPaused(Activity activity) {}
        public void onActivityStopped(Activity activity) {}
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        public void onActivityDestroyed(Activity activity) {}
    };

    public static void Init(Activity activity, IPayResult result) {
        mActivity = activity;
        mPayResult = result;
        try {
            mServer = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("PAY_SERVER");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Unregistering first keeps a repeated Init from registering the callbacks twice.
        activity.getApplication().unregisterActivityLifecycleCallbacks(mLifecycle);
        activity.getApplication().registerActivityLifecycleCallbacks(mLifecycle);
    }

    /**
     * Asks the server for the remove-ads goods and its channels, then opens the pay dialog.
     */
    public static void get_goods_info() {
        request(api("goods"), (url, code, data) -> {
            JSONObject json = parse(code, data);
            if (json == null) {
                return;
            }
            DataStruct.GoodsItem item = new DataStruct.GoodsItem();
            item.goods_id = json.optString("goods_id");
            item.name = json.optString("name");
            item.desc = json.optString("desc");
            // Missing numbers come back as NaN, missing strings as "" and missing flags as false.
            item.money = json.optDouble("money");
            item.show_money = json.optDouble("show_money");
            item.new_user_tag = json.optBoolean("new_user_tag");
            List<String> channels = new ArrayList<>();
            JSONArray array = json.optJSONArray("channels");
            // A missing channels array leaves an empty list.
            for (int i = 0; array != null && i < array.length(); i++) {
                channels.add(array.optString(i));
            }
            mPayChannelList = channels;
            // The goods item is set before the pay activity starts, so it is there when that
            // activity opens.
            PayActivity.SetGoodsItem(item);
            mActivity.startActivity(new Intent(mActivity, NTPayActivity.class));
        });
    }

    public static List<String> getPayChannelList() {
        return mPayChannelList;
    }

    /**
     * Asks the server for an order of the current goods by the channel and opens its pay page.
     */
    public static void pay(String channel) {
        // Runs on the main thread through HttpUtil, so starting the activity there needs no
        // posting.
        request(api("order")
                .appendQueryParameter("goods_id", PayActivity.mGoodsItem.goods_id)
                .appendQueryParameter("channel", channel), (url, code, data) -> {
            JSONObject json = parse(code, data);
            if (json != null) {
                Intent intent = new Intent(mActivity, H5PayActivity.class);
                intent.putExtra("url", json.optString("pay_url"));
                mActivity.startActivity(intent);
            }
        });
    }

    /**
     * Keeps the number of the order under way; it is checked when the game activity resumes.
     */
    public static void setOut_trade_no(String outTradeNo) {
        mOutTradeNo = outTradeNo;
    }

    private static Uri.Builder api(String path) {
        // appendPath adds the name as one encoded segment after the server's own path.
        return Uri.parse(mServer).buildUpon().appendPath(path);
    }

    private static void request(Uri.Builder uri, IHttpCallBack callBack) {
        String url = uri.build().toString();
        Utils.i("GamePay " + url);
        HttpUtil.Get(url, callBack);
    }

    /**
     * The server's answer as JSON, or null after reporting a failure when there is none to read.
     */
    private static JSONObject parse(int code, String data) {
        try {
            // A 200 whose body is not JSON falls through to the same failure report.
            if (code == 200) {
                return new JSONObject(data);
            }
        } catch (JSONException e) {
            Utils.e("GamePay: " + e);
        }
        // The message carries the code, so a bad body on a 200 reports 200.
        mPayResult.OnPayResult(-1, "支付服务无应答: " + code);
        return null;
    }
}
