/*
 * Makes totems that belong to a werewolf village side with WerewolfVillagePolicy.FACTION. While
 * updateTileStatus runs, the redirect substitutes that faction for the top block's own faction
 * field. Once it returns, the injection completes a capture by that faction unless the faction
 * already controls the totem with no capture running. daltaviaApi$isOwnedStructure decides
 * ownership from the persistent-data tags written at generation, or failing those from
 * WerewolfVillageOwnership, and writes the tags the first time the lookup matches.
 */
package br.com.daltavia.api.mixin;

import br.com.daltavia.api.feature.spawn.WerewolfVillageOwnership;
import br.com.daltavia.api.feature.spawn.WerewolfVillagePolicy;

import de.teamlapen.vampirism.api.VampirismAPI;
import de.teamlapen.vampirism.api.entity.factions.IFaction;
import de.teamlapen.vampirism.blockentity.TotemBlockEntity;
import de.teamlapen.vampirism.blocks.TotemTopBlock;

import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(
    targets = "de.teamlapen.vampirism.blockentity.TotemBlockEntity",
    remap = false
)
public abstract class WerewolfVillageTotemMixin {

    /**
     * Shadowed target members; the conquest path writes forcedFaction and forcedFactionTimer and
     * calls the three methods directly.
     */
    @Shadow(remap = false) private IFaction<?> forcedFaction;
    @Shadow(remap = false) private int forcedFactionTimer;
    @Shadow(remap = false) protected abstract boolean checkTileStatus();
    @Shadow(remap = false) protected abstract void setCapturingFaction(IFaction<?> faction);
    @Shadow(remap = false) protected abstract void completeCapture(boolean crafted, boolean ignite);

    /**
     * Per-totem flag that is true only inside the try block of the conquest hook; the early-return
     * check reads it.
     */
    @Unique private boolean daltaviaApi$conquering;

    @Redirect(
        method = "updateTileStatus",
        at = @At(
            value = "FIELD",
            target = "Lde/teamlapen/vampirism/blocks/TotemTopBlock;faction:Lnet/minecraft/resources/ResourceLocation;"
        ),
        remap = false,
        require = 1
    )
    private ResourceLocation daltaviaApi$generationFaction(TotemTopBlock block) {
        TotemBlockEntity totem = (TotemBlockEntity) (Object) this;
        // Only the read of TotemTopBlock.faction inside updateTileStatus is replaced; totems that
        // are not owned still get the block's own value.
        return daltaviaApi$isOwnedStructure(totem)
            ? WerewolfVillagePolicy.FACTION
            : block.faction;
    }

    @Inject(method = "updateTileStatus", at = @At("RETURN"), remap = false, require = 1)
    private void daltaviaApi$completeNativeConquest(CallbackInfo callback) {
        TotemBlockEntity totem = (TotemBlockEntity) (Object) this;
        // checkTileStatus is tested first, so the ownership test, which may write persistent data,
        // runs only for totems that pass it.
        if (!checkTileStatus() || !(totem.m_58904_() instanceof ServerLevel)
            || daltaviaApi$conquering || !daltaviaApi$isOwnedStructure(totem)) {
            return;
        }

        IFaction<?> faction = VampirismAPI.factionRegistry().getFactionByID(WerewolfVillagePolicy.FACTION);
        // Nothing happens if the faction id is unregistered, or if that faction already controls
        // the totem and no capture is running; the forced capture runs only when another faction
        // holds the totem or is taking it.
        if (faction == null || totem.getControllingFaction() == faction
            && totem.getCapturingFaction() == null) {
            return;
        }

        // Guard against re-entering while the capture completes
        daltaviaApi$conquering = true;
        try {
            // Any running capture is broken before the village faction is set as capturer and the
            // capture is completed with crafted false and ignite true; the forced faction and its
            // timer are then cleared.
            totem.breakCapture();
            setCapturingFaction(faction);
            completeCapture(false, true);
            forcedFaction = null;
            forcedFactionTimer = 0;
        } finally {
            // finally resets the flag even if the capture throws, so one failure cannot leave this
            // totem skipped on every later update.
            daltaviaApi$conquering = false;
        }
    }

    @Unique
    private boolean daltaviaApi$isOwnedStructure(TotemBlockEntity totem) {
        if (!(totem.m_58904_() instanceof ServerLevel level)) {
            return false;
        }
        // Only levels whose key equals Level.f_46428_ can hold owned totems.
        if (!level.m_46472_().equals(Level.f_46428_)) {
            return false;
        }
        // The anchor must match this totem's packed position
        if (totem.getPersistentData().m_128471_("daltavia_werewolf_village")
            && totem.getPersistentData().m_128425_("daltavia_werewolf_village_anchor", Tag.TAG_LONG)
            && totem.getPersistentData().m_128454_("daltavia_werewolf_village_anchor")
                == totem.m_58899_().m_121878_()) {
            return true;
        }
        // Fallback for totems whose tags are missing or whose anchor belongs to another position:
        // if the lookup still contains this position, the flag and its own anchor are written so
        // later checks pass on the tag path, and m_6596_ is called afterwards.
        if (!WerewolfVillageOwnership.contains(level, totem.m_58899_())) {
            return false;
        }
        totem.getPersistentData().m_128379_("daltavia_werewolf_village", true);
        totem.getPersistentData().m_128356_(
            "daltavia_werewolf_village_anchor",
            totem.m_58899_().m_121878_()
        );
        totem.m_6596_();
        return true;
    }
}
