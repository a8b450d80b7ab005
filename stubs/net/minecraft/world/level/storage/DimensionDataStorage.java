// Stand-in for Minecraft 1.20.1's DimensionDataStorage (SRG member names): <dataFolder>/<name>.dat, gzip NBT.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Path dataFolder;

    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    // Stand-in
    public Path dataFolder() {
        return dataFolder;
    }

    // computeIfAbsent: cached, else loaded from <name>.dat, else created (and kept)
    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData cached = cache.get(name);
        if (cached != null) return (T) cached;
        T data = null;
        Path file = dataFolder.resolve(name + ".dat");
        if (Files.exists(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                // The stored DataVersion is ignored and no data fixer runs, unlike Minecraft,
                // which upgrades the tag before loading.
                data = load.apply(NbtIo.readCompressed(in).m_128469_("data"));
            } catch (IOException e) {
                System.err.println("Error loading saved data: " + file + ": " + e);
            }
        }
        if (data == null) data = create.get();
        cache.put(name, data);
        return data;
    }

    public synchronized void m_78151_() { // save: writes the dirty entries
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
            SavedData data = entry.getValue();
            if (!data.dirty()) continue;
            CompoundTag root = new CompoundTag();
            root.m_128365_("data", data.m_7176_(new CompoundTag()));
            root.m_128405_("DataVersion", 3465);
            try {
                Files.createDirectories(dataFolder);
                try (OutputStream out = Files.newOutputStream(dataFolder.resolve(entry.getKey() + ".dat"))) {
                    NbtIo.writeCompressed(root, out);
                }
            } catch (IOException e) {
                // A write failure throws and stops the loop with this entry still dirty; Minecraft
                // logs it and clears the flag anyway.
                throw new UncheckedIOException("Could not save data " + entry.getKey(), e);
            }
            data.clearDirty();
        }
    }
}
