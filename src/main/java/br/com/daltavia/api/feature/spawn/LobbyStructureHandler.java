package br.com.daltavia.api.feature.spawn;

import br.com.daltavia.api.DaltaviaApi;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Builds and versions the lobby dimension's structure when the server starts, and finds where
 * arriving players should stand. onServerStarted centres the lobby template on x/z 0 at y 73 and
 * sets the world border on every start. Depending on the stored version, it then does nothing,
 * places the template fresh, or runs migrateExistingLobby, which stamps a cleanup template,
 * discards aether-namespace entities in the area and places the template again. findLobbyArrival
 * recomputes the same origin, takes the template's lodestone or end stone waystone nearest
 * LOBBY_POSITION, and searches rings around its lowest block for a standing spot. The origin
 * formula is repeated in both places and must stay identical for arrivals to match the placed
 * blocks.
 */
public final class LobbyStructureHandler {
    private static final ResourceLocation LOBBY_TEMPLATE =
            new ResourceLocation("daltavia_api", "lobby");
    private static final ResourceLocation LOBBY_CLEANUP_TEMPLATE =
            new ResourceLocation("daltavia_api", "lobby_cleanup");
    /**
     * A stored version below this triggers placement, so raising it makes any world with an older
     * lobby run the migration on its next start; a stored 0 means the lobby was never generated.
     */
    private static final int STRUCTURE_VERSION = 5;
    private static final int STRUCTURE_ORIGIN_Y = 73;
    private static final int BORDER_MARGIN = 16;

    private LobbyStructureHandler() {
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        ServerLevel lobby = server.m_129880_(LobbySpawnHandler.LOBBY_LEVEL);
        if (lobby == null) {
            DaltaviaApi.LOGGER.error("Lobby dimension {} is unavailable", LobbySpawnHandler.LOBBY_LEVEL.m_135782_());
            return;
        }

        Optional<StructureTemplate> optionalTemplate = lobby.m_215082_().m_230407_(LOBBY_TEMPLATE);
        if (optionalTemplate.isEmpty()) {
            DaltaviaApi.LOGGER.error("Lobby structure {} is unavailable", LOBBY_TEMPLATE);
            return;
        }

        StructureTemplate template = optionalTemplate.get();
        Vec3i size = template.m_163801_();
        // Half the size is subtracted using integer division, e.g. a 41-wide template gives origin
        // x -20, spanning blocks -20 to 20.
        BlockPos origin = new BlockPos(-(size.m_123341_() / 2), STRUCTURE_ORIGIN_Y, -(size.m_123343_() / 2));
        // The border is set before the version check, so it is reapplied on every start even when
        // the structure is already current.
        configureBorder(lobby, size);

        LobbyStructureSavedData savedData = LobbyStructureSavedData.get(server);
        if (savedData.generatedVersion() >= STRUCTURE_VERSION) {
            return;
        }

        // Forces the chunks under the template to load so the placement below writes into existing
        // chunks.
        loadStructureChunks(lobby, origin, size);

        if (savedData.generatedVersion() > 0) {
            migrateExistingLobby(lobby, origin, size, template, savedData);
            return;
        }

        StructurePlaceSettings settings = new StructurePlaceSettings()
                .m_74377_(Mirror.NONE)
                .m_74379_(Rotation.NONE)
                .m_74392_(false)
                .m_163782_(false)
                .m_74402_(true)
                .m_74405_(true);

        // Placement uses flag 2 and a random source seeded from the level seed; on failure no
        // version is saved, so the next start tries again.
        boolean placed = template.m_230328_(lobby, origin, origin, settings, RandomSource.m_216335_(lobby.m_7328_()), 2);
        if (!placed) {
            DaltaviaApi.LOGGER.error("Lobby structure {} could not be placed", LOBBY_TEMPLATE);
            return;
        }

        savedData.markGenerated(STRUCTURE_VERSION);
        DaltaviaApi.LOGGER.info(
                "Placed lobby structure {} at {} with size {}x{}x{}",
                LOBBY_TEMPLATE,
                origin,
                size.m_123341_(),
                size.m_123342_(),
                size.m_123343_()
        );
    }

