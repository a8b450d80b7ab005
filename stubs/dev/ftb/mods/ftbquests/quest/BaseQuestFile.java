// Stand-in for FTB Quests' BaseQuestFile: chapters, quests and per-team progress data.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.world.entity.Entity;

public abstract class BaseQuestFile {
    final List<Chapter> chapters = new ArrayList<>();
    final Map<Long, Quest> quests = new LinkedHashMap<>();
    private final Map<UUID, TeamData> teamData = new HashMap<>();

    public Quest getQuest(long id) { return quests.get(id); }

    public void forAllQuests(Consumer<Quest> action) {
        for (Chapter chapter : chapters) {
            chapter.getQuests().forEach(action);
        }
    }

    public TeamData getOrCreateTeamData(Team team) {
        return teamData.computeIfAbsent(team.getId(), id -> new TeamData(id, this));
    }

    // The data of the team the entity currently plays in.
    public TeamData getOrCreateTeamData(Entity player) {
        return FTBTeamsAPI.api().getManager().getTeamForPlayerID(player.m_20148_())
                .map(this::getOrCreateTeamData)
                .orElseThrow();
    }
}
