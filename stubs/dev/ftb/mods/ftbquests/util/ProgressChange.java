// Stand-in for FTB Quests' ProgressChange: who changed progress of what.
package dev.ftb.mods.ftbquests.util;

import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import dev.ftb.mods.ftbquests.quest.Quest;

import java.util.UUID;

public class ProgressChange {
    private final BaseQuestFile file;
    private final Quest origin;
    private final UUID playerId;

    public ProgressChange(BaseQuestFile file, Quest origin, UUID playerId) {
        this.file = file;
        this.origin = origin;
        this.playerId = playerId;
    }

}
