// Stand-in for Minecraft 1.20.1's StructureTemplateManager (SRG member names): templates from the class path.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;

public class StructureTemplateManager {
    private final Map<ResourceLocation, Optional<StructureTemplate>> templates = new HashMap<>();

    public StructureTemplateManager() {
    }

    // Reads data/<ns>/structures/<path>.nbt (gzip NBT) once; missing or unreadable -> empty
    public Optional<StructureTemplate> m_230407_(ResourceLocation id) {
        return templates.computeIfAbsent(id, this::load);
    }

    // Stand-in: a template a run/test provides directly
    public void register(ResourceLocation id, StructureTemplate template) { templates.put(id, Optional.of(template)); }

    private Optional<StructureTemplate> load(ResourceLocation id) {
        String path = "data/" + id.m_135827_() + "/structures/" + id.m_135815_() + ".nbt";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = StructureTemplateManager.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream(path)) {
            if (in == null) return Optional.empty();
            // The tag is loaded as stored: there is no data-version upgrade, and only the class
            // path is searched, while Minecraft runs the data fixer and also checks generated and
            // pack structures.
            CompoundTag tag = NbtIo.readCompressed(in);
            StructureTemplate template = new StructureTemplate();
            template.m_246595_(BuiltInRegistries.f_256975_.m_255303_(), tag);
            return Optional.of(template);
        } catch (IOException | RuntimeException e) {
            System.err.println("Couldn't load structure " + id + ": " + e);
            return Optional.empty();
        }
    }
}
