/*
 * Stand-in for the app's backend: one request as the server stand-in received it (see ApiServer).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A logged request: its path, method and parameters (query and form values, AES-decrypted with the
 * key in force; on the plain paths the RSA values stay as sent, opaque). The readers below answer
 * a missing or malformed value with ApiError.BAD_PARAMS.
 */
public final class Req {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    public final String path;
    public final String method;
    public final Map<String, String> params;

    Req(String path, String method, Map<String, String> params) {
        this.path = path;
        this.method = method;
        this.params = Collections.unmodifiableMap(new LinkedHashMap<>(params));
    }

    double number(String name) throws ApiError {
        try {
            return Double.parseDouble(params.get(name));
        } catch (NullPointerException | NumberFormatException e) {
            throw new ApiError(ApiError.BAD_PARAMS, "参数错误: " + name);
        }
    }

    /** A value that must not be empty. */
    String text(String name) throws ApiError {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw new ApiError(ApiError.BAD_PARAMS, "参数错误: " + name);
        }
        return value;
    }

    /** A day "yyyy-MM-dd". */
    LocalDate day(String name) throws ApiError {
        try {
            return LocalDate.parse(params.get(name), DAY);
        } catch (NullPointerException | DateTimeParseException e) {
            throw new ApiError(ApiError.BAD_PARAMS, "参数错误: " + name);
        }
    }

    /** An optional whole number: fallback when absent or malformed. */
    int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(params.get(name));
        } catch (NumberFormatException | NullPointerException e) {
            return fallback;
        }
    }

    /** The path after its last "/" (the id of .../order/{id} and the like). */
    String lastPart() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The rows of the page asked for (page from 1, size rows; 1 and 10 when absent). */
    JsonArray page(List<JsonObject> rows) {
        int page = intParam("page", 1);
        int size = intParam("size", 10);
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < rows.size() && i < page * size; i++) {
            data.add(rows.get(i));
        }
        return data;
    }

    @Override
    public String toString() {
        return method + " " + path + " " + params;
    }
}
