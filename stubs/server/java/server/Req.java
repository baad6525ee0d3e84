/*
 * Stand-in for the app's backend: one request as the server stand-in received it (see ApiServer).
 */
package server;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A logged request: its path, method and parameters (query and form values, AES-decrypted with the
 * key in force; on the plain paths the RSA values stay as sent, opaque).
 */
public final class Req {
    public final String path;
    public final String method;
    public final Map<String, String> params;

    Req(String path, String method, Map<String, String> params) {
        this.path = path;
        this.method = method;
        this.params = Collections.unmodifiableMap(new LinkedHashMap<>(params));
    }

    @Override
    public String toString() {
        return method + " " + path + " " + params;
    }
}
