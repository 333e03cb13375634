/*
 * Stand-in for the FC store server's payment routes (the purchase params' purchaseInfoAPI and
 * purchaseNotifyAPI): each purchase-info request creates an order for its transaction, and the
 * notify route answers the status of that transaction's latest order. A WeChat app-pay request
 * (trade_type APP) gets the signed pay request for its order; the others get a code or order info.
 * Orders stay unpaid (status 9, "retry") until a test's own call pays or fails them.
 */
package com.bellefen.stubserver;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class PayRoutes {
    public static final String PURCHASE_INFO = "/cn/payment/purchaseInfo";
    public static final String PURCHASE_NOTIFY = "/cn/payment/notify";

    private static final int UNPAID = 9;
    private static final int PAID = 2;
    private static final int FAILED = 10;
    private static final int CODE_LIFE = 300;
    /** The merchant account of this stand-in; the app id is the one the app's manifest names. */
    private static final String WECHAT_APP_ID = "wx1000000000000001";
    private static final String WECHAT_MERCHANT_ID = "1900000001";
    private static final String WECHAT_MERCHANT_KEY = "stub-merchant-key";

    /** transactionId -> its latest order's number; order number -> status. */
    private static final Map<String, String> latestOrder = new ConcurrentHashMap<>();
    private static final Map<String, Integer> orderStatus = new ConcurrentHashMap<>();
    private static final AtomicInteger orderCount = new AtomicInteger();
    private static volatile int nextCodeLife;

    private PayRoutes() {
    }

    public static void install(StubServer server) {
        latestOrder.clear();
        orderStatus.clear();
        nextCodeLife = 0;
        server.route(PURCHASE_INFO, PayRoutes::purchaseInfo);
        server.route(PURCHASE_NOTIFY, PayRoutes::notifyStatus);
    }

    /** Test hook: pays the transaction's latest order. */
    public static void pay(String transactionId) {
        orderStatus.put(latestOrder.get(transactionId), PAID);
    }

    /** Test hook: the transaction's latest order fails at the payment channel. */
    public static void fail(String transactionId) {
        orderStatus.put(latestOrder.get(transactionId), FAILED);
    }

    /** Test hook: the next order's code lives this many seconds (the others, five minutes). */
    public static void expireNextCodeAfter(int seconds) {
        nextCodeLife = seconds;
    }

    /** The transaction's latest order number, null before any. */
    public static String orderOf(String transactionId) {
        return latestOrder.get(transactionId);
    }

    private static String purchaseInfo(StubServer.Request request) throws Exception {
        JSONObject body = new JSONObject(request.body);
        String transactionId = body.optString("transactionId");
        if (transactionId.isEmpty()) {
            throw new StubServer.Failure(400, "{\"message\":\"transactionId missing\"}");
        }
        // install never resets the counter, so order numbers stay unique across installs within
        // one JVM even when two orders share a millisecond.
        String order = "FC" + System.currentTimeMillis() + orderCount.incrementAndGet();
        latestOrder.put(transactionId, order);
        orderStatus.put(order, UNPAID);

        JSONObject payinfo = body.optJSONObject("payinfo");
        if (payinfo != null && "APP".equals(payinfo.optString("trade_type"))) {
            return appPayRequest(order).toString();
        }
        int exp = nextCodeLife > 0 ? nextCodeLife : CODE_LIFE;
        // The shortened life is used up by the next order that is not an APP order; APP orders
        // return before this line and leave it set.
        nextCodeLife = 0;
        JSONObject answer = new JSONObject().put("exp", exp);
        if ("wechat".equals(body.optString("type"))) {
            answer.put("codeUrl", "weixin://wxpay/bizpayurl?pr=" + order);
        } else {
            String subject = body.optJSONObject("payinfo").optString("subject");
            answer.put("orderInfo", "out_trade_no=" + order
                    + "&subject=" + URLEncoder.encode(subject, StandardCharsets.UTF_8));
        }
        return answer.toString();
    }

    /** WeChat app pay's request for the order: the fields the app's PayReq reads, signed with the merchant key. */
    private static JSONObject appPayRequest(String order) throws Exception {
        Map<String, String> fields = new TreeMap<>();
        fields.put("appid", WECHAT_APP_ID);
        fields.put("partnerid", WECHAT_MERCHANT_ID);
        // The order number is used as prepayid, and no WeChat unified order is placed.
        fields.put("prepayid", order);
        fields.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        fields.put("package", "Sign=WXPay");
        fields.put("sign", StubServer.md5Sign(fields, "&key=" + WECHAT_MERCHANT_KEY).toUpperCase());
        return new JSONObject(fields);
    }

    private static String notifyStatus(StubServer.Request request) throws Exception {
        String order = latestOrder.get(new JSONObject(request.body).optString("transactionId"));
        if (order == null) {
            throw new StubServer.Failure(404, "{\"message\":\"no order\"}");
        }
        return new JSONObject().put("status", orderStatus.get(order)).toString();
    }
}
