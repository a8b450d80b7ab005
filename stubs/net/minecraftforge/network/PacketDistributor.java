// Stand-in for Forge's PacketDistributor (who receives a packet).
package net.minecraftforge.network;

import java.util.function.Supplier;
import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
    /** One player's client. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(NetworkDirection.PLAY_TO_CLIENT);
    /** Every client. */
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(NetworkDirection.PLAY_TO_CLIENT);

    private final NetworkDirection direction;

    private PacketDistributor(NetworkDirection direction) { this.direction = direction; }

    public PacketTarget with(Supplier<T> input) { return new PacketTarget(direction, input.get()); }

    /** A resolved target: direction and the target (the player for PLAYER). */
    public record PacketTarget(NetworkDirection direction, Object target) {}
}
