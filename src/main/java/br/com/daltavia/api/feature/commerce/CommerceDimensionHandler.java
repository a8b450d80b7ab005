/*
 * Builds the commerce dimension as an 18x18 grid of copies of one structure template, placing one
 * plot per server tick after startup, and gates the /atacadao teleport on that work.
 * onServerStarted sets the world border, then creates a CommerceGenerationTask unless saved data
 * already records STRUCTURE_VERSION. onServerTick advances that task and either records the
 * version or sets generationFailed. The static generationTask and generationFailed fields are
 * shared by the tick, player-tick and command handlers: while either is set, players in the
 * dimension are sent back to the lobby and the command refuses. Accepted teleport requests are
 * handed to CommerceLodestoneTeleport.
 */
package br.com.daltavia.api.feature.commerce;

import br.com.daltavia.api.DaltaviaApi;
import br.com.daltavia.api.feature.spawn.LobbySpawnHandler;
import br.com.daltavia.api.feature.teleport.PublicTeleportGuard;

import com.mojang.brigadier.CommandDispatcher;

import java.util.EnumSet;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Gera a dimensão do Atacadão como uma grade de 18x18 lotes da estrutura, um lote por tick,
 * e cuida do teleporte pelo comando /atacadao.
 */
public final class CommerceDimensionHandler {
    public static final ResourceLocation DIMENSION_ID = new ResourceLocation("daltavia_api", "atacadao");
    /**
     * Used both to look up the server level and, in the loot modifier, to recognize loot coming
     * from this dimension.
     */
    public static final ResourceKey<Level> COMMERCE_LEVEL = ResourceKey.m_135785_(Registries.f_256858_, DIMENSION_ID);

    private static final ResourceLocation TEMPLATE_ID = new ResourceLocation("daltavia_api", "atacadao");
    /**
     * finish() stores this in saved data; a start whose saved version is already at least this
     * skips generation, so raising it rebuilds every plot on the next start.
     */
    private static final int STRUCTURE_VERSION = 3;
    private static final int GRID_SIZE = 18;
    /**
     * Each plot's lowest layer sits at this Y; the foundation fills DIRT_MIN_Y..DIRT_MAX_Y just
     * beneath it and a separate one-block layer at Y 0.
     */
    private static final int STRUCTURE_ORIGIN_Y = 50;
    private static final int DIRT_MIN_Y = 1;
    private static final int DIRT_MAX_Y = 49;
    /**
     * This band is overwritten only when rebuilding over saved version 1, through clearLegacy.
     */
    private static final int LEGACY_STRUCTURE_MIN_Y = 64;
    private static final int LEGACY_STRUCTURE_MAX_Y = 66;

    /**
     * Non-null exactly while generation is running; cleared on start and stop so a task never
     * outlives its server.
     */
    private static CommerceGenerationTask generationTask;
    /**
     * Set when a plot cannot be placed and kept until the next server start, which keeps the
     * dimension closed to players.
     */
    private static boolean generationFailed;

    private CommerceDimensionHandler() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(final RegisterCommandsEvent event) {
        registerCommand(event.getDispatcher());
    }

