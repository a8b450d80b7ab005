/*
 * Registers one payload-free, server-to-client message on the daltavia_api:main channel, and sends
 * it to a single player to arm CinematicRespawnCompat on that player's client. register must run
 * before skipCinematicRespawn is used, and repeated calls are ignored. The message is a singleton
 * that writes nothing and decodes back to the same instance.
 */
package br.com.daltavia.api.network;

import br.com.daltavia.api.client.CinematicRespawnCompat;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** The single cross-side packet sent by Daltavia API. */
public final class ModNetworking {
    /**
     * Client and server both accept only this exact string, so a peer whose channel reports any
     * other version fails the check.
     */
    private static final String PROTOCOL = "1";
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("daltavia_api", "main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals
    );
    /**
     * Guards against registering message id 0 twice if register is called again.
     */
    private static boolean registered;

    private ModNetworking() {}

    public static void register() {
        if (registered) return;
        registered = true;
        // Restricting the message to PLAY_TO_CLIENT means it is accepted only when travelling from
        // server to client.
        CHANNEL.registerMessage(0, SkipCinematicRespawnPacket.class,
                SkipCinematicRespawnPacket::encode,
                SkipCinematicRespawnPacket::decode,
                SkipCinematicRespawnPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    public static void skipCinematicRespawn(ServerPlayer player) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), SkipCinematicRespawnPacket.INSTANCE);
    }

    private static final class SkipCinematicRespawnPacket {
        private static final SkipCinematicRespawnPacket INSTANCE = new SkipCinematicRespawnPacket();

        private static void encode(SkipCinematicRespawnPacket packet, FriendlyByteBuf buffer) {
        }

        private static SkipCinematicRespawnPacket decode(FriendlyByteBuf buffer) {
            return INSTANCE;
        }

        private static void handle(SkipCinematicRespawnPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            // The work is queued for the main thread, and unsafeRunWhenOn makes the client call
            // only on Dist.CLIENT. The nested supplier keeps the client class from being touched
            // on a dedicated server.
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                    Dist.CLIENT,
                    () -> () -> CinematicRespawnCompat.arm()
            ));
            // Marking the packet handled here does not wait for the queued work to run.
            context.setPacketHandled(true);
        }
    }
}
