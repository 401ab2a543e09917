/*
 * Gathers string settings in a map and serves them through KeyedStrings: resolve gives null for an
 * absent key, and iteration walks the keys in HashMap order. Each setter stores one fixed key,
 * replaces any earlier value and returns the builder for chaining.
 */
package app.codec2;

import app.core.KeyedStrings;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class ConfigBuilder implements KeyedStrings {

    private final Map<String, String> config;

    ConfigBuilder() {
        config = new HashMap<>();
    }

    @Override
    public final String resolve(String key) {
        return config.get(key);
    }

    @Override
    public final Iterator<String> iterator() {
        return config.keySet().iterator();
    }

    private final ConfigBuilder put(String key, String value) {
        config.put(key, value);
        return this;
    }

    final ConfigBuilder setMpsVersion(int value) {
        // Stored as decimal text, so 7 becomes "7".
        return put("$mps", Integer.toString(value));
    }

    final ConfigBuilder setDriver(String value) {
        return put("driver", value);
    }

    final ConfigBuilder setProtocol(String value) {
        return put("protocol", value);
    }

    final ConfigBuilder setBuild(String value) {
        return put("build", value);
    }

}
