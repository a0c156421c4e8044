package dev.torbevia.wired.network;

import dev.ryanhcode.sable.Sable;
import dev.torbevia.wired.content.TerminalBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/**
 * "根据 payload 里的 pos 字段找到目标 BE" 的共用查找逻辑.
 * Only the player's own level is looked in, and only within {@link #MAX_RANGE_SQR} of the player
 * (measured through Sable sub-levels, as the client measures its session), so a payload cannot
 * reach, claim or load a terminal elsewhere.
 */
public final class TerminalLookup {
    private TerminalLookup() {}

    /** The range of a terminal session, as the client's auto-exit: 64 blocks, squared. */
    private static final double MAX_RANGE_SQR = 64.0 * 64.0;

    public static TerminalBlockEntity find(ServerPlayer player, BlockPos pos) {
        // Measured before the lookup, so a far position never loads its chunk.
        if (Sable.HELPER.distanceSquaredWithSubLevels(player.level(), player.position(),
                Vec3.atCenterOf(pos)) > MAX_RANGE_SQR) return null;
        BlockEntity direct = player.level().getBlockEntity(pos);
        if (direct instanceof TerminalBlockEntity t) return t;
        return null;
    }
}
