/*
 * Stand-in for the app's backend: the wallet endpoints of the server stand-in (balance, money
 * flow, recharge presets and recharge, coupons, my orders, invoiceable orders and invoice
 * records). Balance, flows and orders live in server.store; the rest is this class's own state.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Routes of the wallet area; seeded from seed.json ("wallet", "passenger", "account"). */
public class WalletApi {

    static final String CHANNEL_ALI = "CHANNEL_APP_ALI";
    static final String CHANNEL_WECHAT = "CHANNEL_APP_WECHAT";

    /** The invoice header types the app sends: 1 company (tax number required), 2 personal. */
    static final int INVOICE_COMPANY = 1;

    private final ApiServer server;
    private final JsonObject rechargeConfigure;
    /** Every coupon of the passenger. */
    final List<JsonObject> coupons = new ArrayList<>();
    /** Invoice records, newest last. */
    final List<JsonObject> invoiceRecords = new ArrayList<>();
    private long nextId = 9000;

    WalletApi(ApiServer server, JsonObject seed) {
        this.server = server;
        JsonObject part = seed.getAsJsonObject("wallet");
        rechargeConfigure = part.getAsJsonObject("rechargeConfigure");
        long now = now();
        for (JsonElement e : part.getAsJsonArray("coupons")) {
            JsonObject coupon = e.getAsJsonObject().deepCopy();
            coupon.addProperty("receiveTime", now - days(coupon, "receivedDaysAgo"));
            coupon.addProperty("termOfValidity", now + days(coupon, "validDays"));
            coupons.add(coupon);
        }
        for (JsonElement e : part.getAsJsonArray("orders")) {
            JsonObject order = e.getAsJsonObject().deepCopy();
            order.addProperty("created", now - days(order, "daysAgo"));
            if (order.has("daysAhead")) {
                order.addProperty("bookTime", now + days(order, "daysAhead"));
            }
            order.addProperty("orderId", order.get("id").getAsLong());
            server.store.orders.put(order.get("id").getAsLong(), order);
        }
        for (JsonElement e : part.getAsJsonArray("flows")) {
            JsonObject flow = e.getAsJsonObject().deepCopy();
            flow.addProperty("id", ++nextId);
            flow.addProperty("time", now - days(flow, "daysAgo"));
            server.store.flows.add(flow);
        }
        for (JsonElement e : part.getAsJsonArray("invoiceRecords")) {
            JsonObject record = e.getAsJsonObject().deepCopy();
            record.addProperty("created", now - days(record, "daysAgo"));
            invoiceRecords.add(record);
        }

        server.route("GET", "/api/v1/public/passenger/finance/", this::finance);
        server.route("GET", "/api/v1/public/passenger/flowing", this::flowing);
        server.route("GET", "/api/v1/public/recharge_configure", req -> new ApiServer.Flat().with("object", rechargeConfigure));
        server.route("POST", "/api/v1/public/recharge", this::recharge);
        server.route("GET", "/api/v1/public/sales/coupon/list", this::coupons);
        server.route("GET", "/api/v1/public/orders", this::orders);
        server.route("GET", "/api/v1/public/invoice_orders", this::invoiceOrders);
        server.route("POST", "/api/v1/public/finance/order_invoice/save", this::invoiceSave);
        server.route("GET", "/api/v1/public/finance/order_invoice/passenger", req -> page(req, newestFirst(invoiceRecords)));
    }

