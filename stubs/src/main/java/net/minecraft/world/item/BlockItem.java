// Stand-in for Minecraft's BlockItem: an item that places its block; links the block to itself for Block.asItem().
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
    }

    /** Places the block against the clicked face. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        return place(new BlockPlaceContext(context));
    }

    /**
     * Sets the block's placement state at the context's position, hands the stack's block entity
     * data to the new block entity and uses up one item. FAIL when the block gives no state or
     * the level refuses it.
     */
    public InteractionResult place(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        ItemStack stack = context.getItemInHand();
        BlockState state = block.getStateForPlacement(context);
        // Only a null state or a refused setBlock fails here; Minecraft also first checks that the
        // spot can be replaced, that the state can survive there and that no entity is in the way.
        if (state == null || !level.setBlock(pos, state, 11)) {
            return InteractionResult.FAIL;
        }
        if (!level.isClientSide) {
            updateCustomBlockEntityTag(level, pos, stack);
        }
        // The stack shrinks even for a creative player, where Minecraft leaves it whole; no place
        // sound plays and setPlacedBy is not called either, unlike Minecraft.
        stack.shrink(1);
        return level.isClientSide ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
    }

    /**
     * Loads the stack's block entity data into the block entity at pos, when the data's "id"
     * names that block entity's type: the data's keys are laid over the block entity's own saved
     * data and the result is loaded back.
     */
    private static void updateCustomBlockEntityTag(Level level, BlockPos pos, ItemStack stack) {
        CustomData data = stack.get(DataComponents.BLOCK_ENTITY_DATA);
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (data == null || blockEntity == null) return;
        CompoundTag extra = data.copyTag();
        ResourceLocation typeId = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(blockEntity.getType());
        // Minecraft also refuses this data for block entity types only operators may set unless
        // the placer is one; no such check is made here.
        if (typeId == null || !typeId.toString().equals(extra.getString("id"))) return;
        CompoundTag merged = blockEntity.saveWithoutMetadata(level.registryAccess());
        merged.merge(extra);
        blockEntity.loadWithComponents(merged, level.registryAccess());
        blockEntity.setChanged();
    }

    /** The block's translation key, "block.<namespace>.<path>". */
    @Override
    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        return id == null ? super.getDescriptionId() : "block." + id.getNamespace() + "." + id.getPath();
    }

    /**
     * Stores tag, tagged with the block entity type's id under "id", as the stack's block entity
     * data; an empty tag removes the data.
     */
    public static void setBlockEntityData(ItemStack stack, BlockEntityType<?> type, CompoundTag tag) {
        if (tag.isEmpty()) {
            stack.remove(DataComponents.BLOCK_ENTITY_DATA);
            return;
        }
        ResourceLocation typeId = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type);
        if (typeId == null) throw new IllegalStateException("Block entity type is not registered: " + type);
        CompoundTag data = tag.copy();
        data.putString("id", typeId.toString());
        stack.set(DataComponents.BLOCK_ENTITY_DATA, CustomData.of(data));
    }
}
