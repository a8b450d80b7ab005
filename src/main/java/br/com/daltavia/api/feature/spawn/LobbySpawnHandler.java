/*
 * Moves each player from a lobby dimension to a home spawn shared by everyone of their race, and
 * enforces movement rules while they are in the lobby. Login, tick and respawn events send any
 * player without the completion flag to the lobby. Every tenth tick, the race reported by
 * OriginRaceResolver is matched to a RaceSpawnProfile, and assignRaceSpawn stores a shared spawn
 * point in RaceSpawnSavedData and sets the flag. Persistent player data holds the flag, the race,
 * per-home revision numbers and lobby flight state. The in-memory WAITING_HOMETOWN map keeps
 * /hometown requests alive until the spawn is ready. Teleports run through PublicTeleportGuard
 * and, for homes, PreloadedTeleportService.
 */
package br.com.daltavia.api.feature.spawn;

import br.com.daltavia.api.DaltaviaApi;
import br.com.daltavia.api.feature.teleport.PreloadedTeleportService;
import br.com.daltavia.api.feature.teleport.PublicTeleportGuard;

import com.mojang.brigadier.CommandDispatcher;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.FireworkRocketItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class LobbySpawnHandler {
    /**
     * Key of the lobby dimension daltavia_api:lobby; comparing the player's level key with it
     * decides whether the lobby rules apply.
     */
    public static final ResourceKey<Level> LOBBY_LEVEL = ResourceKey.m_135785_(
            Registries.f_256858_,
            new ResourceLocation("daltavia_api", "lobby"));
    static final BlockPos LOBBY_POSITION = new BlockPos(0, 128, 0);

    /**
     * Boolean flag in player persistent data; a missing key reads as false, so a new player counts
     * as incomplete until assignRaceSpawn sets it.
     */
    private static final String COMPLETE_KEY = "daltavia_spawn_complete";
    /**
     * Race id stored as a string; storedRaceId parses it, and synchronizeChangedRace compares it
     * with the live race.
     */
    private static final String RACE_KEY = "daltavia_spawn_race";
    /**
     * The three revision pairs below work the same way: assignRaceSpawn writes the current number,
     * and a stored value below it triggers reassignment. A missing key reads 0, so 0 < 7 reassigns
     * every human whose home was never revised.
     */
    private static final String HUMAN_HOME_REVISION_KEY = "daltavia_human_home_revision";
    private static final int HUMAN_HOME_REVISION = 7;
    private static final String AQUATIC_HOME_REVISION_KEY = "daltavia_aquatic_home_revision";
    private static final int AQUATIC_HOME_REVISION = 8;
    private static final String WEREWOLF_HOME_REVISION_KEY = "daltavia_werewolf_home_revision";
    private static final int WEREWOLF_HOME_REVISION = 9;
    /**
     * These four lobby keys are never copied by onPlayerClone, so a new player entity starts
     * without flight override, air ticks or grace.
     */
    private static final String LOBBY_FLIGHT_OVERRIDE_KEY = "daltavia_lobby_flight_override";
    private static final String LOBBY_PREVIOUS_MAYFLY_KEY = "daltavia_lobby_previous_mayfly";
    private static final String LOBBY_AIR_TICKS_KEY = "daltavia_lobby_air_ticks";
    private static final String LOBBY_AERCLOUD_GRACE_KEY = "daltavia_lobby_aercloud_grace";
    private static final ResourceLocation BLUE_AERCLOUD_ID = new ResourceLocation("aether", "blue_aercloud");
    private static final ResourceLocation HUMAN_RACE_ID = new ResourceLocation("origins", "human");

    /**
     * Player UUID to the race id that was live when a hometown move was queued; held in memory
     * only and cleared on logout, clone and server stop.
     */
    private static final Map<UUID, ResourceLocation> WAITING_HOMETOWN = new HashMap<>();
    /**
     * Maximum upward velocity per tick for a player in lobby water who is off the ground, so they
     * keep sinking at least this fast.
     */
    private static final double LOBBY_WATER_SINK_SPEED = -0.12;
    /**
     * Consecutive airborne ticks allowed before the downward push starts; the ninth tick is the
     * first counted as sustained.
     */
    private static final int MAXIMUM_NORMAL_AIR_TICKS = 8;
    /**
     * Grace length in ticks, refilled on every tick the player is near a blue aercloud.
     */
    private static final int BLUE_AERCLOUD_GRACE_TICKS = 60;

    private LobbySpawnHandler() {}

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Commands are registered again on every login. The log line reports whether a "hometown"
        // node exists in the dispatcher root and whether its requires predicate accepts this
        // player's source.
        var server = player.m_20194_();
        if (server != null) {
            installCommands(server);
            server.m_129892_().m_82095_(player);
            DaltaviaApi.LOGGER.info("Synced Daltavia /hometown command to {}: registered={}, usable={}",
                    player.m_36316_().getName(),
                    server.m_129892_().m_82094_().getRoot().getChild("hometown") != null,
                    server.m_129892_().m_82094_().getRoot().getChild("hometown") != null
                            && server.m_129892_().m_82094_().getRoot().getChild("hometown").canUse(player.m_20203_()));
        }

        // Incomplete players go to the lobby with the waiting message and their respawn point set
        // there.
        if (!isComplete(player)) {
            enterLobby(player, true, true);
        }
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Any queued hometown move is dropped, because the new entity starts without one.
        WAITING_HOMETOWN.remove(event.getEntity().m_20148_());

        var originalData = event.getOriginal().getPersistentData();
        var newData = event.getEntity().getPersistentData();
        // Each key is copied only when present, so a missing key stays missing instead of being
        // written as false or 0.
        if (originalData.m_128441_(COMPLETE_KEY)) {
            newData.m_128379_(COMPLETE_KEY, originalData.m_128471_(COMPLETE_KEY));
        }
        if (originalData.m_128441_(RACE_KEY)) {
            newData.m_128359_(RACE_KEY, originalData.m_128461_(RACE_KEY));
        }
        if (originalData.m_128441_(HUMAN_HOME_REVISION_KEY)) {
            newData.m_128405_(HUMAN_HOME_REVISION_KEY, originalData.m_128451_(HUMAN_HOME_REVISION_KEY));
        }
        if (originalData.m_128441_(AQUATIC_HOME_REVISION_KEY)) {
            newData.m_128405_(AQUATIC_HOME_REVISION_KEY, originalData.m_128451_(AQUATIC_HOME_REVISION_KEY));
        }
        if (originalData.m_128441_(WEREWOLF_HOME_REVISION_KEY)) {
            newData.m_128405_(WEREWOLF_HOME_REVISION_KEY, originalData.m_128451_(WEREWOLF_HOME_REVISION_KEY));
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs at the lowest priority, once per tick in the END phase, and only for a ServerPlayer
        // on a level whose f_46443_ flag is false.
        if (event.phase != TickEvent.Phase.END
                || event.player.m_9236_().f_46443_
                || !(event.player instanceof ServerPlayer player)) {
            return;
        }

        // Lobby movement is enforced on every tick; only the race work further down is throttled.
        boolean inLobby = player.m_9236_().m_46472_().equals(LOBBY_LEVEL);
        boolean flightRestrictionsEnabled = flightRestrictionsEnabled(player);
        if (inLobby) {
            enforceLobbyMovement(player, flightRestrictionsEnabled);
            player.f_19789_ = 0.0F;
            // Falling below the lobby level's m_141937_ value starts a rescue, and the rest of
            // this tick is skipped.
            if (player.m_20186_() < player.m_9236_().m_141937_()) {
                rescueFromLobbyVoid(player);
                return;
            }
        } else {
            // Outside the lobby any flight override stored there is undone, so leaving the lobby
            // gives the saved value back.
            restoreLobbyFlightAbility(player);
        }

        // The work below runs only when the tick counter is a multiple of 10, e.g. at counts 0, 10
        // and 20.
        if (player.f_19797_ % 10 != 0) {
            return;
        }

        // Completed players only get upkeep: the one-time village pass, reassignment after a race
        // or revision change, and any queued hometown move.
        if (isComplete(player)) {
            neutralizeHumanVillageIfNeeded(player);
            synchronizeChangedRace(player);
            finishWaitingHometown(player);
            return;
        }

        // An incomplete player outside the lobby is sent back quietly, and the respawn point is
        // set to the lobby arrival.
        if (!player.m_9236_().m_46472_().equals(LOBBY_LEVEL)) {
            enterLobby(player, false, true);
            return;
        }

        // Assignment is tried again on every tenth tick until it sets the completion flag.
        findRaceSelection(player).ifPresent(selection -> assignRaceSpawn(player, selection));
        finishWaitingHometown(player);
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        WAITING_HOMETOWN.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.m_20194_() == null) {
            return;
        }

        findRaceSelection(player)
                .filter(selection -> "werewolf_village".equals(selection.profile().structureGroup()))
                .ifPresent(selection -> RaceSpawnSavedData.get(player.m_20194_())
                        .get(selection.profile().sharedSpawnKey())
                        .filter(spawn -> spawn.position().equals(player.m_8961_())
                                && spawn.dimension().equals(player.m_8963_()))
                        .ifPresent(spawn -> {
                            ServerLevel level = player.m_20194_().m_129880_(spawn.dimension());
                            if (level == null || !WerewolfVillageLocator.isReady(level, spawn.position())) {
                                player.getPersistentData().m_128379_(COMPLETE_KEY, false);
                                enterLobby(player, true, true);
                                if (level != null) {
                                    WerewolfVillageLocator.request(level);
                                }
                            }
                        }));
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        WAITING_HOMETOWN.clear();
    }

    private static void finishWaitingHometown(ServerPlayer player) {
        // Only players with a queued move go further; the rest return at once.
        ResourceLocation expected = WAITING_HOMETOWN.get(player.m_20148_());
        if (expected == null) {
            return;
        }

        // The queued move is cancelled when the m_6084_ check fails or the live race no longer
        // equals the race recorded when the move was queued.
        if (!player.m_6084_() || OriginRaceResolver.findRace(player).filter(expected::equals).isEmpty()) {
            WAITING_HOMETOWN.remove(player.m_20148_());
            return;
        }

        // If the home is not ready yet, the entry stays and this check repeats on the next tenth
        // tick.
        if (isComplete(player) && storedRaceSpawn(player).isPresent()) {
            WAITING_HOMETOWN.remove(player.m_20148_());
            // The entry is removed before teleporting, so a teleport that queues itself again, as
            // a not-ready werewolf village does, leaves a fresh entry.
            PublicTeleportGuard.execute(player, () -> teleportToRacialSpawn(player, true));
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        var dispatcher = event.getDispatcher();
        registerRacialSpawnCommand(dispatcher);
        registerBedSpawnCommand(dispatcher);
        registerLobbyCommand(dispatcher);
        registerLobbyFlightCommand(dispatcher);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onServerStarted(ServerStartedEvent event) {
        // Registers the same four commands on the live dispatcher once the server has started.
        installCommands(event.getServer());
        DaltaviaApi.LOGGER.info("Installed Daltavia /hometown and /lobby commands after other mods");
    }

    private static void installCommands(MinecraftServer server) {
        // Same registrations as onRegisterCommands, applied to the server's current dispatcher;
        // called at startup and on every login.
        var dispatcher = server.m_129892_().m_82094_();
        registerRacialSpawnCommand(dispatcher);
        registerBedSpawnCommand(dispatcher);
        registerLobbyCommand(dispatcher);
        registerLobbyFlightCommand(dispatcher);
    }

    private static void registerRacialSpawnCommand(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Only a source whose m_81373_ is a ServerPlayer can use it; the int from
        // PublicTeleportGuard becomes the command result.
        dispatcher.register(Commands.m_82127_("hometown")
                .requires(source -> source.m_81373_() instanceof ServerPlayer)
                .executes(context -> {
                    ServerPlayer player = context.getSource().m_81375_();
                    return PublicTeleportGuard.execute(player, () -> teleportToRacialSpawn(player, true));
                }));
    }

    private static void registerBedSpawnCommand(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("spawn")
                .requires(source -> source.m_81373_() instanceof ServerPlayer)
                .executes(context -> {
                    ServerPlayer player = context.getSource().m_81375_();
                    return PublicTeleportGuard.execute(player, () -> teleportToPersonalSpawn(player));
                }));
    }

    private static void registerLobbyCommand(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("lobby")
                .requires(source -> source.m_81373_() instanceof ServerPlayer)
                .executes(context -> {
                    ServerPlayer player = context.getSource().m_81375_();
                    return PublicTeleportGuard.execute(player, () -> teleportToLobby(player));
                }));
    }

    private static void registerLobbyFlightCommand(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Needs a source passing m_6761_(2). The bare command behaves like the status subcommand.
        dispatcher.register(Commands.m_82127_("lobbyflight")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("block")
                        .executes(context -> setLobbyFlightRestrictions(context.getSource(), true)))
                .then(Commands.m_82127_("allow")
                        .executes(context -> setLobbyFlightRestrictions(context.getSource(), false)))
                .then(Commands.m_82127_("status")
                        .executes(context -> showLobbyFlightRestrictionStatus(context.getSource())))
                .executes(context -> showLobbyFlightRestrictionStatus(context.getSource())));
    }

    /**
     * Blocks fireworks in the lobby while flight restrictions are enabled.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onFireworkUse(PlayerInteractEvent.RightClickItem event) {
        boolean isFirework = event.getItemStack().m_41720_() instanceof FireworkRocketItem;
        blockLobbyFirework(event, isFirework);
    }

    /**
     * Same firework check for a right-click on a block.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onFireworkUseOnBlock(PlayerInteractEvent.RightClickBlock event) {
        boolean isFirework = event.getItemStack().m_41720_() instanceof FireworkRocketItem;
        blockLobbyFirework(event, isFirework);
    }

    private static void blockLobbyFirework(PlayerInteractEvent event, boolean isFirework) {
        // Events whose level has f_46443_ set are ignored, so the check runs only for server-side
        // levels.
        if (!isFirework || event.getLevel().f_46443_) {
            return;
        }

        if (event.getEntity() instanceof ServerPlayer player
                && player.m_9236_().m_46472_().equals(LOBBY_LEVEL)
                && flightRestrictionsEnabled(player)) {
            // Cancels the use with a FAIL result, then sends the translated notice with the
            // m_5661_ flag set to true.
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
            player.m_5661_(Component.m_237115_("message.daltavia_api.lobby.firework_blocked"), true);
        }
    }

    /**
     * Returns 0 when the lobby cannot be entered, else 1; the respawn point is not changed.
     */
    private static int teleportToLobby(ServerPlayer player) {
        if (!enterLobby(player, false, false)) {
            return 0;
        }

        player.m_213846_(Component.m_237115_("message.daltavia_api.lobby.teleported"));
        return 1;
    }

    /** Moves the player to the lobby without changing their respawn point. */
    public static boolean rescueToLobby(ServerPlayer player) {
        return enterLobby(player, false, false);
    }

    /**
     * Returns 1 when the move is queued or handled, 0 when it cannot run, and otherwise the result
     * of PreloadedTeleportService.request. sendMessages false suppresses every chat message here,
     * as used by the void rescue.
     */
    private static int teleportToRacialSpawn(ServerPlayer player, boolean sendMessages) {
        Optional<RaceSelection> selection = findRaceSelection(player);
        // The reassignment check runs first, so a player whose race changed gets the new race's
        // spawn before the stored spawn is read.
        synchronizeChangedRace(player);

        // An incomplete player gets one assignment attempt now. If it still fails, a player with a
        // known race is queued, and either case returns 1.
        if (!isComplete(player)) {
            selection.ifPresent(value -> assignRaceSpawn(player, value));
            if (!isComplete(player)) {
                if (selection.isPresent()) {
                    WAITING_HOMETOWN.put(player.m_20148_(), selection.get().raceId());
                    if (sendMessages) {
                        player.m_213846_(Component.m_237115_("message.daltavia_api.spawn.pending"));
                    }
                } else if (sendMessages) {
                    player.m_213846_(Component.m_237115_("message.daltavia_api.lobby.waiting"));
                }
                return 1;
            }
        }

        var server = player.m_20194_();
        if (server == null) {
            return 0;
        }

        // The spawn comes from the stored race key, not the live selection; a werewolf race also
        // needs a ready village here.
        Optional<RaceSpawnSavedData.SpawnPoint> racialSpawn = storedRaceSpawn(player);
        if (racialSpawn.isEmpty()) {
            // With a live race but no spawn yet the move is queued and returns 1; with no race at
            // all it fails with 0.
            if (selection.isPresent()) {
                WAITING_HOMETOWN.put(player.m_20148_(), selection.get().raceId());
                if (sendMessages) {
                    player.m_213846_(Component.m_237115_("message.daltavia_api.spawn.pending"));
                }
                return 1;
            }
            if (sendMessages) {
                player.m_213846_(Component.m_237115_("message.daltavia_api.spawn.failed"));
            }
            return 0;
        }

        BlockPos position = racialSpawn.get().position();
        ServerLevel target = server.m_129880_(racialSpawn.get().dimension());
        if (target == null) {
            return 0;
        }
        Vec3 destination = Vec3.m_82539_(position);
        // The callback runs after the target area is prepared. It returns false when it does not
        // move the player: a werewolf village that is still not ready is requested again and the
        // move queued.
        return PreloadedTeleportService.request(player, target, position, () -> {
            if (selection.isPresent()
                    && "werewolf_village".equals(selection.get().profile().structureGroup())
                    && !WerewolfVillageLocator.isReady(target, position)) {
                WerewolfVillageLocator.request(target);
                WAITING_HOMETOWN.put(player.m_20148_(), selection.get().raceId());
                if (sendMessages) {
                    player.m_213846_(Component.m_237115_("message.daltavia_api.spawn.pending"));
                }
                return false;
            }
            player.m_8127_();
            player.m_20242_(false);
            player.f_19789_ = 0.0F;
            player.m_8999_(target, destination.f_82479_, destination.f_82480_, destination.f_82481_, player.m_146908_(), player.m_146909_());
            if (sendMessages) {
                player.m_213846_(Component.m_237115_("message.daltavia_api.spawn.teleported"));
            }
            return true;
        });
    }

    /**
     * Uses the player's own respawn position and dimension; a null position or missing level gives
     * the missing message and 0.
     */
    private static int teleportToPersonalSpawn(ServerPlayer player) {
        var server = player.m_20194_();
        BlockPos respawnPosition = player.m_8961_();
        if (server == null || respawnPosition == null) {
            player.m_213846_(Component.m_237115_("message.daltavia_api.personal_spawn.missing"));
            return 0;
        }

        ServerLevel target = server.m_129880_(player.m_8963_());
        if (target == null) {
            player.m_213846_(Component.m_237115_("message.daltavia_api.personal_spawn.missing"));
            return 0;
        }

        return PreloadedTeleportService.request(player, target, respawnPosition,
                () -> teleportToLoadedPersonalSpawn(player, target, respawnPosition));
    }

    /**
     * Player.m_36130_ is given the respawn angle and the forced flag from m_8964_. An empty result
     * means the spot is blocked: the player gets a message and is not moved.
     */
    private static boolean teleportToLoadedPersonalSpawn(
            ServerPlayer player, ServerLevel target, BlockPos respawnPosition) {
        boolean forced = player.m_8964_();
        Optional<Vec3> safePosition = Player.m_36130_(
                target, respawnPosition, player.m_8962_(), forced, true);
        if (safePosition.isEmpty()) {
            player.m_213846_(Component.m_237115_("message.daltavia_api.personal_spawn.blocked"));
            return false;
        }

        Vec3 destination = safePosition.get();
        player.m_8127_();
        player.m_20242_(false);
        player.f_19789_ = 0.0F;
        // Yaw comes from the respawn angle m_8962_; pitch is 0.
        player.m_8999_(
                target,
                destination.f_82479_,
                destination.f_82480_,
                destination.f_82481_,
                player.m_8962_(),
                0.0F);
        player.m_213846_(Component.m_237115_("message.daltavia_api.personal_spawn.teleported"));
        return true;
    }

    private static int setLobbyFlightRestrictions(CommandSourceStack source, boolean enabled) {
        var server = source.m_81377_();
        // The setting is persisted in LobbyRulesSavedData, so it outlasts restarts.
        LobbyRulesSavedData.get(server).setFlightRestrictionsEnabled(enabled);

        // When flight is allowed, saved flight values are given back at once to everyone in the
        // lobby, without waiting for their next tick.
        if (!enabled) {
            server.m_6846_().m_11314_().stream()
                    .filter(player -> player.m_9236_().m_46472_().equals(LOBBY_LEVEL))
                    .forEach(LobbySpawnHandler::restoreLobbyFlightAbility);
        }

        String messageKey = enabled
                ? "message.daltavia_api.lobby.flight_restrictions_blocked"
                : "message.daltavia_api.lobby.flight_restrictions_allowed";
        source.m_288197_(() -> Component.m_237115_(messageKey), true);
        return 1;
    }

    private static int showLobbyFlightRestrictionStatus(CommandSourceStack source) {
        boolean enabled = LobbyRulesSavedData.get(source.m_81377_()).flightRestrictionsEnabled();
        String messageKey = enabled
                ? "message.daltavia_api.lobby.flight_restrictions_status_blocked"
                : "message.daltavia_api.lobby.flight_restrictions_status_allowed";
        source.m_288197_(() -> Component.m_237115_(messageKey), false);
        // The result is 1 when flight is blocked and 0 when allowed, so the command result reports
        // the state.
        return enabled ? 1 : 0;
    }

    private static boolean flightRestrictionsEnabled(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        // With no server, restrictions count as disabled.
        return server != null && LobbyRulesSavedData.get(server).flightRestrictionsEnabled();
    }

    /**
     * Limits flight and artificial lift in the lobby while restrictions are enabled,
     * and pulls players in water downward.
     */
    private static void enforceLobbyMovement(ServerPlayer player, boolean flightRestrictionsEnabled) {
        // Any of these five checks counts as artificial flight, including the mob effect f_19620_.
        boolean artificialFlight = player.m_21255_()
                || player.m_150110_().f_35935_
                || player.m_150110_().f_35936_
                || player.m_20068_()
                || player.m_21023_(MobEffects.f_19620_);
        // The grace counter is updated on every lobby tick before the branch below. With
        // restrictions disabled, restoreLobbyFlightAbility then removes it again.
        boolean blueAercloudLaunch = updateBlueAercloudGrace(player);

        if (player.m_6069_()) {
            player.m_20282_(false);
        }

        // With restrictions on, flight abilities are stripped, and each check below undoes one of
        // the states counted in artificialFlight.
        if (!flightRestrictionsEnabled) {
            restoreLobbyFlightAbility(player);
        } else {
            suppressLobbyFlightAbility(player);

            if (player.m_20159_()) {
                player.m_8127_();
            }
            if (player.m_20068_()) {
                player.m_20242_(false);
            }
            if (player.m_21255_()) {
                player.m_36321_();
            }
        }

        // Water takes precedence over the air checks and runs even with restrictions disabled; it
        // also resets the air counter and ends any aercloud grace.
        if (player.m_20072_()) {
            // Water pulls the player downward.
            player.getPersistentData().m_128405_(LOBBY_AIR_TICKS_KEY, 0);
            player.getPersistentData().m_128473_(LOBBY_AERCLOUD_GRACE_KEY);
            Vec3 movement = player.m_20184_();
            // On the ground upward motion is capped at 0, and off the ground at -0.12. For
            // example, 0.3 off the ground becomes -0.12, while -0.2 stays as it is.
            double verticalMovement = player.m_20096_()
                    ? Math.min(movement.f_82480_, 0.0)
                    : Math.min(movement.f_82480_, LOBBY_WATER_SINK_SPEED);
            // Velocity and the f_19864_ flag are written only when the cap actually changed the
            // value.
            if (Double.compare(verticalMovement, movement.f_82480_) != 0) {
                player.m_20334_(movement.f_82479_, verticalMovement, movement.f_82481_);
                player.f_19864_ = true;
            }
            return;
        }

        // With restrictions disabled the air counter is dropped and no downward push applies.
        if (!flightRestrictionsEnabled) {
            player.getPersistentData().m_128473_(LOBBY_AIR_TICKS_KEY);
            return;
        }

        // Ground contact resets the counter; otherwise it rises by one from the stored value,
        // which reads 0 when missing. On the ninth airborne tick it is 9 > 8, so movement counts
        // as sustained.
        int airTicks = player.m_20096_() ? 0 : player.getPersistentData().m_128451_(LOBBY_AIR_TICKS_KEY) + 1;
        player.getPersistentData().m_128405_(LOBBY_AIR_TICKS_KEY, airTicks);

        boolean sustainedAirborneMovement = airTicks > MAXIMUM_NORMAL_AIR_TICKS;
        // && binds tighter than ||: artificial flight is always pushed down, but sustained airtime
        // is excused during aercloud grace. Players on the ground are never pushed.
        if ((artificialFlight || sustainedAirborneMovement && !blueAercloudLaunch) && !player.m_20096_()) {
            Vec3 movement = player.m_20184_();
            // Upward or weak downward motion is capped at -0.08 per tick; faster falls are left
            // alone.
            double verticalMovement = Math.min(movement.f_82480_, -0.08);
            if (Double.compare(verticalMovement, movement.f_82480_) != 0) {
                player.m_20334_(movement.f_82479_, verticalMovement, movement.f_82481_);
                player.f_19864_ = true;
            }
        }
    }

    /** Grants a short grace window while the player is on or just above a Blue Aercloud. */
    private static boolean updateBlueAercloudGrace(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // A missing key reads 0. Near an aercloud the value refills to 60; away from one it drops
        // by one per tick. The method returns true for the 59 ticks after the last near tick, and
        // the key is removed when the value reaches 0.
        int remaining = data.m_128451_(LOBBY_AERCLOUD_GRACE_KEY);
        if (isNearBlueAercloud(player)) {
            remaining = BLUE_AERCLOUD_GRACE_TICKS;
        } else if (remaining > 0) {
            remaining--;
        }

        if (remaining > 0) {
            data.m_128405_(LOBBY_AERCLOUD_GRACE_KEY, remaining);
            return true;
        }

        data.m_128473_(LOBBY_AERCLOUD_GRACE_KEY);
        return false;
    }

    private static boolean isNearBlueAercloud(ServerPlayer player) {
        double feetY = player.m_20191_().f_82289_;
        // Checks three blocks in the player's x/z column, at 0.15, 1.15 and 2.15 below the bottom
        // of the bounding box.
        for (int depth = 0; depth <= 2; depth++) {
            BlockPos position = BlockPos.m_274561_(player.m_20185_(), feetY - 0.15 - depth, player.m_20189_());
            ResourceLocation blockId = BuiltInRegistries.f_256975_.m_7981_(
                    player.m_9236_().m_8055_(position).m_60734_());
            if (BLUE_AERCLOUD_ID.equals(blockId)) {
                return true;
            }
        }
        return false;
    }

    private static void suppressLobbyFlightAbility(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // The previous f_35936_ value is saved only on the first suppression. Later ticks would
        // otherwise overwrite it with the already-cleared false.
        if (!data.m_128471_(LOBBY_FLIGHT_OVERRIDE_KEY)) {
            data.m_128379_(LOBBY_FLIGHT_OVERRIDE_KEY, true);
            data.m_128379_(LOBBY_PREVIOUS_MAYFLY_KEY, player.m_150110_().f_35936_);
        }

        boolean changed = player.m_150110_().f_35935_ || player.m_150110_().f_35936_;
        player.m_150110_().f_35935_ = false;
        player.m_150110_().f_35936_ = false;
        // m_6885_ is called only when one of the two flags was true before clearing.
        if (changed) {
            player.m_6885_();
        }
    }

    private static void restoreLobbyFlightAbility(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // Air and grace counters are always cleared, even when no flight override was stored.
        data.m_128473_(LOBBY_AIR_TICKS_KEY);
        data.m_128473_(LOBBY_AERCLOUD_GRACE_KEY);
        if (!data.m_128471_(LOBBY_FLIGHT_OVERRIDE_KEY)) {
            return;
        }

        // Only f_35936_ is restored from the saved value; f_35935_ stays as the suppression left
        // it. Both override keys are removed first, so the restore runs once.
        boolean previousMayfly = data.m_128471_(LOBBY_PREVIOUS_MAYFLY_KEY);
        data.m_128473_(LOBBY_FLIGHT_OVERRIDE_KEY);
        data.m_128473_(LOBBY_PREVIOUS_MAYFLY_KEY);

        if (player.m_150110_().f_35936_ != previousMayfly) {
            player.m_150110_().f_35936_ = previousMayfly;
            player.m_6885_();
        }
    }

    private static void rescueFromLobbyVoid(ServerPlayer player) {
        // A completed player whose home move returns 1, whether moved or queued, is then placed
        // back in the lobby without changing the respawn point. Otherwise the lobby becomes the
        // respawn point.
        if (isComplete(player) && teleportToRacialSpawn(player, false) == 1) {
            player.m_213846_(Component.m_237115_("message.daltavia_api.spawn.void_rescued"));
            enterLobby(player, false, false); // waits on the lobby floor until the hometown move runs
        } else {
            enterLobby(player, false, true);
        }
    }

    /**
     * Returns false, and logs an error, only when the server or lobby level is missing; announce
     * sends the waiting message, and setRespawn makes the arrival the respawn point.
     */
    private static boolean enterLobby(ServerPlayer player, boolean announce, boolean setRespawn) {
        var server = player.m_20194_();
        ServerLevel lobby = server == null ? null : server.m_129880_(LOBBY_LEVEL);
        if (lobby == null) {
            DaltaviaApi.LOGGER.error("Lobby dimension {} is unavailable", LOBBY_LEVEL.m_135782_());
            return false;
        }

        // The arrival comes from LobbyStructureHandler, and m_46745_ is called with it before the
        // move.
        BlockPos arrival = LobbyStructureHandler.findLobbyArrival(lobby);
        lobby.m_46745_(arrival);

        if (setRespawn) {
            player.m_9158_(LOBBY_LEVEL, arrival, 0.0F, true, false);
        }

        player.m_8127_();
        player.m_20242_(false);
        player.f_19789_ = 0.0F;
        // Adding 0.5 centers the player on the arrival block in x and z; yaw and pitch are reset
        // to 0.
        player.m_8999_(lobby, arrival.m_123341_() + 0.5, arrival.m_123342_(), arrival.m_123343_() + 0.5, 0.0F, 0.0F);

        if (announce) {
            player.m_213846_(Component.m_237115_("message.daltavia_api.lobby.waiting"));
        }
        return true;
    }

    private static void assignRaceSpawn(ServerPlayer player, RaceSelection selection) {
        var server = player.m_20194_();
        if (server == null) {
            return;
        }

        // Store the race immediately, even if its spawn is not ready yet.
        player.getPersistentData().m_128359_(RACE_KEY, selection.raceId().toString());

        // Spawn points are keyed by the profile's shared key, so the first player to locate one
        // fixes it for every race using that key.
        RaceSpawnSavedData data = RaceSpawnSavedData.get(server);
        var sharedSpawnKey = selection.profile().sharedSpawnKey();
        var spawnPoint = data.get(sharedSpawnKey).orElse(null);
        // A werewolf village must report ready before anything is assigned. The spawn is then read
        // again, replacing the value fetched before the request.
        if ("werewolf_village".equals(selection.profile().structureGroup())) {
            Optional<BlockPos> ready = WerewolfVillageLocator.request(server.m_129783_());
            if (ready.isEmpty()) {
                return;
            }
            spawnPoint = data.get(sharedSpawnKey).orElse(null);
        }

        // Without a stored point one is located in the overworld and saved under the Level
        // constant f_46428_. A human profile with no result waits silently; any other profile logs
        // an error. Both return before the completion flag is set.
        if (spawnPoint == null) {
            ServerLevel overworld = server.m_129783_();
            Optional<BlockPos> position = RaceSpawnLocator.locate(overworld, selection.profile());
            if (position.isEmpty()) {
                if ("human".equals(selection.profile().structureGroup())) {
                    // Keep the player in the lobby until a village location is found.
                    return;
                }
                DaltaviaApi.LOGGER.error("Could not assign racial spawn for {}", selection.raceId());
                return;
            }
            spawnPoint = data.put(sharedSpawnKey, new RaceSpawnSavedData.SpawnPoint(Level.f_46428_, position.get()));
        }

        // The dimension is checked before the flag is set, so a failure leaves the player
        // incomplete, and the next tenth tick tries again.
        if (server.m_129880_(spawnPoint.dimension()) == null) {
            DaltaviaApi.LOGGER.error("Racial spawn dimension {} is unavailable", spawnPoint.dimension().m_135782_());
            return;
        }

        BlockPos position = spawnPoint.position();

        player.getPersistentData().m_128379_(COMPLETE_KEY, true);
        player.getPersistentData().m_128359_(RACE_KEY, selection.raceId().toString());
        // The home becomes the respawn point, and revision numbers are written only for profiles
        // matching each rule.
        player.m_9158_(spawnPoint.dimension(), position, 0.0F, true, true);
        if (HUMAN_RACE_ID.equals(selection.raceId())) {
            player.getPersistentData().m_128405_(HUMAN_HOME_REVISION_KEY, HUMAN_HOME_REVISION);
        }
        if (selection.profile().environment() == RaceSpawnProfile.Environment.AQUATIC) {
            player.getPersistentData().m_128405_(AQUATIC_HOME_REVISION_KEY, AQUATIC_HOME_REVISION);
        }
        if ("werewolf_village".equals(selection.profile().structureGroup())) {
            player.getPersistentData().m_128405_(WEREWOLF_HOME_REVISION_KEY, WEREWOLF_HOME_REVISION);
        }
        player.m_213846_(Component.m_237110_("message.daltavia_api.spawn.assigned", selection.raceId().toString()));
    }

    private static Optional<RaceSelection> findRaceSelection(ServerPlayer player) {
        // Empty when the player has no race or no RaceSpawnProfile matches that race.
        return OriginRaceResolver.findRace(player)
                .flatMap(raceId -> RaceSpawnProfile.find(raceId).map(profile -> new RaceSelection(raceId, profile)));
    }

    private static void synchronizeChangedRace(ServerPlayer player) {
        Optional<ResourceLocation> storedRace = storedRaceId(player);
        // Reassigns when the stored race is missing or differs, when the shared spawn is gone, or
        // when a revision is behind. For example, a human with stored revision 6 is reassigned,
        // while one with 7 is not.
        findRaceSelection(player)
                .filter(selection -> storedRace.isEmpty()
                        || !selection.raceId().equals(storedRace.get())
                        || isSharedRaceSpawnMissing(player, selection.profile())
                        || needsAquaticHomeMigration(selection.profile(), player.getPersistentData())
                        || needsWerewolfHomeMigration(selection.profile(), player.getPersistentData())
                        || HUMAN_RACE_ID.equals(selection.raceId())
                        && player.getPersistentData().m_128451_(HUMAN_HOME_REVISION_KEY) < HUMAN_HOME_REVISION)
                .ifPresent(selection -> assignRaceSpawn(player, selection));
    }

    public static boolean needsAquaticHomeMigration(RaceSpawnProfile profile, CompoundTag playerData) {
        return profile.environment() == RaceSpawnProfile.Environment.AQUATIC
                && playerData.m_128451_(AQUATIC_HOME_REVISION_KEY) < AQUATIC_HOME_REVISION;
    }

    public static boolean needsWerewolfHomeMigration(RaceSpawnProfile profile, CompoundTag playerData) {
        return "werewolf_village".equals(profile.structureGroup())
                && playerData.m_128451_(WEREWOLF_HOME_REVISION_KEY) < WEREWOLF_HOME_REVISION;
    }

    private static void neutralizeHumanVillageIfNeeded(ServerPlayer player) {
        var server = player.m_20194_();
        if (server == null) {
            return;
        }

        RaceSpawnSavedData data = RaceSpawnSavedData.get(server);
        // Runs every tenth tick for completed players while the saved-data flag requests it. It is
        // marked done only when HumanVillageNeutralizer.neutralize returns true, so a false result
        // is retried by the next human player.
        if (!data.needsHumanVillageNeutralization()) {
            return;
        }

        findRaceSelection(player)
                .filter(selection -> HUMAN_RACE_ID.equals(selection.raceId()))
                .flatMap(selection -> data.get(selection.profile().sharedSpawnKey()))
                .ifPresent(spawnPoint -> {
                    ServerLevel level = server.m_129880_(spawnPoint.dimension());
                    if (level != null && HumanVillageNeutralizer.neutralize(level, spawnPoint.position())) {
                        data.markHumanVillageNeutralized();
                    }
                });
    }

    private static boolean isSharedRaceSpawnMissing(ServerPlayer player, RaceSpawnProfile profile) {
        var server = player.m_20194_();
        // With no server the spawn counts as missing, which triggers reassignment; assignRaceSpawn
        // then returns early.
        return server == null || RaceSpawnSavedData.get(server).get(profile.sharedSpawnKey()).isEmpty();
    }

    private static Optional<RaceSpawnSavedData.SpawnPoint> storedRaceSpawn(ServerPlayer player) {
        var server = player.m_20194_();
        Optional<ResourceLocation> raceId = storedRaceId(player);
        if (raceId.isEmpty() || server == null) {
            return Optional.empty();
        }
        return RaceSpawnProfile.find(raceId.get()).flatMap(profile -> {
            // For a werewolf race, the spawn is hidden until the locator reports the village
            // ready.
            if ("werewolf_village".equals(profile.structureGroup())
                    && WerewolfVillageLocator.request(server.m_129783_()).isEmpty()) {
                return Optional.empty();
            }
            return RaceSpawnSavedData.get(server).get(profile.sharedSpawnKey());
        });
    }

    private static Optional<ResourceLocation> storedRaceId(ServerPlayer player) {
        // A value for which m_135820_ returns null becomes Optional.empty().
        return Optional.ofNullable(ResourceLocation.m_135820_(player.getPersistentData().m_128461_(RACE_KEY)));
    }

    private static boolean isComplete(ServerPlayer player) {
        // A missing key reads as false.
        return player.getPersistentData().m_128471_(COMPLETE_KEY);
    }

    /**
     * Pairs a live race id with its spawn profile so both travel together through assignment and
     * teleports.
     */
    private record RaceSelection(ResourceLocation raceId, RaceSpawnProfile profile) {}
}
