// Stand-in for the pay (billing) server, which is not rebuilt here: a small HTTP server on this
// machine, at the address of the app's PAY_SERVER setting. It holds one goods item (remove ads,
// paid by wechat or alipay), makes orders, serves each order's pay page (whose link leads to the
// scheme H5PayActivity watches), and answers an order's state: unpaid, unless a test's own call to
// markPaid says otherwise.
package payserver;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Requests reach handle only after start has read the host and port from the app's PAY_SERVER
 * metadata, and later start calls do nothing. Order numbers from /order count up from the start
 * time in milliseconds and enter sOrders as false, which /query reports. markPaid changes only
 * numbers that are already there, and /query answers an unknown number with 404.
 */
public final class PayServer {
    private static final String GOODS_ID = "no_ad";
    private static final Map<String, Boolean> sOrders = new ConcurrentHashMap<>();
    private static final AtomicLong sNextOrder = new AtomicLong(System.currentTimeMillis());
    private static HttpServer sServer;

    public static synchronized void start(Context context) throws IOException, PackageManager.NameNotFoundException {
        if (sServer != null) {
            return;
        }
        Uri address = Uri.parse(context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("PAY_SERVER"));
        sServer = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        sServer.createContext("/", PayServer::handle);
        sServer.start();
    }

    public static void markPaid(String outTradeNo) {
        sOrders.replace(outTradeNo, true);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Uri request = Uri.parse(exchange.getRequestURI().toString());
        String channel = request.getQueryParameter("channel");
        String outTradeNo = request.getQueryParameter("out_trade_no");
        int code = 200;
        String body;
        switch (request.getPath()) {
            case "/goods":
                body = "{\"goods_id\":\"" + GOODS_ID + "\",\"name\":\"去除广告\",\"desc\":\"永久去除游戏中的广告\","
                        + "\"money\":6,\"show_money\":12,\"new_user_tag\":true,\"channels\":[\"wechat\",\"alipay\"]}";
                break;
            case "/order":
                if (!GOODS_ID.equals(request.getQueryParameter("goods_id"))
                        || !("wechat".equals(channel) || "alipay".equals(channel))) {
                    code = 400;
                    body = "{\"msg\":\"unknown goods or channel\"}";
                    break;
                }
                outTradeNo = String.valueOf(sNextOrder.incrementAndGet());
                sOrders.put(outTradeNo, false);
                String host = exchange.getRequestHeaders().getFirst("Host");
                body = "{\"out_trade_no\":\"" + outTradeNo + "\",\"pay_url\":\"http://" + host
                        + "/page?channel=" + channel + "&out_trade_no=" + outTradeNo + "\"}";
                break;
            case "/page":
                body = "<html><body><a href=\"pay-game.wuji.com://" + channel + "?out_trade_no=" + outTradeNo
                        + "\">pay</a></body></html>";
                break;
            case "/query":
                Boolean paid = sOrders.get(outTradeNo);
                if (paid == null) {
                    code = 404;
                    body = "{\"msg\":\"no such order\"}";
                } else {
                    body = "{\"paid\":" + paid + ",\"msg\":\"" + (paid ? "paid" : "not paid") + "\"}";
                }
                break;
            default:
                code = 404;
                body = "{\"msg\":\"not found\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
