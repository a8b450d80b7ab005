// Stand-in for Minecraft 1.20.1's ChunkHolder (only its ChunkLoadingFailure).
package net.minecraft.server.level;

public final class ChunkHolder {
    private ChunkHolder() {
    }

    public interface ChunkLoadingFailure {
        ChunkLoadingFailure UNLOADED = new ChunkLoadingFailure() {
            @Override
            public String toString() {
                return "UNLOADED";
            }
        };
    }
}