    @SubscribeEvent
    public static void onServerStarted(final ServerStartedEvent event) {
        // Static fields live as long as the class, so they and the pending teleports are reset
        // before anything else to drop state left by an earlier server in the same JVM.
        CommerceLodestoneTeleport.clear();
        generationTask = null;
        generationFailed = false;
        final MinecraftServer server = event.getServer();
        final ServerLevel commerce = server.m_129880_(COMMERCE_LEVEL);
        // If the level or, below, the template is missing, no task is created and both flags stay
        // cleared.
        if (commerce == null) {
            DaltaviaApi.LOGGER.error("Commerce dimension {} is unavailable", DIMENSION_ID);
            return;
        }

        final Optional<StructureTemplate> optionalTemplate = commerce.m_215082_().m_230407_(TEMPLATE_ID);
        if (optionalTemplate.isEmpty()) {
            DaltaviaApi.LOGGER.error("Commerce structure {} is unavailable", TEMPLATE_ID);
            return;
        }

        final StructureTemplate template = optionalTemplate.get();
        final Vec3i size = template.m_163801_();
        // Applied before the version check, so the border follows the current template size on
        // every start, even when no plots are rebuilt.
        configureBorder(commerce, size);

        final CommerceStructureSavedData savedData = CommerceStructureSavedData.get(server);
        if (savedData.generatedVersion() >= STRUCTURE_VERSION) {
            return;
        }

        // clearLegacy is true only for saved version 1, so the legacy band is wiped solely when
        // upgrading from that version; any other older version rebuilds without clearing it.
        generationTask = new CommerceGenerationTask(
                commerce,
                template,
                size,
                savedData,
                savedData.generatedVersion() == 1
        );
        DaltaviaApi.LOGGER.info(
                "Started incremental generation of {} commerce plots",
                GRID_SIZE * GRID_SIZE
        );
    }

    @SubscribeEvent
    public static void onServerTick(final TickEvent.ServerTickEvent event) {
        // Teleport bookkeeping runs every END phase, whether or not generation is active.
        if (event.phase == TickEvent.Phase.END) {
            CommerceLodestoneTeleport.tick();
        }
        if (event.phase != TickEvent.Phase.END || generationTask == null) {
            return;
        }

        // One plot per tick. On failure the task is dropped without saving a version, and since
        // plotIndex is not stored, the next start retries from plot 0.
        if (!generationTask.generateNextPlot()) {
            generationFailed = true;
            generationTask = null;
            return;
        }
        // Reached only after all 324 plots succeed, so saved data records the version for a
        // complete grid only.
        if (generationTask.isComplete()) {
            generationTask.finish();
            generationTask = null;
        }
    }

    @SubscribeEvent
    public static void onServerStopped(final ServerStoppedEvent event) {
        CommerceLodestoneTeleport.clear();
        generationTask = null;
        generationFailed = false;
    }

