// Stand-in for the walker mod's PilotControlsBlockEntity: the pilot seat controls with two drive levers.
package dev.torbevia.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class PilotControlsBlockEntity extends BlockEntity {

    public PilotControlsBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * Lever throws {left, right} in -1..1 for a movement mask (1 forward, 2 back, 4 left, 8 right):
     * both forward to drive, opposite throws to turn.
     */
    public static float[] leverTargets(int mask) {
        int drive = ((mask & 1) != 0 ? 1 : 0) - ((mask & 2) != 0 ? 1 : 0);
        int turn = ((mask & 8) != 0 ? 1 : 0) - ((mask & 4) != 0 ? 1 : 0);
        return new float[] {
                Math.max(-1, Math.min(1, drive + turn)),
                Math.max(-1, Math.min(1, drive - turn))};
    }
}
