package dev.torbevia.wired.content;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Recognizes a block's turnable direction: a {@link DirectionProperty} named "facing"/"horizontal_facing",
 * a "vertical_direction" {@link DirectionProperty}, an "axis" {@link EnumProperty} of {@link Direction.Axis},
 * or a 16-step "rotation" {@link IntegerProperty}, and applies orientations to it.
 */
public final class FacingHelper {

    private FacingHelper() {
    }

    /** The block's horizontal/full facing property, if it has one. */
    @Nullable
    public static DirectionProperty facing(BlockState state) {
        for (Property<?> property : state.getProperties()) {
            // The first matching property in the state's property order wins.
            if (property instanceof DirectionProperty dp && isFacingName(property.getName())) {
                return dp;
            }
        }
        return null;
    }

    /** The block's vertical direction property, if it has one. */
    @Nullable
    public static DirectionProperty verticalDirection(BlockState state) {
        for (Property<?> property : state.getProperties()) {
            if (property instanceof DirectionProperty dp
                    && "vertical_direction".equals(property.getName())
                    && dp.getPossibleValues().size() <= 2) {
                return dp;
            }
        }
        return null;
    }

    /** The block's axis property, if it has one named "axis". */
    @Nullable
    @SuppressWarnings("unchecked")
    public static EnumProperty<Direction.Axis> axis(BlockState state) {
        for (Property<?> property : state.getProperties()) {
            if ("axis".equals(property.getName()) && property instanceof EnumProperty<?> ep
                    && ep.getValueClass() == Direction.Axis.class) {
                return (EnumProperty<Direction.Axis>) ep;
            }
        }
        return null;
    }

    /** The block's 16-step rotation property, if it has one named "rotation". */
    @Nullable
    public static IntegerProperty rotation(BlockState state) {
        for (Property<?> property : state.getProperties()) {
            if (property instanceof IntegerProperty ip
                    && "rotation".equals(property.getName())
                    && ip.getPossibleValues().size() >= 16) {
                return ip;
            }
        }
        return null;
    }

    /** Whether the block exposes any turnable facing/direction property. */
    public static boolean canOrient(BlockState state) {
        return facing(state) != null || axis(state) != null || verticalDirection(state) != null
                || rotation(state) != null;
    }

    /** The state oriented toward {@code face}, or null if the block has no such facing or can't accept {@code face}. */
    @Nullable
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static BlockState oriented(BlockState state, Direction face) {
        DirectionProperty facing = facing(state);
        // Precedence is facing, then vertical direction, then axis, then rotation. This matches
        // the branch order in FacingAdjusterItem.rotateBlock.
        if (facing != null && facing.getPossibleValues().contains(face)) {
            return state.setValue(facing, face);
        }
        // Fall back to vertical direction: UP/DOWN.
        DirectionProperty verticalDir = verticalDirection(state);
        if (verticalDir != null && verticalDir.getPossibleValues().contains(face)) {
            return state.setValue(verticalDir, face);
        }
        // Axis: only the face's axis is kept, when the block accepts it.
        EnumProperty<Direction.Axis> axisProp = axis(state);
        if (axisProp != null && axisProp.getPossibleValues().contains(face.getAxis())) {
            // Opposite faces give the same result here: EAST and WEST both map to X.
            return state.setValue(axisProp, face.getAxis());
        }
        // Rotation: 16 indices over 360 degrees (22.5 degrees each), horizontal faces only.
        IntegerProperty rotationProp = rotation(state);
        if (rotationProp != null && face.getAxis().isHorizontal()) {
            // toYRot gives SOUTH 0, WEST 90, NORTH 180 and EAST 270 degrees. That yields indices
            // 0, 4, 8 and 12.
            int index = Math.floorMod(Math.round(face.toYRot() / 22.5f), 16);
            if (rotationProp.getPossibleValues().contains(index)) {
                return state.setValue(rotationProp, index);
            }
        }
        return null;
    }

    /** Applies the facing; returns whether the block actually turned. */
    public static boolean apply(Level level, BlockPos pos, BlockState state, Direction face) {
        BlockState oriented = oriented(state, face);
        // Identity comparison works because setValue returns the shared state instance for an
        // unchanged value.
        if (oriented == null || oriented == state) {
            return false;
        }
        set(level, pos, oriented);
        return true;
    }

    /**
     * Commits a runtime state change: through Create's switchToBlockState for its kinetic block
     * entities, plainly for everything else.
     */
    public static void set(Level level, BlockPos pos, BlockState state) {
        if (level.getBlockEntity(pos) instanceof KineticBlockEntity) {
            // Kinetic block entities change state through Create's switchToBlockState, not through
            // a plain setBlock.
            KineticBlockEntity.switchToBlockState(level, pos, state);
        } else {
            // Flag 3 updates neighbours and sends the change to clients.
            level.setBlock(pos, state, 3);
        }
    }

    private static boolean isFacingName(String name) {
        return "facing".equals(name) || "horizontal_facing".equals(name);
    }

}
