// Part of the stand-in for the app's backend (the original PHP server can't be had):
// maps request paths (without the leading slash, e.g. "checklogin.php", "ppob/produk_prabayar.php")
// to handlers; prefix routes serve whole folders such as "logo/".
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Router {
    private final Map<String, Handler> exact = new LinkedHashMap<>();
    private final Map<String, Handler> prefixes = new LinkedHashMap<>();

    /** Serves exactly this path, e.g. {@code "cek_saldo.php"}. */
    public void add(String path, Handler handler) {
        if (exact.put(path, handler) != null) {
            throw new IllegalStateException("path registered twice: " + path);
        }
    }

    /** Serves every path starting with this prefix, e.g. {@code "logo/"}. */
    public void prefix(String prefix, Handler handler) {
        if (prefixes.put(prefix, handler) != null) {
            throw new IllegalStateException("prefix registered twice: " + prefix);
        }
    }

    /** The handler for a path, or null: exact paths first, then the longest matching prefix. */
    public Handler find(String path) {
        Handler handler = exact.get(path);
        if (handler != null) {
            return handler;
        }
        String best = null;
        for (String prefix : prefixes.keySet()) {
            if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        return best == null ? null : prefixes.get(best);
    }
}
