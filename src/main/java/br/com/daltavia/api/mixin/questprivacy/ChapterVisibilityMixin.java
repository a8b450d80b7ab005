/*
 * Narrows chapter visibility on the client by answering false early. It never forces true, so when
 * no rule applies the chapter's own isVisible logic runs. The chapter file named trama_servidor
 * stays hidden until EndgameStoryGate reports it unlocked for the given team data, and each origin
 * track is then checked against the chapter's tags.
 */
package br.com.daltavia.api.mixin.questprivacy;

import br.com.daltavia.api.feature.questendgame.EndgameStoryGate;
import br.com.daltavia.api.feature.questprivacy.OriginSelection;

import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.TeamData;

import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Hides the endgame story chapter until unlocked and chapters tagged for origins the player has not chosen. */
@Mixin(value = Chapter.class, remap = false)
public abstract class ChapterVisibilityMixin {
    @Inject(method = "isVisible", at = @At("HEAD"), cancellable = true)
    private void daltaviaApi$filterChapter(TeamData data, CallbackInfoReturnable<Boolean> cir) {
        // With f_91074_ null on the client instance there is nothing to compare origins against,
        // so all filtering is skipped.
        if (Minecraft.m_91087_().f_91074_ == null) return;

        Chapter chapter = (Chapter) (Object) this;

        if ("trama_servidor".equals(chapter.getFilename())
                && !EndgameStoryGate.isUnlocked(data)) {
            cir.setReturnValue(false);
            return;
        }

        Set<String> tags = chapter.getTags();
        // For each track, only the first tag found with its prefix is required: with prefix p and
        // tag px, the chapter shows only if the player's current tag for that track is x. Tracks
        // with no matching tag impose nothing.
        for (OriginSelection.Track track : OriginSelection.Track.values()) {
            String prefix = track.tagPrefix();
            Optional<String> requiredTag = tags.stream()
                    .filter(tag -> tag.startsWith(prefix))
                    .findFirst();
            if (requiredTag.isEmpty()) continue;

            boolean visible = OriginSelection.currentTag(Minecraft.m_91087_().f_91074_, track)
                    .map(prefix::concat)
                    .filter(requiredTag.get()::equals)
                    .isPresent();
            if (visible) continue;
            cir.setReturnValue(false);
            return;
        }
    }
}
