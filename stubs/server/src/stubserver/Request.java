// Part of the stand-in for the app's backend (the original PHP server can't be had):
// one request as the handlers see it: path and the merged query-string and form parameters.
package stubserver;

import java.util.Collections;
import java.util.Map;

public final class Request {
    private final String method;
    private final String path;
    private final Map<String, String> params;
    private final ReplacementServer server;

    Request(String method, String path, Map<String, String> params, ReplacementServer server) {
        this.method = method;
        this.path = path;
        this.params = Collections.unmodifiableMap(params);
        this.server = server;
    }

    public String method() {
        return method;
    }

    /** The path without the leading slash, e.g. {@code "logo/acme_splash.png"}. */
    public String path() {
        return path;
    }

    /** All parameters, query string and form body merged (the body wins on a clash). */
    public Map<String, String> params() {
        return params;
    }

    public boolean has(String name) {
        return params.containsKey(name);
    }

    /** The parameter's value, or "" when it was not sent. */
    public String param(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    public Store store() {
        return server.store();
    }

    /** This server's base URL, e.g. {@code "http://localhost:8787/"}. */
    public String baseUrl() {
        return server.baseUrl();
    }

    /** The signed-in member named by username + password (session token), or null. */
    public Member member() {
        return server.store().member(params);
    }
}
