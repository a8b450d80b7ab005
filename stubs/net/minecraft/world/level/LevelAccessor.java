// Stand-in for Minecraft 1.20.1's LevelAccessor (SRG member names; also the EntityGetter/LevelWriter parts).
package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.phys.AABB;

public interface LevelAccessor extends LevelReader {
    RandomSource m_213780_(); // getRandom

    MinecraftServer m_7654_(); // getServer

    DifficultyInstance m_6436_(BlockPos pos); // getCurrentDifficultyAt

    ChunkSource m_7726_(); // getChunkSource

    boolean m_7731_(BlockPos pos, BlockState state, int flags); // setBlock

    boolean m_7967_(Entity entity); // addFreshEntity

    <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter); // getEntitiesOfClass

    List<? extends Player> m_6907_(); // players
}
