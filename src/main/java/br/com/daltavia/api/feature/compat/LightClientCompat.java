package br.com.daltavia.api.feature.compat;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registra os tipos de partícula do Wakes quando ele não está carregado, para que clientes
 * leves sem o Wakes os conheçam (LightClientParticles lhes dá provedores que não criam nada).
 */
public final class LightClientCompat {
    private static final DeferredRegister<ParticleType<?>> WAKES_PARTICLES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "wakes");

    public static final RegistryObject<SimpleParticleType> SPLASH_PLANE =
            WAKES_PARTICLES.register("splash_plane", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> SPLASH_CLOUD =
            WAKES_PARTICLES.register("splash_cloud", () -> new SimpleParticleType(false));

    private LightClientCompat() {
    }

    public static void register(IEventBus modEventBus) {
        if (!ModList.get().isLoaded("wakes")) {
            WAKES_PARTICLES.register(modEventBus);
        }
    }
}
