// Stand-in for Sable's ServerLevelPlot: a sub-level plot on the server.
package dev.ryanhcode.sable.sublevel.plot;

import net.minecraft.core.BlockPos;

public class ServerLevelPlot extends LevelPlot {

    public ServerLevelPlot(BlockPos min, BlockPos max) {
        super(min, max);
    }
}
