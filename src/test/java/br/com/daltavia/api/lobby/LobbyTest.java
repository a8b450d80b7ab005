/*
 * Tests the lobby level, a small structure built around a marker block at (0, 74, 0) with its own
 * border and saved version. It covers the hold that keeps players without a completed spawn there,
 * and the /lobby, /spawn and /hometown commands with their combat guard. It also covers the
 * lobby's flight and gravity rules, the /lobbyflight switch, and the refusal of faction actions.
 * Players carrying the persistent daltavia_spawn_complete flag may leave; others are pulled back
 * to the arrival point. Results are read from the message keys each player received, counted per
 * key, and from the player's level and exact position.
 */
package br.com.daltavia.api.lobby;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.daltavia.api.TestServer;
import br.com.daltavia.api.feature.spawn.LobbyPowerPolicy;
import br.com.daltavia.api.feature.spawn.LobbyRulesSavedData;
import br.com.daltavia.api.feature.spawn.LobbySpawnHandler;
import br.com.daltavia.api.feature.spawn.LobbyStructureHandler;
import br.com.daltavia.api.feature.spawn.LobbyStructureSavedData;

import de.teamlapen.vampirism.api.VampirismAPI;
import de.teamlapen.vampirism.api.entity.player.IFactionPlayer;
import de.teamlapen.vampirism.api.event.ActionEvent;

import io.github.edwinmindcraft.origins.api.capabilities.IOriginContainer;

import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.Event;

import org.junit.jupiter.api.Test;

class LobbyTest {
    /**
     * The marker position. ARRIVAL is the block beside it where players are placed, so their
     * coordinates read (-0.5, 74, -0.5), the centre of that block.
     */
    static final BlockPos LODESTONE = new BlockPos(0, 74, 0);
    static final BlockPos ARRIVAL = new BlockPos(-1, 74, -1);

    static ServerLevel lobby(TestServer test) {
        return test.server.m_129880_(LobbySpawnHandler.LOBBY_LEVEL);
    }

    /**
     * Compares the level and the exact coordinates with ==, so expected numbers must match the
     * teleport target exactly, with no tolerance.
     */
    static boolean at(ServerPlayer player, ResourceKey<Level> where, double x, double y, double z) {
        return player.m_9236_().m_46472_().equals(where) && player.m_20185_() == x && player.m_20186_() == y
                && player.m_20189_() == z;
    }

    /**
     * Counts only exact matches of a whole message key among everything the player received.
     */
    static long count(ServerPlayer player, String message) {
        return Collections.frequency(TestServer.messages(player), message);
    }

    /**
     * Logs a player in and sets the persistent flag that marks their spawn as done, which lets
     * them leave the lobby.
     */
    static ServerPlayer completed(TestServer test, String name) {
        ServerPlayer player = test.login(name);
        player.getPersistentData().m_128379_("daltavia_spawn_complete", true);
        return player;
    }

