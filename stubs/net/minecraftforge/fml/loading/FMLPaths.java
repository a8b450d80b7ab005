// Stand-in for Forge's FMLPaths (game and config directories).
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private final String relative;
    private Path absolutePath;

    FMLPaths(String relative) { this.relative = relative; }

    /** Resolves every path against the game directory and creates the directories. */
    public static void loadAbsolutePaths(Path rootPath) {
        for (FMLPaths path : values()) {
            path.absolutePath = rootPath.resolve(path.relative).toAbsolutePath().normalize();
            try {
                Files.createDirectories(path.absolutePath);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** Before loadAbsolutePaths, paths are relative to the working directory. */
    public Path get() {
        return absolutePath != null ? absolutePath : Path.of(relative).toAbsolutePath().normalize();
    }
}
