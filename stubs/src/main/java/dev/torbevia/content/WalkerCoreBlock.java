// Stand-in for the walker mod's WalkerCoreBlock: the block holding a walker core, ticked on the server.
package dev.torbevia.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class WalkerCoreBlock extends Block implements EntityBlock {

    private BlockEntityType<WalkerCoreBlockEntity> type;

    public WalkerCoreBlock(Properties properties) {
        super(properties);
        type = BlockEntityType.Builder.<WalkerCoreBlockEntity>of(
                (pos, state) -> new WalkerCoreBlockEntity(this.type, pos, state), this).build(null);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return type.create(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return level.isClientSide() ? null : (l, pos, s, core) -> ((WalkerCoreBlockEntity) core).serverTick();
    }
}
