// Stand-in for Drive By Sable's MultiChannelCableSource: a block that offers several named cable
// channels, optionally per sub-target.
package edn.lakeopossmc.drivebysable.cable;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public interface MultiChannelCableSource {

    List<String> cable$getChannels(Level level, BlockPos pos);

    String cable$nextChannel(Level level, BlockPos pos, String current, boolean forward);

    List<String> cable$getChannels(Level level, BlockPos pos, String subTarget);

    String cable$nextChannel(Level level, BlockPos pos, String subTarget, String current, boolean forward);

    /** Whether the channels differ per sub-target. */
    boolean cable$hasSubTargets();
}
