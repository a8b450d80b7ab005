// Stand-in for Forge's LazyOptional (a lazily resolved capability value).
package net.minecraftforge.common.util;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);
    private final NonNullSupplier<T> supplier;
    private T resolved;

    private LazyOptional(NonNullSupplier<T> supplier) { this.supplier = supplier; }

    public static <T> LazyOptional<T> of(NonNullSupplier<T> instanceSupplier) {
        return instanceSupplier == null ? empty() : new LazyOptional<>(instanceSupplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() { return (LazyOptional<T>) EMPTY; }

    public boolean isPresent() { return supplier != null; }

    public void ifPresent(Consumer<? super T> consumer) { resolve().ifPresent(consumer); }

    public Optional<T> resolve() {
        // A null from the supplier throws here; Forge logs a warning and resolves to empty
        // instead.
        if (supplier != null && resolved == null) resolved = Objects.requireNonNull(supplier.get(), "LazyOptional supplier returned null");
        return Optional.ofNullable(resolved);
    }
}
