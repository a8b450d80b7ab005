/*
 * Keeps a per-player combat deadline and refuses teleports until it passes. onLivingHurt moves the
 * deadline 15 seconds ahead for each server player on either side of a hit between two different
 * living entities. Death and logout clear the deadline, and isInCombat expires it lazily when it
 * is read. Both execute here and PreloadedTeleportService rely on isInCombat.
 */
package br.com.daltavia.api.feature.teleport;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.IntSupplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Blocks teleports for players in combat and marks players in combat when damage is dealt between living entities. */
public final class PublicTeleportGuard {
    private static final long COMBAT_DURATION_MILLIS = 15_000L;
    /**
     * Values are wall-clock deadlines from System.currentTimeMillis. The ConcurrentHashMap makes
     * the conditional remove in isInCombat atomic.
     */
    private static final Map<UUID, Long> COMBAT_UNTIL = new ConcurrentHashMap<>();

    private PublicTeleportGuard() {}

    /**
     * Returns 0 without running the supplier while in combat; otherwise it returns the supplier's
     * own result.
     */
    public static int execute(ServerPlayer player, IntSupplier teleport) {
        if (isInCombat(player)) {
            player.m_213846_(Component.m_237115_("message.daltavia_api.teleport.in_combat"));
            return 0;
        }
        return teleport.getAsInt();
    }

    /**
     * With LOWEST priority this runs after the other handlers, so the amount checked is whatever
     * they leave. Cancelled events are not delivered, because receiveCanceled keeps its default.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.getAmount() <= 0.0F) {
            return;
        }
        LivingEntity victim = event.getEntity();
        Entity attacker = event.getSource().m_7639_();
        // A null attacker, a non-living attacker or self-inflicted damage marks nobody.
        if (!(attacker instanceof LivingEntity livingAttacker) || attacker == victim) {
            return;
        }
        if (victim instanceof ServerPlayer playerVictim) {
            markInCombat(playerVictim);
        }
        // A mob hitting a player marks only the player. Each new hit overwrites the deadline, so
        // the 15 seconds start over.
        if (livingAttacker instanceof ServerPlayer playerAttacker) {
            markInCombat(playerAttacker);
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            COMBAT_UNTIL.remove(player.m_20148_());
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        COMBAT_UNTIL.remove(event.getEntity().m_20148_());
    }

    private static void markInCombat(ServerPlayer player) {
        COMBAT_UNTIL.put(player.m_20148_(), System.currentTimeMillis() + COMBAT_DURATION_MILLIS);
    }

    public static boolean isInCombat(ServerPlayer player) {
        Long combatUntil = COMBAT_UNTIL.get(player.m_20148_());
        if (combatUntil == null) {
            return false;
        }
        // Example: a mark made at 1,000 ms stores 16,000. At 15,999 this returns true; at 16,000
        // it returns false, because the comparison is strict.
        if (combatUntil > System.currentTimeMillis()) {
            return true;
        }
        // The two-argument remove deletes the entry only if it still holds the expired value, so a
        // mark stored concurrently survives.
        COMBAT_UNTIL.remove(player.m_20148_(), combatUntil);
        return false;
    }
}
