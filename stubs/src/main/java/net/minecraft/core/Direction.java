// Stand-in for Minecraft's Direction: the six block faces with their axis and unit step.
package net.minecraft.core;

import javax.annotation.Nullable;

import net.minecraft.util.StringRepresentable;

/** The six faces, in the order down, up, north, south, west, east (ordinal = 3D data value). */
public enum Direction implements StringRepresentable {
    DOWN("down", Axis.Y, 0, -1, 0, 0f),
    UP("up", Axis.Y, 0, 1, 0, 0f),
    NORTH("north", Axis.Z, 0, 0, -1, 180f),
    SOUTH("south", Axis.Z, 0, 0, 1, 0f),
    WEST("west", Axis.X, -1, 0, 0, 90f),
    EAST("east", Axis.X, 1, 0, 0, 270f);

    private final String name;
    private final Axis axis;
    private final int stepX;
    private final int stepY;
    private final int stepZ;
    private final float yRot;

    Direction(String name, Axis axis, int stepX, int stepY, int stepZ, float yRot) {
        this.name = name;
        this.axis = axis;
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
        this.yRot = yRot;
    }

    /** The direction with this lower-case name ("north"...), or null. */
    @Nullable
    public static Direction byName(@Nullable String name) {
        for (Direction d : values()) {
            if (d.name.equals(name)) return d;
        }
        return null;
    }

    public Axis getAxis() {
        return axis;
    }

    public Direction getOpposite() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    /** Quarter turn clockwise seen from above: north -> east -> south -> west. Horizontal faces only. */
    public Direction getClockWise() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    /** Quarter turn counter-clockwise seen from above: north -> west -> south -> east. Horizontal faces only. */
    public Direction getCounterClockWise() {
        return switch (this) {
            case NORTH -> WEST;
            case WEST -> SOUTH;
            case SOUTH -> EAST;
            case EAST -> NORTH;
            default -> throw new IllegalStateException("Unable to get CCW facing of " + this);
        };
    }

    /** Yaw of a horizontal face in degrees: south 0, west 90, north 180, east 270 (0 for up/down). */
    public float toYRot() {
        // Minecraft derives this from the horizontal index and gives 270 for up and down, not 0 as
        // here.
        return yRot;
    }

    public int getStepX() {
        return stepX;
    }

    public int getStepY() {
        return stepY;
    }

    public int getStepZ() {
        return stepZ;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    /** The three coordinate axes. */
    public enum Axis implements StringRepresentable {
        X("x"),
        Y("y"),
        Z("z");

        private final String name;

        Axis(String name) {
            this.name = name;
        }

        /** X and Z are horizontal, Y is vertical. */
        public boolean isHorizontal() {
            return this != Y;
        }

        @Override
        public String getSerializedName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
