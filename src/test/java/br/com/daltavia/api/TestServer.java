package br.com.daltavia.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Starts the stand-in server the way its Main does, in a fresh game directory, and drives it by console lines. */
public final class TestServer {
    // The game runs one server per JVM and the mod's handlers keep static state until ServerStoppedEvent
    private static MinecraftServer previous;

    public final MinecraftServer server;

    public TestServer() {
        if (previous != null) Main.execute(previous, "stop");
        try {
            server = previous = Main.startServer(Files.createTempDirectory("daltavia-test"));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** Runs console lines through Main, as typed on the stand-in server's console. */
    public TestServer run(String... lines) {
        for (String line : lines) {
            Main.execute(server, line);
        }
        return this;
    }

    /**
     * Ticks until done holds (at most 3000 ticks). A short pause per tick lets the mod's chunk-request thread keep up,
     * as the game's 50 ms ticks do.
     */
    public void tickUntil(BooleanSupplier done) {
        for (int tick = 0; tick < 3000 && !done.getAsBoolean(); tick++) {
            run("tick");
            LockSupport.parkNanos(100_000);
        }
        org.junit.jupiter.api.Assertions.assertTrue(done.getAsBoolean());
    }

    public ServerPlayer login(String name) {
        run("login " + name);
        return player(name);
    }

    public ServerPlayer player(String name) {
        return server.m_6846_().playerNamed(name);
    }

    /** The messages a player received, as the console prints them: translation key and arguments. */
    public static List<String> messages(ServerPlayer player) {
        return player.receivedMessages().stream().map(Object::toString).toList();
    }

    /** Registers another mod's entry (item, block, entity type...) once per JVM: registries outlive a server. */
    public static <T> T register(Registry<T> registry, String id, Supplier<? extends T> value) {
        ResourceLocation location = new ResourceLocation(id);
        return registry.m_6612_(location).orElseGet(() -> registry.register(location, value.get()));
    }

    public Path gameDir() {
        return server.gameDir();
    }
}