    @Test
    void lobbyIsPlacedOnceWithItsBorderAndAnOlderOneIsReplaced() {
        TestServer test = new TestServer();
        ServerLevel lobby = lobby(test);
        assertTrue(lobby.m_8055_(LODESTONE).m_60713_(Blocks.f_50729_));
        assertTrue(lobby.m_8055_(new BlockPos(-4, 73, -4)).m_60713_(Blocks.f_50069_));
        assertTrue(lobby.m_8055_(new BlockPos(4, 73, 4)).m_60713_(Blocks.f_50069_));
        WorldBorder border = lobby.m_6857_();
        // The centre (0.5, 0.5) is the middle of the marker's block, and size 25 reaches 12.5
        // blocks to each side of it, from -12 to 13.
        assertEquals(List.of(0.5, 0.5, 25.0), List.of(border.centerX(), border.centerZ(), border.size()));
        assertEquals(5, LobbyStructureSavedData.get(test.server).generatedVersion());

        test.run("stop");
        MinecraftServer again = Main.startServer(test.gameDir()); // the stand-in keeps no chunks: an empty lobby
        lobby = again.m_129880_(LobbySpawnHandler.LOBBY_LEVEL);
        // After the restart the level holds no blocks, but version 5 is saved, so nothing is
        // rebuilt on its own.
        assertTrue(lobby.m_8055_(LODESTONE).m_60795_());
        assertEquals(5, LobbyStructureSavedData.get(again).generatedVersion());

        // An entity type in the aether namespace, registered here so the rebuild can be seen to
        // treat it differently from a vanilla item entity.
        EntityType<?> swet = TestServer.register(BuiltInRegistries.f_256780_, "aether:swet",
                () -> new EntityType<PathfinderMob>((type, level) -> new PathfinderMob(type, level) {}, MobCategory.CREATURE));
        Entity aether = swet.m_20615_(lobby);
        Entity item = EntityType.ITEM.m_20615_(lobby);
        for (Entity entity : List.of(aether, item)) {
            entity.m_7678_(2, 74, 2, 0, 0);
            assertTrue(lobby.m_7967_(entity));
        }
        // A block above the floor that the rebuild must clear.
        lobby.m_7731_(new BlockPos(-4, 75, -4), Blocks.f_50652_.m_49966_(), 3);
        // Lowering the saved version to 4 and firing the server-started handler runs the
        // replacement. The aether entity is removed, the item entity stays, the extra block is
        // gone, the marker is back and version 5 is written again.
        LobbyStructureSavedData.get(again).markGenerated(4);
        LobbyStructureHandler.onServerStarted(new ServerStartedEvent(again));
        assertTrue(aether.isRemoved());
        assertFalse(item.isRemoved());
        assertTrue(lobby.m_8055_(new BlockPos(-4, 75, -4)).m_60795_());
        assertTrue(lobby.m_8055_(LODESTONE).m_60713_(Blocks.f_50729_));
        assertEquals(5, LobbyStructureSavedData.get(again).generatedVersion());
    }

    @Test
    void newPlayerWaitsInTheLobbyUntilTheirSpawnIsComplete() {
        TestServer test = new TestServer();
        // Neither player has the completion flag, so both are held in the lobby.
        ServerPlayer ana = test.login("LobAna");
        test.run("login LobBob", "tick 20");
        for (ServerPlayer player : List.of(ana, test.player("LobBob"))) {
            assertTrue(at(player, LobbySpawnHandler.LOBBY_LEVEL, -0.5, 74, -0.5));
            // Their respawn point is set to the arrival block in the lobby level.
            assertEquals(ARRIVAL, player.m_8961_());
            assertEquals(LobbySpawnHandler.LOBBY_LEVEL, player.m_8963_());
            // The waiting notice comes once per login, even across 20 ticks.
            assertEquals(1, count(player, "message.daltavia_api.lobby.waiting"));
            // The hometown command is among the commands sent to the client.
            assertTrue(test.server.m_129892_().sentCommands(player).contains("hometown"));
        }

        // Ana is moved to the overworld without the flag and is brought back within 10 ticks.
        ana.m_8999_(test.server.m_129783_(), 100, 80, 100, 0, 0);
        test.run("tick 10");
        assertTrue(at(ana, LobbySpawnHandler.LOBBY_LEVEL, -0.5, 74, -0.5));

        // With the flag set and a fresh login, she stays where she was and sees no waiting notice.
        ana.getPersistentData().m_128379_("daltavia_spawn_complete", true);
        ana.m_8999_(test.server.m_129783_(), 100, 80, 100, 0, 0);
        test.run("logout LobAna", "login LobAna", "tick 20");
        ana = test.player("LobAna");
        assertTrue(at(ana, Level.f_46428_, 100, 80, 100));
        assertEquals(0, count(ana, "message.daltavia_api.lobby.waiting"));

        ServerPlayer hal = completed(test, "LobHal"); // a human whose hometown is still pending
        IOriginContainer.setOrigin(hal, new ResourceLocation("origins", "origin"), new ResourceLocation("origins", "human"));
        // Hal has the flag but is still kept as a human whose hometown is pending. Dropping him to
        // y -100 under the lobby brings him back to the arrival within 3 ticks, with the void
        // rescue key.
        hal.m_8999_(lobby(test), 0, -100, 0, 0, 0);
        test.run("tick 3");
        assertTrue(at(hal, LobbySpawnHandler.LOBBY_LEVEL, -0.5, 74, -0.5));
        assertEquals(1, count(hal, "message.daltavia_api.spawn.void_rescued"));
    }

