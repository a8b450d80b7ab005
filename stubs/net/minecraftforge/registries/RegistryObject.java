// Stand-in for Forge's RegistryObject (filled when its DeferredRegister registers it).
package net.minecraftforge.registries;

import java.util.Objects;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private T value;

    RegistryObject(ResourceLocation name) { this.name = name; }

    @SuppressWarnings("unchecked")
    void updateReference(IForgeRegistry<?> registry) {
        value = registry.containsKey(name) ? (T) registry.getValue(name) : null;
    }

    /** The registered value; NullPointerException before registration, as in Forge. */
    @Override
    public T get() { return Objects.requireNonNull(value, () -> "Registry Object not present: " + name); }

    public ResourceLocation getId() { return name; }

    public boolean isPresent() { return value != null; }

    @Override
    public String toString() { return "RegistryObject[" + name + "]"; }
}
