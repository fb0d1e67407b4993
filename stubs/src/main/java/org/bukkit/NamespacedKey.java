package org.bukkit;

// Stand-in for a namespaced key: "namespace:key", the namespace of a plugin being its name in lower case.

import java.util.Locale;

import org.bukkit.plugin.Plugin;

public record NamespacedKey(String namespace, String key) {

    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key);
    }

    public static NamespacedKey minecraft(String key) { return new NamespacedKey("minecraft", key); }

    public static NamespacedKey fromString(String s) {
        int colon = s.indexOf(':');
        return colon < 0 ? minecraft(s) : new NamespacedKey(s.substring(0, colon), s.substring(colon + 1));
    }

    public String getKey() { return key; }

    @Override
    public String toString() { return namespace + ":" + key; }
}