    /**
     * The money less the passenger's unused coupon of this id and service type, as the app shows
     * the coupon: usable from couponTypeVoucherSubtractionMoney on, couponType 1 the discount (85 =
     * 85 %), else the deductible yuan, taking off couponTypeVoucherTopMoney at most (when set),
     * down to 0, to the jiao; the coupon is then used. Any other id: the money.
     */
    double useCoupon(String couponId, String serviceType, double money) {
        for (JsonObject coupon : coupons) {
            if (coupon.get("id").getAsString().equals(couponId) && !coupon.has("used")
                    && serviceType.equals(coupon.get("serviceType").getAsString())
                    && money >= coupon.get("couponTypeVoucherSubtractionMoney").getAsDouble()) {
                coupon.addProperty("used", true);
                double off = coupon.get("couponType").getAsInt() == 1
                        ? money * (100 - coupon.get("discount").getAsDouble()) / 100
                        : coupon.get("deductible").getAsDouble();
                double top = coupon.get("couponTypeVoucherTopMoney").getAsDouble();
                return Math.max(0, Math.round((money - (top != 0 ? Math.min(off, top) : off)) * 10) / 10.0);
            }
        }
        return money;
    }

    // ---------------------------------------------------------------------------------------------

    /** GET .../finance/{passengerId}: the passenger's account (MyMoneyBean). */
    private Object finance(Req req) throws ApiError {
        String id = req.lastPart();
        if (!id.equals(String.valueOf(server.store.passengerId))) {
            throw new ApiError(20001, "乘客不存在");
        }
        JsonObject money = new JsonObject();
        money.addProperty("id", 1);
        money.addProperty("passengerId", server.store.passengerId);
        money.addProperty("passengerName", server.store.passengerName);
        money.addProperty("passengerPhone", server.store.passengerPhone);
        money.addProperty("presentBalance", balance());
        money.addProperty("nonPresentBalance", 0);
        money.addProperty("total", balance());
        return money;
    }

    /** GET passengerId, page, size: the money flow, newest first. */
    private Object flowing(Req req) throws ApiError {
        return page(req, newestFirst(server.store.flows));
    }

    /**
     * POST channel, fee, passengerId: an unpaid recharge and the fields the app hands to the
     * Alipay or WeChat SDK (AliPay). The balance does not change: no recharge is paid here.
     */
    private Object recharge(Req req) throws ApiError {
        double fee;
        try {
            fee = Double.parseDouble(req.params.get("fee"));
        } catch (NumberFormatException | NullPointerException e) {
            fee = 0;
        }
        if (fee <= 0) {
            throw new ApiError(40002, "充值金额无效");
        }
        String channel = req.params.get("channel");
        long ts = now();
        String orderNo = "R" + (++nextId);
        JsonObject data = new JsonObject();
        data.addProperty("order_no", orderNo);
        data.addProperty("order_time", String.valueOf(ts));
        data.addProperty("status", "WAIT_PAY");
        if (CHANNEL_ALI.equals(channel)) {
            data.addProperty("ali_app_url", "app_id=stand-in&method=alipay.trade.app.pay"
                    + "&out_trade_no=" + orderNo + "&total_amount=" + fee + "&timestamp=" + ts);
        } else if (CHANNEL_WECHAT.equals(channel)) {
            data.addProperty("wx_app_id", "wx-stand-in");
            data.addProperty("wx_mch_id", "stand-in-mch");
            data.addProperty("wx_pre_id", "prepay-" + orderNo);
            data.addProperty("wx_app_nonce", Long.toHexString(ts * 31 + nextId));
            data.addProperty("wx_app_ts", String.valueOf(ts));
            data.addProperty("wx_app_pkg", "Sign=WXPay");
            data.addProperty("wx_app_sign", "stand-in-sign");
        } else {
            throw new ApiError(30002, "不支持的支付方式");
        }
        return data;
    }

    /**
     * GET passengerId, page, size[, status][, serviceType]: the unused coupons of one service type
     * (all when absent); status 1 keeps only the ones still valid.
     */
    private Object coupons(Req req) throws ApiError {
        String serviceType = req.params.get("serviceType");
        boolean usable = "1".equals(req.params.get("status"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject coupon : coupons) {
            if (serviceType != null && !serviceType.equals(coupon.get("serviceType").getAsString())) {
                continue;
            }
            if (coupon.has("used") || usable && coupon.get("termOfValidity").getAsLong() < now()) {
                continue;
            }
            list.add(coupon);
        }
        return page(req, list);
    }

    /** GET page, size: the passenger's orders of every service type, newest first. */
    private Object orders(Req req) throws ApiError {
        return page(req, newestFirst(new ArrayList<>(server.store.orders.values())));
    }

    /** GET serviceType, page, size: the paid orders of one service type not yet invoiced. */
    private Object invoiceOrders(Req req) throws ApiError {
        String serviceType = req.params.get("serviceType");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject order : server.store.orders.values()) {
            if (order.get("serviceType").getAsString().equals(serviceType) && invoiceable(order)) {
                JsonObject row = order.deepCopy();
                row.addProperty("realPay", realPay(order));
                list.add(row);
            }
        }
        return page(req, newestFirst(list));
    }