    /**
     * Runs when an older version was placed. The cleanup template is placed at the same origin,
     * entities of aether-namespace types inside the structure box are discarded, and then the
     * current template is placed. Any failure logs and returns without saving the version, so the
     * whole migration repeats on the next start.
     */
    private static void migrateExistingLobby(
            ServerLevel lobby,
            BlockPos origin,
            Vec3i size,
            StructureTemplate template,
            LobbyStructureSavedData savedData
    ) {
        Optional<StructureTemplate> cleanupTemplate = lobby.m_215082_().m_230407_(LOBBY_CLEANUP_TEMPLATE);
        if (cleanupTemplate.isEmpty()) {
            DaltaviaApi.LOGGER.error("Lobby cleanup structure {} is unavailable", LOBBY_CLEANUP_TEMPLATE);
            return;
        }

        StructurePlaceSettings cleanupSettings = new StructurePlaceSettings()
                .m_74377_(Mirror.NONE)
                .m_74379_(Rotation.NONE)
                .m_74392_(true)
                .m_163782_(false)
                .m_74402_(true);
        boolean cleaned = cleanupTemplate.get().m_230328_(
                lobby,
                origin,
                origin,
                cleanupSettings,
                RandomSource.m_216335_(lobby.m_7328_()),
                2
        );
        if (!cleaned) {
            DaltaviaApi.LOGGER.error("Existing lobby could not be cleaned with {}", LOBBY_CLEANUP_TEMPLATE);
            return;
        }

        // The box spans from origin to origin plus size, e.g. a 41x20x41 template at (-20, 73,
        // -20) reaches (21, 93, 21).
        AABB bounds = new AABB(origin, origin.m_7918_(size.m_123341_(), size.m_123342_(), size.m_123343_()));
        int removedEntities = 0;
        for (Entity entity : lobby.m_6443_(Entity.class, bounds, LobbyStructureHandler::isRemovedAetherEntity)) {
            entity.m_146870_();
            removedEntities++;
        }

        StructurePlaceSettings placementSettings = new StructurePlaceSettings()
                .m_74377_(Mirror.NONE)
                .m_74379_(Rotation.NONE)
                .m_74392_(false)
                .m_163782_(false)
                .m_74402_(true)
                .m_74405_(true);
        boolean placed = template.m_230328_(
                lobby,
                origin,
                origin,
                placementSettings,
                RandomSource.m_216335_(lobby.m_7328_()),
                2
        );
        if (!placed) {
            DaltaviaApi.LOGGER.error("Updated lobby structure {} could not be placed", LOBBY_TEMPLATE);
            return;
        }

        savedData.markGenerated(STRUCTURE_VERSION);
        DaltaviaApi.LOGGER.info(
                "Replaced existing lobby with structure version {} and removed {} Aether entities",
                STRUCTURE_VERSION,
                removedEntities
        );
    }

    /**
     * Matches any entity type registered under the aether namespace rather than a fixed list.
     */
    private static boolean isRemovedAetherEntity(Entity entity) {
        ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
        return "aether".equals(id.m_135827_());
    }

    /**
     * Falls back to LOBBY_POSITION when the template is missing or has neither anchor block. If no
     * ring position around the anchor is standable, it returns the block above the lowest anchor
     * block. The waystone is looked up by id, so that step finds nothing when the block is not
     * registered.
     */
    static BlockPos findLobbyArrival(ServerLevel lobby) {
        Optional<StructureTemplate> optionalTemplate = lobby.m_215082_().m_230407_(LOBBY_TEMPLATE);
        if (optionalTemplate.isEmpty()) {
            return LobbySpawnHandler.LOBBY_POSITION;
        }

        StructureTemplate template = optionalTemplate.get();
        Vec3i size = template.m_163801_();
        BlockPos origin = new BlockPos(-(size.m_123341_() / 2), STRUCTURE_ORIGIN_Y, -(size.m_123343_() / 2));
        StructurePlaceSettings settings = new StructurePlaceSettings()
                .m_74377_(Mirror.NONE)
                .m_74379_(Rotation.NONE);
        Optional<BlockPos> anchor = closestTemplateBlock(template, origin, settings, Blocks.f_50729_);
        if (anchor.isEmpty()) {
            ResourceLocation waystoneId = new ResourceLocation("waystones", "end_stone_waystone");
            anchor = BuiltInRegistries.f_256975_.m_6612_(waystoneId)
                    .flatMap(block -> closestTemplateBlock(template, origin, settings, block));
        }

        if (anchor.isEmpty()) {
            DaltaviaApi.LOGGER.warn("No lodestone or end stone waystone found in lobby structure");
            return LobbySpawnHandler.LOBBY_POSITION;
        }

        BlockPos lowerAnchor = anchor.get();
        Block anchorBlock = lobby.m_8055_(lowerAnchor).m_60734_();
        // Walk down to the lowest block of a multi-block anchor
        while (lobby.m_8055_(lowerAnchor.m_7495_()).m_60713_(anchorBlock)) {
            lowerAnchor = lowerAnchor.m_7495_();
        }
        return findSafeArrival(lobby, lowerAnchor).orElse(lowerAnchor.m_7494_());
    }

