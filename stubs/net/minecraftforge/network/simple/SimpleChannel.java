// Stand-in for Forge's SimpleChannel: messages by index, encoded to a FriendlyByteBuf and decoded on the receiving side.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private record Handler<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> consumer, Optional<NetworkDirection> direction) {}

    private final ResourceLocation name;
    private final Map<Integer, Handler<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, Handler<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer,
                                    Optional<NetworkDirection> networkDirection) {
        if (index < 0 || index > 255 || byIndex.containsKey(index))
            throw new IllegalArgumentException("Bad or duplicate message index " + index + " on channel " + name);
        Handler<M> handler = new Handler<>(index, encoder, decoder, messageConsumer, networkDirection);
        byIndex.put(index, handler);
        byType.put(messageType, handler);
    }

    /**
     * Encodes the message (one-byte index, then the encoder), decodes it and runs its handler as the receiver would.
     * Clients are this JVM: for PLAY_TO_CLIENT the handler runs with FMLEnvironment.dist set to CLIENT.
     */
    @SuppressWarnings("unchecked")
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Handler<M> handler = (Handler<M>) byType.get(message.getClass());
        if (handler == null) throw new IllegalArgumentException("Unregistered message " + message.getClass() + " on " + name);
        if (handler.direction().isPresent() && handler.direction().get() != target.direction())
            throw new IllegalStateException("Message " + message.getClass().getSimpleName() + " may not be sent " + target.direction());
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        buffer.writeByte(handler.index());
        handler.encoder().accept(message, buffer);
        Handler<Object> received = (Handler<Object>) byIndex.get(buffer.readByte() & 0xff);
        // The handler runs at once on the calling thread, before send returns, and the sender is
        // null for every direction; Forge delivers the packet over the connection and gives a
        // server-bound handler the sending player.
        NetworkEvent.Context context = new NetworkEvent.Context(target.direction(), null);
        Dist previous = FMLEnvironment.dist;
        if (target.direction() == NetworkDirection.PLAY_TO_CLIENT) FMLEnvironment.dist = Dist.CLIENT;
        try {
            received.consumer().accept(received.decoder().apply(buffer), () -> context);
        } finally {
            FMLEnvironment.dist = previous;
        }
    }
}
