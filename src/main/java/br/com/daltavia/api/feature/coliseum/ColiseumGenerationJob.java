/*
 * Builds the coliseum as a resumable state machine that does a bounded slice of work on each step,
 * moving through search, chunk loading, island fill, template placement, bridge pieces, shore
 * landing and a final save. An automatic job searches the ocean with OceanCoastSearch and loads
 * chunks with AsyncChunkBatch; a job built with a search origin is manual and works only inside
 * terrain that is already loaded, which it first scans, then holds with tickets. Saved data is
 * written as the job goes, so an interrupted automatic placement can resume and finished or
 * abandoned sites are excluded later. advanceServerTick returns true once the job has failed or
 * finished, and close must then run to save the cursor, remove this job's tickets and close its
 * chunk batches.
 */
package br.com.daltavia.api.feature.coliseum;

import br.com.daltavia.api.DaltaviaApi;
import br.com.daltavia.api.feature.world.AsyncChunkBatch;
import br.com.daltavia.api.feature.world.IncrementalStructurePlacement;
import br.com.daltavia.api.feature.world.StructureChunkCandidates;
import br.com.daltavia.api.feature.world.TickWorkBudget;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

final class ColiseumGenerationJob implements AutoCloseable {
    /**
     * Tickets of this type carry a long value, so the tickets of one job can be told apart from
     * those of another job pinning the same chunks.
     */
    private static final TicketType<Long> LOADED_TICKET = TicketType.m_9462_(
            "daltavia_coliseum_loaded", Comparator.<Long>naturalOrder());
    /**
     * Shared counter that gives each job its own ticket value in loadedTicket; close removes
     * tickets only with that value.
     */
    private static final AtomicLong NEXT_TICKET = new AtomicLong();
    /**
     * Automatic jobs start in SEARCH, or in LOAD when resuming; manual jobs start in SCAN and skip
     * LOAD, because their chunks are already loaded.
     */
    private enum Stage { SCAN, SEARCH, LOAD, ISLAND, STRUCTURE, BRIDGE, LANDING, FINISH }
    private record BridgePiece(StructureTemplate template, BlockPos anchor, Rotation rotation) {}

    private final ServerLevel level;
    private final StructureTemplate template;
    /**
     * Null for a manual job until the SCAN stage has finished, so SEARCH must not run before it.
     */
    private OceanCoastSearch search;
    private final BlockPos manualOrigin;
    private final Direction manualFacing;
    private final ColiseumTemplateLayout layout;
    private final long loadedTicket = NEXT_TICKET.incrementAndGet();
    /**
     * Chunks pinned by a manual job; while building, each step fails the job as soon as any of
     * them drops out of loadedTerrain.
     */
    private final Set<ChunkPos> loadedPositions = new LinkedHashSet<>();
    private final LoadedColiseumTerrain loadedTerrain;
    /**
     * Counts server ticks for manual progress messages, while ticks counts state-machine steps, of
     * which a manual job may run many per server tick.
     */
    private int serverTicks;
    private boolean successful;
    /**
     * Makes sure the first ISLAND step of a manual job protects the region and uses up the
     * operator generation only once.
     */
    private boolean consumed;
    private final boolean manual;
    /**
     * Regions a manual site's protected region must not intersect; automatic jobs get an empty
     * list, so the check in SEARCH never rejects for them.
     */
    private final List<BoundingBox> excluded;
    private final Set<UUID> observers = new LinkedHashSet<>();
    private final Set<UUID> waiting = new LinkedHashSet<>();
    /**
     * Every AsyncChunkBatch created is kept here so close can close it.
     */
    private final List<AsyncChunkBatch> held = new ArrayList<>(); private final List<BridgePiece> bridge = new ArrayList<>();
    private OceanCoastSearch.Site site; private AsyncChunkBatch chunks; private IncrementalStructurePlacement placement;
    /**
     * A null landingStart means no bridge or landing will be built for the current site.
     */
    private IslandWork island; private BlockPos landingStart; private int landingGroundY; private ColiseumShoreLanding landing;
    private int bridgeIndex;
    private int ticks; private Stage stage = Stage.SEARCH;

