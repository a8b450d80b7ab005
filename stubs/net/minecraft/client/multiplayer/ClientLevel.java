// Stand-in for Minecraft 1.20.1's ClientLevel: only the type (particle providers name it); no client world here.
package net.minecraft.client.multiplayer;

public final class ClientLevel {
    private ClientLevel() {
    }
}
