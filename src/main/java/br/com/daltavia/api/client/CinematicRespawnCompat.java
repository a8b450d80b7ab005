/*
 * Keeps a client-side flag that arm() sets and shouldSuppressCinematic() reads. The end-of-tick
 * handler holds it while f_91074_ is non-null and m_21224_() is true, clears it on the first tick
 * after that was seen, or clears it after 200 ticks if it never was.
 */
package br.com.daltavia.api.client;

import br.com.daltavia.api.DaltaviaApi;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = DaltaviaApi.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CinematicRespawnCompat {
    private static final int TIMEOUT_TICKS = 200;
    private static boolean armed;
    private static boolean deathObserved;
    private static int ticksRemaining;

    private CinematicRespawnCompat() {
    }

    public static void arm() {
        armed = true;
        deathObserved = false;
        ticksRemaining = TIMEOUT_TICKS;
    }

    public static boolean shouldSuppressCinematic() {
        return armed;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !armed)
            return;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ != null && minecraft.f_91074_.m_21224_()) {
            deathObserved = true;
        } else if (deathObserved || --ticksRemaining <= 0) {
            armed = false;
            deathObserved = false;
            ticksRemaining = 0;
        }
    }
}
