// Stand-in for Forge's InterModComms: messages queued per target mod, drained by getMessages.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Supplier;
import java.util.stream.Stream;

public class InterModComms {
    public record IMCMessage(String senderModId, String modId, String method, Supplier<?> messageSupplier) {}

    private static final Map<String, Queue<IMCMessage>> QUEUES = new ConcurrentHashMap<>();

    private InterModComms() {}

    /** Queues a message for modId; false (dropped) if that mod is not loaded, as in Forge. */
    public static boolean sendTo(String modId, String method, Supplier<?> thing) {
        if (!ModList.get().isLoaded(modId)) return false;
        QUEUES.computeIfAbsent(modId, k -> new ConcurrentLinkedQueue<>())
                .add(new IMCMessage(ModLoader.activeModId(), modId, method, thing));
        return true;
    }

    /** Removes and returns the messages queued for modId. */
    public static Stream<IMCMessage> getMessages(String modId) {
        Queue<IMCMessage> queue = QUEUES.getOrDefault(modId, new ConcurrentLinkedQueue<>());
        List<IMCMessage> out = new ArrayList<>();
        for (IMCMessage message; (message = queue.poll()) != null; ) out.add(message);
        return out.stream();
    }
}
