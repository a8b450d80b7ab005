// Stand-in for Forge's DeferredRegister: entries registered when RegisterEvent fires on the mod bus.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String modid;
    /**
     * No getEntries accessor for these objects here, unlike Forge's DeferredRegister.
     */
    private final Map<RegistryObject<?>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean registeredToBus;
    private boolean seenRegisterEvent;

    private DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String modid) {
        this.registryKey = registryKey;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry.getRegistryKey(), modid);
    }

    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String modid) {
        return new DeferredRegister<>(key, modid);
    }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
        if (seenRegisterEvent)
            throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent has been fired.");
        RegistryObject<I> object = new RegistryObject<>(new ResourceLocation(modid, name));
        if (entries.keySet().stream().anyMatch(o -> o.getId().equals(object.getId())))
            throw new IllegalArgumentException("Duplicate registration " + name);
        entries.put(object, sup);
        return object;
    }

    public void register(IEventBus bus) {
        if (registeredToBus) throw new IllegalStateException("Cannot register DeferredRegister to more than one event bus.");
        registeredToBus = true;
        bus.addListener(EventPriority.NORMAL, false, RegisterEvent.class, this::addEntries);
    }

    private void addEntries(RegisterEvent event) {
        if (!event.getRegistryKey().equals(registryKey)) return;
        seenRegisterEvent = true;
        entries.forEach((object, supplier) -> {
            event.register(registryKey, object.getId(), supplier::get);
            object.updateReference(event.getForgeRegistry());
        });
    }
}
