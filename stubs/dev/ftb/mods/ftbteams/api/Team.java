// Stand-in for FTB Teams' Team: a personal (player) team or a party team.
package dev.ftb.mods.ftbteams.api;

import java.util.UUID;

public class Team {
    private final UUID id;
    private final boolean playerTeam;

    public Team(UUID id, boolean playerTeam) {
        this.id = id;
        this.playerTeam = playerTeam;
    }

    public UUID getId() { return id; }

}
