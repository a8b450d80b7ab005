// Stand-in for FTB Teams' TeamManager: each player gets a personal team on demand (no parties here).
package dev.ftb.mods.ftbteams.api;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class TeamManager {
    private final Map<UUID, Team> personalTeams = new HashMap<>();

    // The team the player currently plays in: without parties, their personal team.
    public Optional<Team> getTeamForPlayerID(UUID playerId) {
        return getPlayerTeamForPlayerID(playerId);
    }

    // The player's own personal team, whatever party they are in.
    public Optional<Team> getPlayerTeamForPlayerID(UUID playerId) {
        return Optional.of(personalTeams.computeIfAbsent(playerId, id -> new Team(id, true)));
    }
}
