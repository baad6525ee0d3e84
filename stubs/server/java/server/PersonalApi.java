/*
 * Stand-in for the app's backend: the personal-centre endpoints of the server stand-in (the
 * passenger's profile and its update with a version check, notices and their unread count, the
 * Qiniu upload token, real-name verification) and the Qiniu bucket that the app's UploadManager
 * stand-in fills, served under /qiniu/.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Routes of the personal area; seeded from seed.json ("profile", "notices"). */
public class PersonalApi {

    static final int VERSION_CONFLICT = 10001;
    static final int NO_PASSENGER = 10002;
    static final int INCOMPLETE = 10003;

    /** realNameStatus as the app reads it: 1 not verified, any other value verified. */
    static final int REAL_NAME_NONE = 1;
    static final int REAL_NAME_DONE = 2;

    static final String QINIU_TOKEN = "stand-in-qiniu-token";

    /** The profile fields the app may change through POST api/v1/public/app/passenger. */
    private static final String[] EDITABLE = {"name", "urgentName", "urgentPhone", "avatar"};

    private final ApiServer server;
    /** id, name, sex, avatar, urgentName, urgentPhone, version, realNameStatus. */
    final JsonObject profile;
    /** Newest first: title, content, created (seconds), read. */
    final List<JsonObject> notices = new ArrayList<>();
    /** The last real-name record saved: name, idCard, idCardFont, idCardBack; null before one. */
    JsonObject authentication;

    /**
     * The bucket of the UploadManager stand-in: system property "qiniu.bucket.dir", else
     * "qiniu-bucket" in the temp directory (the same rule the stand-in follows).
     */
    public static File bucket() {
        String dir = System.getProperty("qiniu.bucket.dir");
        return dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "qiniu-bucket");
    }

    PersonalApi(ApiServer server, JsonObject seed) {
        this.server = server;
        profile = seed.getAsJsonObject("profile").deepCopy();
        long now = System.currentTimeMillis() / 1000;
        for (JsonElement e : seed.getAsJsonArray("notices")) {
            JsonObject notice = e.getAsJsonObject().deepCopy();
            notice.addProperty("created", now - notice.remove("hoursAgo").getAsLong() * 3600L);
            notices.add(notice);
        }
        notices.sort((a, b) -> Long.compare(b.get("created").getAsLong(), a.get("created").getAsLong()));

        server.route("GET", "/api/v1/public/info/passenger/", req -> {
            checkPassenger(req.lastPart());
            return profile;
        });
        server.route("POST", "/api/v1/public/app/passenger", this::update);
        server.route("GET", "/api/v1/public/notice/passenger/unread", req -> unread());
        server.route("GET", "/api/v1/public/notice/passenger/notices", this::noticePage);
        server.route("GET", "/api/v1/public/qny_token", req -> new ApiServer.Flat().with("qiniuyun", QINIU_TOKEN));
        server.route("POST", "/api/v1/public/passenger_authentication/save", this::saveAuthentication);
        // Answered for the signed-in passenger.
        server.route("GET", "/api/v1/public/passenger_authentication/get/", req -> authentication);
        server.route("GET", "/qiniu/", this::bucketFile);
    }

    /** Changes the fields sent, when id is the passenger and version the current one; version + 1. */
    private Object update(Req req) throws ApiError {
        checkPassenger(req.params.get("id"));
        String version = req.params.get("version");
        if (version == null || !version.equals(profile.get("version").getAsString())) {
            throw new ApiError(VERSION_CONFLICT, "资料已被修改，请返回刷新后再试");
        }
        String avatar = req.params.get("avatar");
        if (avatar != null && !new File(bucket(), avatar).isFile()) {
            throw new ApiError(INCOMPLETE, "头像文件不存在");
        }
        for (String field : EDITABLE) {
            if (req.params.containsKey(field)) {
                profile.addProperty(field, req.params.get(field));
            }
        }
        if (req.params.containsKey("sex")) {
            profile.addProperty("sex", Integer.parseInt(req.params.get("sex")));
        }
        profile.addProperty("version", profile.get("version").getAsInt() + 1);
        return null;
    }

    private int unread() {
        int count = 0;
        for (JsonObject notice : notices) {
            if (!notice.get("read").getAsBoolean()) {
                count++;
            }
        }
        return count;
    }

    /** One page (page from 1, size rows), "total" = every notice; the notices shown become read. */
    private Object noticePage(Req req) {
        JsonArray data = req.page(notices);
        for (JsonElement notice : data) {
            notice.getAsJsonObject().addProperty("read", true);
        }
        return new ApiServer.Flat().with("data", data).with("total", notices.size());
    }

    /** Every field is required; the stand-in verifies at once (no review step). */
    private Object saveAuthentication(Req req) throws ApiError {
        checkPassenger(req.params.get("passengerId"));
        JsonObject record = new JsonObject();
        for (String field : new String[]{"name", "idCard", "idCardFont", "idCardBack"}) {
            String value = req.params.get(field);
            if (value == null || value.trim().isEmpty()) {
                throw new ApiError(INCOMPLETE, "实名信息不完整");
            }
            record.addProperty(field, value);
        }
        authentication = record;
        profile.addProperty("realNameStatus", REAL_NAME_DONE);
        return null;
    }

    private Object bucketFile(Req req) throws ApiError {
        String key = req.path.substring("/qiniu/".length());
        File file = new File(bucket(), key);
        if (key.isEmpty() || key.contains("/") || !file.isFile()) {
            throw new ApiError(404, "no such key");
        }
        try {
            return new ApiServer.Raw("image/jpeg", Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            throw new ApiError(500, String.valueOf(e));
        }
    }

    private void checkPassenger(String id) throws ApiError {
        if (id == null || !id.equals(profile.get("id").getAsString())) {
            throw new ApiError(NO_PASSENGER, "乘客不存在");
        }
    }
}
