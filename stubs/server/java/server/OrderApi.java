/*
 * Stand-in for the app's backend: the order services every business shares in the server
 * stand-in (cancel reasons and cancelling, rating tags and saving a rating, paying an order by
 * balance, Alipay or WeChat). Orders and the account live in server.store.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Routes of the order services; tag texts seeded from seed.json ("orderServices"). */
class OrderApi {

    static final String CHANNEL_BALANCE = "PAY_PASSENGER_BALANCE";
    static final String CHANNEL_ALI = "CHANNEL_APP_ALI";
    static final String CHANNEL_WECHAT = "CHANNEL_APP_WECHAT";

    /** Same field as the app's CancelReason. */
    static class CancelReason {
        String tagContent;
    }

    /** Same field as the app's EvaInfo. */
    static class EvaTag {
        String content;
    }

    /**
     * The cancelled and rated status of each service type, from the app's order classes
     * (TaxiOrder, ZhuancheOrder, BaocheOrder, RentalOrder, PincheOrder: 45/40; CitylineOrder:
     * 35/30; BusOrder, "country": 30/25).
     */
    private static final Map<String, int[]> END_STATUS = new HashMap<>();

    static {
        for (String type : new String[]{"taxi", "special", "chartered", "rental", "carpool"}) {
            END_STATUS.put(type, new int[]{45, 40});
        }
        END_STATUS.put("cityline", new int[]{35, 30});
        END_STATUS.put("country", new int[]{30, 25});
    }

    /** Waiting for payment and paid-waiting-for-a-driver, the same in every order class. */
    static final int STATUS_PAY = 1;
    static final int STATUS_NEW = 5;

    private final ApiServer server;
    /** Service type -> reasons; "default" for the types without their own. */
    final Map<String, List<String>> cancelReasons = new HashMap<>();
    /** Score "1".."5" -> tags. */
    final Map<String, List<String>> evaTags = new HashMap<>();

    OrderApi(ApiServer server, JsonObject seed) {
        this.server = server;
        JsonObject part = seed.getAsJsonObject("orderServices");
        readLists(part.getAsJsonObject("cancelReasons"), cancelReasons);
        readLists(part.getAsJsonObject("evaTags"), evaTags);

        server.route("GET", "/api/v1/public/article/tag/byOrderId/", this::reasons);
        server.route("POST", "/api/v1/public/order/cancel", this::cancel);
        server.route("GET", "/api/v1/public/order/evaluate/tags", this::tags);
        server.route("POST", "/api/v1/public/order/evaluate", this::evaluate);
        server.route("POST", "/api/v1/public/pay/order", this::pay);
    }

