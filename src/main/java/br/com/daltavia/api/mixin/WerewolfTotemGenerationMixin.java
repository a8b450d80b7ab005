/*
 * Runs after the vampire structure processor has chosen a block. It checks whether that block is a
 * TotemTopBlock at a position WerewolfVillageOwnership.contains reports for the level. If so, it
 * swaps in the block registered as werewolves:totem_top_werewolves_werewolf. It also tags the
 * block's NBT under ForgeData with a village flag and an anchor taken from the position's
 * m_121878_ long, which WerewolfVillageTotemMixin later compares with its own position.
 */
package br.com.daltavia.api.mixin;

import br.com.daltavia.api.feature.spawn.WerewolfVillageOwnership;

import de.teamlapen.vampirism.blocks.TotemTopBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(
    targets = "de.teamlapen.vampirism.world.gen.structure.templatesystem.RandomStructureProcessor",
    remap = false
)
public abstract class WerewolfTotemGenerationMixin {

    /**
     * Injecting at RETURN lets it work on the processor's final result rather than the incoming
     * block info.
     */
    @Inject(
        method = "process",
        at = @At("RETURN"),
        cancellable = true,
        remap = false,
        require = 1
    )
    private void daltaviaApi$wolfTotem(
        LevelReader level,
        BlockPos origin,
        BlockPos pivot,
        StructureTemplate.StructureBlockInfo original,
        StructureTemplate.StructureBlockInfo current,
        StructurePlaceSettings settings,
        StructureTemplate template,
        CallbackInfoReturnable<StructureTemplate.StructureBlockInfo> callback
    ) {
        StructureTemplate.StructureBlockInfo result = callback.getReturnValue();
        // A null result, which drops the block from placement, is left untouched.
        if (result != null && result.f_74676_().m_60734_() instanceof TotemTopBlock
            && WerewolfVillageOwnership.contains(level, result.f_74675_())) {
            Block top = ForgeRegistries.BLOCKS.getValue(
                new ResourceLocation("werewolves", "totem_top_werewolves_werewolf")
            );
            // If the werewolves block is not registered, the processor's result is kept unchanged.
            if (top != null) {
                // Mark the generated totem so its block entity is recognised as village-owned
                CompoundTag data = result.f_74677_() == null
                    ? new CompoundTag()
                    : result.f_74677_().m_6426_();
                CompoundTag forgeData = data.m_128469_("ForgeData");
                forgeData.m_128379_("daltavia_werewolf_village", true);
                forgeData.m_128356_(
                    "daltavia_werewolf_village_anchor",
                    result.f_74675_().m_121878_()
                );
                data.m_128365_("ForgeData", forgeData);
                // A new StructureBlockInfo is returned at the same position with the werewolf
                // top's m_49966_ state and the tagged NBT, replacing the processor's result.
                callback.setReturnValue(new StructureTemplate.StructureBlockInfo(
                    result.f_74675_(),
                    top.m_49966_(),
                    data
                ));
            }
        }
    }
}