    /**
     * POST invoiceRise, email, invoiceType, dutyParagraph, orderIds ("a,b"), remark,
     * passengerId: the orders are invoiced and a record waiting to be issued (status 1) is added.
     */
    private Object invoiceSave(Req req) throws ApiError {
        if (isBlank(req.params.get("invoiceRise"))) {
            throw new ApiError(50001, "发票抬头不能为空");
        }
        if (isBlank(req.params.get("email"))) {
            throw new ApiError(50002, "电子邮箱不能为空");
        }
        if (String.valueOf(INVOICE_COMPANY).equals(req.params.get("invoiceType"))
                && isBlank(req.params.get("dutyParagraph"))) {
            throw new ApiError(50003, "企业发票需要税号");
        }
        List<JsonObject> orders = new ArrayList<>();
        double fee = 0;
        for (String id : String.valueOf(req.params.get("orderIds")).split(",")) {
            JsonObject order;
            try {
                order = server.store.order(Long.parseLong(id.trim()));
            } catch (NumberFormatException e) {
                throw new ApiError(30001, "订单不存在");
            }
            if (!invoiceable(order)) {
                throw new ApiError(50004, "订单不可开票");
            }
            orders.add(order);
            fee += realPay(order);
        }
        JsonObject record = new JsonObject();
        record.addProperty("invoiceFee", fee);
        record.addProperty("remark", req.params.get("remark"));
        record.addProperty("status", 1);
        record.addProperty("created", now());
        record.addProperty("invoiceRise", req.params.get("invoiceRise"));
        record.addProperty("email", req.params.get("email"));
        record.addProperty("dutyParagraph", req.params.get("dutyParagraph"));
        record.addProperty("orderIds", req.params.get("orderIds"));
        invoiceRecords.add(record);
        for (JsonObject order : orders) {
            order.addProperty("invoiced", true);
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------

    private double balance() {
        JsonObject account = server.store.account;
        return account.has("balance") ? account.get("balance").getAsDouble() : 0;
    }

    /** An order paid (seeded realPay, or "paid" with its "money" by OrderApi) and not invoiced. */
    private static boolean invoiceable(JsonObject order) {
        return realPay(order) > 0 && !(order.has("invoiced") && order.get("invoiced").getAsBoolean());
    }

    private static double realPay(JsonObject order) {
        if (order.has("realPay")) {
            return order.get("realPay").getAsDouble();
        }
        if (order.has("paid") && order.get("paid").getAsBoolean() && order.has("money")) {
            return order.get("money").getAsDouble();
        }
        return 0;
    }

    /** The rows sorted by their "created" (or "time") seconds, newest first. */
    private static List<JsonObject> newestFirst(List<JsonObject> rows) {
        List<JsonObject> list = new ArrayList<>(rows);
        list.sort((a, b) -> Long.compare(time(b), time(a)));
        return list;
    }

    private static long time(JsonObject row) {
        return row.has("created") ? row.get("created").getAsLong() : row.get("time").getAsLong();
    }

    /** One page (page from 1, size rows) with "total" = every row. */
    private static Object page(Req req, List<JsonObject> rows) {
        return new ApiServer.Flat().with("data", req.page(rows)).with("total", rows.size());
    }

    private static long days(JsonObject row, String name) {
        return row.has(name) ? row.remove(name).getAsLong() * 86400L : 0;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
