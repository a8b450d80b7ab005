// Stand-in for Minecraft 1.20.1's server Main: starts the stand-in server and runs console lines.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.loot.LootModifierManager;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.FMLPaths;

public final class Main {
    private static final Pattern DIMENSION = Pattern.compile("data/([^/]+)/dimension/(.+)\\.json");

    private Main() {
    }

    public static void main(String[] args) throws IOException {
        // Takes no arguments and reads no server.properties; the game directory is always "run".
        // The server ticks only when the console's tick command asks, not on Minecraft's own
        // 20-ticks-a-second loop.
        MinecraftServer server = startServer(Path.of("run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!execute(server, line)) return;
        }
    }

    public static MinecraftServer startServer(Path gameDir) {
        FMLPaths.loadAbsolutePaths(gameDir);
        ModLoader.loadMods();
        MinecraftServer server = new MinecraftServer(gameDir); // registers the biomes (Biomes.registerAll)
        server.createLevel(Level.f_46428_);
        for (Map.Entry<ResourceLocation, String> dimension : dimensionResources().entrySet()) {
            ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, dimension.getKey());
            if (server.m_129880_(key) == null) server.createLevel(key, generator(server, dimension.getValue()));
        }
        LootModifierManager.load();
        // Of Forge's startup events, only RegisterCommandsEvent and ServerStartedEvent are posted;
        // ServerAboutToStartEvent and ServerStartingEvent are not.
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        return server;
    }

    // One console line; false after "stop"
    public static boolean execute(MinecraftServer server, String line) {
        String[] words = line.trim().split("\\s+", 2);
        String first = words[0];
        String rest = words.length > 1 ? words[1].trim() : "";
        if (first.equals("stop")) {
            // as Minecraft's stop: players log out, data is saved, then ServerStoppedEvent
            for (ServerPlayer player : List.copyOf(server.m_6846_().m_11314_())) logout(server, player);
            server.saveAll();
            // No ServerStoppingEvent is posted before this, unlike a Forge server's shutdown.
            MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
            return false;
        } else if (first.equals("tick")) {
            int count = rest.matches("\\d+") ? Integer.parseInt(rest) : rest.isEmpty() ? 1 : -1;
            if (count < 0) System.out.println("Usage: tick [N]");
            for (int i = 0; i < count; i++) server.tickServer();
        } else if (first.equals("login") && !rest.isEmpty()) {
            login(server, rest);
        } else if (first.equals("op") && !rest.isEmpty()) {
            // as vanilla's /op typed on the console: the player gets the operator permission level
            ServerPlayer player = server.m_6846_().playerNamed(rest);
            if (player == null) System.out.println("No player named " + rest);
            else player.setPermissionLevel(4);
        } else if (first.equals("logout") && !rest.isEmpty()) {
            ServerPlayer player = server.m_6846_().playerNamed(rest);
            if (player == null) {
                System.out.println("No player named " + rest);
            } else {
                logout(server, player);
            }
        } else if (rest.startsWith("/")) {
            ServerPlayer player = server.m_6846_().playerNamed(first);
            if (player == null) System.out.println("No player named " + first);
            else server.m_129892_().performPrefixedCommand(player.m_20203_(), rest);
        } else if (!first.isEmpty()) {
            System.out.println("Usage: login NAME | logout NAME | op NAME | tick [N] | NAME /command ... | stop");
        }
        return true;
    }

    private static void logout(MinecraftServer server, ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.m_6846_().remove(player);
    }

    private static void login(MinecraftServer server, String name) {
        if (server.m_6846_().playerNamed(name) != null) {
            System.out.println(name + " is already logged in");
            return;
        }
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerLevel overworld = server.m_129783_();
        ServerPlayer player = new ServerPlayer(server, overworld, new GameProfile(id, name));
        BlockPos spawn = overworld.m_220360_();
        // Sets the player at the center of the spawn block, where Minecraft spreads a new player
        // over the spawn radius.
        player.m_7678_(spawn.m_123341_() + 0.5D, spawn.m_123342_(), spawn.m_123343_() + 0.5D, 0.0F, 0.0F);
        server.m_6846_().placeNewPlayer(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    // A void generator with the dimension JSON's biome (flat "settings.biome" or fixed "biome_source.biome")
    private static ChunkGenerator generator(MinecraftServer server, String json) {
        Registry<Biome> biomes = server.registryAccess().m_175515_(Registries.f_256952_);
        JsonObject generator = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("generator");
        JsonElement biomeId = null;
        if (generator != null && generator.has("settings") && generator.get("settings").isJsonObject()) {
            biomeId = generator.getAsJsonObject("settings").get("biome");
        } else if (generator != null && generator.has("biome_source")) {
            biomeId = generator.getAsJsonObject("biome_source").get("biome");
        }
        Biome biome = biomeId == null ? null : biomes.m_7745_(new ResourceLocation(biomeId.getAsString()));
        if (biome == null) biome = biomes.m_7745_(Biomes.f_48202_.m_135782_());
        return new ChunkGenerator(new BiomeSource(biomes.wrapAsHolder(biome)));
    }

    // data/<ns>/dimension/<name>.json resources of the class path, by id
    private static Map<ResourceLocation, String> dimensionResources() {
        Map<ResourceLocation, String> found = new TreeMap<>();
        for (Map.Entry<String, Path> file : ModLoader.classPathFiles().entrySet()) {
            Matcher m = DIMENSION.matcher(file.getKey());
            if (!m.matches()) continue;
            try {
                found.putIfAbsent(new ResourceLocation(m.group(1), m.group(2)), Files.readString(file.getValue()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return found;
    }
}