    ColiseumGenerationJob(ServerLevel level, StructureTemplate template) {
        this(level, template, null, null);
    }

    /**
     * A non-null searchOrigin makes the job manual; in that mode the region of any coliseum
     * already recorded in saved data is added to the exclusions and also saved as protected.
     */
    ColiseumGenerationJob(ServerLevel level, StructureTemplate template, BlockPos searchOrigin, Direction facing) {
        this.level = level; this.template = template;
        layout = ColiseumTemplateLayout.read(template.m_74618_(new CompoundTag()));
        manual = searchOrigin != null; manualOrigin = searchOrigin;
        manualFacing = facing;
        loadedTerrain = manual ? new LoadedColiseumTerrain(level, searchOrigin) : null;
        search = manual ? null : new OceanCoastSearch(level, layout);
        if (manual) stage = Stage.SCAN;
        var data = ColiseumStructureSavedData.get(level.m_7654_());
        excluded = manual ? new ArrayList<>(data.occupiedRegions()) : List.of();
        if (manual && data.generatedVersion() > 0) {
            var previous = protectedRegion(layout, data.origin(),
                    data.rotation(), data.mainland());
            excluded.add(previous);
            data.protectRegion(previous);
        }
        if (!manual && data.placementPending()) {
            // Resume a placement that was interrupted before it finished
            site = new OceanCoastSearch.Site(data.origin(), data.rotation(),
                    data.rotation().m_55954_(layout.entrance()), data.mainland(),
                    template.m_74633_(ColiseumStructureHandler.placementSettings(data.rotation()), data.origin()));
            // beginLoad rebuilds the bridge from the saved mainland and goes straight to LOAD,
            // skipping the search.
            beginLoad();
        }
    }

    boolean manual() { return manual; }

    /**
     * An automatic job takes one step per server tick, so its tick-based timeouts count server
     * ticks; a manual job takes as many steps as fit in the time budget.
     */
    boolean advanceServerTick() {
        if (!manual) return tick();
        // Every 200 server ticks, the progress message reports the number of pinned chunks rather
        // than a batch count.
        if (++serverTicks % 200 == 0)
            notifyWaiting("message.daltavia_api.coliseum.progress", stageTranslation(), loadedPositions.size());
        // Manual generation runs several steps per server tick within a 10 ms budget
        long deadline = System.nanoTime() + 10_000_000L;
        // The do-while runs at least one step even if the deadline has already passed.
        do {
            if (tick()) return true;
        } while (System.nanoTime() < deadline);
        return false;
    }