    @Test
    void lobbySpawnAndHometownCommandsAndTheCombatGuard() {
        TestServer test = new TestServer();
        ServerLevel overworld = test.server.m_129783_();
        ServerPlayer bia = test.login("LobBia");
        test.run("LobBia /hometown");
        // Bia has no completed spawn, so /hometown repeats the waiting notice: one came at login
        // and one comes now.
        assertEquals(2, count(bia, "message.daltavia_api.lobby.waiting"));
        ServerPlayer gil = test.login("LobGil"); // a human: no plains village in the void overworld yet
        IOriginContainer.setOrigin(gil, new ResourceLocation("origins", "origin"), new ResourceLocation("origins", "human"));
        test.run("LobGil /hometown");
        // A human gets the pending key because the empty overworld has no village to send them to
        // yet.
        assertEquals(1, count(gil, "message.daltavia_api.spawn.pending"));

        ServerPlayer cal = completed(test, "LobCal");
        BlockPos home = new BlockPos(5, 64, 5);
        // Sets Cal's respawn point to home in the overworld; /lobby must leave it unchanged.
        cal.m_9158_(Level.f_46428_, home, 0, true, false);
        cal.m_8999_(overworld, 30, 64, 30, 0, 0);
        test.run("LobCal /lobby");
        assertTrue(at(cal, LobbySpawnHandler.LOBBY_LEVEL, -0.5, 74, -0.5));
        assertEquals(home, cal.m_8961_());
        assertEquals(1, count(cal, "message.daltavia_api.lobby.teleported"));

        // /spawn is delayed: two ticks later Cal is still in the lobby. The teleport then lands at
        // the middle of the home block, 0.1 above its y.
        test.run("LobCal /spawn", "tick 2");
        assertTrue(at(cal, LobbySpawnHandler.LOBBY_LEVEL, -0.5, 74, -0.5));
        test.tickUntil(() -> count(cal, "message.daltavia_api.personal_spawn.teleported") == 1);
        assertTrue(at(cal, Level.f_46428_, 5.5, 64.1, 5.5));

        // Filling the home block makes /spawn report blocked. Clearing the respawn point then
        // gives the missing key, and /hometown for Cal gives the failed key.
        overworld.m_7731_(home, Blocks.f_50069_.m_49966_(), 3);
        test.run("LobCal /spawn");
        test.tickUntil(() -> count(cal, "message.daltavia_api.personal_spawn.blocked") == 1);
        cal.m_9158_(Level.f_46428_, null, 0, false, false);
        test.run("LobCal /spawn", "LobCal /hometown");
        assertEquals(1, count(cal, "message.daltavia_api.personal_spawn.missing"));
        assertEquals(1, count(cal, "message.daltavia_api.spawn.failed"));

        ServerPlayer foe = completed(test, "LobFoe");
        foe.m_8999_(overworld, 30, 64, 30, 0, 0);
        cal.hurt(new DamageSource("arrow", null), 1); // no attacker: no combat
        cal.hurt(new DamageSource("player", cal), 1); // self: no combat
        // Neither hit above counts as combat, so this second /lobby goes through.
        test.run("LobCal /lobby");
        assertEquals(2, count(cal, "message.daltavia_api.lobby.teleported"));
        cal.m_8999_(overworld, 30, 64, 30, 0, 0);
        // Cal hitting Foe puts both in combat. Cal's three commands and Foe's /lobby are all
        // refused, and Cal stays at (30, 64, 30).
        foe.hurt(new DamageSource("player", cal), 1);
        test.run("LobCal /lobby", "LobCal /spawn", "LobCal /hometown", "LobFoe /lobby");
        assertTrue(at(cal, Level.f_46428_, 30, 64, 30));
        assertEquals(3, count(cal, "message.daltavia_api.teleport.in_combat"));
        assertEquals(1, count(foe, "message.daltavia_api.teleport.in_combat"));
        // After Foe dies and Cal logs back in, both teleports go through. Cal's count is read on
        // the player object returned after the new login.
        foe.m_6074_();
        test.run("logout LobCal", "login LobCal", "LobCal /lobby", "LobFoe /lobby");
        assertEquals(1, count(test.player("LobCal"), "message.daltavia_api.lobby.teleported"));
        assertEquals(1, count(foe, "message.daltavia_api.lobby.teleported"));
    }

