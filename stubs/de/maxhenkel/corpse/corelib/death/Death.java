// Stand-in for Corpse's Death record: whose death a corpse holds.
package de.maxhenkel.corpse.corelib.death;

import java.util.UUID;

public class Death {
    private final UUID playerUUID;

    public Death(UUID playerUUID) { this.playerUUID = playerUUID; }

    public UUID getPlayerUUID() { return playerUUID; }
}
