// One request to the stand-in backend: the merged query/form parameters (act taken out) and the state.
package stubserver;

import java.util.Map;

/**
 * Carries one request's parameters and State; p trims and gives "" when absent; i returns def when
 * unparsable.
 */
public class Req {
    public final Map<String, String> params;
    final State s;

    Req(Map<String, String> params, State s) {
        this.params = params;
        this.s = s;
    }

    /** The parameter, trimmed; "" when absent. */
    public String p(String key) {
        String v = params.get(key);
        return v == null ? "" : v.trim();
    }

    /** The first present, non-empty parameter of the names given; "" when none. */
    public String any(String... keys) {
        for (String k : keys) if (!p(k).isEmpty()) return p(k);
        return "";
    }

    public int i(String key, int def) {
        try {
            return Integer.parseInt(p(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The user named by user_id (or id, as add_goods sends it); null when unknown or empty. */
    public State.User user() {
        return s.user(any("user_id", "id"));
    }
}
