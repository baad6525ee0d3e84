/*
 * Stand-in for the app's backend: the common endpoints of the server stand-in (company lookup,
 * company services, advertisements, payment config) and the H5 pages the app opens.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Routes of the common area; state seeded from seed.json ("company", "services", ...). */
class CommonApi {

    /** Same fields as the app's CompanyInfo. */
    static class Company {
        long id;
        String companyName;
        String telephone;
    }

    /** Same fields as the app's HomeInfo. */
    static class Service {
        String label;
        String value;
        String icon;
    }

    /** Same fields as the app's AdvInfo; "{h5}" in urlAddress stands for the server's h5Url(). */
    static class Adv {
        String advertisementImg;
        String urlAddress;
        int sort;
    }

    /** Same fields as the app's PayType. */
    static class PayType {
        boolean aliPay;
        boolean weChat;
        boolean balance;
    }

    /** An H5 article: the page shows its title and body. */
    static class Article {
        String title;
        String body;
    }

    private final ApiServer server;
    final Company company;
    final List<Service> services;
    final List<Adv> advertisements;
    final PayType payType;
    final Map<String, Article> articles = new LinkedHashMap<>();

    CommonApi(ApiServer server, JsonObject seed) {
        this.server = server;
        company = server.gson.fromJson(seed.get("company"), Company.class);
        services = server.seedList(seed, "services", Service[].class);
        advertisements = server.seedList(seed, "advertisements", Adv[].class);
        payType = server.gson.fromJson(seed.get("payType"), PayType.class);
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("articles").entrySet()) {
            articles.put(e.getKey(), server.gson.fromJson(e.getValue(), Article.class));
        }

        // The company id and the location values are RSA (opaque): every caller gets the seeded
        // company.
        server.route("GET", "/api/v1/public/system/company/enclosure", req -> company);
        server.route("GET", "/api/v1/public/system/passenger/company_service", req -> services);
        server.route("GET", "/api/v1/public/sales/advertisement/app/list", req -> ads());
        server.route("GET", "/api/v1/public/system/config/payment", req -> payType);
        // H5_HOST + "#/protocol?articleName=x&appKey=..."; the part after "#" never reaches the
        // server, so the page picks the article in the browser.
        server.route("GET", "/h5/", req -> new ApiServer.Raw("text/html; charset=utf-8",
                page().getBytes(StandardCharsets.UTF_8)));
    }

    private List<Adv> ads() {
        List<Adv> list = new ArrayList<>();
        for (Adv a : advertisements) {
            Adv copy = new Adv();
            copy.advertisementImg = a.advertisementImg;
            copy.urlAddress = a.urlAddress == null ? null : a.urlAddress.replace("{h5}", server.h5Url());
            copy.sort = a.sort;
            list.add(copy);
        }
        return list;
    }

    private String page() {
        // Gson escapes "<" and ">", so the JSON is safe inside the script element.
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>H5</title></head>\n"
                + "<body><h3 id=\"t\"></h3><p id=\"b\"></p>\n<script>\n"
                + "var A = " + new Gson().toJson(articles) + ";\n"
                + "var m = /articleName=([^&]*)/.exec(location.hash);\n"
                + "var n = m ? decodeURIComponent(m[1]) : '';\n"
                + "var a = A[n] || {title: n, body: ''};\n"
                + "document.getElementById('t').textContent = a.title;\n"
                + "document.getElementById('b').textContent = a.body;\n"
                + "document.title = a.title;\n"
                + "</script></body></html>\n";
    }
}
