/*
 * Cancels a natural or chunk-generation spawn of a counted dragon when another counted dragon is
 * within 128 blocks of it in three dimensions; spawns of any other type are never checked. A
 * dragon is any entity whose registry path contains "dragon", minus the ids in
 * BossHealthHandler.ENDER_DRAGONS, which never count as spawning or as neighbours.
 */
package br.com.daltavia.api.feature.dragons;

import br.com.daltavia.api.feature.boss.BossHealthHandler;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

/** Mantém os dragões espalhados: um spawn natural não acontece a menos de 128 blocos de outro dragão. */
public final class DragonSpawnBalanceHandler {
    private static final double MIN_DISTANCE = 128.0D;

    private DragonSpawnBalanceHandler() {
    }

    @SubscribeEvent
    public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        MobSpawnType type = event.getSpawnType();
        Mob mob = event.getEntity();
        // && binds before ||, so this returns for any other spawn type, any non-dragon, or a level
        // that is not a ServerLevel.
        if (type != MobSpawnType.NATURAL && type != MobSpawnType.CHUNK_GENERATION
                || !isDragon(mob)
                || !(mob.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        Vec3 position = mob.m_20182_();
        // The box is a cube grown 128 blocks each way; the squared-distance test (at most 16384)
        // trims it to a sphere, so a dragon at a cube corner, about 222 blocks off, does not
        // count.
        boolean crowded = !level.m_6443_(LivingEntity.class, mob.m_20191_().m_82400_(MIN_DISTANCE),
                other -> other != mob && isDragon(other)
                        && distanceSqr(other.m_20182_(), position) <= MIN_DISTANCE * MIN_DISTANCE).isEmpty();
        if (crowded) {
            event.setSpawnCancelled(true);
        }
    }

    private static boolean isDragon(Entity entity) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return id != null && id.m_135815_().contains("dragon") && !BossHealthHandler.ENDER_DRAGONS.contains(id);
    }

    private static double distanceSqr(Vec3 a, Vec3 b) {
        double dx = a.f_82479_ - b.f_82479_;
        double dy = a.f_82480_ - b.f_82480_;
        double dz = a.f_82481_ - b.f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }
}
