package org.bukkit;

// Stand-in for the game's registries: only the sounds, by their minecraft: keys.

import java.util.Iterator;
import java.util.List;

public interface Registry<T> extends Iterable<T> {

    T get(NamespacedKey key);

    NamespacedKey getKey(T value);

    /**
     * Holds only the stub's Sound constants, unlike the game's full registry.
     */
    Registry<Sound> SOUNDS = new Registry<>() {
        @Override
        public Sound get(NamespacedKey key) {
            for (Sound s : this) if (getKey(s).equals(key)) return s;
            return null;
        }

        @Override
        public NamespacedKey getKey(Sound sound) { return NamespacedKey.minecraft(sound.key); }

        @Override
        public Iterator<Sound> iterator() { return List.of(Sound.values()).iterator(); }
    };
}
