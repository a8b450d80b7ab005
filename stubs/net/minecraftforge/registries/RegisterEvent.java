// Stand-in for Forge's RegisterEvent (posted on each mod bus once per registry).
package net.minecraftforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final IForgeRegistry<?> forgeRegistry;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, IForgeRegistry<?> forgeRegistry) {
        this.registryKey = registryKey;
        this.forgeRegistry = forgeRegistry;
    }

    /** Registers the supplied value if this event is for registryKey. */
    @SuppressWarnings("unchecked")
    public <T> void register(ResourceKey<? extends Registry<T>> registryKey, ResourceLocation name, Supplier<T> valueSupplier) {
        // Unlike Forge, which falls back to the vanilla registry when there is no Forge registry,
        // this stub only registers into the Forge registry.
        if (this.registryKey.equals(registryKey)) ((IForgeRegistry<T>) forgeRegistry).register(name, valueSupplier.get());
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() { return registryKey; }

    @SuppressWarnings("unchecked")
    public <T> IForgeRegistry<T> getForgeRegistry() { return (IForgeRegistry<T>) forgeRegistry; }
}
