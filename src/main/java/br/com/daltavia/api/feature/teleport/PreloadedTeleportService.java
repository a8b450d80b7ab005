/*
 * Delays a teleport until the 3x3 chunk area around the target has loaded, using one
 * AsyncChunkBatch per player. request() stores the batch and the callback in two maps keyed by the
 * player's UUID. onServerTick then advances every batch at the end of each server tick, and once a
 * batch reports completion it checks PublicTeleportGuard and runs the callback. Every way a
 * request can end (player gone, finished, timed out, failed or server stopped) closes its batch
 * and removes both map entries, so the batch's tickets are released.
 */
package br.com.daltavia.api.feature.teleport;

import br.com.daltavia.api.DaltaviaApi;
import br.com.daltavia.api.feature.world.AsyncChunkBatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Teleports only after the chunks around the destination have been loaded. */
public final class PreloadedTeleportService {
    /**
     * AGE counts the END-phase ticks each pending request has waited. It has an entry for a UUID
     * exactly when REQUESTS does, because every put and removal below touches both maps together.
     */
    private static final Map<UUID, Request> REQUESTS = new HashMap<>();
    private static final Map<UUID, Integer> AGE = new HashMap<>();

    private PreloadedTeleportService() {}

    public static int request(ServerPlayer player, ServerLevel destination, BlockPos target,
            BooleanSupplier teleport) {
        // A second request while one is pending is not queued. The player only sees the loading
        // message again, and the first target is kept.
        if (REQUESTS.containsKey(player.m_20148_())) {
            player.m_5661_(Component.m_237115_("message.daltavia_api.teleport.loading"), true);
            return 1;
        }

        // Example: the area holds nine positions, with chunk x and z each ranging from one below
        // to one above the target's chunk. The single-argument batch constructor issues one load
        // per tick, so the ninth is issued on the ninth tick and completion can be seen on the
        // tenth tick at the earliest.
        ChunkPos center = new ChunkPos(target);
        List<ChunkPos> area = new ArrayList<>();
        for (int x = center.f_45578_ - 1; x <= center.f_45578_ + 1; x++) {
            for (int z = center.f_45579_ - 1; z <= center.f_45579_ + 1; z++) {
                area.add(new ChunkPos(x, z));
            }
        }

        // The return value says nothing about the teleport itself. That outcome is decided later
        // in onServerTick.
        REQUESTS.put(player.m_20148_(), new Request(player,
                new AsyncChunkBatch(destination, ChunkStatus.f_62326_, area), teleport));
        AGE.put(player.m_20148_(), 0);
        player.m_213846_(Component.m_237115_("message.daltavia_api.teleport.loading"));
        return 1;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Iterator<Request> requests = REQUESTS.values().iterator();
        while (requests.hasNext()) {
            Request request = requests.next();
            ServerPlayer player = request.player();
            // If the lookup by UUID no longer returns this exact instance, or m_6084_ is false,
            // the request is dropped silently. Its batch is closed and both entries are removed
            // through the iterator, which avoids a ConcurrentModificationException.
            if (player.m_20194_().m_6846_().m_11259_(player.m_20148_()) != player || !player.m_6084_()) {
                request.chunks().close();
                AGE.remove(player.m_20148_());
                requests.remove();
                continue;
            }

            try {
                // merge returns the updated count, so the first tick gives 1. Past 6,000 ticks
                // (five minutes at 20 ticks per second) this throws into the catch below, which
                // reports failure and cleans up.
                if (AGE.merge(player.m_20148_(), 1, Integer::sum) > 6_000) {
                    throw new IllegalStateException("Teleport chunk loading exceeded five minutes");
                }
                // tick returns true only after all nine chunks have been delivered. Until then the
                // request waits for a later server tick.
                if (!request.chunks().tick(chunk -> {
                    // Chunks remain in level memory through their async tickets.
                })) {
                    continue;
                }
                // Combat is checked when loading finishes, not when the request was made. A player
                // in combat gets the message, and the request is dropped rather than retried.
                if (PublicTeleportGuard.isInCombat(player)) {
                    player.m_213846_(Component.m_237115_("message.daltavia_api.teleport.in_combat"));
                } else if (!request.teleport().getAsBoolean()) {
                    player.m_213846_(Component.m_237115_("message.daltavia_api.teleport.failed"));
                }
                request.chunks().close();
                AGE.remove(player.m_20148_());
                requests.remove();
            } catch (Exception exception) {
                DaltaviaApi.LOGGER.error("Could not preload teleport destination", exception);
                player.m_213846_(Component.m_237115_("message.daltavia_api.teleport.failed"));
                request.chunks().close();
                AGE.remove(player.m_20148_());
                requests.remove();
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Each batch is closed before the maps are cleared so that the tickets it holds are
        // removed.
        REQUESTS.values().forEach(request -> request.chunks().close());
        REQUESTS.clear();
        AGE.clear();
    }

    private record Request(ServerPlayer player, AsyncChunkBatch chunks, BooleanSupplier teleport) {}
}
