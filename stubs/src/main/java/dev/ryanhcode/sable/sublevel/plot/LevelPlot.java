// Stand-in for Sable's LevelPlot: the box of world blocks that holds one sub-level's blocks.
package dev.ryanhcode.sable.sublevel.plot;

import net.minecraft.core.BlockPos;

public class LevelPlot {

    private final BlockPos min;
    private final BlockPos max;

    public LevelPlot(BlockPos min, BlockPos max) {
        this.min = new BlockPos(Math.min(min.getX(), max.getX()), Math.min(min.getY(), max.getY()),
                Math.min(min.getZ(), max.getZ()));
        this.max = new BlockPos(Math.max(min.getX(), max.getX()), Math.max(min.getY(), max.getY()),
                Math.max(min.getZ(), max.getZ()));
    }

    public boolean contains(BlockPos pos) {
        return pos.getX() >= min.getX() && pos.getX() <= max.getX()
                && pos.getY() >= min.getY() && pos.getY() <= max.getY()
                && pos.getZ() >= min.getZ() && pos.getZ() <= max.getZ();
    }

    public BlockPos getCenterBlock() {
        return new BlockPos(Math.floorDiv(min.getX() + max.getX(), 2), Math.floorDiv(min.getY() + max.getY(), 2),
                Math.floorDiv(min.getZ() + max.getZ(), 2));
    }
}
