// Stand-in for Minecraft 1.20.1's Direction (SRG member names).
package net.minecraft.core;

import java.util.Arrays;
import java.util.Iterator;
import java.util.function.Predicate;

public enum Direction {
    DOWN(1, -1, "down", Axis.Y, 0, -1, 0),
    UP(0, -1, "up", Axis.Y, 0, 1, 0),
    NORTH(3, 2, "north", Axis.Z, 0, 0, -1),
    SOUTH(2, 0, "south", Axis.Z, 0, 0, 1),
    WEST(5, 1, "west", Axis.X, -1, 0, 0),
    EAST(4, 3, "east", Axis.X, 1, 0, 0);

    private final int oppositeIndex;
    private final int data2d;
    private final String name;
    private final Axis axis;
    private final Vec3i normal;

    Direction(int oppositeIndex, int data2d, String name, Axis axis, int x, int y, int z) {
        this.oppositeIndex = oppositeIndex;
        this.data2d = data2d;
        this.name = name;
        this.axis = axis;
        this.normal = new Vec3i(x, y, z);
    }

    public Direction m_122424_() { return values()[oppositeIndex]; }

    public Direction m_122427_() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    public Direction getCounterClockWise() {
        return switch (this) {
            case NORTH -> WEST;
            case WEST -> SOUTH;
            case SOUTH -> EAST;
            case EAST -> NORTH;
            default -> throw new IllegalStateException("Unable to get CCW facing of " + this);
        };
    }

    public int m_122429_() { return normal.m_123341_(); }

    public int getStepY() { return normal.m_123342_(); }

    public int m_122431_() { return normal.m_123343_(); }

    public Axis m_122434_() { return axis; }

    public float m_122435_() { return (float) ((data2d & 3) * 90); }

    public String getName() { return name; }

    public static Direction from2DDataValue(int value) {
        return Plane.HORIZONTAL_BY_2D[Math.abs(value % 4)];
    }

    @Override
    public String toString() { return name; }

    public enum Axis {
        X, Y, Z;

        public boolean m_122478_() { return this == Y; }

    }

    public enum Plane implements Iterable<Direction>, Predicate<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST),
        VERTICAL(UP, DOWN);

        private static final Direction[] HORIZONTAL_BY_2D = {SOUTH, WEST, NORTH, EAST};
        private final Direction[] faces;

        Plane(Direction... faces) { this.faces = faces; }

        @Override
        public Iterator<Direction> iterator() { return Arrays.asList(faces).iterator(); }

        @Override
        public boolean test(Direction d) { return d != null && Arrays.asList(faces).contains(d); }
    }
}
