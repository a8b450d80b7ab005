/*
 * Drives at most one ColiseumGenerationJob at a time from commands and server events, using the
 * static job, activeServer and retryAt as shared state. Automatic generation starts when the
 * server starts and is retried from the tick handler 6000 ticks after a missing template, a
 * failure or a finished run, until the saved data reports the current version with no placement
 * pending. The operator commands start a manual job from the player's position or cancel whatever
 * is running. The public command either teleports the player to the built arena or attaches them
 * to a generation run. Arrival points are found by placing the template's copycat-block positions
 * in the world with the saved origin and rotation.
 */
package br.com.daltavia.api.feature.coliseum;

import br.com.daltavia.api.DaltaviaApi;
import br.com.daltavia.api.feature.teleport.PreloadedTeleportService;
import br.com.daltavia.api.feature.teleport.PublicTeleportGuard;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class ColiseumStructureHandler {
    static final ResourceLocation TEMPLATE = new ResourceLocation("daltavia_api", "coliseufinal");
    /**
     * Generation counts as complete only when the saved generatedVersion is at least this value
     * and no placement is pending.
     */
    static final int STRUCTURE_VERSION = 4;
    /**
     * Registry id of the block whose positions in the template act as arrival markers for
     * teleports.
     */
    private static final ResourceLocation COPYCAT_BLOCK = new ResourceLocation("copycats", "copycat_block");

    /**
     * Null means idle; every code path that drops a job closes it first.
     */
    private static ColiseumGenerationJob job;
    /**
     * Null stops the tick handler from doing anything; it is set on server start and by the manual
     * command.
     */
    private static MinecraftServer activeServer;
    /**
     * Game time before which the tick handler will not start automatic generation; Long.MAX_VALUE
     * after a cancel blocks retries until the next server start resets it.
     */
    private static long retryAt;
    /**
     * Used only in the log line that numbers each automatic search.
     */
    private static int searchAttempt;

    private ColiseumStructureHandler() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Stop command, restricted by the level-2 permission check.
        event.getDispatcher().register(
            Commands.m_82127_("pararcoliseu")
                .requires(source -> source.m_6761_(2))
                .executes(context -> stopGeneration(context.getSource()))
        );
        // Manual generation needs both the permission and a player source, so the player lookup in
        // executes cannot meet a non-player source.
        event.getDispatcher().register(
            Commands.m_82127_("gerarcoliseu")
                .requires(source -> source.m_6761_(2) && source.m_81373_() instanceof ServerPlayer)
                .executes(context -> generateNearPlayer(context.getSource().m_81375_()))
        );
        event.getDispatcher().register(
            Commands.m_82127_("coliseu")
                .requires(source -> source.m_81373_() instanceof ServerPlayer)
                .executes(context -> {
                    ServerPlayer player = context.getSource().m_81375_();
                    return PublicTeleportGuard.execute(player, () -> requestColiseum(player));
                })
        );
    }

    /**
     * Fails with a message when nothing is running; otherwise it reads manual() before the job is
     * cancelled and cleared, because the saved data treats the two kinds differently.
     */
    private static int stopGeneration(CommandSourceStack source) {
        if (job == null) {
            source.m_81352_(Component.m_237115_("message.daltavia_api.coliseum.no_active_generation"));
            return 0;
        }
        boolean manual = job.manual();
        job.cancel();
        job.close();
        job = null;
        ColiseumStructureSavedData data =
            ColiseumStructureSavedData.get(source.m_81377_());
        // Marks automatic generation as suspended, so startGeneration stays idle even once retryAt
        // would allow a retry.
        data.cancelActiveGeneration(manual);
        // Writes the saved-data storage right away rather than waiting for the next save.
        source.m_81377_().m_129783_().m_8895_().m_78151_();
        retryAt = Long.MAX_VALUE;
        source.m_288197_(() -> Component.m_237115_("message.daltavia_api.coliseum.cancelled"), true);
        return 1;
    }

    private static int generateNearPlayer(ServerPlayer player) {
        // Manual generation runs only in the overworld.
        if (player.m_9236_().m_46472_() != Level.f_46428_) {
            player.m_213846_(Component.m_237115_("message.daltavia_api.coliseum.overworld_only"));
            return 0;
        }
        // Only one manual generation is allowed until a cancel clears the used flag in the saved
        // data.
        if (ColiseumStructureSavedData.get(player.m_20194_()).operatorGenerationUsed()) {
            player.m_213846_(Component.m_237115_("message.daltavia_api.coliseum.used"));
            return 0;
        }
        // Refuses while any job, manual or automatic, is active.
        if (job != null) {
            player.m_213846_(Component.m_237115_("message.daltavia_api.coliseum.busy"));
            return 0;
        }
        Optional<StructureTemplate> template =
            player.m_284548_().m_215082_().m_230407_(TEMPLATE);
        if (template.isEmpty()) {
            player.m_213846_(Component.m_237115_("message.daltavia_api.coliseum.unavailable"));
            return 0;
        }
        BlockPos searchOrigin = player.m_20183_().m_7949_();
        Direction facing = player.m_6350_();
        try {
            job = new ColiseumGenerationJob(
                player.m_284548_(),
                template.get(),
                searchOrigin,
                facing
            );
            job.addObserver(player);
            activeServer = player.m_20194_();
            player.m_213846_(Component.m_237115_("message.daltavia_api.coliseum.manual_started"));
            return 1;
        } catch (Exception exception) {
            if (job != null) {
                job.close();
            }
            // Any half-built job is closed and dropped. The reply then depends on whether the used
            // flag was already set when the constructor failed, which tells a partial failure
            // apart from plain unavailability.
            job = null;
            DaltaviaApi.LOGGER.error("Operator Coliseum generation failed", exception);
            player.m_213846_(Component.m_237115_(
                ColiseumStructureSavedData.get(player.m_20194_()).operatorGenerationUsed()
                    ? "message.daltavia_api.coliseum.partial_failure"
                    : "message.daltavia_api.coliseum.unavailable"
            ));
            return 0;
        }
    }

    /**
     * Teleports straight away when generation is complete. A running manual job makes the player
     * wait with a busy message; otherwise an automatic job is started or reused and the player is
     * queued on it.
     */
    private static int requestColiseum(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        ColiseumStructureSavedData data = ColiseumStructureSavedData.get(server);
        if (data.generatedVersion() >= STRUCTURE_VERSION && !data.placementPending()) {
            return teleportReady(player);
        }
        if (job != null && job.manual()) {
            player.m_213846_(Component.m_237115_("message.daltavia_api.coliseum.busy"));
            return 0;
        }
        // Does nothing if an automatic job already exists or automatic generation is suspended; in
        // the second case job stays null and the player is told generation is unavailable.
        startGeneration(server);
        if (job == null) {
            player.m_213846_(Component.m_237115_("message.daltavia_api.coliseum.unavailable"));
            return 0;
        }
        job.addWaitingPlayer(player);
        player.m_213846_(Component.m_237115_("message.daltavia_api.coliseum.generating"));
        return 1;
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        activeServer = event.getServer();
        // Clears any retry block left by a cancel, so a fresh server start tries again at once.
        retryAt = 0L;
        searchAttempt = 0;
        startGeneration(activeServer);
    }

    private static void startGeneration(MinecraftServer server) {
        ColiseumStructureSavedData data = ColiseumStructureSavedData.get(server);
        // Skips when suspended, when a job exists, or when the current version is already built
        // with nothing pending.
        if (data.automaticSuspended()
            || job != null
            || data.generatedVersion() >= STRUCTURE_VERSION && !data.placementPending()) {
            return;
        }
        Optional<StructureTemplate> template = server.m_129783_().m_215082_().m_230407_(TEMPLATE);
        if (template.isEmpty()) {
            DaltaviaApi.LOGGER.error("Coliseum template {} is unavailable", TEMPLATE);
            // Waits 6000 ticks before checking the template again.
            retryAt = server.m_129783_().m_46467_() + 6000L;
            return;
        }
        try {
            // The two-argument constructor creates the automatic job, unlike the manual one that
            // also takes a position and a facing.
            job = new ColiseumGenerationJob(server.m_129783_(), template.get());
            DaltaviaApi.LOGGER.info(
                "Started ocean Coliseum search from x0 z0, attempt {}",
                ++searchAttempt
            );
        } catch (Exception exception) {
            DaltaviaApi.LOGGER.error("Could not prepare the Coliseum template and bridge", exception);
            retryAt = server.m_129783_().m_46467_() + 6000L;
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Works only at the end of each server tick and only after a server has started.
        if (event.phase != TickEvent.Phase.END || activeServer == null) {
            return;
        }
        if (job == null && activeServer.m_129783_().m_46467_() >= retryAt) {
            startGeneration(activeServer);
        }
        if (job == null) {
            return;
        }
        try {
            // A true result means the job has finished. The retry delay that follows lets
            // startGeneration run again later, and it returns at once if the saved data now shows
            // completion.
            if (job.advanceServerTick()) {
                job.close();
                job = null;
                retryAt = activeServer.m_129783_().m_46467_() + 6000L;
            }
        } catch (Exception exception) {
            // The stage name is read before the job reference is cleared; the job is then told it
            // failed, closed, and retried after 6000 ticks.
            DaltaviaApi.LOGGER.error(
                "Coliseum generation failed during {}",
                job.stageName(),
                exception
            );
            job.fail();
            job.close();
            job = null;
            retryAt = activeServer.m_129783_().m_46467_() + 6000L;
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        if (job != null) {
            job.close();
        }
        job = null;
        activeServer = null;
        retryAt = 0L;
        // Also drops the arena layout cached by ColiseumArenaHandler, so a later server does not
        // reuse it.
        ColiseumArenaHandler.invalidateLayout();
    }

    /**
     * Returns 0 when the template, the copycat block or any marker is missing. Otherwise it hands
     * PreloadedTeleportService the spot above the lowest marker as the area to prepare, along with
     * a callback that searches for the exact arrival only when it runs.
     */
    static int teleportReady(ServerPlayer player) {
        ServerLevel level = player.m_20194_().m_129783_();
        ColiseumStructureSavedData data = ColiseumStructureSavedData.get(player.m_20194_());
        Optional<StructureTemplate> template = level.m_215082_().m_230407_(TEMPLATE);
        Optional<Block> copycat = BuiltInRegistries.f_256975_.m_6612_(COPYCAT_BLOCK);
        if (template.isEmpty() || copycat.isEmpty()) {
            return 0;
        }
        // Places the copycat positions with the saved origin and the same settings used for the
        // structure, so they match where those blocks stand in the world.
        List<StructureTemplate.StructureBlockInfo> markers = template.get().m_74603_(
            data.origin(),
            placementSettings(data.rotation()),
            copycat.get()
        );
        if (markers.isEmpty()) {
            return 0;
        }
        BlockPos target = markers.stream()
            .min(Comparator.comparingInt(marker -> marker.f_74675_().m_123342_()))
            .orElseThrow()
            .f_74675_()
            .m_7494_();
        return PreloadedTeleportService.request(player, level, target, () -> {
            // The search is repeated inside the callback, so it runs against the level as it is at
            // teleport time; returning false reports that no safe spot was found.
            Optional<Arrival> arrival =
                findCopycatArrival(level, data.origin(), data.rotation());
            if (arrival.isEmpty()) {
                return false;
            }
            Arrival destination = arrival.get();
            BlockPos pos = destination.position();
            player.m_8127_();
            player.m_20242_(false);
            player.f_19789_ = 0.0F;
            // Centres the player on the block horizontally and faces them along the arrival yaw.
            player.m_8999_(
                level,
                pos.m_123341_() + 0.5D,
                pos.m_123342_(),
                pos.m_123343_() + 0.5D,
                destination.yaw(),
                0.0F
            );
            player.m_213846_(Component.m_237115_("message.daltavia_api.coliseum.teleported"));
            return true;
        });
    }

    /**
     * Tries markers from the lowest y upward and returns the first one with a safe spot near the
     * block above it. The yaw is the direction the template's north takes under the placed
     * rotation.
     */
    private static Optional<Arrival> findCopycatArrival(
        ServerLevel level,
        BlockPos anchor,
        Rotation rotation
    ) {
        Optional<StructureTemplate> template = level.m_215082_().m_230407_(TEMPLATE);
        Optional<Block> copycat = BuiltInRegistries.f_256975_.m_6612_(COPYCAT_BLOCK);
        if (template.isEmpty() || copycat.isEmpty()) {
            return Optional.empty();
        }
        List<StructureTemplate.StructureBlockInfo> markers = template.get().m_74603_(
            anchor,
            placementSettings(rotation),
            copycat.get()
        );
        markers.sort(Comparator.comparingInt(marker -> marker.f_74675_().m_123342_()));
        for (StructureTemplate.StructureBlockInfo marker : markers) {
            Optional<BlockPos> safe = findSafeArrival(level, marker.f_74675_().m_7494_());
            if (safe.isPresent()) {
                return Optional.of(new Arrival(
                    safe.get(),
                    rotation.m_55954_(Direction.NORTH).m_122435_()
                ));
            }
        }
        return Optional.empty();
    }

    // Searches square rings of growing radius around the preferred spot for a loaded,
    // dry, two-block-high opening standing on a solid floor.
    private static Optional<BlockPos> findSafeArrival(ServerLevel level, BlockPos preferred) {
        // Prefers the marker's own level, then alternates one up, one down, and so on, reaching
        // three above and two below.
        int[] verticalOffsets = {0, 1, -1, 2, -2, 3};
        // Radius 0 checks a single cell; each larger radius r checks only its outer ring of 8r
        // cells, so radius 5 covers an 11 by 11 square, up to 121 cells per height and 726 checks
        // in all.
        for (int radius = 0; radius <= 5; radius++) {
            for (int dy : verticalOffsets) {
                for (int dx = -radius; dx <= radius; dx++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        if (radius > 0 && Math.abs(dx) != radius && Math.abs(dz) != radius) {
                            continue;
                        }
                        BlockPos candidate = preferred.m_7918_(dx, dy, dz);
                        // Candidates in chunks that are not currently loaded are skipped instead
                        // of being loaded.
                        if (level.m_7726_().m_7131_(
                            candidate.m_123341_() >> 4,
                            candidate.m_123343_() >> 4
                        ) == null) {
                            continue;
                        }
                        if (level.m_6425_(candidate).m_76178_()
                            && level.m_6425_(candidate.m_7494_()).m_76178_()
                            && level.m_8055_(candidate).m_60812_(level, candidate).m_83281_()
                            && level.m_8055_(candidate.m_7494_()).m_60812_(
                                level,
                                candidate.m_7494_()
                            ).m_83281_()
                            && level.m_8055_(candidate.m_7495_()).m_60783_(
                                level,
                                candidate.m_7495_(),
                                Direction.UP
                            )) {
                                return Optional.of(candidate);
                        }
                    }
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Shared by marker lookup and structure placement, so both use the same transform for a given
     * rotation.
     */
    static StructurePlaceSettings placementSettings(Rotation rotation) {
        return new StructurePlaceSettings()
            .m_74377_(Mirror.NONE)
            .m_74379_(rotation)
            .m_74392_(true)
            .m_163782_(false)
            .m_74402_(true);
    }

    private record Arrival(BlockPos position, float yaw) {
    }
}
