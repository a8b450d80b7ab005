package br.com.daltavia.api.feature.spawn;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Faction powers are blocked only for players, and only while their level's dimension key equals
 * the lobby key; a null entity is never blocked.
 */
public final class LobbyPowerPolicy {
    private LobbyPowerPolicy() {
    }

    public static boolean powersBlocked(Entity entity) {
        return entity != null && powersBlocked(entity instanceof Player, entity.m_9236_().m_46472_());
    }

    public static boolean powersBlocked(boolean player, ResourceKey<Level> dimension) {
        return player && LobbySpawnHandler.LOBBY_LEVEL.equals(dimension);
    }
}
