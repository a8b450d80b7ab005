// Stand-in for Minecraft 1.20.1's GameRules (SRG member names; only the rules the mod reads).
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public class GameRules {
    private static final Map<Key<?>, Supplier<?>> DEFAULTS = new LinkedHashMap<>();

    public static final Key<BooleanValue> f_46134_ = register("doMobSpawning", () -> new BooleanValue(true));

    private final Map<Key<?>, Object> rules = new HashMap<>();

    public GameRules() { DEFAULTS.forEach((key, value) -> rules.put(key, value.get())); }

    private static <T> Key<T> register(String id, Supplier<T> defaultValue) {
        Key<T> key = new Key<>(id);
        DEFAULTS.put(key, defaultValue);
        return key;
    }

    // Stand-in: the live value of a rule (e.g. rule(GameRules.f_46134_).set(false))
    @SuppressWarnings("unchecked")
    public <T> T rule(Key<T> key) { return (T) rules.get(key); }

    public boolean m_46207_(Key<BooleanValue> key) { // getBoolean
        return rule(key).get();
    }

    public static final class Key<T> {
        private final String id;

        private Key(String id) { this.id = id; }
        public String getId() { return id; }

        @Override
        public String toString() { return id; }
    }

    public static final class BooleanValue {
        private boolean value;

        public BooleanValue(boolean value) { this.value = value; }
        public boolean get() { return value; }
        /**
         * Only stores the value; Minecraft's set also takes the server and runs the rule's change
         * callback.
         */
        public void set(boolean value) { this.value = value; }

        @Override
        public String toString() { return Boolean.toString(value); }
    }
}
