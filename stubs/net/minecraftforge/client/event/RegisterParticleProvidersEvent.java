// Stand-in for Forge's RegisterParticleProvidersEvent (client, mod bus); records the provider per particle type.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraftforge.eventbus.api.Event;

public class RegisterParticleProvidersEvent extends Event {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new LinkedHashMap<>();

    public RegisterParticleProvidersEvent() {}

    /** Registers a provider that needs no sprite set. */
    public <T extends ParticleOptions> void registerSpecial(ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    /** Stand-in: the provider registered for type, or null. */
    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> ParticleProvider<T> getProvider(ParticleType<T> type) {
        return (ParticleProvider<T>) providers.get(type);
    }
}
