// Stand-in for FTB Quests' ServerQuestFile (INSTANCE is set by a run/test; null when there is no quest file).
package dev.ftb.mods.ftbquests.quest;

import net.minecraft.server.level.ServerPlayer;

public class ServerQuestFile extends BaseQuestFile {
    public static ServerQuestFile INSTANCE;

    // Runs the action with the player as the one making progress (no per-player progress rules here).
    public void withPlayerContext(ServerPlayer player, Runnable action) {
        action.run();
    }
}
