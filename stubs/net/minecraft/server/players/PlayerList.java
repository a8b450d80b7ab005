// Stand-in for Minecraft 1.20.1's PlayerList (SRG member names): the online players.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerPlayer> saved = new HashMap<>(); // as the playerdata files: players who logged out
    private int viewDistance = 10;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> m_11314_() { // getPlayers (live, unmodifiable)
        return Collections.unmodifiableList(players);
    }

    public ServerPlayer m_11259_(UUID id) { // getPlayer
        for (ServerPlayer player : players) {
            if (player.m_20148_().equals(id)) return player;
        }
        return null;
    }

    // Stand-in: online player by name, or null
    public ServerPlayer playerNamed(String name) {
        for (ServerPlayer player : players) {
            if (player.m_36316_().getName().equals(name)) return player;
        }
        return null;
    }

    public int m_11312_() { // getViewDistance
        return viewDistance;
    }

    // Stand-in: loads the player's saved data (inventory, persisted data...), adds the player to the list and to its level
    public void placeNewPlayer(ServerPlayer player) {
        ServerPlayer previous = saved.remove(player.m_20148_());
        if (previous != null) {
            player.restoreFrom(previous, true);
            // the whole persistent data (ForgeData), the dimension and the position are saved too
            for (String key : previous.getPersistentData().m_128431_()) {
                player.getPersistentData().m_128365_(key, previous.getPersistentData().m_128423_(key).m_6426_());
            }
            player.setLevel(previous.m_9236_());
            player.m_7678_(previous.m_20185_(), previous.m_20186_(), previous.m_20189_(), previous.m_146908_(), previous.m_146909_());
        }
        // Forge posts PlayerLoggedInEvent in placeNewPlayer; this stub posts no event.
        players.add(player);
        player.m_284548_().m_7967_(player);
    }

    // Stand-in: saves the player's data, removes the player from its level and the list
    public void remove(ServerPlayer player) {
        // Forge posts PlayerLoggedOutEvent in remove; this stub posts none.
        saved.put(player.m_20148_(), player);
        player.m_284548_().removeEntity(player);
        players.remove(player);
    }

    // Stand-in: Minecraft's respawn after death, or through the End's exit portal when keepEverything (new player object, Clone + PlayerRespawnEvent)
    public ServerPlayer respawn(ServerPlayer old, boolean keepEverything) {
        remove(old);
        BlockPos respawnPos = old.m_8961_();
        float angle = old.m_8962_();
        ServerLevel respawnLevel = server.m_129880_(old.m_8963_());
        Optional<Vec3> spot = respawnLevel != null && respawnPos != null
                ? Player.m_36130_(respawnLevel, respawnPos, angle, old.m_8964_(), true) : Optional.empty();
        ServerLevel level = spot.isPresent() ? respawnLevel : server.m_129783_();
        ServerPlayer player = new ServerPlayer(server, level, old.m_36316_());
        player.restoreFrom(old, keepEverything);
        player.m_9158_(old.m_8963_(), respawnPos, angle, old.m_8964_(), false);
        if (spot.isPresent()) {
            player.m_7678_(spot.get().f_82479_, spot.get().f_82480_, spot.get().f_82481_, angle, 0.0F);
        } else {
            BlockPos spawn = level.m_220360_();
            player.m_7678_(spawn.m_123341_() + 0.5D, spawn.m_123342_(), spawn.m_123343_() + 0.5D, 0.0F, 0.0F);
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(player, old, !keepEverything));
        players.add(player);
        level.m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, keepEverything));
        return player;
    }
}
