/*
 * Loads chunks for a fixed list of positions a few at a time and hands each finished chunk to a
 * consumer on the thread that calls tick. Loads are submitted from one shared daemon thread. When
 * the target status equals ChunkStatus.f_62326_, each position also gets a ticket tagged with this
 * batch's id, and close() releases those tickets. Callers must call tick repeatedly until it
 * returns true, and then call close in every outcome, including after an exception from tick.
 */
package br.com.daltavia.api.feature.world;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;

/** Requests chunks through a background thread, issuing at most two new requests per tick. */
public final class AsyncChunkBatch implements AutoCloseable {
    /**
     * One thread serves every batch, so submissions from all batches run one after another in
     * order.
     */
    private static final ExecutorService REQUESTS = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "Daltavia chunk requests");
        thread.setDaemon(true);
        return thread;
    });
    private static final TicketType<Long> TICKET = TicketType.m_9462_(
            "daltavia_worldgen",
            Comparator.<Long>naturalOrder());
    /**
     * Each batch draws a distinct ticket value from this counter, so close removes only its own
     * tickets even when batches share positions.
     */
    private static final AtomicLong NEXT_ID = new AtomicLong();

    private final long ticketId = NEXT_ID.incrementAndGet();
    private final ServerLevel level;
    private final ChunkStatus status;
    private final int requestsPerTick;
    /**
     * The iterator is taken once in the constructor, so each position is requested once. The
     * source collection must not be changed afterwards.
     */
    private final Iterator<ChunkPos> positions;
    private final List<CompletableFuture<ChunkAccess>> pending = new ArrayList<>();
    /**
     * Positions that received a ticket. Each must be released in close.
     */
    private final List<ChunkPos> held = new ArrayList<>();
    private int completed;
    private boolean closed;

    public AsyncChunkBatch(ServerLevel level, ChunkStatus status, Collection<ChunkPos> positions) {
        this(level, status, positions, 1);
    }

    public AsyncChunkBatch(ServerLevel level, ChunkStatus status, Collection<ChunkPos> positions,
            int requestsPerTick) {
        this.level = level;
        this.status = status;
        // The value is clamped to 1..2: zero or a negative value becomes 1, and 5 becomes 2.
        this.requestsPerTick = Math.max(1, Math.min(2, requestsPerTick));
        this.positions = positions.iterator();
    }

    /** Returns true when every requested chunk has been delivered to the consumer. */
    public boolean tick(Consumer<ChunkAccess> consumer) {
        if (closed) {
            throw new IllegalStateException("Chunk batch is closed");
        }
        Iterator<CompletableFuture<ChunkAccess>> iterator = pending.iterator();
        while (iterator.hasNext()) {
            CompletableFuture<ChunkAccess> future = iterator.next();
            // Futures that are not done stay in the list for a later tick. Finished futures are
            // handed over in list order.
            if (!future.isDone()) {
                continue;
            }
            // getNow throws a CompletionException for a future that failed, such as a result with
            // no left side, so that failure propagates out of tick.
            ChunkAccess chunk = future.getNow(null);
            if (chunk == null) {
                throw new IllegalStateException("Chunk request completed without a chunk");
            }
            consumer.accept(chunk);
            completed++;
            iterator.remove();
        }
        for (int issued = 0; issued < requestsPerTick; issued++) {
            // At most requestsPerTick*3 loads are in flight, that is 3 or 6. For example, with 1
            // per tick and 3 already pending, nothing new is issued on this tick.
            if (pending.size() >= requestsPerTick * 3 || !positions.hasNext()) {
                break;
            }
            ChunkPos pos = positions.next();
            if (status == ChunkStatus.f_62326_) {
                // The position is recorded in held as soon as its ticket is added, so close
                // releases the ticket even if the load never completes.
                level.m_7726_().m_8387_(TICKET, pos, 0, ticketId);
                held.add(pos);
            }
            // m_8431_ itself returns a future, which thenCompose flattens. The left side of its
            // result is the chunk; if that side is absent, the future fails with the result in its
            // message.
            CompletableFuture<ChunkAccess> chunk = CompletableFuture.supplyAsync(() ->
                    level.m_7726_().m_8431_(pos.f_45578_, pos.f_45579_, status, true),
                    REQUESTS)
                    .thenCompose(future -> future)
                    .thenApply(result -> result.left().orElseThrow(
                            () -> new IllegalStateException("Could not load chunk " + pos + ": " + result)));
            pending.add(chunk);
        }
        // An empty position collection makes the first call return true.
        return !positions.hasNext() && pending.isEmpty();
    }

    public int completed() {
        return completed;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        for (ChunkPos pos : held) {
            level.m_7726_().m_8438_(TICKET, pos, 0, ticketId);
        }
        held.clear();
        // Pending futures are dropped without waiting, and their chunks are never delivered.
        // Calling tick after close throws.
        pending.clear();
    }
}
