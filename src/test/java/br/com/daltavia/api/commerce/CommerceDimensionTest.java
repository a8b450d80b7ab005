/*
 * Runs the commerce dimension on a test server and checks it. Its plot grid is built one plot per
 * tick, and a saved generation version makes an older world rebuild after a restart. /atacadao
 * holds requests while generation runs, then lands each player beside a marker block near the
 * centre. Players found in the level during generation, in combat, or below the floor are sent to
 * the lobby or refused, each with a message key. A direct call to the arrival search fixes its
 * radius and its tie rule.
 */
package br.com.daltavia.api.commerce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.daltavia.api.TestServer;
import br.com.daltavia.api.feature.commerce.CommerceDimensionHandler;
import br.com.daltavia.api.feature.commerce.CommerceLodestoneArrival;
import br.com.daltavia.api.feature.commerce.CommerceStructureSavedData;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import org.junit.jupiter.api.Test;

/** The Atacadão dimension: 18x18 plots of the 3x3 atacadao template from (-27, 50, -27), /atacadao and the rescues. */
class CommerceDimensionTest {
    // Plot 8,8 (centre): origin (-3, 50, -3), Lodestone (-2, 51, -2); the last plot: origin (24, 50, 24)
    private static final BlockPos CENTRE_LODESTONE = new BlockPos(-2, 51, -2);

    /**
     * Looks the level up by the handler's key on whichever server is passed, so it serves each
     * restarted server as well as the first.
     */
    private static ServerLevel commerce(MinecraftServer server) {
        return server.m_129880_(CommerceDimensionHandler.COMMERCE_LEVEL);
    }

    /**
     * True when the block state at that position belongs to the given block.
     */
    private static boolean is(ServerLevel level, int x, int y, int z, Block block) {
        return level.m_8055_(new BlockPos(x, y, z)).m_60713_(block);
    }

    /**
     * Reads the newest message sent to the player; with none sent the list lookup throws, so each
     * caller expects at least one.
     */
    private static String last(ServerPlayer player) {
        List<String> messages = TestServer.messages(player);
        return messages.get(messages.size() - 1);
    }

    /**
     * Gives the id of the player's current level as text, such as daltavia_api:lobby, so it can be
     * compared with plain strings.
     */
    private static String dimension(ServerPlayer player) {
        return player.m_9236_().m_46472_().m_135782_().toString();
    }

