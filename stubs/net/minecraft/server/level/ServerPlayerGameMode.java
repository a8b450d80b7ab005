// Stand-in for Minecraft 1.20.1's ServerPlayerGameMode (SRG member names).
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    private final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType m_9290_() {
        return gameModeForPlayer;
    }

    /** Sets the mode, updates the player's abilities and syncs them; false if unchanged. */
    public boolean changeGameModeForPlayer(GameType gameType) {
        if (gameType == gameModeForPlayer) return false;
        gameModeForPlayer = gameType;
        gameType.updatePlayerAbilities(player.m_150110_());
        player.m_6885_();
        return true;
    }
}
