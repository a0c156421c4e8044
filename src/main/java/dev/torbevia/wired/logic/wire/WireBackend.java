package dev.torbevia.wired.logic.wire;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * The seam between Wired Walkers and a wire mod.
 */
public interface WireBackend {

    /** Push a signal onto the given channel, originating at {@code pos}. */
    void setSignal(Level level, BlockPos pos, String key, int value);

    /** The channel vocabulary, for whichever wire mod is active. */
    List<String> channels();

    /**
     * Channels that have a sink at {@code pos}. Backends that can't answer
     * return an empty list.
     */
    List<String> sourceChannelsAt(Level level, BlockPos pos);

    /** Step one channel forward ({@code forward=true}) or back, wrapping. */
    String nextChannel(String current, boolean forward);
}
