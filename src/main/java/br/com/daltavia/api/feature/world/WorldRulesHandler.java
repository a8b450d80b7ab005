/*
 * Applies server rules to the lobby level and to the primordial_caves biome through Forge event
 * hooks and a server tick timer. Join events reject asset_87 variants outside that biome and
 * hostile entities in the lobby, while block, item, fall, damage, death and explosion hooks stop
 * survival building and harm inside the lobby. Every 100 ticks the tick hook tries to add one
 * passive Aether creature inside the lobby border under a cap, and tries to place one natural
 * asset_87 form near a player standing in the biome. Shared predicates compare registry ids with
 * the constants below and test standing room at a position.
 */
package br.com.daltavia.api.feature.world;

import br.com.daltavia.api.DaltaviaApi;
import br.com.daltavia.api.feature.primordial.PrimordialDaltaviaHandler;
import br.com.daltavia.api.feature.spawn.LobbySpawnHandler;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Server-side rules for the lobby dimension and the AlexsCaves Primordial Caves biome.
 *
 * <p>Asset 87 variants may only join the world inside Primordial Caves, where the
 * natural form is also spawned near players. In the lobby, survival players cannot
 * break or place blocks or use buckets, entities take no damage, hostile mobs never
 * join, explosions do nothing, and Aether passive creatures spawn up to a cap.</p>
 */
public final class WorldRulesHandler {

    // Internal constants

    private static final ResourceKey<Biome> PRIMORDIAL_CAVES = ResourceKey.m_135785_(
            Registries.f_256952_, new ResourceLocation("alexscaves", "primordial_caves"));
    /**
     * Used both as the namespace that variant ids must carry and as the namespace of the natural
     * spawn form, so all asset_87 ids checked here live under "asset_".
     */
    private static final String ASSET_NAMESPACE = "asset_";
    /**
     * Path names only; isAsset87 also checks the namespace, so "asset_:asset_87_phone" matches
     * while the same path under another namespace does not.
     */
    private static final Set<String> ASSET_87_VARIANTS = Set.of(
            "asset_87", "asset_87_phone", "asset_87_stalk",
            "asset_87_stalk_attack", "asset_87_stalk_phone");
    /** Asset 87 form spawned naturally in Primordial Caves. */
    private static final ResourceLocation ASSET_87_NATURAL_FORM = new ResourceLocation(
            ASSET_NAMESPACE, "asset_87_stalk");
    /**
     * Order matters: selectAetherPassive treats the last entry as the rare pick and chooses evenly
     * among the first five.
     */
    private static final List<ResourceLocation> AETHER_PASSIVE_CREATURES = List.of(
            new ResourceLocation("aether", "phyg"),
            new ResourceLocation("aether", "sheepuff"),
            new ResourceLocation("aether", "flying_cow"),
            new ResourceLocation("aether", "aerbunny"),
            new ResourceLocation("aether", "moa"),
            new ResourceLocation("aether", "aerwhale"));
    /** Maximum number of Aether passive creatures inside the lobby border. */
    private static final int LOBBY_PASSIVE_CAP = 16;
    /**
     * Both intervals are 100, so the two spawn routines run on the same ticks (0, 100, 200 …),
     * lobby first.
     */
    private static final int LOBBY_SPAWN_INTERVAL_TICKS = 100;
    private static final int ASSET_SPAWN_INTERVAL_TICKS = 100;
    /**
     * Bound passed to the random draw per eligible player; a spawn is tried only when that draw is
     * zero.
     */
    private static final int ASSET_SPAWN_CHANCE = 40;

    private WorldRulesHandler() {}

