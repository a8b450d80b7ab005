/*
 * Drives race spawn assignment on a TestServer. The start helper registers a structure, binds it
 * to the tag daltavia_api:race_spawn/<tag>, lays a stone floor at y 64 under each piece and adds a
 * structure start. Players then get an origin and are ticked until their position matches. The
 * tests cover groups sharing a spawn, persistence through RaceSpawnSavedData across a restart,
 * floor and fluid rules of RaceSpawnLocator, migration of older saved revisions, the plains rule
 * for the human village, and capture and loss of the werewolf village totem.
 */
package br.com.daltavia.api.spawn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.daltavia.api.TestServer;
import br.com.daltavia.api.feature.spawn.LobbySpawnHandler;
import br.com.daltavia.api.feature.spawn.RaceSpawnLocator;
import br.com.daltavia.api.feature.spawn.RaceSpawnProfile;
import br.com.daltavia.api.feature.spawn.RaceSpawnProfile.Environment;
import br.com.daltavia.api.feature.spawn.RaceSpawnSavedData;
import br.com.daltavia.api.feature.spawn.WerewolfVillageLocator;
import br.com.daltavia.api.feature.spawn.WerewolfVillageOwnership;
import br.com.daltavia.api.feature.spawn.WerewolfVillagePolicy;

import de.teamlapen.vampirism.api.VampirismAPI;
import de.teamlapen.vampirism.blockentity.TotemBlockEntity;
import de.teamlapen.vampirism.blocks.TotemTopBlock;

