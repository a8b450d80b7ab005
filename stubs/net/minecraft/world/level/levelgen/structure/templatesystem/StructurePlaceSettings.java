// Stand-in for Minecraft 1.20.1's StructurePlaceSettings (SRG member names).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;

public class StructurePlaceSettings {
    Mirror mirror = Mirror.NONE;
    Rotation rotation = Rotation.NONE;
    boolean ignoreEntities;
    boolean keepLiquids = true;
    boolean knownShape;
    boolean finalizeEntities;
    final List<StructureProcessor> processors = new ArrayList<>();

    public StructurePlaceSettings() {
    }

    public StructurePlaceSettings m_74374_() {
        StructurePlaceSettings copy = new StructurePlaceSettings();
        copy.mirror = mirror;
        copy.rotation = rotation;
        copy.ignoreEntities = ignoreEntities;
        copy.keepLiquids = keepLiquids;
        copy.knownShape = knownShape;
        copy.finalizeEntities = finalizeEntities;
        copy.processors.addAll(processors);
        return copy;
    }

    public StructurePlaceSettings m_74377_(Mirror mirror) {
        this.mirror = mirror;
        return this;
    }

    public StructurePlaceSettings m_74379_(Rotation rotation) {
        this.rotation = rotation;
        return this;
    }

    public StructurePlaceSettings m_74392_(boolean ignoreEntities) {
        this.ignoreEntities = ignoreEntities;
        return this;
    }

    public StructurePlaceSettings m_163782_(boolean keepLiquids) {
        this.keepLiquids = keepLiquids;
        return this;
    }

    public StructurePlaceSettings m_74402_(boolean knownShape) {
        this.knownShape = knownShape;
        return this;
    }

    public StructurePlaceSettings m_74405_(boolean finalizeEntities) {
        this.finalizeEntities = finalizeEntities;
        return this;
    }

    public StructurePlaceSettings m_74383_(StructureProcessor processor) {
        processors.add(processor);
        return this;
    }

}
