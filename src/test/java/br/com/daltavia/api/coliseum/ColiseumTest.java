package br.com.daltavia.api.coliseum;

import static org.junit.jupiter.api.Assertions.*;

import br.com.daltavia.api.TestServer;
import br.com.daltavia.api.feature.coliseum.*;

import de.maxhenkel.corpse.corelib.death.Death;
import de.maxhenkel.corpse.entities.CorpseEntity;
import de.maxhenkel.corpse.gui.Guis;

import java.util.*;
import java.util.function.*;

import net.minecraft.core.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.*;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.biome.*;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.levelgen.structure.templatesystem.*;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.Event;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ColiseumTest {
    static final IntBinaryOperator COAST = (x, z) -> x < 40 ? 40 : 70; // sea west of x 40, land east
    static final IntBinaryOperator POND = (x, z) -> x >= 60 && x <= 62 && Math.abs(z) <= 2 ? 40 : COAST.applyAsInt(x, z);

    @BeforeAll
    static void otherModsBlocks() {
        for (String id : List.of("create:pulley_magnet", "copycats:copycat_block", "create:red_seat")) {
            TestServer.register(BuiltInRegistries.f_256975_, id, Block::new);
        }
    }

    static TestServer start(IntBinaryOperator terrain) {
        TestServer test = new TestServer();
        Registry<Biome> biomes = test.server.registryAccess().m_175515_(Registries.f_256952_);
        test.server.m_129783_().m_7726_().m_8481_().setTerrain(terrain,
                biomes.wrapAsHolder(biomes.m_7745_(Biomes.OCEAN.m_135782_())));
        return test;
    }

    // past the lobby, in the overworld
    static ServerPlayer player(TestServer test, String name, int x, int z, int permission) {
        ServerPlayer player = test.login(name);
        player.getPersistentData().m_128379_("daltavia_spawn_complete", true);
        player.setPermissionLevel(permission);
        move(player, x, z, 0);
        return player;
    }

    static void move(ServerPlayer player, int x, int z, float yaw) {
        player.m_8999_(player.m_20194_().m_129783_(), x + 0.5, 64, z + 0.5, yaw, 0);
    }

    static final String KEY_PREFIX = "message.daltavia_api.coliseum.";

    static boolean got(ServerPlayer player, String key) { return TestServer.messages(player).contains(KEY_PREFIX + key); }

    static String block(TestServer test, int x, int y, int z) {
        return BuiltInRegistries.f_256975_.m_7981_(
                test.server.m_129783_().m_8055_(new BlockPos(x, y, z)).m_60734_()).m_135815_();
    }

    static ColiseumStructureSavedData data(TestServer test) { return ColiseumStructureSavedData.get(test.server); }

    static void load(TestServer test, int fromX, int fromZ, int toX, int toZ) {
        for (int x = fromX; x <= toX; x++) {
            for (int z = fromZ; z <= toZ; z++) test.server.m_129783_().m_6325_(x, z);
        }
    }

    @Test
    void automaticGenerationBuildsOnTheCoastAndColiseuTeleportsAboveTheMarker() {
        TestServer test = start(COAST);
        ServerPlayer ana = player(test, "ColAna", 60, 10, 0);
        test.run("ColAna /coliseu");
        assertTrue(got(ana, "generating"));
        test.tickUntil(() -> got(ana, "teleported"));
        assertEquals(List.of(at(-4, 62, -4), Rotation.NONE, at(40, 63, 0), at(-3, 64, 0)),
                List.of(data(test).origin(), data(test).rotation(), data(test).mainland(), ana.m_20183_()));
        // arena, gate, mountain under the dry footprint, not the water ring, bridge deck, landing cut into the land
        assertEquals(List.of("sand", "lodestone", "stone", "water", "stone_bricks", "stone_bricks", "air"),
                List.of(block(test, 0, 63, 0), block(test, 3, 63, 0), block(test, 0, 61, 0), block(test, -4, 61, 0),
                        block(test, 20, 63, 0), block(test, 52, 63, 0), block(test, 52, 65, 0)));

        ana.hurt(new DamageSource("player", player(test, "ColBia", 60, 12, 0)), 1.0F);
        test.run("ColAna /coliseu");
        assertTrue(TestServer.messages(ana).contains("message.daltavia_api.teleport.in_combat"));

        test.run("stop"); // version 4 is saved: no new search after a restart, /coliseu goes to the teleport
        MinecraftServer again = Main.startServer(test.gameDir());
        Main.execute(again, "login ColAna");
        Main.execute(again, "ColAna /coliseu");
        List<String> after = TestServer.messages(again.m_6846_().playerNamed("ColAna"));
        assertTrue(after.contains("message.daltavia_api.teleport.loading") && !after.contains(KEY_PREFIX + "generating"));
        Main.execute(again, "stop");
    }

    @Test
    void withNoOceanInRangeColiseuAnswersUnavailableAndTriesAgain() {
        TestServer test = start((x, z) -> 70);
        ServerPlayer ana = player(test, "ColAna", 0, 0, 0);
        test.run("ColAna /coliseu");
        test.tickUntil(() -> got(ana, "unavailable"));
        test.run("ColAna /coliseu");
        assertEquals(KEY_PREFIX + "generating", TestServer.messages(ana).get(TestServer.messages(ana).size() - 1));
    }

    @Test
    void operatorGeneratesNearTheOceanHeFacesOncePerWorld() {
        TestServer test = start(COAST);
        test.login("ColOp").setPermissionLevel(2);
        test.run("ColOp /gerarcoliseu", "login ColVis", "ColVis /gerarcoliseu"); // from the lobby dimension; no operator
        assertTrue(TestServer.messages(test.player("ColVis")).stream().noneMatch(key -> key.startsWith(KEY_PREFIX)));
        ServerPlayer op = player(test, "ColOp", 10, 0, 2);
        move(op, 10, 0, -90); // on the sea, facing east to the shore at x 40
        test.run("ColOp /gerarcoliseu", "ColOp /pararcoliseu", "ColOp /pararcoliseu");
        load(test, -3, -4, 6, 4);
        test.run("ColOp /gerarcoliseu");
        test.tickUntil(() -> data(test).generatedVersion() == 4);
        test.run("ColOp /gerarcoliseu");
        assertEquals("[overworld_only, busy, cancelled, no_active_generation, manual_started, created 6 62 -4, used]",
                TestServer.messages(op).stream().filter(key -> key.startsWith(KEY_PREFIX) && !key.contains("progress"))
                        .map(key -> key.substring(KEY_PREFIX.length())).toList().toString());
        assertEquals(List.of(at(40, 63, 0), "stone_bricks"), List.of(data(test).mainland(), block(test, 30, 63, 0)));
    }

    @Test
    void stopMidJobProtectsTheTouchedRegionAndTheNextSiteAvoidsIt() {
        TestServer test = start(COAST);
        ServerPlayer op = player(test, "ColOp2", 10, 60, 2);
        test.tickUntil(() -> data(test).placementPending()); // the automatic job loads its chunks, one a tick
        test.run("ColOp2 /pararcoliseu", "ColOp2 /coliseu");
        assertTrue(got(op, "cancelled") && got(op, "unavailable") && data(test).automaticSuspended());

        load(test, -3, 0, 4, 8); // facing south on the sea: an island, out of the region touched up to z 40
        test.run("ColOp2 /gerarcoliseu");
        test.tickUntil(() -> data(test).generatedVersion() == 4);
        assertEquals(List.of(at(14, 62, 76), Rotation.CLOCKWISE_90, at(14, 62, 76), "lodestone"),
                List.of(data(test).origin(), data(test).rotation(), data(test).mainland(), block(test, 10, 63, 83)));
    }

    static boolean cancelled(Event event) { return MinecraftForge.EVENT_BUS.post(event) || event.isCanceled(); }

    static boolean breaks(ServerPlayer player, int x, int y, int z) {
        ServerLevel level = player.m_284548_();
        return !cancelled(new BlockEvent.BreakEvent(level, new BlockPos(x, y, z), Blocks.f_50069_.m_49966_(), player));
    }

    static BlockSnapshot snap(ServerLevel level, int x, int y, int z) {
        return BlockSnapshot.create(level.m_46472_(), level, at(x, y, z));
    }

    static BlockPos at(int x, int y, int z) { return new BlockPos(x, y, z); }

    @Test
    void arenaKeepsItsBlocksMobsAndFightersExceptTheFloorBandAndModerators() {
        TestServer test = start(COAST); // arena x/z -2..2 on y 63, gate 3 63 0
        test.tickUntil(() -> data(test).generatedVersion() == 4);
        ServerLevel level = test.server.m_129783_();
        ServerPlayer ana = player(test, "ColArenaAna", 0, 0, 0), bia = player(test, "ColArenaBia", 20, 0, 0);
        assertEquals(List.of(true, true, false, false, false, true, true), List.of(breaks(bia, 0, 63, 0),
                breaks(bia, 0, 66, 0), breaks(bia, 3, 63, 0), breaks(bia, 0, 61, 0), breaks(bia, 0, 67, 0),
                breaks(bia, 10, 63, 0), breaks(player(test, "ColArenaOp", 20, 2, 2), 3, 63, 0)));
        var stone = Blocks.f_50069_.m_49966_();
        assertEquals(List.of(false, true, true), List.of(
                cancelled(new BlockEvent.EntityPlaceEvent(snap(level, 0, 64, 0), stone, bia)),
                cancelled(new BlockEvent.EntityPlaceEvent(snap(level, 3, 64, 0), stone, bia)),
                cancelled(new BlockEvent.EntityMultiPlaceEvent(List.of(snap(level, 0, 64, 0), snap(level, 3, 64, 0)), stone, bia))));
        Explosion explosion = new Explosion(level, null, 0, 63, 0, 4.0F);
        explosion.toBlow().addAll(List.of(at(3, 63, 0), at(0, 63, 0), at(10, 63, 0)));
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, explosion, new ArrayList<>()));
        assertEquals(List.of(at(0, 63, 0), at(10, 63, 0)), explosion.toBlow());
        for (int x : new int[] {0, 20}) {
            Zombie zombie = new Zombie(EntityType.ZOMBIE, level);
            zombie.m_7678_(x + 0.5, 64, 0.5, 0, 0);
            assertEquals(x != 0, level.m_7967_(zombie));
        }

        ana.hurt(new DamageSource("player", bia), 1.0F);
        test.run("tick");
        assertEquals(at(0, 64, 0), leaveAndFight(test, ana, bia));
        assertTrue(got(ana, "combat_boundary"));
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(ana, new DamageSource("player", bia))); // a death ends it
        assertEquals(at(20, 64, 4), leaveAndFight(test, ana, bia));
        move(ana, 0, 0, 0);
        test.run("tick", "logout ColArenaAna"); // so does a logout
        assertEquals(at(20, 64, 4), leaveAndFight(test, player(test, "ColArenaAna", 0, 0, 0), bia));
    }

    // out of the arena and in a fight: where the next tick leaves the player
    static BlockPos leaveAndFight(TestServer test, ServerPlayer player, ServerPlayer attacker) {
        move(player, 20, 4, 0);
        player.hurt(new DamageSource("player", attacker), 1.0F);
        test.run("tick");
        return player.m_20183_();
    }

    static boolean opens(ServerPlayer player, CorpseEntity corpse) {
        var event = new PlayerInteractEvent.EntityInteract(player, ItemStack.f_41583_, corpse);
        assertTrue(cancelled(event));
        return event.getCancellationResult() == InteractionResult.SUCCESS;
    }

    @Test
    void corpsesOpenForTheOwnerAnOperatorOrAVisitorInTheArena() {
        TestServer test = start(COAST);
        test.tickUntil(() -> data(test).generatedVersion() == 4);
        ServerLevel level = test.server.m_129783_();
        ServerPlayer owner = player(test, "ColOwner", 30, 0, 0), visitor = player(test, "ColVisitor", 20, 0, 0);
        ServerPlayer op = player(test, "ColCorpseOp", 20, 2, 2);
        CorpseEntity inArena = new CorpseEntity(level, new Death(owner.m_20148_())), noDeath = new CorpseEntity(level, null);
        CorpseEntity outside = new CorpseEntity(level, inArena.getDeath());
        inArena.m_7678_(1.5, 64, 1.5, 0, 0);
        outside.m_7678_(20.5, 64, 1.5, 0, 0);
        assertEquals(List.of(false, true, true), List.of(opens(visitor, inArena), opens(owner, outside), opens(op, outside)));
        assertTrue(got(visitor, "corpse_denied"));
        move(visitor, 1, 0, 0);
        assertEquals(List.of(true, false, false, true), List.of(opens(visitor, inArena), opens(visitor, outside),
                opens(visitor, noDeath), opens(op, noDeath)));
        assertEquals(List.of(owner, op, visitor, op), Guis.opened().stream().skip(Guis.opened().size() - 4)
                .map(Guis.Opened::player).toList());
        assertFalse(CorpseAccessPolicy.canAccess(visitor, inArena, true)); // not from the death history
    }

    // Rules

    static CompoundTag shipped() throws Exception {
        return NbtIo.readCompressed(ColiseumTest.class.getResourceAsStream("/data/daltavia_api/structures/coliseufinal.nbt"));
    }

    // blocks as x, y, z, block
    static CompoundTag template(int size, Object... blocks) {
        var infos = new ArrayList<StructureTemplate.StructureBlockInfo>();
        for (int i = 0; i < blocks.length; i += 4) {
            infos.add(new StructureTemplate.StructureBlockInfo(new BlockPos((int) blocks[i], (int) blocks[i + 1],
                    (int) blocks[i + 2]), ((Block) blocks[i + 3]).m_49966_(), null));
        }
        StructureTemplate template = new StructureTemplate();
        template.setBlocks(new Vec3i(size, 3, size), infos);
        return template.m_74618_(new CompoundTag());
    }

    @Test
    void layoutFindsTheGateTheOceanPlaneAndTheBridgeStart() throws Exception {
        var layout = ColiseumTemplateLayout.read(shipped());
        assertEquals(List.of(at(7, 1, 4), Direction.EAST, 1, 0, 62), List.of(layout.magnet(),
                layout.entrance(), layout.bridgeDeckY(), layout.oceanWaterY(), layout.anchorY(63)));
        assertEquals(at(0, 63, 12), layout.bridgeStartAt(at(4, 62, 4), Rotation.CLOCKWISE_90));
        // a north gate: the outermost lodestone nearest the arena's line; the ocean plane is the edge water
        Block water = Blocks.WATER, sand = Blocks.SAND, lodestone = Blocks.f_50729_;
        var north = ColiseumTemplateLayout.read(template(9, 4, 1, 4, sand, 3, 1, 1, lodestone, 5, 1, 2, lodestone,
                4, 1, 1, lodestone, 2, 2, 2, water, 3, 2, 2, water, 0, 0, 2, water));
        assertEquals(List.of(Direction.NORTH, at(4, 1, 1), 0), List.of(north.entrance(), north.magnet(),
                north.oceanWaterY()));
        assertThrows(IllegalStateException.class, () -> ColiseumTemplateLayout.read(template(3, 1, 0, 1, sand, 0, 0, 0, lodestone)));
    }

    @Test
    void bridgePiecesLayTheAbridgedDeckEndToEndInEveryDirection() {
        StructureTemplate base = new StructureTemplateManager().m_230407_(new ResourceLocation("abridged", "stone/base")).orElseThrow();
        BlockPos start = at(10, 63, -20);
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            Set<BlockPos> deck = new HashSet<>(), expected = new HashSet<>();
            for (int index = 0; index < 2; index++) {
                base.m_74603_(ColiseumBridgeGeometry.anchor(start, direction, index), new StructurePlaceSettings()
                        .m_74379_(ColiseumBridgeGeometry.rotation(direction)), Blocks.f_50222_)
                        .forEach(info -> deck.add(info.f_74675_()));
            }
            for (int along = 0; along < 32; along++) {
                for (int side = -2; side <= 2; side++) expected.add(start.m_5484_(direction, along).m_5484_(direction.m_122427_(), side));
            }
            assertEquals(expected, deck, direction.toString());
        }
    }

    @Test
    void mountainSupportsTheDryFootprintTurnedWithTheStructure() throws Exception {
        var footprint = ColiseumMountainFootprint.read(template(3, 2, 0, 0, Blocks.f_50069_, 0, 0, 0, Blocks.WATER));
        BlockPos origin = at(100, 62, 100);
        int[][] columns = {{102, 100}, {100, 102}, {98, 100}, {100, 98}, {100, 100}};
        List<String> supported = new ArrayList<>();
        for (Rotation rotation : Rotation.values()) {
            for (int i = 0; i < 5; i++) {
                if (footprint.supports(columns[i][0], columns[i][1], origin, rotation)) supported.add(rotation + " " + i);
            }
        }
        assertEquals("[NONE 0, CLOCKWISE_90 1, CLOCKWISE_180 2, COUNTERCLOCKWISE_90 3]", supported.toString());
    }

    @Test
    void mountainSlopesDownOver32BlocksAndTheNearestSurfaceWaterIsKept() {
        assertEquals(List.of(80, 80, 72, 64, 64, 70), List.of(ColiseumMountainProfile.topY(0, 64, 80),
                ColiseumMountainProfile.topY(-3, 64, 80), ColiseumMountainProfile.topY(16, 64, 80),
                ColiseumMountainProfile.topY(32, 64, 80), ColiseumMountainProfile.topY(99, 64, 80),
                ColiseumMountainProfile.topY(5, 70, 60)));
        BlockPos player = at(0, 64, 0), near = at(3, 60, 4), far = at(10, 60, 0);
        assertNull(ColiseumWaterCandidates.choose(null, near, player, false));
        assertEquals(far, ColiseumWaterCandidates.choose(null, far, player, true));
        assertEquals(near, ColiseumWaterCandidates.choose(far, near, player, true));
        assertEquals(near, ColiseumWaterCandidates.choose(near, far, player, true));
    }

    static OceanCoastSearch.Terrain terrain(IntBinaryOperator surface) {
        return new OceanCoastSearch.Terrain() {
            public int floor(int x, int z) { return surface.applyAsInt(x, z) + 1; }
            public int ocean(int x, int z) { return floor(x, z) < 63 ? 1 : 0; }
        };
    }

    static BlockPos search(IntBinaryOperator surface) throws Exception {
        var search = new OceanCoastSearch(0L, 63, ColiseumTemplateLayout.read(shipped()), terrain(surface),
                new OceanCoastSearch.Cursor(0, 0));
        for (OceanCoastSearch.Site site = null; !search.exhausted(); site = search.tick()) {
            if (site != null) return site.anchor();
        }
        return null;
    }

    @Test
    void coastSearchNeedsAShoreWithWideDeepLandAndADryLanding() throws Exception {
        assertEquals(at(-4, 62, -4), search(COAST));
        assertEquals(at(-4, 62, 124), search(POND)); // the pond spoils the landing at z 0
        assertNull(search((x, z) -> x >= 40 && Math.abs(z) < 90 ? 70 : 40)); // a narrow cape only
        assertNull(search((x, z) -> 70));
        assertTrue(OceanCoastSearch.namedFrozenOcean("minecraft:deep_frozen_ocean") && !OceanCoastSearch.namedFrozenOcean("minecraft:ocean"));
        BlockPos from = at(14, 63, 0);
        assertEquals(at(40, 63, 0), OceanCoastSearch.findSimpleShore(terrain(COAST), from, Direction.EAST, 63));
        assertNull(OceanCoastSearch.findSimpleShore(terrain(POND), from, Direction.EAST, 63));
    }
}
