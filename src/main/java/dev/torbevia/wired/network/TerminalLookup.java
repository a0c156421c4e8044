package dev.torbevia.wired.network;

import dev.torbevia.wired.content.TerminalBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * "根据 payload 里的 pos 字段找到目标 BE" 的共用查找逻辑.
 * 当前维度 getBlockEntity 优先, miss 的情况扫一遍 server.getAllLevels
 * (跨维度操作时终端可能不在玩家所在的维度).
 */
public final class TerminalLookup {
    private TerminalLookup() {}

    public static TerminalBlockEntity find(ServerPlayer player, BlockPos pos) {
        BlockEntity direct = player.level().getBlockEntity(pos);
        if (direct instanceof TerminalBlockEntity t) return t;
        try {
            // First level in getAllLevels order holding a terminal at pos wins, even if other
            // dimensions hold one too.
            for (ServerLevel lv : player.server.getAllLevels()) {
                BlockEntity be = lv.getBlockEntity(pos);
                if (be instanceof TerminalBlockEntity t) return t;
            }
        } catch (Throwable ignored) {}
        return null;
    }
}
