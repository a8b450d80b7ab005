// Stand-in for Minecraft 1.20.1's Holder (SRG member names).
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T m_203334_();

    boolean m_203373_(ResourceLocation id);

    Optional<ResourceKey<T>> m_203543_();

    boolean m_203565_(ResourceKey<T> key);

    boolean m_203656_(TagKey<T> tag);

    static <T> Holder<T> direct(T value) { return new Direct<>(value); }

    record Direct<T>(T value) implements Holder<T> {
        public T m_203334_() { return value; }

        public boolean m_203373_(ResourceLocation id) { return false; }

        public Optional<ResourceKey<T>> m_203543_() { return Optional.empty(); }

        public boolean m_203565_(ResourceKey<T> key) { return false; }

        public boolean m_203656_(TagKey<T> tag) { return false; }
    }

    /** A registered entry: knows its key and its registry (tags are asked from the registry). */
    final class Reference<T> implements Holder<T> {
        private final Registry<T> owner;
        private final ResourceKey<T> key;
        private final T value;

        public Reference(Registry<T> owner, ResourceKey<T> key, T value) {
            this.owner = owner;
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() { return key; }

        public T m_203334_() {
            if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "' from registry " + owner);
            return value;
        }

        public boolean m_203373_(ResourceLocation id) { return key.m_135782_().equals(id); }

        public Optional<ResourceKey<T>> m_203543_() { return Optional.of(key); }

        public boolean m_203565_(ResourceKey<T> other) { return key == other; }

        /**
         * Reads the owner registry's tag sets on each call; Minecraft's Reference checks its own
         * tag set instead, which its registry replaces whenever tags are bound.
         */
        public boolean m_203656_(TagKey<T> tag) { return owner.isInTag(tag, value); }

        @Override
        public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