    /**
     * Walks the chunks under the plot's X/Z footprint and clamps each to its 0..15 local range:
     * minX 37 with width 20 gives maxX 56, chunks 2 and 3, local X 5..15 in chunk 2 and 0..8 in
     * chunk 3.
     */
    private static void preparePlotFoundation(final ServerLevel level, final BlockPos origin, final Vec3i structureSize, final boolean clearLegacy) {
        final int minX = origin.m_123341_();
        final int minZ = origin.m_123343_();
        final int maxX = minX + structureSize.m_123341_() - 1;
        final int maxZ = minZ + structureSize.m_123343_() - 1;
        final int minChunkX = SectionPos.m_123171_(minX);
        final int minChunkZ = SectionPos.m_123171_(minZ);
        final int maxChunkX = SectionPos.m_123171_(maxX);
        final int maxChunkZ = SectionPos.m_123171_(maxZ);

        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                final LevelChunk chunk = level.m_6325_(chunkX, chunkZ);
                final int chunkMinX = chunkX << 4;
                final int chunkMinZ = chunkZ << 4;
                final int startX = Math.max(minX, chunkMinX) - chunkMinX;
                final int endX = Math.min(maxX, chunkMinX + 15) - chunkMinX;
                final int startZ = Math.max(minZ, chunkMinZ) - chunkMinZ;
                final int endZ = Math.min(maxZ, chunkMinZ + 15) - chunkMinZ;
                // Fills a one-block layer at Y 0, then the DIRT_MIN_Y..DIRT_MAX_Y band, then, if
                // clearLegacy, the legacy band; writes go straight into chunk sections rather than
                // through the level.
                fillChunkArea(chunk, startX, endX, startZ, endZ, 0, 0, Blocks.f_50752_.m_49966_());
                fillChunkArea(chunk, startX, endX, startZ, endZ, DIRT_MIN_Y, DIRT_MAX_Y, Blocks.f_50493_.m_49966_());
                if (clearLegacy) {
                    fillChunkArea(
                            chunk,
                            startX,
                            endX,
                            startZ,
                            endZ,
                            LEGACY_STRUCTURE_MIN_Y,
                            LEGACY_STRUCTURE_MAX_Y,
                            Blocks.f_50016_.m_49966_()
                    );
                }
                // Because blocks were written directly into sections, every heightmap type is
                // rebuilt from the new contents; surface lookups such as the one in findArrival
                // depend on this.
                Heightmap.m_64256_(chunk, EnumSet.allOf(Heightmap.Types.class));
                chunk.m_8092_(true);
            }
        }
    }

    private static void fillChunkArea(
            final LevelChunk chunk,
            final int startX,
            final int endX,
            final int startZ,
            final int endZ,
            final int minY,
            final int maxY,
            final BlockState state
    ) {
        // Converts the Y band to section indices and clamps it inside each section: minY 1, maxY
        // 49 over sections with bottoms 0, 16, 32 and 48 fills local Y 1..15, 0..15, 0..15 and
        // 0..1.
        final int firstSection = chunk.m_151564_(minY);
        final int lastSection = chunk.m_151564_(maxY);
        for (int sectionIndex = firstSection; sectionIndex <= lastSection; sectionIndex++) {
            final LevelChunkSection section = chunk.m_183278_(sectionIndex);
            final int sectionBottomY = chunk.m_151568_(sectionIndex) << 4;
            final int startY = Math.max(minY, sectionBottomY) - sectionBottomY;
            final int endY = Math.min(maxY, sectionBottomY + 15) - sectionBottomY;
            for (int localY = startY; localY <= endY; localY++) {
                for (int localX = startX; localX <= endX; localX++) {
                    for (int localZ = startZ; localZ <= endZ; localZ++) {
                        section.m_62991_(localX, localY, localZ, state, false);
                    }
                }
            }
            // The section is refreshed once after its bulk writes rather than per block, and its
            // state is then reported for its SectionPos.
            section.m_63018_();
            chunk.m_62953_().m_7726_().m_7827_().m_6191_(
                    SectionPos.m_123196_(chunk.m_7697_(), chunk.m_151568_(sectionIndex)),
                    section.m_188008_()
            );
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(final TickEvent.PlayerTickEvent event) {
        // Acts only at END phase, on the server side, for server players currently in the commerce
        // level.
        if (event.phase != TickEvent.Phase.END
                || event.player.m_9236_().f_46443_
                || !(event.player instanceof ServerPlayer player)
                || !player.m_9236_().m_46472_().equals(COMMERCE_LEVEL)) {
            return;
        }
        // While plots are still being placed or generation has failed, any player inside is sent
        // to the lobby on every tick, silently.
        if (generationTask != null || generationFailed) {
            LobbySpawnHandler.rescueToLobby(player);
            return;
        }
        // A player below the level's minimum build height is rescued, and the message is sent only
        // when rescueToLobby reports success.
        if (player.m_20186_() < player.m_9236_().m_141937_()
                && LobbySpawnHandler.rescueToLobby(player)) {
            player.m_213846_(Component.m_237115_("message.daltavia_api.atacadao.void_rescued"));
        }
    }

    private static void registerCommand(final CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requirement limits the command to sources whose entity is a ServerPlayer; the move
        // itself runs inside PublicTeleportGuard.
        dispatcher.register(Commands.m_82127_("atacadao")
                .requires(source -> source.m_81373_() instanceof ServerPlayer)
                .executes(context -> {
                    final ServerPlayer player = context.getSource().m_81375_();
                    return PublicTeleportGuard.execute(player, () -> teleportToCommerce(player, true));
                }));
    }

    /**
     * Returns 0 on each refusal so the command counts as failed. The checks run in this order: no
     * server, no level, generation running, generation failed. Otherwise the result of
     * CommerceLodestoneTeleport.request is returned.
     */
    private static int teleportToCommerce(final ServerPlayer player, final boolean sendMessage) {
        final MinecraftServer server = player.m_20194_();
        if (server == null) {
            return 0;
        }
        final ServerLevel commerce = server.m_129880_(COMMERCE_LEVEL);
        if (commerce == null) {
            player.m_213846_(Component.m_237115_("message.daltavia_api.atacadao.unavailable"));
            return 0;
        }
        if (generationTask != null) {
            player.m_213846_(Component.m_237115_("message.daltavia_api.atacadao.generating"));
            return 0;
        }
        if (generationFailed) {
            player.m_213846_(Component.m_237115_("message.daltavia_api.atacadao.unavailable"));
            return 0;
        }
        return CommerceLodestoneTeleport.request(player, commerce, sendMessage);
    }

    static void completeTeleport(
            final ServerPlayer player,
            final ServerLevel commerce,
            final BlockPos arrival,
            final boolean sendMessage
    ) {
        commerce.m_46745_(arrival);
        player.m_8127_();
        player.m_20242_(false);
        player.f_19789_ = 0.0F;
        // Puts the player on the centre of the arrival block, +0.5 on X and Z, at its Y, keeping
        // the player's current rotation.
        player.m_8999_(
                commerce,
                arrival.m_123341_() + 0.5D,
                arrival.m_123342_(),
                arrival.m_123343_() + 0.5D,
                player.m_146908_(),
                player.m_146909_()
        );
        if (sendMessage) {
            player.m_213846_(Component.m_237115_("message.daltavia_api.atacadao.teleported"));
        }
    }

    static BlockPos findArrival(final ServerLevel commerce) {
        final Optional<StructureTemplate> optionalTemplate = commerce.m_215082_().m_230407_(TEMPLATE_ID);
        if (optionalTemplate.isEmpty()) {
            // Without the template there is no grid to measure, so a fixed point is returned.
            return new BlockPos(0, 58, 0);
        }
        final Vec3i size = optionalTemplate.get().m_163801_();
        // Picks plot (8, 8), eight plot widths from the grid corner on each axis: width 32 gives
        // corner -288, plot origin -32 and centre X -16.
        final BlockPos origin = gridOrigin(size).m_7918_(
                8 * size.m_123341_(),
                0,
                8 * size.m_123343_()
        );
        final int centerX = origin.m_123341_() + size.m_123341_() / 2;
        final int centerZ = origin.m_123343_() + size.m_123343_() / 2;
        // Tests square rings of growing radius around the plot centre, only their border cells,
        // with radius 0 being the centre alone, up to radius 12. Each cell uses its surface
        // height. The first standable cell wins, so nearer rings come first, and within a ring X
        // then Z order decides.
        for (int radius = 0; radius <= 12; radius++) {
            for (int xOffset = -radius; xOffset <= radius; xOffset++) {
                for (int zOffset = -radius; zOffset <= radius; zOffset++) {
                    if (radius > 0 && Math.max(Math.abs(xOffset), Math.abs(zOffset)) != radius) {
                        continue;
                    }
                    final int x = centerX + xOffset;
                    final int z = centerZ + zOffset;
                    final int y = commerce.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                    final BlockPos candidate = new BlockPos(x, y, z);
                    if (canStandAt(commerce, candidate)) {
                        return candidate;
                    }
                }
            }
        }
        // If all 625 columns fail, this returns two blocks above the structure top at the centre
        // without testing it.
        return new BlockPos(centerX, STRUCTURE_ORIGIN_Y + size.m_123342_() + 2, centerZ);
    }

    static boolean canStandAt(final ServerLevel level, final BlockPos feet) {
        // A position counts as standable when the feet block and the one above have empty
        // collision shapes and no fluid, and the block below has a non-empty collision shape.
        return level.m_8055_(feet).m_60812_(level, feet).m_83281_()
                && level.m_6425_(feet).m_76178_()
                && level.m_8055_(feet.m_7494_()).m_60812_(level, feet.m_7494_()).m_83281_()
                && level.m_6425_(feet.m_7494_()).m_76178_()
                && !level.m_8055_(feet.m_7495_()).m_60812_(level, feet.m_7495_()).m_83281_();
    }

    static BlockPos gridOrigin(final Vec3i size) {
        // Centres the grid on X and Z 0: width 32 gives -(32*18)/2 = -288, so the plots cover
        // -288..287.
        return new BlockPos(-(size.m_123341_() * GRID_SIZE) / 2, STRUCTURE_ORIGIN_Y, -(size.m_123343_() * GRID_SIZE) / 2);
    }

    private static void configureBorder(final ServerLevel commerce, final Vec3i size) {
        final WorldBorder border = commerce.m_6857_();
        border.m_61949_(0.0D, 0.0D);
        // Centred at 0,0, with a side equal to the larger footprint dimension times 18 plus 2: 32
        // gives 578, slightly wider than a 576-block grid.
        border.m_61917_(Math.max(size.m_123341_(), size.m_123343_()) * GRID_SIZE + 2.0D);
        border.m_61939_(0.0D);
        border.m_61952_(5);
    }

    /**
     * Placement state for one generation run; plotIndex walks the grid row by row, and every other
     * field is fixed at construction.
     */
    private static final class CommerceGenerationTask {
        private final ServerLevel level;
        private final StructureTemplate template;
        private final Vec3i size;
        private final CommerceStructureSavedData savedData;
        private final boolean clearLegacy;
        private final StructurePlaceSettings settings;
        private final BlockPos gridOrigin;
        private int plotIndex;

        private CommerceGenerationTask(
                final ServerLevel level,
                final StructureTemplate template,
                final Vec3i size,
                final CommerceStructureSavedData savedData,
                final boolean clearLegacy
        ) {
            this.level = level;
            this.template = template;
            this.size = size;
            this.savedData = savedData;
            this.clearLegacy = clearLegacy;
            // Every plot gets the same settings with no mirror or rotation, so each copy occupies
            // exactly size from its origin, matching the footprint that preparePlotFoundation
            // fills.
            this.settings = new StructurePlaceSettings()
                    .m_74377_(Mirror.NONE)
                    .m_74379_(Rotation.NONE)
                    .m_74392_(false)
                    .m_163782_(false)
                    .m_74402_(true)
                    .m_74405_(true);
            this.gridOrigin = CommerceDimensionHandler.gridOrigin(size);
        }

        private boolean generateNextPlot() {
            // Row-major order: plotIndex 19 gives row 1 and column 1, offset by one plot width on
            // X and one plot depth on Z.
            final int row = plotIndex / GRID_SIZE;
            final int column = plotIndex % GRID_SIZE;
            final BlockPos origin = gridOrigin.m_7918_(column * size.m_123341_(), 0, row * size.m_123343_());
            preparePlotFoundation(level, origin, size, clearLegacy);
            final boolean placed = template.m_230328_(
                    level,
                    origin,
                    origin,
                    settings,
                    RandomSource.m_216335_(level.m_7328_() + plotIndex),
                    2
            );
            if (!placed) {
                DaltaviaApi.LOGGER.error("Commerce structure {} could not be placed at {}", TEMPLATE_ID, origin);
                return false;
            }
            // Advanced only after a successful placement, and progress is logged once per
            // completed row.
            plotIndex++;
            if (plotIndex % GRID_SIZE == 0) {
                DaltaviaApi.LOGGER.info(
                        "Generated {} of {} commerce plots",
                        plotIndex,
                        GRID_SIZE * GRID_SIZE
                );
            }
            return true;
        }

        private boolean isComplete() {
            return plotIndex >= GRID_SIZE * GRID_SIZE;
        }

        private void finish() {
            // The version is recorded only here, so a run that stops partway rebuilds from the
            // first plot on the next start.
            savedData.markGenerated(STRUCTURE_VERSION);
            DaltaviaApi.LOGGER.info(
                    "Placed {} commerce structures in dimension {} using a {}x{} grid",
                    plotIndex,
                    DIMENSION_ID,
                    GRID_SIZE,
                    GRID_SIZE
            );
        }
    }
}