    @Test
    void flightRulesInTheLobby() {
        TestServer test = new TestServer();
        ServerLevel lobby = lobby(test);
        ServerPlayer cid = test.login("LobCid");
        ServerPlayer dan = test.login("LobDan");
        // Cid gets permission level 2 for /lobbyflight. Cid also starts with both ability flags
        // set, no gravity, fall flying, a vehicle and fall distance 5.
        cid.setPermissionLevel(2);
        cid.m_150110_().f_35936_ = true;
        cid.m_150110_().f_35935_ = true;
        cid.m_20242_(true);
        cid.startFallFlying();
        cid.startRiding(EntityType.ITEM.m_20615_(lobby));
        cid.f_19789_ = 5;
        test.run("tick");
        // One tick in the lobby clears all of these and the fall distance. Vertical speed is
        // -0.08, one tick of gravity from rest.
        assertFalse(cid.m_150110_().f_35936_ || cid.m_150110_().f_35935_ || cid.m_20068_() || cid.m_21255_()
                || cid.m_20159_());
        assertEquals(0, cid.f_19789_);
        assertEquals(-0.08, cid.m_20184_().f_82480_);

        // After a tick on the ground, Cid is given an upward speed of 0.3 while airborne. The
        // speed is left alone for 8 ticks, and on the ninth it is -0.08.
        cid.setOnGround(true);
        test.run("tick");
        cid.setOnGround(false);
        cid.m_20334_(0, 0.3, 0);
        test.run("tick 8");
        assertEquals(0.3, cid.m_20184_().f_82480_);
        test.run("tick");
        assertEquals(-0.08, cid.m_20184_().f_82480_);
        // A block in the aether namespace placed under the arrival exempts Cid: the same upward
        // speed lasts for 20 ticks.
        Block aercloud = TestServer.register(BuiltInRegistries.f_256975_, "aether:blue_aercloud", Block::new);
        lobby.m_7731_(ARRIVAL.m_7495_(), aercloud.m_49966_(), 3);
        cid.m_20334_(0, 0.3, 0);
        test.run("tick 20");
        assertEquals(0.3, cid.m_20184_().f_82480_);
        // With water at the arrival, one tick gives -0.12 instead.
        lobby.m_7731_(ARRIVAL, Blocks.WATER.m_49966_(), 3);
        test.run("tick");
        assertEquals(-0.12, cid.m_20184_().f_82480_);
        // The arrival is set back to air for the rest of the test.
        lobby.m_7731_(ARRIVAL, Blocks.f_50016_.m_49966_(), 3);

        // Using a firework is cancelled, and a message is sent with the cancellation.
        assertTrue(fireworkBlocked(cid));
        assertEquals(1, count(cid, "message.daltavia_api.lobby.firework_blocked"));
        // Below y -70, Cid is rescued to the arrival on the next tick.
        cid.m_7678_(0, -70, 0, 0, 0);
        test.run("tick");
        assertTrue(at(cid, LobbySpawnHandler.LOBBY_LEVEL, -0.5, 74, -0.5));

        // Dan lacks the permission, so the command is unknown to him. Cid's status reports the
        // saved setting, which is blocked at first.
        test.run("LobDan /lobbyflight allow", "LobCid /lobbyflight status");
        assertEquals(1, count(dan, "Unknown or incomplete command"));
        assertTrue(LobbyRulesSavedData.get(test.server).flightRestrictionsEnabled());
        assertEquals(1, count(cid, "message.daltavia_api.lobby.flight_restrictions_status_blocked"));
        // Allowing restores the ability flag and lets fireworks through. Blocking again takes the
        // flag away on the next tick, and leaving for the overworld gives it back a tick later.
        test.run("LobCid /lobbyflight allow", "LobCid /lobbyflight status");
        assertTrue(cid.m_150110_().f_35936_);
        assertFalse(fireworkBlocked(cid));
        assertEquals(1, count(cid, "message.daltavia_api.lobby.flight_restrictions_status_allowed"));
        test.run("LobCid /lobbyflight block", "tick");
        assertFalse(cid.m_150110_().f_35936_);
        cid.m_8999_(test.server.m_129783_(), 0, 80, 0, 0, 0);
        test.run("tick");
        assertTrue(cid.m_150110_().f_35936_);
    }

