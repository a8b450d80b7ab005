// Stand-in for FTB Quests' ServerQuestFile (INSTANCE is set by a run/test; null when there is no quest file).
package dev.ftb.mods.ftbquests.quest;

import net.minecraft.server.level.ServerPlayer;

public class ServerQuestFile extends BaseQuestFile {
    public static ServerQuestFile INSTANCE;

    private ServerPlayer currentPlayer;

    public ServerPlayer getCurrentPlayer() { return currentPlayer; }

    // Runs the action with the player as the one making progress, as FTB Quests does.
    public void withPlayerContext(ServerPlayer player, Runnable action) {
        ServerPlayer previous = currentPlayer;
        currentPlayer = player;
        try {
            action.run();
        } finally {
            currentPlayer = previous;
        }
    }
}
