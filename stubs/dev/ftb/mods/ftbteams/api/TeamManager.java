// Stand-in for FTB Teams' TeamManager: each player gets a personal team on demand and may join a party.
package dev.ftb.mods.ftbteams.api;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class TeamManager {
    private final Map<UUID, Team> personalTeams = new HashMap<>();
    private final Map<UUID, Team> parties = new HashMap<>();

    // The team the player currently plays in: their party if they joined one, else their personal team.
    public Optional<Team> getTeamForPlayerID(UUID playerId) {
        Team party = parties.get(playerId);
        return party != null ? Optional.of(party) : getPlayerTeamForPlayerID(playerId);
    }

    // The player's own personal team, whatever party they are in.
    public Optional<Team> getPlayerTeamForPlayerID(UUID playerId) {
        return Optional.of(personalTeams.computeIfAbsent(playerId, id -> new Team(id, true)));
    }

    // Stand-in: puts the player in a party team (null leaves the party).
    public void setParty(UUID playerId, Team party) {
        if (party == null) parties.remove(playerId);
        else parties.put(playerId, party);
    }
}
