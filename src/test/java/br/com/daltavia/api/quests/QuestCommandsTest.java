/*
 * Tests the quest commands, the endgame story gate and origin tags against an FTB Quests
 * ServerQuestFile built in memory. Each instance owns a file whose era1_dragoes chapter holds
 * quests 1 and 2, plus a separate chapter with the endgame final quest. Tests expose the file
 * through the static ServerQuestFile.INSTANCE, which the after-each hook clears. Quests are
 * completed by forcing progress on a team's data, and commands and ticks are driven through
 * TestServer.run.
 */
package br.com.daltavia.api.quests;

import static br.com.daltavia.api.feature.questprivacy.OriginSelection.Track.CLASS;
import static br.com.daltavia.api.feature.questprivacy.OriginSelection.Track.RACE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.daltavia.api.TestServer;
import br.com.daltavia.api.feature.primordial.PrimordialDaltaviaHandler;
import br.com.daltavia.api.feature.questendgame.EndgameStoryGate;
import br.com.daltavia.api.feature.questendgame.EndgameStoryHandler;
import br.com.daltavia.api.feature.questprivacy.OriginSelection;

import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.util.ProgressChange;
import io.github.edwinmindcraft.origins.api.capabilities.IOriginContainer;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class QuestCommandsTest {
    private final TestServer test = new TestServer();
    private final ServerQuestFile file = new ServerQuestFile();
    private final Chapter era1 = new Chapter(file, "era1_dragoes");
    /**
     * The final quest sits in its own chapter so the max command can be shown to leave it open.
     */
    private final Quest finalQuest = new Quest(new Chapter(file, "trama_servidor"), EndgameStoryGate.FINAL_QUEST_ID);

    QuestCommandsTest() {
        new Quest(era1, 1);
        new Quest(era1, 2);
    }

    @AfterEach
    void noQuestFile() {
        // Clears the static file so one test's file cannot leak into the next, where the
        // unavailable reply depends on it being null.
        ServerQuestFile.INSTANCE = null;
    }

    private void complete(Quest quest, TeamData data) {
        // Forces completion for the team that owns data, bypassing the quest's tasks.
        quest.forceProgress(data, new ProgressChange(file, quest, data.getTeamId()));
    }

    private static String last(ServerPlayer player) {
        var messages = TestServer.messages(player);
        // Throws an index error if the player has received no message yet.
        return messages.get(messages.size() - 1);
    }

    @Test
    void missoesMaxCompletesAllButTheFinalQuestForPermittedSenders() {
        ServerPlayer quin = test.login("QcQuin");
        ServerPlayer rui = test.login("QcRui");
        quin.setPermissionLevel(2);
        test.run("QcQuin /missoes max QcRui");
        // With no quest file installed the command only replies that quests are unavailable.
        assertEquals("message.daltavia_api.quests.unavailable", last(quin));

        ServerQuestFile.INSTANCE = file;
        // Rui has no raised permission level, so his own call completes nothing.
        test.run("QcRui /missoes max");
        TeamData data = file.getOrCreateTeamData(rui);
        assertFalse(era1.getQuests().get(0).isCompletedRaw(data));
        // Quest 3 is done beforehand, so the reply counts 2: only quests the command itself
        // completed.
        complete(new Quest(era1, 3), data);

        test.run("QcQuin /missoes max QcRui");
        assertEquals("message.daltavia_api.quests.max_completed QcRui 2", last(quin));
        assertTrue(era1.getQuests().stream().allMatch(quest -> quest.isCompletedRaw(data)));
        // The final quest stays open and the team data is saved exactly once.
        assertFalse(finalQuest.isCompletedRaw(data));
        assertEquals(1, data.saves());

        // Without a target the sender's own team gets all three era1 quests; an unknown name ends
        // with the vanilla error.
        test.run("QcQuin /missoes max", "QcQuin /missoes max QcNobody");
        assertTrue(TestServer.messages(quin).contains("message.daltavia_api.quests.max_completed QcQuin 3"));
        assertEquals("No player was found", last(quin));
    }

    @Test
    void endgameStoryUnlocksOnlyAfterEatingAndEveryRelevantQuest() {
        ServerQuestFile.INSTANCE = file;
        ServerPlayer eva = test.login("QcEva");
        // Eva's race is elf. Chapters are tagged with race or class origins, and the test shows
        // only the elf chapter is required; the dwarf, miner and elf-and-miner chapters are not,
        // nor are the excluded and optional era1 quests.
        IOriginContainer.setOrigin(eva, new ResourceLocation("origins", "origin"), new ResourceLocation("origins", "elf"));
        Quest elfQuest = new Quest(new Chapter(file, "elfos", "daltavia_race_origins_elf"), 10);
        new Quest(new Chapter(file, "anoes", "daltavia_race_origins_dwarf"), 11);
        new Quest(new Chapter(file, "mineiros", "daltavia_class_origins_classes_miner"), 12);
        new Quest(new Chapter(file, "elfos_mineiros", "daltavia_race_origins_elf", "daltavia_class_origins_classes_miner"), 15);
        new Quest(era1, 13).setExcluded(true);
        new Quest(era1, 14).setOptional(true);
        TeamData data = file.getOrCreateTeamData(eva);
        complete(file.getQuest(1), data);
        complete(file.getQuest(2), data);

        // Before eating, the gate stays locked even with era1 done.
        test.run("tick 200");
        assertFalse(EndgameStoryGate.isUnlocked(data));
        PrimordialDaltaviaHandler.consume(eva);
        test.run("tick 200");
        assertFalse(EndgameStoryGate.isUnlocked(data), "the elf chapter is still missing");

        complete(elfQuest, data);
        // After the elf quest, 199 ticks are not enough; the unlock and hasEarned show up only
        // once the 200th tick has passed.
        test.run("tick 199");
        assertFalse(EndgameStoryHandler.hasEarned(eva));
        test.run("tick 1");
        assertTrue(EndgameStoryGate.isUnlocked(data));
        assertTrue(EndgameStoryHandler.hasEarned(eva));
    }

    @Test
    void originSelectionGivesTheSanitizedOriginPerLayer() {
        ServerPlayer ivo = test.login("QcIvo");
        // A player without an origin on a layer gets an empty tag.
        assertEquals(Optional.empty(), OriginSelection.currentTag(ivo, RACE));
        IOriginContainer.setOrigin(ivo, new ResourceLocation("origins", "origin"), new ResourceLocation("origins", "half-elf"));
        IOriginContainer.setOrigin(ivo, new ResourceLocation("origins-classes:class"), new ResourceLocation("origins-classes:miner"));
        // The layer's origin id is turned into a tag with ':' and '-' replaced by '_':
        // origins:half-elf gives origins_half_elf, origins-classes:miner gives
        // origins_classes_miner.
        assertEquals(Optional.of("origins_half_elf"), OriginSelection.currentTag(ivo, RACE));
        assertEquals(Optional.of("origins_classes_miner"), OriginSelection.currentTag(ivo, CLASS));
    }
}
