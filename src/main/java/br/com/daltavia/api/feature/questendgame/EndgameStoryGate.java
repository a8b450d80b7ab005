/*
 * Names the final story quest by id and tells whether a team has finished it; a quest file without
 * that quest leaves the gate locked.
 */
package br.com.daltavia.api.feature.questendgame;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;

public final class EndgameStoryGate {
    public static final long FINAL_QUEST_ID = Long.parseUnsignedLong("6F8B1D73A4C29E50", 16);
    public static final String STORY_CHAPTER_FILENAME = "trama_servidor";

    private EndgameStoryGate() {
    }

    public static boolean isUnlocked(final TeamData teamData) {
        final Quest finalQuest = teamData.getFile().getQuest(FINAL_QUEST_ID);
        return finalQuest != null && finalQuest.isCompletedRaw(teamData);
    }
}
