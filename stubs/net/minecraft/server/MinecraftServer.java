// Stand-in for Minecraft 1.20.1's MinecraftServer (SRG member names): levels, players, commands, ticks.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.minecraft.commands.Commands;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * Holds levels by key in creation order, one player list and shared registries, and advances only
 * when a caller invokes tickServer, since there is no run loop.
 */
public class MinecraftServer implements Executor {
    private final Path gameDir;
    private final long seed;
    private final Thread serverThread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final GameRules gameRules = new GameRules();
    private final StructureTemplateManager structureTemplateManager = new StructureTemplateManager();
    private final Registry<Biome> biomes = new MappedRegistry<>(Registries.f_256952_);
    private final RegistryAccess registryAccess;
    private int tickCount;

    public MinecraftServer(Path gameDir) {
        this(gameDir, 0L);
    }

    // Stand-in: a server with a given world seed (the server thread is the constructing thread)
    public MinecraftServer(Path gameDir, long seed) {
        this.gameDir = gameDir;
        this.seed = seed;
        Biomes.registerAll(biomes);
        this.registryAccess = RegistryAccess.of(List.<Registry<?>>of(BuiltInRegistries.f_257033_,
                BuiltInRegistries.f_256975_, BuiltInRegistries.f_256780_, BuiltInRegistries.FLUID,
                BuiltInRegistries.MOB_EFFECT, BuiltInRegistries.ENCHANTMENT, BuiltInRegistries.ATTRIBUTE,
                BuiltInRegistries.PARTICLE_TYPE, BuiltInRegistries.RECIPE_SERIALIZER,
                new MappedRegistry<>(Registries.f_256944_), new MappedRegistry<>(Registries.STRUCTURE_SET), biomes));
    }

    // Stand-in: a level with a plain void generator (plains biome); the existing one if already created
    public ServerLevel createLevel(ResourceKey<Level> key) {
        ServerLevel existing = levels.get(key);
        if (existing != null) return existing;
        Biome plains = biomes.m_7745_(Biomes.f_48202_.m_135782_());
        return createLevel(key, new ChunkGenerator(new BiomeSource(biomes.wrapAsHolder(plains))));
    }

    // Stand-in
    public ServerLevel createLevel(ResourceKey<Level> key, ChunkGenerator generator) {
        if (levels.containsKey(key)) throw new IllegalStateException("Level already exists: " + key);
        ServerLevel level = new ServerLevel(this, key, generator);
        levels.put(key, level);
        return level;
    }

    public ServerLevel m_129783_() { // overworld
        return levels.get(Level.f_46428_);
    }

    public ServerLevel m_129880_(ResourceKey<Level> key) { // getLevel
        return levels.get(key);
    }

    public Iterable<ServerLevel> getAllLevels() {
        // Returns a fresh copy, whereas vanilla returns the live values view, so callers here may
        // add levels while iterating.
        return new ArrayList<>(levels.values());
    }

    public Commands m_129892_() { // getCommands
        return commands;
    }

    public PlayerList m_6846_() { // getPlayerList
        return playerList;
    }

    public int m_129921_() { // getTickCount
        return tickCount;
    }

    // Stand-in: one server tick: queued tasks, ServerTickEvent START, count, levels (time, non-player entities),
    // each player's PlayerTickEvent START, tick(), END, then ServerTickEvent END
    public void tickServer() {
        runPendingTasks();
        // The has-time supplier always answers true, whereas vanilla passes the tick loop's real
        // time budget.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, () -> true, this));
        tickCount++;
        for (ServerLevel level : getAllLevels()) level.tick();
        for (ServerPlayer player : new ArrayList<>(playerList.m_11314_())) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            player.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, this));
    }

    // Runs the task now on the server thread, else queues it for the next tick
    @Override
    public void execute(Runnable task) {
        if (onServerThread()) task.run();
        else tasks.add(task);
    }

    // Stand-in
    public boolean onServerThread() {
        return Thread.currentThread() == serverThread;
    }

    // Stand-in: runs the tasks queued from other threads
    public void runPendingTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    // Stand-in: saves every level's saved data
    public void saveAll() {
        for (ServerLevel level : getAllLevels()) level.m_8895_().m_78151_();
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    // Stand-in getters
    public GameRules gameRules() {
        return gameRules;
    }

    public long seed() {
        return seed;
    }

    public Path gameDir() {
        return gameDir;
    }

    public StructureTemplateManager structureTemplateManager() {
        return structureTemplateManager;
    }
}