import io.github.edwinmindcraft.origins.api.capabilities.IOriginContainer;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ChunkEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RaceSpawnTest {
    private static final ResourceLocation WOLF = rl("werewolves:werewolf");
    private static final ResourceLocation VAMPIRE = rl("vampirism:vampire");
    /**
     * test is the helper from the latest start(); running is the server stop() shuts down, and the
     * restart test swaps in the new server so that one is stopped too.
     */
    private TestServer test;
    private MinecraftServer running;

    @AfterEach
    void stop() {
        // running stays null in tests that never start a server, such as the saved-data revision
        // test.
        if (running != null) Main.execute(running, "stop");
    }

    @Test
    void chosenRaceGetsItsGroupsSharedSpawnAndKeepsItAcrossARestart() {
        ServerLevel level = start();
        // box(160, 160, 10) spans x and z 160 to 170, so the den's centre column is 165; the nest
        // piece spans -208 to -198 with centre -203.
        start(level, "test:den", "feline_home", new ChunkPos(10, 10), box(160, 160, 10));
        start(level, "test:nest", "sky_village", new ChunkPos(-13, -13), box(-208, -208, 10));
        // feline and wildcat are expected to share the den and avian to get the nest; test:gnome
        // has no tagged structure here, and that player must stay in the lobby level.
        ServerPlayer feline = login("RsFeline", "origins:feline"), wildcat = login("RsWildcat", "strictly:wildcat");
        ServerPlayer avian = login("RsAvian", "origins:avian"), gnome = login("RsGnome", "test:gnome");
        test.run("tick 20");
        // Each expected position is the centre of its piece, one block above the stone floor at y
        // 64.
        BlockPos den = new BlockPos(165, 65, 165), nest = new BlockPos(-203, 65, -203);
        assertEquals(List.of(den, den, nest), List.of(feline.m_8961_(), wildcat.m_8961_(), avian.m_8961_()));
        assertTrue(TestServer.messages(wildcat).contains("message.daltavia_api.spawn.assigned strictly:wildcat"));
        assertEquals(LobbySpawnHandler.LOBBY_LEVEL, gnome.m_8963_());
        // Switching the feline player's origin to origins:elytrian must move that player to the
        // nest within 10 ticks, so a race change reassigns the spawn.
        IOriginContainer.setOrigin(feline, rl("origins:origin"), rl("origins:elytrian"));
        test.run("tick 10");
        assertEquals(nest, feline.m_8961_());

        // A new server started on the same game directory must load both group positions from
        // saved data; storing it in running lets stop() shut it down afterwards.
        test.run("stop");
        running = Main.startServer(test.gameDir());
        RaceSpawnSavedData saved = RaceSpawnSavedData.get(running);
        assertEquals(den, saved.get(rl("daltavia_api:feline_home")).orElseThrow().position());
        assertEquals(nest, saved.get(rl("daltavia_api:sky_village")).orElseThrow().position());
    }

    @Test
    void arrivalNeedsSturdyFloorTwoClearBlocksTheRacesFluidAndRoofOnlyAboveGround() {
        ServerLevel level = start();
        // Stone floor at 64 under two blocks of water; stone floor at 64 with stone at head height 66
        fill(level, new BoundingBox(32, 65, 0, 32, 66, 0), Blocks.WATER.m_49966_());
        // The wet column has stone at 64 and water at 65 and 66. The low column has stone at 64
        // and 66 with air only at 65, a one-block gap.
        start(level, "test:wet", "wet", new ChunkPos(2, 0), new BoundingBox(32, 64, 0, 32, 66, 0));
        fill(level, new BoundingBox(64, 66, 0, 64, 66, 0), Blocks.f_50069_.m_49966_());
        start(level, "test:low", "low", new ChunkPos(4, 0), new BoundingBox(64, 64, 0, 64, 66, 0));
        // Aquatic accepts the water-filled column at y 65, but surface rejects it.
        assertEquals(Optional.of(new BlockPos(32, 65, 0)), locate(level, "wet", Environment.AQUATIC));
        assertEquals(Optional.empty(), locate(level, "wet", Environment.SURFACE));
        // The one-block gap fails the two-clear-blocks rule, so underground finds nothing, while
        // surface lands on top of the stone at 66, at y 67.
        assertEquals(Optional.empty(), locate(level, "low", Environment.UNDERGROUND));
        assertEquals(Optional.of(new BlockPos(64, 67, 0)), locate(level, "low", Environment.SURFACE));
        // A group with no structure bound to its tag yields empty.
        assertEquals(Optional.empty(), locate(level, "missing", Environment.SURFACE));
    }

    @Test
    void olderSpawnCachesDropTheEntriesTheirRevisionInvalidated() {
        // Every group gets the same entry, and only mapping_revision varies between iterations.
        List<String> groups = List.of("troll", "human", "aquatic_village", "feline_home");
        for (int revision : new int[] {2, 3, 4, 7, 8}) {
            CompoundTag root = new CompoundTag(), spawns = new CompoundTag(), entry = new CompoundTag();
            entry.m_128359_("dimension", "minecraft:overworld");
            entry.m_128356_("position", 7L);
            groups.forEach(group -> spawns.m_128365_("daltavia_api:" + group, entry.m_6426_()));
            root.m_128405_("mapping_revision", revision);
            root.m_128405_("human_neutral_revision", 2);
            root.m_128365_("spawns", spawns);
            RaceSpawnSavedData data = RaceSpawnSavedData.load(root);
            String at = "revision " + revision;
            // The booleans follow the order troll, human, aquatic_village, feline_home. For
            // example, revision 4 keeps troll and feline_home and drops the other two, while
            // revision 8 keeps all four.
            assertEquals(List.of(revision >= 4, revision >= 7, revision >= 8, revision >= 3),
                    groups.stream().map(group -> data.get(rl("daltavia_api:" + group)).isPresent()).toList(), at);
            // Neutralization is wanted below revision 7, and data counts as dirty only for
            // revisions 3 to 7. Revision 2 drops every entry yet is not dirty, and revision 8 is
            // neither.
            assertEquals(revision < 7, data.needsHumanVillageNeutralization(), at);
            assertEquals(revision >= 3 && revision < 8, data.dirty(), at);
        }
    }

    @Test
    void humanVillageMustLieInPlainsWithABufferRetriesADayLaterAndLosesItsTotems() throws Exception {
        ServerLevel level = start();
        // Both totem blocks are registered here so the far village can carry a totem held by the
        // vampire faction, which must be gone once the village is assigned.
        Block base = TestServer.register(BuiltInRegistries.f_256975_, "vampirism:totem_base", Block::new);
        Block vampireTop = TestServer.register(BuiltInRegistries.f_256975_, "vampirism:totem_top_vampirism_vampire",
                () -> new TotemTopBlock(VAMPIRE));
        // Both village starts are placed at chunks computed by this placement with the generator's
        // seed, the same set the level is given as its only structure set.
        RandomSpreadStructurePlacement spread = structureSet(level, "daltavia_api:human_epic_village", 34);
        long seed = level.m_7726_().m_255415_().m_254887_();
        ChunkPos near = spread.m_227008_(seed, 0, 0), far = spread.m_227008_(seed, 68, 68);
        BoundingBox nearBox = box(near.m_45604_(), near.m_45605_(), 20), farBox = box(far.m_45604_(), far.m_45605_(), 20);
        start(level, "daltavia_api:human_epic_village", "human", near, nearBox);
        start(level, "daltavia_api:human_epic_village", "human", far, farBox);
        BlockPos totem = new BlockPos(farBox.m_162395_() + 3, 65, farBox.m_162398_() + 3);
        level.m_7731_(totem, base.m_49966_(), 3);
        level.m_7731_(totem.m_7494_(), vampireTop.m_49966_(), 3);
        // Everything within 20000 blocks is forest first, so no village qualifies and the player
        // is still in the lobby after 400 ticks.
        biome(level, new BoundingBox(-20000, 0, -20000, 20000, 0, 20000), Biomes.FOREST);

        ServerPlayer hugo = login("RsHugo", "origins:human");
        test.run("tick 400");
        assertEquals(LobbySpawnHandler.LOBBY_LEVEL, hugo.m_8963_());
        // The nearer village is plains without a buffer, the farther one with it
        biome(level, nearBox, Biomes.f_48202_);
        // farBox is widened with m_191961_(40) before the biome is set, which supplies the buffer
        // around the far village; the near village gets plains only inside its own box.
        biome(level, farBox.m_191961_(40), Biomes.f_48176_);
        // Even after the biome change, 22000 ticks still leave the player in the lobby, which is
        // less than a 24000-tick day; tickUntil then waits for the retry to assign the far
        // village.
        test.run("tick 22000");
        assertEquals(LobbySpawnHandler.LOBBY_LEVEL, hugo.m_8963_());
        // home is offset 10 from the minimum corner of a piece spanning 20 blocks, its centre, one
        // above the floor.
        BlockPos home = new BlockPos(farBox.m_162395_() + 10, 65, farBox.m_162398_() + 10);
        test.tickUntil(() -> home.equals(hugo.m_8961_()));
        // Once the village is assigned, both the totem base and its top must satisfy m_60795_.
        assertTrue(level.m_8055_(totem).m_60795_() && level.m_8055_(totem.m_7494_()).m_60795_());
        // A second human player logging in later must get the same home within 10 ticks.
        ServerPlayer hana = login("RsHana", "origins:human");
        test.run("tick 10");
        assertEquals(home, hana.m_8961_());
    }

    @Test
    void werewolfVillageTotemIsCapturedForTheSpawnAndARespawnThereAfterItIsLostGoesToTheLobby() throws Exception {
        ServerLevel level = start();
        TestServer.register(BuiltInRegistries.f_256975_, "vampirism:totem_base", Block::new);
        TestServer.register(BuiltInRegistries.f_256975_, "werewolves:totem_top_werewolves_werewolf",
                () -> new TotemTopBlock(WOLF));
        RandomSpreadStructurePlacement spread = structureSet(level, "daltavia_api:werewolf_village", 24);
        ChunkPos at = spread.m_227008_(level.m_7726_().m_255415_().m_254887_(), 0, 0);
        start(level, "daltavia_api:werewolf_village", "werewolf_village", at, box(at.m_45604_(), at.m_45605_(), 20));
        // A generated village gets its totem, captured, but is not published as a spawn
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(level.m_7726_().m_7131_(at.f_45578_, at.f_45579_), false));
        // Posting ChunkEvent.Load by hand stands in for chunk loading; the test then waits until
        // the chunk's TotemBlockEntity exists and has a controlling faction.
        test.tickUntil(() -> totem(level, at) != null && totem(level, at).getControllingFaction() != null);
        TotemBlockEntity totem = totem(level, at);
        assertEquals(WOLF, totem.getControllingFaction().getID());
        test.run("tick 200");
        RaceSpawnSavedData saved = RaceSpawnSavedData.get(test.server);
        assertTrue(saved.get(WerewolfVillageOwnership.VILLAGE).isEmpty());

        // Only a werewolf player logging in must make the village appear in saved data, and that
        // player then gets home as its spawn.
        ServerPlayer wolf = login("RsWolf", "origins_vamp_compat:werewolf");
        test.tickUntil(() -> saved.get(WerewolfVillageOwnership.VILLAGE).isPresent());
        BlockPos home = saved.get(WerewolfVillageOwnership.VILLAGE).get().position();
        test.tickUntil(() -> home.equals(wolf.m_8961_()));
        assertTrue(WerewolfVillageLocator.isReady(level, home));
        test.run("tick 200");
        // Forcing the vampire faction onto the totem must make isReady false within 30 ticks.
        totem.setForcedFaction(VampirismAPI.factionRegistry().getFactionByID(VAMPIRE));
        test.run("tick 30");
        assertFalse(WerewolfVillageLocator.isReady(level, home));
        // The respawn must land in the lobby level, then the assignment message must come back
        // with the totem held by werewolves again and the same home.
        ServerPlayer respawned = test.server.m_6846_().respawn(wolf, false);
        assertEquals(LobbySpawnHandler.LOBBY_LEVEL, respawned.m_9236_().m_46472_());
        test.tickUntil(() -> TestServer.messages(respawned).contains(
                "message.daltavia_api.spawn.assigned origins_vamp_compat:werewolf"));
        assertEquals(WOLF, totem.getControllingFaction().getID());
        assertEquals(home, respawned.m_8961_());
    }

    @Test
    void totemCountsWhenHeldByWerewolvesAndVillageOwnershipFollowsPieces() {
        // Of these three cases, only the werewolf faction with a null second argument counts as
        // captured.
        assertTrue(WerewolfVillagePolicy.isCaptured(WOLF, null));
        assertFalse(WerewolfVillagePolicy.isCaptured(WOLF, VAMPIRE));
        assertFalse(WerewolfVillagePolicy.isCaptured(VAMPIRE, null));
        ServerLevel level = start();
        BlockPos reached = new BlockPos(40, 65, 40); // in chunk 2, 2: found through its reference to the start
        // The pieces span 0 to 10 and 30 to 45 in x and z, and y 64 to 70. So (40, 65, 40) and (5,
        // 65, 5) lie inside, while (20, 65, 20) sits between the pieces and (40, 75, 40) lies
        // above y 70.
        start(level, "daltavia_api:werewolf_village", "werewolf_village", new ChunkPos(0, 0), box(0, 0, 10), box(30, 30, 15));
        assertTrue(WerewolfVillageOwnership.contains(level, reached));
        assertTrue(WerewolfVillageOwnership.contains(level, new BlockPos(5, 65, 5)));
        assertFalse(WerewolfVillageOwnership.contains(level, new BlockPos(20, 65, 20)));
        assertFalse(WerewolfVillageOwnership.contains(level, new BlockPos(40, 75, 40)));
    }

    /**
     * A fresh TestServer is made for each call and recorded in running so it gets stopped; the
     * level returned comes from m_129783_.
     */
    private ServerLevel start() {
        test = new TestServer();
        running = test.server;
        return test.server.m_129783_();
    }

    private ServerPlayer login(String name, String race) {
        ServerPlayer player = test.login(name);
        IOriginContainer.setOrigin(player, rl("origins:origin"), rl(race));
        return player;
    }

    private static Optional<BlockPos> locate(ServerLevel level, String group, Environment environment) {
        return RaceSpawnLocator.locate(level, new RaceSpawnProfile(group, environment));
    }

    // A structure in tag daltavia_api:race_spawn/<tag> with a start of these pieces, on stone at y 64
    private static void start(ServerLevel level, String id, String tag, ChunkPos at, BoundingBox... pieces) {
        // Both helpers look the structure registry up through the level's registry access.
        Registry<Structure> registry = level.m_9598_().m_175515_(Registries.f_256944_);
        // An id that is already registered is reused, so the two human village starts share one
        // structure.
        Structure structure = registry.m_6612_(rl(id)).orElseGet(() -> registry.register(rl(id), new Structure()));
        registry.bindTag(TagKey.m_203882_(Registries.f_256944_, rl("daltavia_api:race_spawn/" + tag)), List.of(structure));
        for (BoundingBox piece : pieces) {
            // Only the y 64 layer of each piece becomes stone; the rest of the piece height is
            // left as it is.
            fill(level, new BoundingBox(piece.m_162395_(), 64, piece.m_162398_(), piece.m_162399_(), 64,
                    piece.m_162401_()), Blocks.f_50069_.m_49966_());
        }
        // Each bounding box becomes one StructurePiece of the start at chunk `at`.
        level.m_215010_().addStart(new StructureStart(structure, at, Stream.of(pieces).map(StructurePiece::new).toList()));
    }

    /**
     * The structure is registered without checking for an existing one, so each id can pass
     * through here only once per server.
     */
    private static RandomSpreadStructurePlacement structureSet(ServerLevel level, String id, int spacing) {
        Registry<Structure> registry = level.m_9598_().m_175515_(Registries.f_256944_);
        Structure structure = registry.register(rl(id), new Structure());
        // Separation is fixed at 8 chunks with linear spread; the fixed salt makes the chosen
        // chunks repeatable for a given seed.
        RandomSpreadStructurePlacement spread = new RandomSpreadStructurePlacement(spacing, 8, RandomSpreadType.LINEAR, 165745296);
        // This replaces the generator's structure sets with just this one.
        level.m_7726_().m_255415_().setStructureSets(List.of(Holder.direct(new StructureSet(
                List.of(new StructureSet.StructureSelectionEntry(registry.wrapAsHolder(structure), 1)), spread))));
        return spread;
    }

    /**
     * This returns the first TotemBlockEntity among the block entities of the chunk at `at`, or
     * null; the werewolf test polls it until a faction is set.
     */
    private static TotemBlockEntity totem(ServerLevel level, ChunkPos at) {
        return level.m_7726_().m_7131_(at.f_45578_, at.f_45579_).m_62954_().values().stream()
                .filter(TotemBlockEntity.class::isInstance).map(TotemBlockEntity.class::cast).findFirst().orElse(null);
    }

    /**
     * The biome is set from y -64 to 320, so every height in the box's columns gets it.
     */
    private static void biome(ServerLevel level, BoundingBox box, net.minecraft.resources.ResourceKey<Biome> biome) {
        Registry<Biome> biomes = level.m_9598_().m_175515_(Registries.f_256952_);
        level.m_7726_().m_8481_().m_62218_().setBiome(new BoundingBox(box.m_162395_(), -64, box.m_162398_(),
                box.m_162399_(), 320, box.m_162401_()), biomes.wrapAsHolder(biomes.m_7745_(biome.m_135782_())));
    }

    /**
     * All three bounds are inclusive, and every block is set with flag 3.
     */
    private static void fill(ServerLevel level, BoundingBox box, BlockState state) {
        for (int x = box.m_162395_(); x <= box.m_162399_(); x++)
            for (int z = box.m_162398_(); z <= box.m_162401_(); z++)
                for (int y = box.m_162396_(); y <= box.m_162400_(); y++) level.m_7731_(new BlockPos(x, y, z), state, 3);
    }

    // A piece from y 64 to 70
    private static BoundingBox box(int minX, int minZ, int size) {
        // size is added to the minimum, so a piece spans size + 1 blocks on x and z, for example
        // 160 to 170 for size 10.
        return new BoundingBox(minX, 64, minZ, minX + size, 70, minZ + size);
    }

    private static ResourceLocation rl(String id) {
        return new ResourceLocation(id);
    }
}
