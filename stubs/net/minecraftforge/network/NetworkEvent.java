// Stand-in for Forge's NetworkEvent (only its Context is used).
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    /** Where a packet arrived: direction and, on the server, the sending player. */
    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private boolean packetHandled;

        /** Stand-in ctor; sender is null for packets received by the client. */
        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        public ServerPlayer getSender() { return sender; }

        /** Runs the work on the receiving side's main thread: here, at once. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        public void setPacketHandled(boolean packetHandled) { this.packetHandled = packetHandled; }
    }
}
