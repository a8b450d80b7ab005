// Stand-in for FTB Quests' Quest: id, chapter, and its completion held in each team's data.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftbquests.util.ProgressChange;

public class Quest {
    private final long id;
    private final Chapter chapter;
    private boolean excluded;
    private boolean optional;

    // Stand-in ctor: adds the quest to the chapter and its file.
    public Quest(Chapter chapter, long id) {
        this.chapter = chapter;
        this.id = id;
        chapter.getQuests().add(this);
        chapter.getQuestFile().quests.put(id, this);
    }

    public long getId() { return id; }

    public Chapter getChapter() { return chapter; }

    public boolean isCompletedRaw(TeamData data) { return data.isCompleted(this); }

    // Completes the quest for the team.
    public void forceProgress(TeamData data, ProgressChange change) { data.setCompleted(this, change); }

    public boolean isQuestObjectExcluded(TeamData data) { return excluded; }

    public boolean isOptionalForProgression(TeamData data) { return optional; }

    public void setExcluded(boolean excluded) { this.excluded = excluded; }

    public void setOptional(boolean optional) { this.optional = optional; }
}