    // Event hooks

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().f_46443_) return;
        Entity entity = event.getEntity();
        // The asset_87 check runs first and applies in every level, so a variant joining the lobby
        // outside the biome is cancelled here before the hostile check.
        if (isAsset87(entity) && !isPrimordialCave(event.getLevel(), entity.m_20183_())) {
            event.setCanceled(true);
        } else if (event.getLevel().m_46472_().equals(LobbySpawnHandler.LOBBY_LEVEL)
                && (entity instanceof Enemy || entity.m_6095_().m_20674_() == MobCategory.MONSTER)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // Only survival players are affected; other game types and non-server players pass through
        // isSurvivalPlayerInLobby as false.
        if (isSurvivalPlayerInLobby(event.getPlayer())) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // Non-player placers, such as other entities, are never blocked here.
        if (event.getEntity() instanceof Player player && isSurvivalPlayerInLobby(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Blocks both placing block items and using buckets against a block; the FAIL result is
        // set before cancelling so the interaction reports a failure rather than its default
        // outcome.
        if (isSurvivalPlayerInLobby(event.getEntity())
                && (event.getItemStack().m_41720_() instanceof BlockItem
                || event.getItemStack().m_41720_() instanceof BucketItem)) {
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Covers buckets used without a targeted block, which onRightClickBlock does not see.
        if (isSurvivalPlayerInLobby(event.getEntity())
                && event.getItemStack().m_41720_() instanceof BucketItem) {
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingFall(LivingFallEvent event) {
        if (event.getEntity().m_9236_().m_46472_().equals(LobbySpawnHandler.LOBBY_LEVEL)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingAttack(LivingAttackEvent event) {
        // Players marked as forced deaths by PrimordialDaltaviaHandler are exempt so that death
        // can happen in the lobby; every other entity there has attacks cancelled.
        if (event.getEntity().m_9236_().m_46472_().equals(LobbySpawnHandler.LOBBY_LEVEL)
                && !(event.getEntity() instanceof ServerPlayer player && PrimordialDaltaviaHandler.isForcedDeath(player))) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingDamage(LivingDamageEvent event) {
        // Second layer after onLivingAttack: damage that still arrives for non-exempt lobby
        // entities is reduced to zero.
        if (event.getEntity().m_9236_().m_46472_().equals(LobbySpawnHandler.LOBBY_LEVEL)
                && !(event.getEntity() instanceof ServerPlayer player && PrimordialDaltaviaHandler.isForcedDeath(player))) {
            event.setAmount(0.0F);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingDeath(LivingDeathEvent event) {
        // Only server players are kept alive; a forced death is left to proceed, and any other
        // lobby death is cancelled before the two player calls below run.
        if (event.getEntity() instanceof ServerPlayer player
                && player.m_9236_().m_46472_().equals(LobbySpawnHandler.LOBBY_LEVEL)
                && !PrimordialDaltaviaHandler.isForcedDeath(player)) {
            event.setCanceled(true);
            player.m_21153_(player.m_21233_());
            player.m_20095_();
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onExplosionStart(ExplosionEvent.Start event) {
        // Cancelling at Start stops lobby explosions before they begin.
        if (event.getLevel().m_46472_().equals(LobbySpawnHandler.LOBBY_LEVEL)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        if (event.getLevel().m_46472_().equals(LobbySpawnHandler.LOBBY_LEVEL)) {
            // For a lobby explosion that still reaches detonation, emptying both lists leaves no
            // blocks or entities affected.
            event.getAffectedBlocks().clear();
            event.getAffectedEntities().clear();
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per tick by ignoring the START phase.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        int tick = server.m_129921_();
        if (tick % LOBBY_SPAWN_INTERVAL_TICKS == 0) spawnLobbyPassiveCreature(server);
        if (tick % ASSET_SPAWN_INTERVAL_TICKS == 0) spawnAsset87InPrimordialCaves(server);
    }

    // Lobby passive mobs

    private static void spawnLobbyPassiveCreature(MinecraftServer server) {
        ServerLevel lobby = server.m_129880_(LobbySpawnHandler.LOBBY_LEVEL);
        // Returns without spawning when the lobby level is absent, its m_6907_ list is empty, or
        // the game rule check fails.
        if (lobby == null || lobby.m_6907_().isEmpty()
                || !lobby.m_46469_().m_46207_(GameRules.f_46134_)) return;

        WorldBorder border = lobby.m_6857_();
        AABB lobbyBounds = new AABB(border.m_61955_(), lobby.m_141937_(), border.m_61956_(),
                border.m_61957_(), lobby.m_151558_(), border.m_61958_());
        // Counts only the six Aether passives inside a box spanning the border in X and Z and the
        // level's full height; other mobs never count toward the cap.
        int currentCount = lobby.m_6443_(Mob.class, lobbyBounds,
                mob -> isAetherPassiveCreature(mob.m_6095_())).size();
        // With the cap at 16, a count of 15 still spawns one more, and 16 or more returns.
        if (currentCount >= LOBBY_PASSIVE_CAP) return;

        RandomSource random = lobby.m_213780_();
        ResourceLocation selected = selectAetherPassive(random);
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(selected);
        if (type == null) {
            DaltaviaApi.LOGGER.warn("Aether passive entity {} is unavailable", selected);
            return;
        }
        Entity created = type.m_20615_(lobby);
        // A registered type that does not create a Mob is dropped without a spawn.
        if (!(created instanceof Mob mob)) return;

        // Keeps candidates at least 3 blocks inside each border edge: a border from -100.0 to
        // 100.0 gives x between -97 and 97.
        int minX = (int) Math.ceil(border.m_61955_() + 3.0D);
        int maxX = (int) Math.floor(border.m_61957_() - 3.0D);
        int minZ = (int) Math.ceil(border.m_61956_() + 3.0D);
        int maxZ = (int) Math.floor(border.m_61958_() - 3.0D);
        // Up to 32 random columns are tried for one mob; if none works, no mob is added this run.
        for (int attempt = 0; attempt < 32; attempt++) {
            int x = random.m_216332_(minX, maxX);
            int z = random.m_216332_(minZ, maxZ);
            int y = lobby.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos position = new BlockPos(x, y, z);
            // Three blocks of clear space above a sturdy floor are needed at the heightmap top.
            if (!canStandAt(lobby, position, 3)) continue;
            mob.m_7678_(x + 0.5D, y, z + 0.5D, random.m_188501_() * 360.0F, 0.0F);
            if (!lobby.m_45786_(mob)) continue;
            mob.m_6518_(lobby, lobby.m_6436_(position), MobSpawnType.NATURAL, null, null);
            if (lobby.m_7967_(mob)) {
                DaltaviaApi.LOGGER.debug("Naturally spawned lobby Aether passive {} ({}/{})",
                        selected, currentCount + 1, LOBBY_PASSIVE_CAP);
            }
            // Returns after the first placement that passes the checks, whether or not adding it
            // succeeded, so at most one creature is added per run and the log counts currentCount
            // + 1.
            return;
        }
    }

    // Asset 87 in Primordial Caves

    private static void spawnAsset87InPrimordialCaves(MinecraftServer server) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(ASSET_87_NATURAL_FORM);
        // Without a registered natural form the routine does nothing.
        if (type == null) return;
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            ServerLevel level = player.m_284548_();
            if (!isPrimordialCave(level, player.m_20183_())
                    || level.m_213780_().m_188503_(ASSET_SPAWN_CHANCE) != 0) continue;
            AABB nearby = player.m_20191_().m_82400_(512.0D);
            // Any asset_87 variant within 512 blocks of the player's box blocks a new spawn near
            // that player.
            if (!level.m_6443_(Entity.class, nearby, WorldRulesHandler::isAsset87).isEmpty()) continue;

            Entity created = type.m_20615_(level);
            if (!(created instanceof Mob mob)) return;
            BlockPos position = findPrimordialCaveSpawn(level, player.m_20183_(), mob);
            // No valid spot near this player moves the search on to the next player.
            if (position == null) continue;
            RandomSource random = level.m_213780_();
            mob.m_7678_(position.m_123341_() + 0.5D, position.m_123342_(), position.m_123343_() + 0.5D,
                    random.m_188501_() * 360.0F, 0.0F);
            mob.m_6518_(level, level.m_6436_(position), MobSpawnType.NATURAL, null, null);
            level.m_7967_(mob);
            // At most one asset_87 is added per run, at the first player where a spot was found.
            return;
        }
    }

    /**
     * Returns a feet position or null after 48 attempts; as a side effect the mob is moved to each
     * candidate tested, and the caller then sets its final rotation.
     */
    private static BlockPos findPrimordialCaveSpawn(ServerLevel level, BlockPos center, Mob mob) {
        RandomSource random = level.m_213780_();
        for (int attempt = 0; attempt < 48; attempt++) {
            int x = center.m_123341_() + random.m_216332_(-24, 24);
            int z = center.m_123343_() + random.m_216332_(-24, 24);
            // Rejects columns where both offsets are under 8, so spawns land in a square ring
            // around the player: dx 5, dz 20 passes; dx 5, dz 3 is retried.
            if (Math.abs(x - center.m_123341_()) < 8 && Math.abs(z - center.m_123343_()) < 8) continue;
            // Scans downward from a start between 6 below and 8 above the player to 12 below the
            // player, so the lowest checked y is center.y - 12.
            int startY = center.m_123342_() + random.m_216332_(-6, 8);
            for (int y = startY; y >= center.m_123342_() - 12; y--) {
                BlockPos position = new BlockPos(x, y, z);
                // Each cell must still be in the biome and have six cells of standing room, taller
                // than the lobby's three.
                if (!isPrimordialCave(level, position) || !canStandAt(level, position, 6)) continue;
                mob.m_7678_(x + 0.5D, y, z + 0.5D, 0.0F, 0.0F);
                if (level.m_45786_(mob)) return position;
            }
        }
        return null;
    }

    /**
     * The block under feet must pass the upward-face check, and each of the clearance cells from
     * feet upward must have empty collision and no fluid; clearance 3 checks feet, feet+1 and
     * feet+2.
     */
    private static boolean canStandAt(ServerLevel level, BlockPos feet, int clearance) {
        BlockPos floor = feet.m_7495_();
        BlockState floorState = level.m_8055_(floor);
        if (!floorState.m_60783_(level, floor, Direction.UP)) return false;
        for (int offset = 0; offset < clearance; offset++) {
            BlockPos current = feet.m_6630_(offset);
            if (!level.m_8055_(current).m_60812_(level, current).m_83281_()
                    || !level.m_6425_(current).m_76178_()) return false;
        }
        return true;
    }

    /** The last entry is picked one time in twelve; otherwise one of the others is chosen evenly. */
    private static ResourceLocation selectAetherPassive(RandomSource random) {
        // Draws from 12, so the last entry (aerwhale) is picked with chance 1/12 and each of the
        // first five with chance 11/60.
        if (random.m_188503_(12) == 0) return AETHER_PASSIVE_CREATURES.get(AETHER_PASSIVE_CREATURES.size() - 1);
        return AETHER_PASSIVE_CREATURES.get(random.m_188503_(AETHER_PASSIVE_CREATURES.size() - 1));
    }

    // Shared predicates

    private static boolean isSurvivalPlayerInLobby(Player player) {
        // False for null or non-server players; creative, adventure and spectator players are
        // never restricted.
        return player instanceof ServerPlayer serverPlayer
                && serverPlayer.m_9236_().m_46472_().equals(LobbySpawnHandler.LOBBY_LEVEL)
                && serverPlayer.f_8941_.m_9290_() == GameType.SURVIVAL;
    }

    private static boolean isAsset87(Entity entity) {
        return isAsset87(entity.m_6095_());
    }

    private static boolean isAsset87(EntityType<?> type) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
        // Unregistered types have no key and are treated as not asset_87.
        return id != null && ASSET_NAMESPACE.equals(id.m_135827_())
                && ASSET_87_VARIANTS.contains(id.m_135815_());
    }

    private static boolean isAetherPassiveCreature(EntityType<?> type) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
        return id != null && AETHER_PASSIVE_CREATURES.contains(id);
    }

    private static boolean isPrimordialCave(Level level, BlockPos position) {
        // Tests the biome at the given position, so the same level can return different answers at
        // different positions.
        return level.m_204166_(position).m_203565_(PRIMORDIAL_CAVES);
    }
}