    /**
     * Posts a right-click with a firework rocket on the Forge bus; the post returns true when a
     * handler cancelled it.
     */
    static boolean fireworkBlocked(ServerPlayer player) {
        return MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, new ItemStack(Items.FIREWORK_ROCKET)));
    }

    @Test
    void factionActionsAreRefusedAndEndedInTheLobby() {
        TestServer test = new TestServer();
        // Eva has the completion flag but starts in the lobby.
        ServerPlayer eva = completed(test, "LobEva");
        var handler = VampirismAPI.getFactionPlayerHandler(eva).orElseThrow();
        handler.joinFaction(VampirismAPI.factionRegistry().getFactionByID(new ResourceLocation("vampirism", "vampire")));
        IFactionPlayer<?> vampire = handler.getCurrentFactionPlayer().orElseThrow();
        ResourceLocation bat = new ResourceLocation("vampirism", "bat");
        // In the lobby the bat action cannot start. An update event is denied and set to override
        // deactivation.
        assertFalse(vampire.getActionHandler().activateAction(bat));
        assertEquals(Event.Result.DENY, update(vampire).getResult());
        assertTrue(update(vampire).shouldOverrideDeactivation());

        // In the overworld the same action starts, and updates keep the default result.
        eva.m_8999_(test.server.m_129783_(), 0, 80, 0, 0, 0);
        assertTrue(vampire.getActionHandler().activateAction(bat));
        assertEquals(Event.Result.DEFAULT, update(vampire).getResult());
        test.run("LobEva /lobby");
        // Going back through /lobby ends the running action.
        assertFalse(vampire.getActionHandler().isActionActive(bat));

        Entity item = EntityType.ITEM.m_20615_(lobby(test));
        // Only Eva, a player now back in the lobby, is blocked; a non-player entity in the lobby
        // and null both return false.
        assertFalse(LobbyPowerPolicy.powersBlocked(item));
        assertFalse(LobbyPowerPolicy.powersBlocked(null));
        assertTrue(LobbyPowerPolicy.powersBlocked(eva));
    }

    /**
     * Builds an update event for the bat action, posts it to the Forge bus and returns it, so
     * callers can read the result the handlers set.
     */
    static ActionEvent.ActionUpdateEvent update(IFactionPlayer<?> player) {
        var event = new ActionEvent.ActionUpdateEvent(player, new ResourceLocation("vampirism", "bat"));
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }
}