    /**
     * Generation is timed here, then a lowered saved version is shown to trigger a rebuild on
     * restart, and a third start is shown to skip it.
     */
    @Test
    void startGeneratesOnePlotPerTickUpgradesVersionOneAndALaterStartGeneratesNothing() {
        TestServer first = new TestServer();
        ServerLevel level = commerce(first.server);
        // The border is centred on 0 and spans 56 blocks: 18 plots of 3 give 54, from -27 to 26,
        // and the extra 2 add one block on each side, reaching -28 to 28.
        assertEquals(0.0D, level.m_6857_().centerX());
        assertEquals(3 * 18 + 2, level.m_6857_().size());
        // There are 18 x 18 = 324 plots at one per tick. After 323 ticks the last plot, origin
        // (24, 50, 24) with its marker at (25, 51, 25), is still missing and the version is 0. The
        // 324th tick finishes it and records version 3.
        first.run("tick 323");
        assertFalse(is(level, 25, 51, 25, Blocks.f_50729_));
        assertEquals(0, CommerceStructureSavedData.get(first.server).generatedVersion());
        first.run("tick 1");
        assertEquals(3, CommerceStructureSavedData.get(first.server).generatedVersion());
        // The columns are the first plot's corner, the block just north of the centre marker, and
        // the last plot's far corner. Each has one block at y 0, a filler from y 1 to 49 and the
        // floor at 50, so the motion-blocking height is 51.
        for (int[] column : new int[][] {{-27, -27}, {-2, -3}, {26, 26}}) {
            int x = column[0], z = column[1];
            assertTrue(is(level, x, 0, z, Blocks.f_50752_) && is(level, x, 1, z, Blocks.f_50493_)
                    && is(level, x, 49, z, Blocks.f_50493_) && is(level, x, 50, z, Blocks.f_50069_));
            assertEquals(51, level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z));
        }
        assertTrue(is(level, -2, 51, -2, Blocks.f_50729_) && is(level, 25, 51, 25, Blocks.f_50729_));
        // The centre marker's column stands one higher, so its height is 52.
        assertEquals(52, level.m_6924_(Heightmap.Types.MOTION_BLOCKING, -2, -2));
        // Just outside the grid, west of x -27 and east of x 26, nothing is placed.
        assertTrue(is(level, -28, 50, -27, Blocks.f_50016_) && is(level, 27, 0, 26, Blocks.f_50016_));
        // A version-1 world is generated again and loses what stood at y 64-66
        CommerceStructureSavedData.get(first.server).markGenerated(1);
        first.run("stop");
        // Restarting from the same game directory reads version 1 and rebuilds. The block set at y
        // 65 before the ticks is gone afterwards.
        MinecraftServer second = Main.startServer(first.gameDir());
        commerce(second).m_7731_(new BlockPos(-2, 65, -2), Blocks.f_50069_.m_49966_(), 3);
        Main.execute(second, "tick 324");
        assertTrue(is(commerce(second), -2, 65, -2, Blocks.f_50016_));
        assertEquals(3, CommerceStructureSavedData.get(second).generatedVersion());
        Main.execute(second, "stop");
        MinecraftServer third = Main.startServer(first.gameDir());
        // On a third start with version 3 saved, /atacadao answers with the loading key rather
        // than the generating one, so no rebuild is running.
        Main.execute(third, "login GilAtac");
        Main.execute(third, "GilAtac /atacadao");
        assertEquals("message.daltavia_api.teleport.loading", last(third.m_6846_().playerNamed("GilAtac")));
        Main.execute(third, "stop");
    }

    @Test
    void atacadaoQueuesPlayersAndLandsThemBesideTheLodestoneNearestTheCentre() {
        TestServer test = new TestServer();
        ServerLevel level = commerce(test.server);
        ServerPlayer caio = test.login("CaioAtac");
        ServerPlayer duda = test.login("DudaAtac");
        ServerPlayer eli = test.login("EliAtac");
        ServerPlayer fabi = test.login("FabiAtac");
        for (ServerPlayer player : List.of(caio, duda)) {
            player.getPersistentData().m_128379_("daltavia_spawn_complete", true); // race chosen: may leave the lobby
        }
        // Caio asks while generation is still running and gets the generating key.
        test.run("CaioAtac /atacadao");
        assertEquals("message.daltavia_api.atacadao.generating", last(caio));
        // Duda is put inside the commerce level during generation; by the time the 324 ticks
        // finish she is in the lobby.
        duda.m_8999_(level, 0.5D, 60.0D, 0.5D, 0.0F, 0.0F);
        test.run("tick 324");
        assertEquals("daltavia_api:lobby", dimension(duda));

        // North of the centre Lodestone is water, east a blocked head, south no floor, west a wall:
        // the next nearest are four at distance 3 and the lowest BlockPos, (-2, 51, -5), wins.
        level.m_7731_(new BlockPos(-2, 51, -3), Blocks.WATER.m_49966_(), 3);
        level.m_7731_(new BlockPos(-1, 52, -2), Blocks.f_50069_.m_49966_(), 3);
        level.m_7731_(new BlockPos(-2, 50, -1), Blocks.f_50016_.m_49966_(), 3);
        level.m_7731_(new BlockPos(-3, 51, -2), Blocks.f_50069_.m_49966_(), 3);
        // This fall distance is checked below to be reset to 0 on arrival.
        caio.f_19789_ = 12.0F;
        // Caio's two further requests each get a loading reply, so the count is 2, yet he is moved
        // only once.
        test.run("CaioAtac /atacadao", "CaioAtac /atacadao", "DudaAtac /atacadao", "EliAtac /atacadao");
        assertEquals(2, TestServer.messages(caio).stream().filter(m -> m.endsWith("teleport.loading")).count());
        eli.m_8999_(test.server.m_129783_(), 0.5D, 80.0D, 0.5D, 0.0F, 0.0F); // no damage in the lobby
        // The hit puts both Eli and Fabi in combat. Fabi's new request is refused at once, and
        // Eli's earlier request is refused when it comes to be served during the 100 ticks.
        eli.hurt(new DamageSource("player", fabi), 1.0F);
        test.run("FabiAtac /atacadao");
        assertEquals("message.daltavia_api.teleport.in_combat", last(fabi));
        test.run("tick 100");
        assertEquals("message.daltavia_api.teleport.in_combat", last(eli));
        assertFalse(dimension(eli).equals("daltavia_api:atacadao") || dimension(fabi).equals("daltavia_api:atacadao"));
        for (ServerPlayer player : List.of(caio, duda)) {
            assertEquals("message.daltavia_api.atacadao.teleported", last(player));
            assertEquals("daltavia_api:atacadao", dimension(player));
            // Both land at (-1.5, 51, -5.5), the centre of block (-2, 51, -6). That block is the
            // north side of the chosen marker (-2, 51, -5).
            assertEquals(List.of(-1.5D, 51.0D, -5.5D), List.of(player.m_20185_(), player.m_20186_(), player.m_20189_()));
        }
        assertEquals(0.0F, caio.f_19789_);

        // At y -65 in the commerce level, a single tick is enough for Caio to be sent to the lobby
        // with the void rescue key.
        caio.m_8999_(level, 0.5D, -65.0D, 0.5D, 0.0F, 0.0F);
        test.run("tick 1");
        assertEquals("daltavia_api:lobby", dimension(caio));
        assertEquals("message.daltavia_api.atacadao.void_rescued", last(caio));
    }

    @Test
    void aFailedGenerationMakesTheDimensionUnavailable() {
        TestServer test = new TestServer();
        ServerLevel level = commerce(test.server);
        // Replacing the template's contents with a zero size and no blocks makes generation fail;
        // the two ticks below let it reach that point.
        level.m_215082_().m_230407_(new ResourceLocation("daltavia_api", "atacadao")).orElseThrow()
                .setBlocks(new Vec3i(0, 0, 0), List.of());
        ServerPlayer hugo = test.login("HugoAtac");
        hugo.m_8999_(level, 0.5D, 60.0D, 0.5D, 0.0F, 0.0F);
        test.run("tick 2", "HugoAtac /atacadao");
        // A player already inside is moved to the lobby, and a later request gets the unavailable
        // key.
        assertEquals("daltavia_api:lobby", dimension(hugo));
        assertEquals("message.daltavia_api.atacadao.unavailable", last(hugo));
    }

    @Test
    void arrivalIsTheNearestSafeLodestoneWithinTheRadiusTiesToTheLowestPos() {
        BlockPos origin = new BlockPos(0, 51, 0);
        BlockPos unsafe = new BlockPos(1, 51, 0);
        // This marker is one block past the search radius, so it is ignored even though the
        // resolver accepts it.
        BlockPos far = new BlockPos(CommerceLodestoneArrival.SEARCH_RADIUS + 1, 51, 0);
        List<BlockPos> markers = List.of(far, new BlockPos(0, 51, 3), unsafe, new BlockPos(3, 51, 0), new BlockPos(0, 51, -3));
        Optional<BlockPos> arrival = CommerceLodestoneArrival.nearest(origin, markers,
                marker -> marker.equals(unsafe) ? Optional.empty() : Optional.of(marker.m_7494_()));
        // With the unsafe marker at distance 1 rejected, three remain at distance 3; (0, 51, -3)
        // wins the tie as the lowest position.
        assertEquals(Optional.of(new BlockPos(0, 52, -3)), arrival);
        // When only the out-of-range marker is given, there is no arrival at all.
        assertEquals(Optional.empty(), CommerceLodestoneArrival.nearest(origin, List.of(far), Optional::of));
    }
}
