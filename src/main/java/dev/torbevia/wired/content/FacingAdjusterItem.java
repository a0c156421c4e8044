package dev.torbevia.wired.content;

import com.simibubi.create.content.kinetics.deployer.DeployerBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Right-click steps a block's facing, axis or rotation one notch (sneaking steps backwards). On a
 * Deployer it instead cycles the stored face override, ending with "Default".
 */
public class FacingAdjusterItem extends Item {

    private static final List<Direction> SIX_WAY =
            List.of(Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST, Direction.UP, Direction.DOWN);
    private static final List<Direction> FOUR_WAY =
            List.of(Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST);
    private static final List<Direction> OVERRIDE_CYCLE =
            List.of(Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST, Direction.UP, Direction.DOWN);

    public FacingAdjusterItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // The client reports success without changing anything; the change is made only on the
        // server.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // With no player behind the use, the step is always forwards.
        boolean backwards = context.getPlayer() != null && context.getPlayer().isShiftKeyDown();

        // A Deployer's block state is never turned here; only its stored override is cycled.
        if (level.getBlockEntity(pos) instanceof DeployerBlockEntity) {
            return cycleOverride(context, level, pos, backwards);
        }
        return rotateBlock(context, level, pos, backwards);
    }

    private InteractionResult cycleOverride(UseOnContext context, Level level, BlockPos pos, boolean backwards) {
        // The deployer's face override, stepped one notch, "Default" (no override) last.
        DeployerFacingData data = DeployerFacingData.get(level);
        Direction current = data.getOverride(pos);
        // The cycle has seven slots: indices 0-5 are the faces and 6 is Default. With no override
        // the index is -1, so forwards gives 0 (NORTH) and backwards gives floorMod(-2, 7) = 5
        // (DOWN). From DOWN, forwards gives 6, which is Default.
        int index = current == null ? -1 : OVERRIDE_CYCLE.indexOf(current);
        int next = Math.floorMod(index + (backwards ? -1 : 1), OVERRIDE_CYCLE.size() + 1);
        Direction face = next == OVERRIDE_CYCLE.size() ? null : OVERRIDE_CYCLE.get(next);
        data.setOverride(pos, face);
        // A null player makes the sound reach everyone nearby, the user included.
        level.playSound(null, pos, SoundEvents.ITEM_FRAME_ROTATE_ITEM, SoundSource.BLOCKS, 0.7f, 1.5f);
        if (context.getPlayer() != null) {
            context.getPlayer().displayClientMessage(face == null
                    ? Component.translatable("walkers_wired.adjuster.deployer_default")
                    : Component.translatable("walkers_wired.adjuster.deployer_set",
                    Component.translatable("walkers_wired.dir." + face.getName())), true);
        }
        return InteractionResult.CONSUME;
    }

    private InteractionResult rotateBlock(UseOnContext context, Level level, BlockPos pos, boolean backwards) {
        BlockState state = level.getBlockState(pos);
        BlockState next = null;
        String key = null;

        DirectionProperty facingProp = FacingHelper.facing(state);
        DirectionProperty verticalProp = FacingHelper.verticalDirection(state);
        EnumProperty<Direction.Axis> axisProp = FacingHelper.axis(state);
        IntegerProperty rotationProp = FacingHelper.rotation(state);

        if (facingProp != null) {
            // Cycle through whatever values the block actually accepts, ordered by the standard 6-way
            // or 4-way set where possible, so this never assigns an invalid face.
            List<Direction> order = orderOf(facingProp);
            int index = order.indexOf(state.getValue(facingProp));
            // A current value outside the cycle order restarts from the first entry.
            if (index < 0) index = 0;
            Direction facing = order.get(Math.floorMod(index + (backwards ? -1 : 1), order.size()));
            next = state.setValue(facingProp, facing);
            key = "walkers_wired.dir." + facing.getName();
        } else if (verticalProp != null) {
            // Toggle up <-> down, keeping the current value if the other one isn't accepted.
            if (!verticalProp.getPossibleValues().isEmpty()) {
                Direction current = state.getValue(verticalProp);
                Direction toggled = current == Direction.UP ? Direction.DOWN : Direction.UP;
                // If the block accepts only one of UP and DOWN, the value stays the same, and the
                // use passes below.
                Direction value = verticalProp.getPossibleValues().contains(toggled) ? toggled : current;
                next = state.setValue(verticalProp, value);
                key = "walkers_wired.dir." + value.getName();
            }
        } else if (axisProp != null) {
            // Cycle the axis (X -> Y -> Z), over the axes the block accepts.
            List<Direction.Axis> axes = new ArrayList<>(List.of(Direction.Axis.X, Direction.Axis.Y, Direction.Axis.Z));
            axes.retainAll(axisProp.getPossibleValues());
            int index = Math.max(0, axes.indexOf(state.getValue(axisProp)));
            Direction.Axis axis = axes.get(Math.floorMod(index + (backwards ? -1 : 1), axes.size()));
            next = state.setValue(axisProp, axis);
            key = "walkers_wired.axis." + axis.getSerializedName();
        } else if (rotationProp != null) {
            // 16-step rotation: one notch per press.
            int value = Math.floorMod(state.getValue(rotationProp) + (backwards ? -1 : 1), 16);
            next = state.setValue(rotationProp, value);
            key = "walkers_wired.rotation." + value;
        }

        // Passes when no property was recognised or the value did not change. Nothing is set,
        // played or shown then.
        if (next == null || next == state) {
            return InteractionResult.PASS;
        }
        FacingHelper.set(level, pos, next);
        level.playSound(null, pos, SoundEvents.ITEM_FRAME_ROTATE_ITEM, SoundSource.BLOCKS, 0.7f, 1.5f);
        if (context.getPlayer() != null && key != null) {
            context.getPlayer().displayClientMessage(Component.translatable("walkers_wired.adjuster.set",
                    Component.translatable(key)), true);
        }
        return InteractionResult.CONSUME;
    }

    /** The facing property's accepted values, in a sensible cycle order (standard 6-way set first). */
    private static List<Direction> orderOf(DirectionProperty property) {
        // More than four accepted values pick the six-way order, otherwise the four horizontal
        // faces. retainAll keeps that order but drops faces the block doesn't accept. A plain
        // horizontal property cycles N, E, S, W; one with down as well cycles N, E, S, W, Down.
        List<Direction> base = property.getPossibleValues().size() > 4 ? SIX_WAY : FOUR_WAY;
        List<Direction> order = new ArrayList<>(base);
        order.retainAll(property.getPossibleValues());
        // If none of the base faces is accepted, the property's own value order is used instead.
        if (order.isEmpty()) {
            order.addAll(property.getPossibleValues());
        }
        return order;
    }
}
