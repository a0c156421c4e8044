// Stand-in for Create's DeployerBlockEntity: a deployer that uses its held item on the block in front.
package com.simibubi.create.content.kinetics.deployer;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;

public class DeployerBlockEntity extends KineticBlockEntity {

    /** The item the deployer holds and uses. */
    public ItemStack heldItem = ItemStack.EMPTY;
    private DeployerFakePlayer player;

    public DeployerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Uses the held item on the block in front, as the deployer's fake player. */
    public void activate() {
        // Acts at once when called; Create's deployer uses its item only at the end of a timed
        // extend cycle driven by its rotation.
        if (!(level instanceof ServerLevel server)) return;
        Direction facing = null;
        for (Property<?> property : getBlockState().getProperties()) {
            if (property instanceof DirectionProperty dp && "facing".equals(dp.getName())) {
                facing = getBlockState().getValue(dp);
            }
        }
        if (facing == null) return;
        if (player == null) player = new DeployerFakePlayer(server);
        Vec3 center = Vec3.atCenterOf(worldPosition);
        Vec3 movement = new Vec3(facing.getStepX(), facing.getStepY(), facing.getStepZ());
        player.setPos(center.x + movement.x * 0.5, center.y + movement.y * 0.5, center.z + movement.z * 0.5);
        player.setYRot(facing.toYRot());
        Inventory inventory = player.getInventory();
        inventory.setItem(inventory.selected, heldItem);
        DeployerHandler.activate(player, center, worldPosition.relative(facing), movement, Mode.USE);
        heldItem = inventory.getItem(inventory.selected);
    }

    /** What the deployer does with its item. */
    public enum Mode { USE }
}