    /**
     * When a site was already chosen, its region is saved as protected, so later manual jobs
     * exclude it even though the build did not finish.
     */
    void cancel() {
        if (site != null) ColiseumStructureSavedData.get(level.m_7654_())
                .protectRegion(protectedRegion(layout, site.anchor(),
                        site.rotation(), site.mainland()));
        notifyWaiting("message.daltavia_api.coliseum.cancelled");
    }
    void addObserver(ServerPlayer player) { observers.add(player.m_20148_()); }
    /**
     * Waiting players are also observers, so they get every message as well as the teleport on
     * success.
     */
    void addWaitingPlayer(ServerPlayer player) { observers.add(player.m_20148_()); waiting.add(player.m_20148_()); }
    String stageName() { return stage.name(); }
    /**
     * Runs one step of the current stage and returns true only when the job ends, either through
     * fail or through FINISH.
     */
    boolean tick() {
        ticks++;
        if (!manual && ticks % 200 == 0) notifyWaiting("message.daltavia_api.coliseum.progress", stageTranslation(), chunks == null ? 0 : chunks.completed());
        // Automatic jobs give up after 6000 steps spent in SEARCH or 18000 steps in total; steps
        // here are server ticks, since automatic jobs take one step per tick.
        if (!manual && ((stage == Stage.SEARCH && ticks > 6000) || ticks > 18000)) {
            DaltaviaApi.LOGGER.error("Coliseum generation timed out during {}", stage);
            if (stage == Stage.SEARCH) search.abandonCandidate();
            fail(); return true;
        } else if (manual && stage != Stage.SEARCH && stage != Stage.SCAN
                && !loadedPositions.stream().allMatch(loadedTerrain::contains)) {
            // Once building has started, a manual job stops as soon as any pinned chunk is no
            // longer covered by the loaded terrain.
            fail(); return true;
        }
        switch (stage) {
            case SCAN -> {
                // Only after the scan has finished can the search be built from the scanned
                // terrain, its candidates, the origin and the facing.
                if (loadedTerrain.scanTick()) {
                    search = new OceanCoastSearch(level.m_7328_(), level.m_5736_(),
                            layout, loadedTerrain,
                            new OceanCoastSearch.Cursor(0, 0), manualOrigin,
                            loadedTerrain.candidates(),
                            manualFacing);
                    stage = Stage.SEARCH;
                }
            }
            case SEARCH -> {
                site = search.tick();
                // Every 200 steps the search cursor is saved (automatic jobs only) so a restarted
                // server resumes the search where it stopped.
                if (ticks % 200 == 0) saveSearchCursor();
                if (site != null && excluded.stream().anyMatch(region -> protectedRegion(
                        layout, site.anchor(), site.rotation(), site.mainland()).m_71049_(region))) {
                    search.rejectSite(); site = null;
                }
                if (site != null) {
                    // Recording the site before building lets the constructor's resume branch pick
                    // up an interrupted placement.
                    if (!manual) ColiseumStructureSavedData.get(level.m_7654_())
                            .beginPlacement(site.anchor(), site.rotation(), site.mainland());
                    if (!manual) ColiseumArenaHandler.invalidateLayout();
                    DaltaviaApi.LOGGER.info("Selected ocean Coliseum nearest the tested origin rings at {} after {} ticks", site.anchor(), ticks);
                    if (manual) {
                        // A site whose box fails the level's height checks or whose corner columns
                        // fail the border check is rejected; returning false lets the search try
                        // again on the next step.
                        if (site.box().m_162396_() < level.m_141937_()
                                || site.box().m_162400_() >= level.m_151558_()
                                || !level.m_6857_().m_61937_(new BlockPos(site.box().m_162395_(), 0, site.box().m_162398_()))
                                || !level.m_6857_().m_61937_(new BlockPos(site.box().m_162399_(), 0, site.box().m_162401_()))) {
                            search.rejectSite(); site = null; return false;
                        }
                        // prepareBridge may already drop the bridge when no shore or bridge
                        // template is found.
                        prepareBridge();
                        // The bridge needs more chunks; if they are not all loaded, or the widened
                        // region hits an exclusion, the site is kept as a bridgeless island.
                        var required = requiredPositions();
                        // Fall back to a bridgeless island when the bridge cannot be built
                        if (site.mainland() != null && (!manualPositionsAvailable(required)
                                || excluded.stream().anyMatch(region -> protectedRegion(
                                layout, site.anchor(), site.rotation(),
                                site.mainland()).m_71049_(region)))) {
                            omitManualBridge(); required = requiredPositions();
                        }
                        // If even the bridgeless chunk set is not fully loaded, the whole site is
                        // rejected.
                        if (!manualPositionsAvailable(required)) {
                            search.rejectSite(); site = null; return false;
                        }
                        // Tickets are added with this job's own value so close can remove exactly
                        // these; the chunks stay pinned until then.
                        loadedPositions.addAll(required);
                        for (var position : loadedPositions)
                            level.m_7726_().m_8387_(
                                    LOADED_TICKET, position, 0, loadedTicket);
                        island = new IslandWork(level, site.box(), site.anchor(),
                                site.rotation(),
                                ColiseumMountainFootprint.read(template.m_74618_(new CompoundTag())));
                        stage = Stage.ISLAND;
                    } else beginLoad();
                } else if (search.exhausted()) { fail(); return true; }
            }
            case LOAD -> {
                // Loaded chunks need no per-chunk handling; the stage only waits for the batch to
                // complete.
                if (chunks.tick(chunk -> {})) {
                    island = new IslandWork(level, site.box(), site.anchor(), site.rotation(), ColiseumMountainFootprint.read(template.m_74618_(new CompoundTag())));
                    stage = Stage.ISLAND;
                }
            }
            case ISLAND -> {
                // Protection and use of the operator generation are recorded before any block
                // changes, so a later failure still leaves the region excluded and the generation
                // counted.
                if (manual && !consumed) {
                    var data = ColiseumStructureSavedData.get(level.m_7654_());
                    data.protectRegion(protectedRegion(layout, site.anchor(),
                            site.rotation(), site.mainland()));
                    data.consumeOperatorGeneration();
                    level.m_7654_().m_129783_().m_8895_().m_78151_();
                    consumed = true;
                }
                if (island.tick()) {
                    placement = new IncrementalStructurePlacement(template, site.anchor(), ColiseumStructureHandler.placementSettings(site.rotation()), level.m_7328_());
                    stage = Stage.STRUCTURE;
                }
            }
            case STRUCTURE -> { if (placement.tick(level)) { placement = null; stage = Stage.BRIDGE; } }
            case BRIDGE -> {
                // A manual job with no landing has no bridge either, so it goes straight to
                // FINISH.
                if (manual && landingStart == null) { stage = Stage.FINISH; return false; }
                // Once every bridge piece is placed, the landing is built from landingStart toward
                // the site direction at the ground height found in prepareBridge.
                if (bridgeIndex >= bridge.size()) {
                    landing = new ColiseumShoreLanding(level, landingStart,
                            site.direction(), landingGroundY); stage = Stage.LANDING;
                } else {
                    // Each piece gets its own placement, created lazily, with the seed value
                    // offset by bridgeIndex so pieces differ.
                    if (placement == null) { var piece = bridge.get(bridgeIndex); placement = new IncrementalStructurePlacement(piece.template(), piece.anchor(), ColiseumStructureHandler.placementSettings(piece.rotation()).m_74383_(BlockIgnoreProcessor.f_74048_), level.m_7328_() + bridgeIndex); }
                    if (placement.tick(level)) { placement = null; bridgeIndex++; }
                }
            }
            case LANDING -> { if (landing.tick()) stage = Stage.FINISH; }
            case FINISH -> {
                // A manual job also stores the mainland, or the anchor when the site has no
                // bridge, so saved data always holds a position.
                ColiseumStructureSavedData.get(level.m_7654_()).markGenerated(
                        ColiseumStructureHandler.STRUCTURE_VERSION, site.anchor(), site.rotation());
                if (manual) ColiseumStructureSavedData.get(level.m_7654_())
                        .setMainland(site.mainland() == null ? site.anchor() : site.mainland());
                ColiseumArenaHandler.invalidateLayout();
                notifyWaiting("message.daltavia_api.coliseum.created", site.anchor().m_123341_(), site.anchor().m_123342_(), site.anchor().m_123343_());
                DaltaviaApi.LOGGER.info("Finished ocean coliseum and supporting mountain at {} in {} ticks", site.anchor(), ticks);
                successful = true;
                // Only waiting players who can be found and pass the player check are teleported;
                // observers who are not waiting are only messaged.
                for (var id : waiting) {
                    var player = level.m_7654_().m_6846_().m_11259_(id);
                    if (player != null && player.m_6084_())
                        ColiseumStructureHandler.teleportReady(player);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Automatic path: the bridge is planned first, so the async batch loads the structure, bridge
     * and landing chunks in one go.
     */
    private void beginLoad() {
        prepareBridge(); var required = requiredPositions(); chunks = new AsyncChunkBatch(level, ChunkStatus.f_62326_, required); held.add(chunks); stage = Stage.LOAD;
    }

    /**
     * Collects the chunks covering the structure box grown by 32 blocks, each bridge piece box
     * grown by 2 and the landing box. Manual jobs add a one-chunk ring around each, so chunk (5,
     * 7) also brings in chunks 4..6 by 6..8, nine in all.
     */
    private Set<ChunkPos> requiredPositions() {
        Set<ChunkPos> required = StructureChunkCandidates.rectangle(site.box().m_191961_(32));
        for (var piece : bridge) required.addAll(StructureChunkCandidates.rectangle(piece.template().m_74633_(ColiseumStructureHandler.placementSettings(piece.rotation()), piece.anchor()).m_191961_(2)));
        if (landingStart != null) required.addAll(StructureChunkCandidates.rectangle(ColiseumShoreLanding.box(landingStart, site.direction(), landingGroundY)));
        if (manual) {
            // Manual generation also needs the neighbouring chunks of every required chunk
            Set<ChunkPos> aprons = new LinkedHashSet<>();
            for (var position : required)
                for (int deltaX = -1; deltaX <= 1; deltaX++)
                    for (int deltaZ = -1; deltaZ <= 1; deltaZ++)
                        aprons.add(new ChunkPos(position.f_45578_ + deltaX,
                                position.f_45579_ + deltaZ));
            required.addAll(aprons);
        }
        return required;
    }

    /**
     * A chunk counts as available only if the scanned terrain covers it and both of its corner
     * columns pass the level's border check.
     */
    private boolean manualPositionsAvailable(Set<ChunkPos> positions) {
        return positions.stream().allMatch(position -> loadedTerrain.contains(position)
                && level.m_6857_().m_61937_(new BlockPos(position.m_45604_(), 0, position.m_45605_()))
                && level.m_6857_().m_61937_(new BlockPos(position.m_45608_(), 0, position.m_45609_())));
    }

    /**
     * Clearing the mainland matters: protectedRegion and FINISH then treat the site as bridgeless.
     */
    private void omitManualBridge() {
        bridge.clear(); landingStart = null;
        site = new OceanCoastSearch.Site(site.anchor(), site.rotation(),
                site.direction(), null, site.box());
    }
    /**
     * Plans the bridge pieces and the landing start from the bridge start point in the site
     * direction. A manual job first looks for a shore at one block above the ocean water height of
     * the layout and uses it as the mainland; it drops the bridge instead of failing.
     */
    private void prepareBridge() {
        bridge.clear(); landingStart = null;
        if (manual) {
            var shore = OceanCoastSearch.findSimpleShore(
                    loadedTerrain, layout.bridgeStartAt(site.anchor(),
                            site.rotation()), site.direction(),
                    site.anchor().m_123342_() + layout.oceanWaterY() + 1);
            if (shore == null) { omitManualBridge(); return; }
            site = new OceanCoastSearch.Site(site.anchor(), site.rotation(),
                    site.direction(), shore,
                    site.box());
        }
        // A missing bridge template makes a manual job fall back to an island without a bridge,
        // but is an error for an automatic job.
        Optional<StructureTemplate> base = level.m_215082_().m_230407_(
                new ResourceLocation("abridged", "stone/base"));
        if (base.isEmpty()) {
            if (manual) { omitManualBridge(); return; }
            throw new IllegalStateException("Abridged continuous bridge template is unavailable");
        } var start = layout.bridgeStartAt(
                site.anchor(), site.rotation());
        var direction = site.direction();
        // Distance to the mainland measured along the bridge direction
        int horizontalDistance = (site.mainland().m_123341_() - start.m_123341_())
                * direction.m_122429_()
                + (site.mainland().m_123343_() - start.m_123343_())
                * direction.m_122431_();
        // Example: start x = 100, mainland x = 140, direction one step along +x gives 40; a
        // negative value means the shore lies behind the bridge start.
        if (horizontalDistance < 0 || horizontalDistance > OceanCoastSearch.MAX_BRIDGE_DISTANCE)
            throw new IllegalStateException("Coliseum bridge must face a nearby shore");
        // Each piece is anchored by its index along the direction, so pieces are laid end to end
        // from the start.
        int pieces = ColiseumBridgeGeometry.pieceCount(horizontalDistance);
        var rotation = ColiseumBridgeGeometry.rotation(direction);
        for (int index = 0; index < pieces; index++) bridge.add(new BridgePiece(
                base.get(),
                ColiseumBridgeGeometry.anchor(start, direction, index),
                rotation));
        // The landing begins right after the last piece, pieces times the piece length from the
        // start, and its ground height is read at its far end.
        landingStart = start.m_5484_(direction, pieces * ColiseumBridgeGeometry.LENGTH);
        var landingEnd = landingStart.m_5484_(direction, ColiseumShoreLanding.LENGTH);
        // Manual jobs read the floor from scanned terrain and fall back to one below the m_5736_
        // level where that column was not scanned; automatic jobs ask the chunk generator's
        // ocean-floor heightmap.
        if (manual) {
            if (!loadedTerrain.available(landingEnd.m_123341_(), landingEnd.m_123343_()))
                landingGroundY = level.m_5736_() - 1;
            else landingGroundY = loadedTerrain.floor(
                    landingEnd.m_123341_(), landingEnd.m_123343_()) - 1;
        } else {
            landingGroundY = level.m_7726_().m_8481_()
                    .m_214096_(landingEnd.m_123341_(), landingEnd.m_123343_(),
                            Heightmap.Types.OCEAN_FLOOR_WG, level,
                            level.m_7726_().m_214994_()) - 1;
        }
    }
    /**
     * Stage LOAD, for example, becomes the key "message.daltavia_api.coliseum.stage.load".
     */
    private Component stageTranslation() {
        return Component.m_237115_("message.daltavia_api.coliseum.stage." + stage.name().toLowerCase(Locale.ROOT));
    }
    /**
     * Observers who cannot be found are skipped.
     */
    private void notifyWaiting(String key, Object... arguments) {
        for (var id : observers) { var player = level.m_7654_().m_6846_().m_11259_(id); if (player != null) player.m_213846_(Component.m_237110_(key, arguments)); }
    }
    /**
     * Only sends a message; releasing tickets and batches is left to close. For manual jobs the
     * message depends on whether saved data reports the operator generation as used.
     */
    void fail() {
        String key = manual
                ? (ColiseumStructureSavedData.get(level.m_7654_())
                .operatorGenerationUsed()
                ? "message.daltavia_api.coliseum.partial_failure"
                : "message.daltavia_api.coliseum.no_loaded_site")
                : "message.daltavia_api.coliseum.unavailable";
        notifyWaiting(key);
    }

    /**
     * Saves the cursor if still searching, then removes this job's tickets and closes every batch
     * it created.
     */
    @Override public void close() {
        if (stage == Stage.SEARCH) saveSearchCursor();
        for (var position : loadedPositions) level.m_7726_().m_8438_(LOADED_TICKET, position, 0, loadedTicket);
        loadedPositions.clear();
        if (chunks != null) chunks.close();
        held.forEach(AsyncChunkBatch::close);
    }
    private void saveSearchCursor() {
        if (!manual) ColiseumStructureSavedData.get(level.m_7654_())
                .setSearchCursor(search.cursor());
    }
    /**
     * Builds the supporting island one column at a time, z inside x across the site box. Each
     * supported column is first filled up to one below the structure, then cleared downward to the
     * structure's base, so work can stop and resume between steps.
     */
    private static final class IslandWork {
        private final ServerLevel level; private final BoundingBox box; private final int structureY; private final BlockPos origin; private final Rotation rotation; private final ColiseumMountainFootprint footprint;
        private final int minX, maxX, minZ, maxZ; private int x, z, fillY, topY, clearY; private boolean initialized;
        IslandWork(ServerLevel level, BoundingBox box, BlockPos origin, Rotation rotation, ColiseumMountainFootprint footprint) {
            this.level = level; this.box = box; structureY = origin.m_123342_(); this.origin = origin; this.rotation = rotation;
            this.footprint = footprint; minX = box.m_162395_(); maxX = box.m_162399_(); minZ = box.m_162398_(); maxZ = box.m_162401_(); x = minX; z = minZ;
        }
        boolean tick() {
            // Block update flags: notify clients, skip shape updates and drops
            var budget = new TickWorkBudget(1024, 3_000_000L); int flags = 50;
            while (x <= maxX && budget.take()) {
                if (!initialized) {
                    // Columns the template's footprint does not support are skipped with no block
                    // changes.
                    if (!footprint.supports(x, z, origin, rotation)) {
                        z++; if (z > maxZ) { z = minZ; x++; }
                        continue;
                    }
                    int oceanFloor = level.m_6924_(Heightmap.Types.OCEAN_FLOOR, x, z) - 1;
                    // Filling starts one above the ocean floor value, but never below the
                    // m_141937_ level.
                    topY = structureY - 1; fillY = Math.max(oceanFloor + 1, level.m_141937_());
                    // Clearing starts at the lower of the box top and one below the surface
                    // height, and runs down to structureY.
                    clearY = x >= box.m_162395_() && x <= box.m_162399_() && z >= box.m_162398_() && z <= box.m_162401_()
                            ? Math.min(box.m_162400_(), level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z) - 1) : topY;
                    initialized = true;
                }
                if (fillY <= topY) {
                    // Columns whose top is below the m_5736_ level get the first block all the way
                    // up; otherwise the top block, the three below it and the rest each get their
                    // own block.
                    Block block = topY < level.m_5736_() ? Blocks.f_50069_
                            : fillY == topY ? Blocks.f_50440_ : fillY >= topY - 3 ? Blocks.f_50493_ : Blocks.f_50069_;
                    var position = new BlockPos(x, fillY++, z);
                    // Existing blocks that already match are left alone, so running a column again
                    // changes nothing.
                    if (!level.m_8055_(position).m_60713_(block)) level.m_7731_(position, block.m_49966_(), flags);
                } else if (clearY >= structureY) {
                    var position = new BlockPos(x, clearY--, z);
                    if (!level.m_8055_(position).m_60795_())
                        level.m_7731_(position, Blocks.f_50016_.m_49966_(), flags);
                } else {
                    initialized = false; z++; if (z > maxZ) { z = minZ; x++; }
                }
            }
            // Finished once x has moved past the box.
            return x > maxX;
        }
    }

    // Column region around the structure, extended to cover the mainland landing when present
    private static BoundingBox protectedRegion(ColiseumTemplateLayout layout,
            BlockPos origin, Rotation rotation, BlockPos mainland) {
        // The structure box is grown by 32 blocks and spans -2048..2048 in height. With a mainland
        // the box is widened to reach 40 blocks past it on each axis; for example, a structure
        // ending at x = 200 with mainland x = 260 ends at x = 300.
        var structure = layout.box(origin, rotation).m_191961_(32);
        if (mainland == null) return new BoundingBox(structure.m_162395_(),
                -2048, structure.m_162398_(), structure.m_162399_(), 2048, structure.m_162401_());
        return new BoundingBox(Math.min(structure.m_162395_(), mainland.m_123341_() - 32 - 8),
                -2048, Math.min(structure.m_162398_(), mainland.m_123343_() - 32 - 8),
                Math.max(structure.m_162399_(), mainland.m_123341_() + 32 + 8),
                2048, Math.max(structure.m_162401_(), mainland.m_123343_() + 32 + 8));
    }
}
