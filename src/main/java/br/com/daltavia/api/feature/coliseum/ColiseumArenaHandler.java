/*
 * Guards a coliseum structure in the overworld. Block breaks, placements, tool edits and
 * explosions inside its protected box are blocked for players below permission level 2, except in
 * a thin layer above the arena floor. Mobs joining inside the box are cancelled or moved to a
 * seat, and corpse interactions go through CorpseAccessPolicy. Every check reads layout(), which
 * derives the box, the floor columns and the seats from the structure template and caches them per
 * origin and rotation. A tick handler holds in-combat players inside the arena, using COMBAT_LOCKS
 * to keep their last arena spot until combat ends, they die or they log out.
 */
package br.com.daltavia.api.feature.coliseum;

import br.com.daltavia.api.feature.teleport.PublicTeleportGuard;

import de.maxhenkel.corpse.entities.CorpseEntity;
import de.maxhenkel.corpse.gui.Guis;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class ColiseumArenaHandler {
    /**
     * Block ids whose placed positions in the template mark arena floor columns; an id absent from
     * the registry is skipped in buildLayout.
     */
    private static final List<ResourceLocation> ARENA_FLOOR_BLOCKS = List.of(
            new ResourceLocation("minecraft", "sand"),
            new ResourceLocation("minecraft", "red_sand"),
            new ResourceLocation("minecraft", "suspicious_sand"),
            new ResourceLocation("mowziesmobs", "raked_sand"),
            new ResourceLocation("fossil", "dense_sand")
    );
    /**
     * Mob ids allowed to join inside the protected box; any other mob joining there is cancelled.
     */
    private static final Set<ResourceLocation> ALLOWED_MOBS = Set.of();
    /**
     * Seat block ids whose template positions become the seats that allowed mobs outside the arena
     * are moved to.
     */
    private static final List<ResourceLocation> CREATE_SEATS = List.of(
            new ResourceLocation("create", "light_gray_seat"),
            new ResourceLocation("create", "red_seat")
    );
    /**
     * Per player, the last position and facing recorded inside the arena while in combat; an entry
     * is cleared when combat ends, on death or on logout.
     */
    private static final Map<UUID, SafeSpot> COMBAT_LOCKS = new HashMap<>();
    /**
     * Layout cache shared by all handlers; cachedKey identifies the origin and rotation it was
     * built for, and Long.MIN_VALUE marks it as unset.
     */
    private static volatile Layout cachedLayout;
    private static volatile long cachedKey = Long.MIN_VALUE;

    private ColiseumArenaHandler() {
    }

    /**
     * Forces the next layout() call to rebuild from the template, even if origin and rotation are
     * unchanged.
     */
    static void invalidateLayout() {
        cachedLayout = null;
        cachedKey = Long.MIN_VALUE;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBreak(BlockEvent.BreakEvent event) {
        // Non-player breaks and moderators pass; only the protected box minus the floor build
        // layer is locked.
        if (!(event.getPlayer() instanceof ServerPlayer player)
                || isModerator(player)
                || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (isProtected(level, event.getPos()) && !isBuildException(level, event.getPos())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        // Multi-block placements also reach this handler because they extend EntityPlaceEvent;
        // onMultiPlace checks every replaced position for them instead.
        if (event instanceof BlockEvent.EntityMultiPlaceEvent) return;
        if (!(event.getEntity() instanceof ServerPlayer player)
                || isModerator(player)
                || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (isProtected(level, event.getPos()) && !isBuildException(level, event.getPos())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMultiPlace(BlockEvent.EntityMultiPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || isModerator(player)
                || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // A single protected position among the replaced blocks cancels the whole placement.
        boolean denied = event.getReplacedBlockSnapshots().stream()
                .map(snapshot -> snapshot.getPos())
                .anyMatch(pos -> isProtected(level, pos) && !isBuildException(level, pos));
        if (denied) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onToolModify(BlockEvent.BlockToolModificationEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)
                || isModerator(player)
                || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (isProtected(level, event.getPos()) && !isBuildException(level, event.getPos())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (event.getLevel() instanceof ServerLevel level) {
            // The explosion still happens; only protected positions outside the floor build layer
            // are dropped from the blocks it destroys.
            event.getAffectedBlocks().removeIf(pos -> isProtected(level, pos) && !isBuildException(level, pos));
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMobJoin(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof Mob mob)
                || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_());
        // Inside the protected box, a mob not in ALLOWED_MOBS is kept from joining; a listed one
        // that is outside the arena columns or height is moved to the top centre of its nearest
        // seat, keeping its rotation.
        if (isProtected(level, mob.m_20183_())) {
            if (!ALLOWED_MOBS.contains(id)) {
                event.setCanceled(true);
            } else if (!isArena(level, mob.m_20183_())) {
                // With no seats in the layout the Optional is empty and the mob stays where it
                // spawned.
                nearestSeat(level, mob.m_20183_())
                        .ifPresent(seat -> mob.m_7678_(seat.m_123341_() + 0.5, seat.m_123342_() + 1.0, seat.m_123343_() + 0.5,
                                mob.m_146908_(), mob.m_146909_()));
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onCorpseInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(event.getTarget() instanceof CorpseEntity corpse)) {
            return;
        }
        // Both outcomes cancel the event so later handlers do not process the interaction; the
        // cancellation result reports success or failure.
        if (CorpseAccessPolicy.canAccess(player, corpse, false)) {
            Guis.openCorpseGUI(player, corpse);
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        } else {
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
            player.m_5661_(Component.m_237115_("message.daltavia_api.coliseum.corpse_denied"), true);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        UUID id = player.m_20148_();
        ServerLevel overworld = player.m_20194_().m_129783_();
        // Only the overworld can hold the arena, so a player in any other level counts as outside
        // it.
        boolean inArena = player.m_9236_() == overworld && isArena(overworld, player.m_20183_());
        if (inArena) {
            SafeSpot current = new SafeSpot(player.m_20182_(), player.m_146908_(), player.m_146909_());
            // While in combat inside the arena the lock is refreshed every tick, so it holds the
            // latest in-arena spot.
            if (PublicTeleportGuard.isInCombat(player)) COMBAT_LOCKS.put(id, current);
            else if (!COMBAT_LOCKS.containsKey(id)) return;
        }
        // Outside the arena, or inside it with an old lock, the stored lock decides: none means
        // nothing to enforce, and being out of combat clears it.
        SafeSpot locked = COMBAT_LOCKS.get(id);
        if (locked == null) return;
        if (!PublicTeleportGuard.isInCombat(player)) {
            COMBAT_LOCKS.remove(id);
            return;
        }
        // An in-combat player found outside the arena is sent back to the locked spot in the
        // overworld and shown the boundary message.
        if (!inArena) {
            player.m_8999_(overworld, locked.position().f_82479_, locked.position().f_82480_, locked.position().f_82481_,
                    locked.yaw(), locked.pitch());
            player.m_183634_();
            player.m_5661_(Component.m_237115_("message.daltavia_api.coliseum.combat_boundary"), true);
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Death ends the lock so a respawned player is not pulled back into the arena.
        if (event.getEntity() instanceof ServerPlayer player) COMBAT_LOCKS.remove(player.m_20148_());
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Logout drops the lock so entries do not remain for absent players.
        COMBAT_LOCKS.remove(event.getEntity().m_20148_());
    }

    /**
     * True for positions inside the layout box, which buildLayout already stretches from 64 below
     * the floor to 16 above the template top; false whenever the layout is EMPTY, including in
     * every non-overworld level.
     */
    static boolean isProtected(ServerLevel level, BlockPos pos) {
        Layout layout = layout(level);
        return layout != Layout.EMPTY
                && layout.box().m_71051_(pos)
                && pos.m_123342_() >= layout.floorY() - 64
                && pos.m_123342_() <= layout.box().m_162400_() + 16;
    }

    /**
     * Membership is by column: x and z must belong to the largest connected floor region, with y
     * from 8 below the floor to 16 above the box top. For floorY 70 and box top 100, y 62 through
     * 116 count.
     */
    public static boolean isArena(ServerLevel level, BlockPos pos) {
        Layout layout = layout(level);
        return layout != Layout.EMPTY
                && layout.arenaColumns().contains(columnKey(pos.m_123341_(), pos.m_123343_()))
                && pos.m_123342_() >= layout.floorY() - 8
                && pos.m_123342_() <= layout.box().m_162400_() + 16;
    }

    /**
     * The floor layer players may still change: arena columns from floorY through floorY + 4
     * inclusive, five blocks high.
     */
    private static boolean isBuildException(ServerLevel level, BlockPos pos) {
        Layout layout = layout(level);
        return layout != Layout.EMPTY
                && layout.arenaColumns().contains(columnKey(pos.m_123341_(), pos.m_123343_()))
                && pos.m_123342_() >= layout.floorY()
                && pos.m_123342_() <= layout.floorY() + 4;
    }

    private static boolean isModerator(ServerPlayer player) {
        // Permission level 2 or above bypasses every block guard.
        return player.m_20310_(2);
    }

    /**
     * Picks the seat with the smallest m_123331_ distance to origin; empty when the layout has no
     * seats.
     */
    private static Optional<BlockPos> nearestSeat(ServerLevel level, BlockPos origin) {
        return layout(level).seats().stream()
                .min((first, second) -> Double.compare(first.m_123331_(origin), second.m_123331_(origin)));
    }

    private static Layout layout(ServerLevel level) {
        // Levels other than the server's overworld never have a layout.
        if (level != level.m_7654_().m_129783_()) return Layout.EMPTY;
        ColiseumStructureSavedData data = ColiseumStructureSavedData.get(level.m_7654_());
        // With no structure generated at the current version and no placement pending, there is
        // nothing to protect yet.
        if (data.generatedVersion() < ColiseumStructureHandler.STRUCTURE_VERSION && !data.placementPending()) {
            return Layout.EMPTY;
        }
        // The packed origin with the rotation ordinal shifted into the top bits, so moving or
        // rotating the structure forces a rebuild.
        long key = data.origin().m_121878_() ^ ((long) data.rotation().ordinal() << 60);
        Layout current = cachedLayout;
        // Lock-free fast path; the volatile fields let other threads see a finished layout.
        if (current != null && cachedKey == key) return current;
        synchronized (ColiseumArenaHandler.class) {
            // Rechecked under the lock so concurrent callers build the layout once per key.
            if (cachedLayout != null && cachedKey == key) return cachedLayout;
            // A failed build is cached as EMPTY under the same key, so it is not retried until the
            // key changes or invalidateLayout runs.
            cachedLayout = buildLayout(level, data).orElse(Layout.EMPTY);
            cachedKey = key;
            return cachedLayout;
        }
    }

    private static Optional<Layout> buildLayout(ServerLevel level, ColiseumStructureSavedData data) {
        Optional<StructureTemplate> optionalTemplate = level.m_215082_()
                .m_230407_(ColiseumStructureHandler.TEMPLATE);
        if (optionalTemplate.isEmpty()) return Optional.empty();
        StructureTemplate template = optionalTemplate.get();
        BoundingBox rawBox = template.m_74633_(
                ColiseumStructureHandler.placementSettings(data.rotation()),
                data.origin());
        // Keeps the template's horizontal extent but reaches from 64 below the origin to 16 above
        // the template's top.
        BoundingBox protectedBox = new BoundingBox(
                rawBox.m_162395_(), data.origin().m_123342_() - 64, rawBox.m_162398_(),
                rawBox.m_162399_(), rawBox.m_162400_() + 16, rawBox.m_162401_());
        // Each floor block position, placed with the same settings and origin as the structure,
        // collapses to its column key, so stacked floor layers in one column count once.
        Set<Long> candidates = new HashSet<>();
        for (ResourceLocation id : ARENA_FLOOR_BLOCKS) {
            BuiltInRegistries.f_256975_.m_6612_(id).ifPresent(block -> template
                    .m_74603_(data.origin(), ColiseumStructureHandler.placementSettings(data.rotation()), block)
                    .forEach(info -> candidates.add(columnKey(info.f_74675_().m_123341_(), info.f_74675_().m_123343_()))));
        }
        // Only the largest 4-connected set of floor columns becomes the arena, so smaller separate
        // patches are ignored; with no floor blocks there is no layout.
        Set<Long> arena = largestConnectedComponent(candidates);
        if (arena.isEmpty()) return Optional.empty();
        Set<BlockPos> seats = new HashSet<>();
        for (ResourceLocation id : CREATE_SEATS) {
            BuiltInRegistries.f_256975_.m_6612_(id).ifPresent(block -> template
                    .m_74603_(data.origin(), ColiseumStructureHandler.placementSettings(data.rotation()), block)
                    .forEach(info -> seats.add(info.f_74675_().m_7949_())));
        }
        // The origin's y serves as floorY for every height rule.
        return Optional.of(new Layout(protectedBox, Set.copyOf(arena), Set.copyOf(seats), data.origin().m_123342_()));
    }

    /**
     * Breadth-first flood fill over column keys through the four horizontal neighbours. Each seed
     * starts a new component, and columns leave remaining when first reached, so each is visited
     * once. On a tie the component found first is kept; empty input returns an empty set.
     */
    private static Set<Long> largestConnectedComponent(Set<Long> candidates) {
        Set<Long> remaining = new HashSet<>(candidates);
        Set<Long> largest = Set.of();
        ArrayDeque<Long> queue = new ArrayDeque<>();
        while (!remaining.isEmpty()) {
            long seed = remaining.iterator().next();
            remaining.remove(seed);
            Set<Long> component = new HashSet<>();
            component.add(seed);
            queue.add(seed);
            while (!queue.isEmpty()) {
                long current = queue.removeFirst();
                // Unpacks the key: the arithmetic shift restores a negative x, and the int cast
                // keeps the low 32 bits as z.
                int x = (int) (current >> 32);
                int z = (int) current;
                for (Direction direction : Direction.Plane.HORIZONTAL) {
                    long neighbor = columnKey(x + direction.m_122429_(), z + direction.m_122431_());
                    if (remaining.remove(neighbor)) {
                        component.add(neighbor);
                        queue.addLast(neighbor);
                    }
                }
            }
            if (component.size() > largest.size()) largest = component;
        }
        return largest;
    }

    // Packs x into the high 32 bits and z into the low 32 bits.
    private static long columnKey(int x, int z) {
        // Masking z keeps its sign bits from overwriting x: x 1 and z -1 give 0x00000001FFFFFFFF,
        // which decodes back to 1 and -1.
        return ((long) x << 32) ^ ((long) z & 0xffffffffL);
    }

    /**
     * Derived arena geometry: protected box, floor columns, seat positions and floor height.
     */
    private record Layout(BoundingBox box, Set<Long> arenaColumns, Set<BlockPos> seats, int floorY) {
        /**
         * Sentinel compared by identity; its inverted box contains no position.
         */
        private static final Layout EMPTY = new Layout(
                new BoundingBox(0, 0, 0, -1, -1, -1), Set.of(), Set.of(), 0);
    }

    /**
     * Where a player who leaves the arena in combat is returned, with facing.
     */
    private record SafeSpot(Vec3 position, float yaw, float pitch) {
    }
}
