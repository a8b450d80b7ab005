/*
 * On the mod event bus, during particle provider registration, gives LightClientCompat's
 * SPLASH_PLANE and SPLASH_CLOUD types client providers, but only when no mod with id "wakes" is
 * loaded.
 */
package br.com.daltavia.api.client;

import br.com.daltavia.api.DaltaviaApi;
import br.com.daltavia.api.feature.compat.LightClientCompat;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT,
        modid = DaltaviaApi.MOD_ID)
public final class LightClientParticles {

    private LightClientParticles() {}

    @SubscribeEvent
    public static void providers(RegisterParticleProvidersEvent event) {
        // When that mod is loaded, the method returns before registering, so neither type gets a
        // provider from this class.
        if (ModList.get().isLoaded("wakes"))
            return;
        // Without Wakes, the splash particle types get providers that spawn nothing.
        event.registerSpecial(LightClientCompat.SPLASH_PLANE.get(),
                (SimpleParticleType options, ClientLevel level, double x, double y, double z,
                        double dx, double dy, double dz) -> null);
        // Like the one above, this lambda returns null on every call, whatever the position or
        // velocity arguments.
        event.registerSpecial(LightClientCompat.SPLASH_CLOUD.get(),
                (SimpleParticleType options, ClientLevel level, double x, double y, double z,
                        double dx, double dy, double dz) -> null);
    }
}
