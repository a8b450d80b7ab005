// Stand-in for Minecraft 1.20.1's Level (SRG member names): blocks through the chunk source, entities, border, time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ =
            ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "overworld"));

    public final boolean f_46443_; // isClientSide
    private final ResourceKey<Level> dimension;
    private final RandomSource random;
    private final WorldBorder worldBorder = new WorldBorder();
    private final List<Entity> entities = new ArrayList<>();
    private BlockPos sharedSpawnPos = new BlockPos(0, 64, 0);
    private long gameTime;
    private long dayTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide, RandomSource random) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        this.random = random;
    }

    public ResourceKey<Level> m_46472_() { // dimension
        return dimension;
    }

    public abstract GameRules m_46469_(); // getGameRules

    @Override
    public abstract ChunkSource m_7726_();

    @Override
    public boolean m_5776_() { return f_46443_; }

    @Override
    public RandomSource m_213780_() { return random; }

    /**
     * Fixed at -64 here, with the max fixed at 320, for every dimension; vanilla takes both from
     * the dimension type.
     */
    @Override
    public int m_141937_() { return -64; }

    @Override
    public int m_151558_() { return 320; }

    @Override
    public int m_5736_() { return ChunkGenerator.SEA_LEVEL; }

    public WorldBorder m_6857_() { // getWorldBorder
        return worldBorder;
    }

    // Time

    public long m_46467_() { // getGameTime
        return gameTime;
    }

    public long m_46468_() { // getDayTime
        return dayTime;
    }

    // Stand-in: one tick of level time (game time and day time advance by one)
    public void tickTime() {
        // Day time always advances here; vanilla's server tick holds it while the daylight cycle
        // rule is off.
        gameTime++;
        dayTime++;
    }

    /**
     * Built from day time alone; vanilla also uses the difficulty setting, the chunk's inhabited
     * time and the moon.
     */
    @Override
    public DifficultyInstance m_6436_(BlockPos pos) { return new DifficultyInstance(dayTime); }

    // Spawn: outside the border, the top block at the border centre
    public BlockPos m_220360_() { // getSharedSpawnPos
        if (worldBorder.m_61937_(sharedSpawnPos)) return sharedSpawnPos;
        int x = (int) Math.floor(worldBorder.centerX());
        int z = (int) Math.floor(worldBorder.centerZ());
        return new BlockPos(x, m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z), z);
    }

    // Chunks and blocks

    @Override
    public ChunkAccess m_6522_(int x, int z, ChunkStatus status, boolean load) {
        // The status argument is ignored; vanilla makes sure the chunk has reached at least that
        // status.
        return m_7726_().chunkAt(x, z, load);
    }

    @Override
    public LevelChunk m_6325_(int x, int z) { // getChunk
        return m_7726_().chunkAt(x, z, true);
    }

    public LevelChunk m_46745_(BlockPos pos) { // getChunkAt
        return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        if (outsideBuildHeight(pos.m_123342_())) return Blocks.VOID_AIR.m_49966_();
        return m_46745_(pos).m_8055_(pos);
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        if (outsideBuildHeight(pos.m_123342_())) return null;
        return m_46745_(pos).m_7702_(pos);
    }

    // setBlock: flags (neighbour updates, client sync) have no effect in the stand-in
    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (outsideBuildHeight(pos.m_123342_())) return false;
        LevelChunk chunk = m_46745_(pos);
        if (chunk.m_8055_(pos) == state) return false;
        chunk.putBlock(pos, state);
        return true;
    }

    // getHeight: from the chunk's heightmap; min build height if the chunk is not loaded
    @Override
    public int m_6924_(Heightmap.Types type, int x, int z) {
        ChunkAccess chunk = m_7726_().chunkAt(x >> 4, z >> 4, false);
        if (chunk == null) return m_141937_();
        return chunk.m_5885_(type, x & 15, z & 15) + 1;
    }

    // Entities

    // addFreshEntity: posts EntityJoinLevelEvent; cancelled -> false
    @Override
    public boolean m_7967_(Entity entity) {
        synchronized (entities) {
            if (entities.contains(entity)) return false;
        }
        EntityJoinLevelEvent event = new EntityJoinLevelEvent(entity, this);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.isCanceled()) return false;
        entity.setLevel(this);
        synchronized (entities) {
            entities.add(entity);
        }
        return true;
    }

    // Stand-in
    public void removeEntity(Entity entity) {
        synchronized (entities) {
            entities.remove(entity);
        }
    }

    // Stand-in: a copy of the level's entity list
    public List<Entity> allEntities() {
        synchronized (entities) {
            return new ArrayList<>(entities);
        }
    }

    @Override
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> result = new ArrayList<>();
        for (Entity entity : allEntities()) {
            if (type.isInstance(entity) && entity.m_20191_().intersects(box)) {
                T cast = type.cast(entity);
                if (filter.test(cast)) result.add(cast);
            }
        }
        return result;
    }

    @Override
    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : allEntities()) {
            if (entity instanceof Player player) players.add(player);
        }
        return players;
    }

    // noCollision: no block with a collision shape in the entity's box and the box inside the border
    // (the stand-in has no hard-collision entities such as boats)
    public boolean m_45786_(Entity entity) {
        AABB box = entity.m_20191_();
        if (box.minX < worldBorder.m_61955_() || box.maxX > worldBorder.m_61957_()
                || box.minZ < worldBorder.m_61956_() || box.maxZ > worldBorder.m_61958_()) return false;
        int x0 = (int) Math.floor(box.minX), x1 = (int) Math.ceil(box.maxX) - 1;
        int y0 = (int) Math.floor(box.f_82289_), y1 = (int) Math.ceil(box.maxY) - 1;
        int z0 = (int) Math.floor(box.minZ), z1 = (int) Math.ceil(box.maxZ) - 1;
        for (int x = x0; x <= x1; x++) {
            for (int y = Math.max(y0, m_141937_()); y <= Math.min(y1, m_151558_() - 1); y++) {
                for (int z = z0; z <= z1; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    // Any block with a non-empty collision shape in a cell the box overlaps fails
                    // the test, even if the shape misses the box; vanilla tests the shapes against
                    // the box itself.
                    if (!m_8055_(pos).m_60812_(this, pos).m_83281_()) return false;
                }
            }
        }
        return true;
    }
}
