/*
 * Queues one teleport per player and finishes it over repeated tick() calls. request() stores a
 * Request keyed by player UUID, fixed to the arrival point from
 * CommerceDimensionHandler.findArrival. tick() walks the queue in request order, spending one
 * shared budget on marker scans. A finished scan lets CommerceLodestoneArrival.nearest pick a
 * standable spot beside a found marker, or else the arrival point, and
 * CommerceDimensionHandler.completeTeleport moves the player. Requests whose player went offline
 * or into combat are dropped.
 */
package br.com.daltavia.api.feature.commerce;

import br.com.daltavia.api.feature.teleport.PublicTeleportGuard;
import br.com.daltavia.api.feature.world.TickWorkBudget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Leva o jogador do /atacadao para o lado da Lodestone mais próxima da chegada do Atacadão.
 * A busca pelas Lodestones é feita aos poucos, uma seção de chunk por passo, dentro de um
 * TickWorkBudget por tick.
 */
public final class CommerceLodestoneTeleport {
    /**
     * Insertion order gives first come, first served; because tick() stops at the first request
     * left unfinished, later ones wait behind it.
     */
    private static final Map<UUID, Request> REQUESTS = new LinkedHashMap<>();

    private CommerceLodestoneTeleport() {
    }

    public static int request(final ServerPlayer player, final ServerLevel commerce, final boolean sendMessage) {
        // A repeat request only shows the loading notice on the action bar; the queued one keeps
        // its level and sendMessage flag, and 1 is still returned.
        if (REQUESTS.containsKey(player.m_20148_())) {
            player.m_5661_(Component.m_237115_("message.daltavia_api.teleport.loading"), true);
            return 1;
        }
        REQUESTS.put(player.m_20148_(), new Request(player, commerce, sendMessage,
                CommerceDimensionHandler.findArrival(commerce)));
        player.m_213846_(Component.m_237115_("message.daltavia_api.teleport.loading"));
        return 1;
    }

    public static void tick() {
        // A fresh budget each tick, shared by every queued request: 256 section scans or 2 ms,
        // whichever runs out first.
        final TickWorkBudget budget = new TickWorkBudget(256, 2_000_000L);
        final Iterator<Request> requests = REQUESTS.values().iterator();
        while (requests.hasNext()) {
            final Request request = requests.next();
            final ServerPlayer player = request.player;
            // Identity check: if the player left, or logged back in as a new entity, the request
            // is dropped without a message.
            if (player.m_20194_().m_6846_().m_11259_(player.m_20148_()) != player) {
                requests.remove();
                continue;
            }
            if (PublicTeleportGuard.isInCombat(player)) {
                player.m_213846_(Component.m_237115_("message.daltavia_api.teleport.in_combat"));
                requests.remove();
                continue;
            }
            // Budget spent: later requests could not scan either this tick, and this one resumes
            // from its saved chunk and section cursor next tick.
            if (!request.scan(budget)) {
                return;
            }
            // If nearest gives no position, the arrival point itself is used.
            final BlockPos arrival = CommerceLodestoneArrival.nearest(
                    request.origin,
                    request.markers,
                    marker -> besideMarker(request.level, marker)
            ).orElse(request.origin);
            CommerceDimensionHandler.completeTeleport(player, request.level, arrival, request.sendMessage);
            requests.remove();
        }
    }

    public static void clear() {
        REQUESTS.clear();
    }

    /**
     * Returns the first horizontal neighbour, at the marker's own Y, where canStandAt passes, in
     * Direction.Plane.HORIZONTAL order; empty if none does.
     */
    private static Optional<BlockPos> besideMarker(final ServerLevel level, final BlockPos marker) {
        for (final Direction direction : Direction.Plane.HORIZONTAL) {
            final BlockPos feet = marker.m_5484_(direction, 1);
            if (CommerceDimensionHandler.canStandAt(level, feet)) {
                return Optional.of(feet);
            }
        }
        return Optional.empty();
    }

    private static final class Request {
        private final ServerPlayer player;
        private final ServerLevel level;
        private final boolean sendMessage;
        private final BlockPos origin;
        private final List<ChunkPos> chunks = new ArrayList<>();
        private final List<BlockPos> markers = new ArrayList<>();
        private int chunkIndex;
        private int sectionIndex;

        private Request(final ServerPlayer player, final ServerLevel level, final boolean sendMessage,
                final BlockPos origin) {
            this.player = player;
            this.level = level;
            this.sendMessage = sendMessage;
            this.origin = origin;
            final int radius = CommerceLodestoneArrival.SEARCH_RADIUS;
            // A square of chunk columns covering origin ± SEARCH_RADIUS on X and Z: with a radius
            // of 32 and origin x = 100, chunk x runs from 68 >> 4 = 4 to 132 >> 4 = 8.
            for (int x = SectionPos.m_123171_(origin.m_123341_() - radius);
                    x <= SectionPos.m_123171_(origin.m_123341_() + radius); x++) {
                for (int z = SectionPos.m_123171_(origin.m_123343_() - radius);
                        z <= SectionPos.m_123171_(origin.m_123343_() + radius); z++) {
                    chunks.add(new ChunkPos(x, z));
                }
            }
        }

        /** Scans one chunk section per budget step; true once every section has been scanned. */
        private boolean scan(final TickWorkBudget budget) {
            while (chunkIndex < chunks.size()) {
                if (!budget.take()) {
                    return false;
                }
                final ChunkPos chunkPos = chunks.get(chunkIndex);
                final LevelChunk chunk = level.m_6325_(chunkPos.f_45578_, chunkPos.f_45579_);
                scanSection(chunk, chunkPos);
                // The cursor moves to the next chunk after its topmost section: in a level from Y
                // -64 to 320 that index is 23, so a chunk takes 24 steps and 256 steps cover ten
                // chunks plus part of an eleventh.
                if (++sectionIndex > chunk.m_151564_(level.m_151558_() - 1)) {
                    sectionIndex = 0;
                    chunkIndex++;
                }
            }
            return true;
        }

        private void scanSection(final LevelChunk chunk, final ChunkPos chunkPos) {
            // All-air sections are skipped but still cost their budget step.
            if (chunk.m_183278_(sectionIndex).m_188008_()) {
                return;
            }
            // Section Y times 16 is the bottom block Y (section -4 starts at Y -64); all 4096
            // blocks of the section are then tested.
            final int bottomY = chunk.m_151568_(sectionIndex) << 4;
            for (int x = chunkPos.m_45604_(); x <= chunkPos.m_45608_(); x++) {
                for (int z = chunkPos.m_45605_(); z <= chunkPos.m_45609_(); z++) {
                    for (int y = bottomY; y < bottomY + 16; y++) {
                        final BlockPos pos = new BlockPos(x, y, z);
                        if (level.m_8055_(pos).m_60713_(Blocks.f_50729_)) {
                            markers.add(pos);
                        }
                    }
                }
            }
        }
    }
}
