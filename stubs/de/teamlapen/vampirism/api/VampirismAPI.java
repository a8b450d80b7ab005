// Stand-in for Vampirism's VampirismAPI: the faction registry and each player's faction handler.
package de.teamlapen.vampirism.api;

import de.teamlapen.vampirism.entity.factions.FactionPlayerHandler;
import de.teamlapen.vampirism.entity.factions.FactionRegistry;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.world.entity.player.Player;

public final class VampirismAPI {
    private static final FactionRegistry FACTIONS = new FactionRegistry();
    private static final Map<Player, FactionPlayerHandler> HANDLERS = new WeakHashMap<>();

    private VampirismAPI() {
    }

    public static FactionRegistry factionRegistry() { return FACTIONS; }

    // Every player has a handler (created on first use), like the capability it stands for.
    public static Optional<FactionPlayerHandler> getFactionPlayerHandler(Player player) {
        return Optional.of(HANDLERS.computeIfAbsent(player, FactionPlayerHandler::new));
    }
}