    private static void readLists(JsonObject from, Map<String, List<String>> into) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            List<String> list = new ArrayList<>();
            for (JsonElement item : e.getValue().getAsJsonArray()) {
                list.add(item.getAsString());
            }
            into.put(e.getKey(), list);
        }
    }

    private JsonObject order(Req req, String idName) throws ApiError {
        try {
            return server.store.order(Long.parseLong(req.params.get(idName)));
        } catch (NumberFormatException | NullPointerException e) {
            throw new ApiError(30001, "订单不存在");
        }
    }

    private static int[] endStatus(JsonObject order) throws ApiError {
        int[] status = END_STATUS.get(order.get("serviceType").getAsString());
        if (status == null) {
            throw new ApiError(30002, "不支持的订单类型");
        }
        return status;
    }

    /** GET .../tag/byOrderId/{orderId}?scene=1: the cancel reasons for the order's service type. */
    private Object reasons(Req req) throws ApiError {
        String id = req.path.substring(req.path.lastIndexOf('/') + 1);
        JsonObject order;
        try {
            order = server.store.order(Long.parseLong(id));
        } catch (NumberFormatException e) {
            throw new ApiError(30001, "订单不存在");
        }
        List<String> texts = cancelReasons.get(order.get("serviceType").getAsString());
        if (texts == null) {
            texts = cancelReasons.get("default");
        }
        List<CancelReason> list = new ArrayList<>();
        for (String text : texts) {
            CancelReason reason = new CancelReason();
            reason.tagContent = text;
            list.add(reason);
        }
        return list;
    }

    /** POST orderId, memo: the order takes the cancelled status of its service type. */
    private Object cancel(Req req) throws ApiError {
        JsonObject order = order(req, "orderId");
        order.addProperty("cancelReason", req.params.get("memo"));
        server.store.move(order, endStatus(order)[0]);
        return null;
    }

    /** GET orderId, score: the rating tags offered at that score. */
    private Object tags(Req req) throws ApiError {
        order(req, "orderId");
        List<EvaTag> list = new ArrayList<>();
        List<String> texts = evaTags.get(req.params.get("score"));
        if (texts != null) {
            for (String text : texts) {
                EvaTag tag = new EvaTag();
                tag.content = text;
                list.add(tag);
            }
        }
        return list;
    }

    /** POST orderId, evaList ("a,b"), score: saves the rating; the order becomes rated. */
    private Object evaluate(Req req) throws ApiError {
        JsonObject order = order(req, "orderId");
        JsonObject evaluation = new JsonObject();
        evaluation.addProperty("score", Double.parseDouble(req.params.get("score")));
        JsonArray tags = new JsonArray();
        for (String tag : req.params.get("evaList").split(",")) {
            tags.add(tag);
        }
        evaluation.add("tags", tags);
        order.add("evaluation", evaluation);
        server.store.move(order, endStatus(order)[1]);
        return null;
    }

    /** The order's "money"; orders seeded without it (see WalletApi) have orderFeesVo.budgetFee. */
    private static double amount(JsonObject order) {
        if (order.has("money")) {
            return order.get("money").getAsDouble();
        }
        if (order.has("orderFeesVo") && order.getAsJsonObject("orderFeesVo").has("budgetFee")) {
            return order.getAsJsonObject("orderFeesVo").get("budgetFee").getAsDouble();
        }
        return 0;
    }

    /** One above the highest id in the shared money flow. */
    private long nextFlowId() {
        long max = 0;
        for (JsonObject flow : server.store.flows) {
            if (flow.has("id")) {
                max = Math.max(max, flow.get("id").getAsLong());
            }
        }
        return max + 1;
    }

    /**
     * POST channel, id. Balance: the order's "money" is checked against and taken from the account
     * at once, with a flow entry. Alipay / WeChat: the fields the app hands to their SDKs; the
     * order stays unpaid (the billing stand-ins never complete a payment).
     */
    private Object pay(Req req) throws ApiError {
        JsonObject order = order(req, "id");
        double money = amount(order);
        String channel = req.params.get("channel");
        long orderId = order.get("orderId").getAsLong();
        if (CHANNEL_BALANCE.equals(channel)) {
            JsonObject account = server.store.account;
            double balance = account.has("balance") ? account.get("balance").getAsDouble() : 0;
            if (balance < money) {
                throw new ApiError(40001, "余额不足");
            }
            account.addProperty("balance", balance - money);
            JsonObject flow = new JsonObject();
            flow.addProperty("id", nextFlowId());
            flow.addProperty("type", CHANNEL_BALANCE);
            flow.addProperty("time", System.currentTimeMillis() / 1000);
            flow.addProperty("cost", -money);
            flow.addProperty("orderId", orderId);
            server.store.flows.add(flow);
            order.addProperty("paid", true);
            if (order.get("status").getAsInt() == STATUS_PAY) {
                server.store.move(order, STATUS_NEW);
            }
            return null;
        }
        long ts = System.currentTimeMillis() / 1000;
        JsonObject data = new JsonObject();
        if (CHANNEL_ALI.equals(channel)) {
            data.addProperty("ali_app_url", "app_id=stand-in&method=alipay.trade.app.pay"
                    + "&out_trade_no=" + orderId + "&total_amount=" + money + "&timestamp=" + ts);
        } else if (CHANNEL_WECHAT.equals(channel)) {
            data.addProperty("wx_app_id", "wx-stand-in");
            data.addProperty("wx_mch_id", "stand-in-mch");
            data.addProperty("wx_pre_id", "prepay-" + orderId + "-" + ts);
            data.addProperty("wx_app_nonce", Long.toHexString(Double.doubleToLongBits(Math.random())));
            data.addProperty("wx_app_ts", String.valueOf(ts));
            data.addProperty("wx_app_pkg", "Sign=WXPay");
            data.addProperty("wx_app_sign", "stand-in-sign");
        } else {
            throw new ApiError(30002, "不支持的支付方式");
        }
        return data;
    }
}