    /**
     * Returns the world position, with the template placed at origin under these settings, of the
     * given block nearest LOBBY_POSITION by squared distance; the result is empty when the
     * template has none of that block.
     */
    private static Optional<BlockPos> closestTemplateBlock(
            StructureTemplate template,
            BlockPos origin,
            StructurePlaceSettings settings,
            Block block
    ) {
        return template.m_74603_(origin, settings, block).stream()
                .map(StructureTemplate.StructureBlockInfo::f_74675_)
                .min((left, right) -> Double.compare(
                        left.m_123331_(LobbySpawnHandler.LOBBY_POSITION),
                        right.m_123331_(LobbySpawnHandler.LOBBY_POSITION)
                ));
    }

    /**
     * Tries the anchor's height first, then one below, one above, two below and two above, and at
     * each height tries rings of radius 1 to 4, so a better height always wins over a closer ring.
     * For example, at radius 2 around (0, 0), (2, 1) is kept and (1, 1) is skipped. The first
     * standable position in iteration order is returned as an immutable copy.
     */
    private static Optional<BlockPos> findSafeArrival(ServerLevel lobby, BlockPos anchor) {
        for (int verticalOffset : new int[]{0, -1, 1, -2, 2}) {
            int y = anchor.m_123342_() + verticalOffset;
            for (int radius = 1; radius <= 4; radius++) {
                int currentRadius = radius;
                // Only positions on the square ring at this radius are checked
                Optional<BlockPos> safe = BlockPos.m_121886_(
                                anchor.m_123341_() - radius,
                                y,
                                anchor.m_123343_() - radius,
                                anchor.m_123341_() + radius,
                                y,
                                anchor.m_123343_() + radius
                        )
                        .filter(position -> Math.max(
                                Math.abs(position.m_123341_() - anchor.m_123341_()),
                                Math.abs(position.m_123343_() - anchor.m_123343_())
                        ) == currentRadius)
                        .filter(position -> canStandAt(lobby, position))
                        .map(BlockPos::m_7949_)
                        .findFirst();
                if (safe.isPresent()) {
                    return safe;
                }
            }
        }
        return Optional.empty();
    }

    /**
     * A spot is standable when feet and head have empty collision shapes and no fluid, and the
     * block below has a non-empty collision shape.
     */
    private static boolean canStandAt(ServerLevel lobby, BlockPos feet) {
        BlockPos head = feet.m_7494_();
        BlockPos floor = feet.m_7495_();
        return lobby.m_8055_(feet).m_60812_(lobby, feet).m_83281_()
                && lobby.m_6425_(feet).m_76178_()
                && lobby.m_8055_(head).m_60812_(lobby, head).m_83281_()
                && lobby.m_6425_(head).m_76178_()
                && !lobby.m_8055_(floor).m_60812_(lobby, floor).m_83281_();
    }

    /**
     * Centres the border at (0.5, 0.5) and sizes it to the longer horizontal side plus
     * BORDER_MARGIN, e.g. a 41x41 template gives a border 57 blocks wide.
     */
    private static void configureBorder(ServerLevel lobby, Vec3i size) {
        WorldBorder border = lobby.m_6857_();
        border.m_61949_(0.5D, 0.5D);
        border.m_61917_(Math.max(size.m_123341_(), size.m_123343_()) + BORDER_MARGIN);
        border.m_61939_(0.0D);
        border.m_61952_(5);
    }

    /**
     * The last block is origin plus size minus 1, so a 41-wide template at x -20 covers blocks -20
     * to 20, which are chunks -2 to 1.
     */
    private static void loadStructureChunks(ServerLevel lobby, BlockPos origin, Vec3i size) {
        int minChunkX = SectionPos.m_123171_(origin.m_123341_());
        int minChunkZ = SectionPos.m_123171_(origin.m_123343_());
        int maxChunkX = SectionPos.m_123171_(origin.m_123341_() + size.m_123341_() - 1);
        int maxChunkZ = SectionPos.m_123171_(origin.m_123343_() + size.m_123343_() - 1);
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                lobby.m_6325_(chunkX, chunkZ);
            }
        }
    }
}
