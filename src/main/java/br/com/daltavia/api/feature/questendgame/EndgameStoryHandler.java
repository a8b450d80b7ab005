package br.com.daltavia.api.feature.questendgame;

import br.com.daltavia.api.feature.primordial.PrimordialDaltaviaHandler;
import br.com.daltavia.api.feature.questprivacy.OriginSelection;

import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.util.ProgressChange;

import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Grants the final story quest to a player once PrimordialDaltaviaHandler.hasConsumed is true and
 * every relevant quest is complete.
 */
public final class EndgameStoryHandler {
    /**
     * Kept in the player's own PlayerPersisted compound, so the flag belongs to the player, not to
     * the team.
     */
    private static final String REWARDED_KEY = "daltavia_api_endgame_story_rewarded";
    private static final int CHECK_INTERVAL_TICKS = 200;

    private EndgameStoryHandler() {
    }

    @SubscribeEvent
    public static void onPlayerTick(final TickEvent.PlayerTickEvent event) {
        // Runs only on the server, at tick end, once every 200 of the player's own ticks. Players
        // who already earned the reward stop here, before any quest scan.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_
                || !(event.player instanceof final ServerPlayer player)
                || player.f_19797_ % CHECK_INTERVAL_TICKS != 0
                || hasEarned(player)
                || !PrimordialDaltaviaHandler.hasConsumed(player)) {
            return;
        }

        final ServerQuestFile questFile = ServerQuestFile.INSTANCE;
        if (questFile == null) {
            return;
        }

        final TeamData teamData = questFile.getOrCreateTeamData(player);
        final Quest finalQuest = questFile.getQuest(EndgameStoryGate.FINAL_QUEST_ID);
        if (finalQuest == null || !allRelevantQuestsCompleted(questFile, teamData, player)) {
            return;
        }

        questFile.withPlayerContext(player, () -> {
            final ProgressChange progressChange =
                    new ProgressChange(questFile, finalQuest, player.m_20148_());
            finalQuest.forceProgress(teamData, progressChange);
        });

        // The flag is set only if forcing really completed the quest; otherwise the check runs
        // again 200 ticks later.
        if (finalQuest.isCompletedRaw(teamData)) {
            persistedData(player).m_128379_(REWARDED_KEY, true);
            teamData.markDirty();
            teamData.saveIfChanged();
        }
    }

    public static boolean hasEarned(final Player player) {
        return persistedData(player).m_128471_(REWARDED_KEY);
    }

    /**
     * Skips the story chapter itself, chapters tied to an origin the player did not pick, and
     * excluded or optional quests. Stops checking after the first incomplete quest.
     */
    private static boolean allRelevantQuestsCompleted(final ServerQuestFile questFile,
            final TeamData teamData, final ServerPlayer player) {
        final AtomicBoolean complete = new AtomicBoolean(true);
        questFile.forAllQuests(quest -> {
            if (!complete.get()) {
                return;
            }

            if (EndgameStoryGate.STORY_CHAPTER_FILENAME.equals(quest.getChapter().getFilename())
                    || !isRelevantChapter(player, quest.getChapter())
                    || quest.isQuestObjectExcluded(teamData)
                    || quest.isOptionalForProgression(teamData)) {
                return;
            }

            if (!quest.isCompletedRaw(teamData)) {
                complete.set(false);
            }
        });
        return complete.get();
    }

    /**
     * A chapter with a tag carrying a track's prefix is relevant only if the player's origin on
     * that layer yields exactly that tag. Chapters with no such tag are relevant to everyone. Only
     * the first matching tag per track is compared, e.g. "daltavia_race_" + "origins_human" must
     * equal the chapter tag.
     */
    private static boolean isRelevantChapter(final ServerPlayer player, final Chapter chapter) {
        final Set<String> tags = chapter.getTags();
        for (final OriginSelection.Track track : OriginSelection.Track.values()) {
            final String prefix = track.tagPrefix();
            final Optional<String> required =
                    tags.stream().filter(tag -> tag.startsWith(prefix)).findFirst();
            if (required.isEmpty()) {
                continue;
            }

            final Optional<String> selected = OriginSelection.currentTag(player, track);
            if (selected.map(prefix::concat).filter(required.get()::equals).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Creates the compound when it is absent or of another tag type, so callers always get one
     * attached to the player's data.
     */
    private static CompoundTag persistedData(final Player player) {
        final CompoundTag persistentData = player.getPersistentData();
        if (!persistentData.m_128425_("PlayerPersisted", Tag.TAG_COMPOUND)) {
            persistentData.m_128365_("PlayerPersisted", new CompoundTag());
        }

        return persistentData.m_128469_("PlayerPersisted");
    }
}
