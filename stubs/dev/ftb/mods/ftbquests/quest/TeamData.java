// Stand-in for FTB Quests' TeamData: a team's quest completions, dirty flag and saves.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftbquests.util.ProgressChange;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TeamData {
    private final UUID teamId;
    private final BaseQuestFile file;
    private final Map<Long, ProgressChange> completed = new HashMap<>();
    private boolean dirty;
    private int saves;

    public TeamData(UUID teamId, BaseQuestFile file) {
        this.teamId = teamId;
        this.file = file;
    }

    public UUID getTeamId() { return teamId; }

    public BaseQuestFile getFile() { return file; }

    public boolean isCompleted(Quest quest) { return completed.containsKey(quest.getId()); }

    void setCompleted(Quest quest, ProgressChange change) {
        if (completed.putIfAbsent(quest.getId(), change) == null) markDirty();
    }

    public void markDirty() { dirty = true; }

    /**
     * This stub only counts a save, while FTB Quests writes the team's data to disk.
     */
    public void saveIfChanged() {
        if (dirty) {
            dirty = false;
            saves++;
        }
    }

    // Stand-in: how many times changed data was saved.
    public int saves() { return saves; }
}
