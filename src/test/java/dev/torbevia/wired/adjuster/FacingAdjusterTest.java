/*
 * Tests the facing adjuster item on a running integrated server. A player joins holding the
 * adjuster in slot 0, a block is set at AHEAD, and use presses it that many times, sneaking or
 * not, and collects the chat messages it gave. The tests cover six-way and four-way facings, a
 * two-value vertical direction, full and horizontal axes, rotation, and a block with none of
 * these. For Create's deployer they check that the adjuster stores a placement override instead of
 * turning the block, that the override survives a restart, and how the deployer then places
 * blocks.
 */
package dev.torbevia.wired.adjuster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.content.kinetics.deployer.DeployerBlockEntity;

import dev.torbevia.wired.TestHost;
import dev.torbevia.wired.WiredWalkers;
import dev.torbevia.wired.content.DeployerFacingData;

import host.IntegratedServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

import org.junit.jupiter.api.Test;

class FacingAdjusterTest {
    // The properties vanilla blocks carry; the first value is each block's default.
    private static final DirectionProperty FACING = DirectionProperty.create("facing", Direction.values());
    /**
     * Default UP, so the first press sets Down and the second sets Up again.
     */
    private static final DirectionProperty VERTICAL = DirectionProperty.create("vertical_direction", Direction.UP, Direction.DOWN);
    /**
     * Default X, so forward presses run Y, Z, X and a sneaking press from X goes back to Z.
     */
    private static final EnumProperty<Direction.Axis> AXIS = EnumProperty.create("axis", Direction.Axis.class);
    /**
     * Only X and Z, so presses simply alternate between them.
     */
    private static final EnumProperty<Direction.Axis> HORIZONTAL_AXIS = EnumProperty.create("axis", Direction.Axis.class, Direction.Axis.X, Direction.Axis.Z);
    /**
     * Default 0, so a sneaking press wraps to 15 and a forward press from 15 wraps to 0.
     */
    private static final IntegerProperty ROTATION = IntegerProperty.create("rotation", 0, 15);

    private static final Block DEPLOYER = new DeployerBlock();
    /**
     * The qualified name lets the lambda refer to the field it initialises; the lambda reads it
     * only when a block entity is created, after the field is set.
     */
    private static final BlockEntityType<DeployerBlockEntity> DEPLOYER_TYPE = BlockEntityType.Builder.of(
            (pos, state) -> new DeployerBlockEntity(FacingAdjusterTest.DEPLOYER_TYPE, pos, state), DEPLOYER).build(null);

    /** In front of the player, who stands at 0.5, 64, 0.5 looking south. */
    private static final BlockPos AHEAD = new BlockPos(0, 65, 2);

    /** A block with these properties, as the game's vanilla blocks are (only air is stood in for). */
    private static Block blockWith(Property<?>... properties) {
        // An anonymous subclass, because createBlockStateDefinition is the only place properties
        // can be added to a block.
        return new Block(BlockBehaviour.Properties.of()) {
            @Override
            protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
                builder.add(properties);
            }
        };
    }

    /** Create's deployer, facing along a six-way facing. */
    private static final class DeployerBlock extends Block implements EntityBlock {
        /**
         * Uses the same FACING as the test blocks, so its state can be set and compared with it.
         */
        DeployerBlock() {
            super(BlockBehaviour.Properties.of());
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(FACING);
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new DeployerBlockEntity(DEPLOYER_TYPE, pos, state);
        }
    }

    private static ServerPlayer holdingAdjuster(IntegratedServer server) {
        // Slot 0 is the first hotbar slot, the one a newly joined player holds.
        ServerPlayer player = server.join("Fitter");
        player.getInventory().setItem(0, new ItemStack(WiredWalkers.FACING_ADJUSTER.get()));
        return player;
    }

    /** Uses the adjuster on the block ahead that many times; the messages it gave. */
    private static List<String> use(IntegratedServer server, ServerPlayer player, boolean sneaking, int times) {
        // The sneaking flag picks the direction: sneaking steps backwards through the values.
        player.setShiftKeyDown(sneaking);
        // Cleared first so the result holds only this call's messages.
        player.messages.clear();
        // Every press must be handled by the adjuster.
        for (int i = 0; i < times; i++) assertEquals(InteractionResult.CONSUME, server.use(player));
        return player.messages.stream().map(Component::getString).toList();
    }

    @Test
    void turnsAFacingThroughItsSixOrFourValuesAndBackWhenSneaking() {
        IntegratedServer server = IntegratedServer.start(TestHost.newWorld());
        try {
            ServerLevel level = server.server.overworld();
            ServerPlayer player = holdingAdjuster(server);
            level.setBlock(AHEAD, blockWith(FACING).defaultBlockState(), 3);
            // FACING's default is DOWN, the first of Direction.values(), so six presses run North,
            // East, South, West, Up and back to Down.
            assertEquals(List.of("Set to North", "Set to East", "Set to South", "Set to West", "Set to Up", "Set to Down"),
                    use(server, player, false, 6));
            // Sneaking from Down steps back to Up, and the block state really changes to match.
            assertEquals(List.of("Set to Up"), use(server, player, true, 1));
            assertEquals(Direction.UP, level.getBlockState(AHEAD).getValue(FACING));

            // The terminal faces one of four ways: back from north is west. (Its own use claims it
            // unless the player sneaks.)
            level.setBlock(AHEAD, WiredWalkers.TERMINAL.get().defaultBlockState(), 3);
            assertEquals(List.of("Set to West"), use(server, player, true, 1));
        } finally {
            server.stop();
        }
    }

    @Test
    void togglesVerticalCyclesAxisStepsRotationAndPassesOtherBlocks() {
        IntegratedServer server = IntegratedServer.start(TestHost.newWorld());
        try {
            ServerLevel level = server.server.overworld();
            ServerPlayer player = holdingAdjuster(server);
            level.setBlock(AHEAD, blockWith(VERTICAL).defaultBlockState(), 3);
            assertEquals(List.of("Set to Down", "Set to Up"), use(server, player, false, 2));

            level.setBlock(AHEAD, blockWith(AXIS).defaultBlockState(), 3);
            assertEquals(List.of("Set to Y axis", "Set to Z axis", "Set to X axis"), use(server, player, false, 3));
            assertEquals(List.of("Set to Z axis"), use(server, player, true, 1));
            level.setBlock(AHEAD, blockWith(HORIZONTAL_AXIS).defaultBlockState(), 3);
            assertEquals(List.of("Set to Z axis", "Set to X axis"), use(server, player, false, 2));

            level.setBlock(AHEAD, blockWith(ROTATION).defaultBlockState(), 3);
            assertEquals(List.of("Set to Rotation 15/16"), use(server, player, true, 1));
            assertEquals(List.of("Set to Rotation 0/16"), use(server, player, false, 1));

            Block plain = blockWith();
            level.setBlock(AHEAD, plain.defaultBlockState(), 3);
            player.messages.clear();
            // A block with none of the known properties is passed over: PASS, no message, and no
            // state change.
            assertEquals(InteractionResult.PASS, server.use(player));
            assertTrue(player.messages.isEmpty());
            assertEquals(plain.defaultBlockState(), level.getBlockState(AHEAD));
        } finally {
            server.stop();
        }
    }

    @Test
    void deployerOverrideCyclesBothWaysAndIsKeptAcrossARestart() {
        Path world = TestHost.newWorld();
        IntegratedServer first = IntegratedServer.start(world);
        ServerPlayer player = holdingAdjuster(first);
        first.server.overworld().setBlock(AHEAD, DEPLOYER.defaultBlockState(), 3);
        // Seven presses, because the override has seven states: six facings and "as usual",
        // meaning no override.
        assertEquals(List.of("Deployer places facing North", "Deployer places facing East", "Deployer places facing South",
                        "Deployer places facing West", "Deployer places facing Up", "Deployer places facing Down",
                        "Deployer places as usual"),
                use(first, player, false, 7));
        // Sneaking from "as usual" steps back to Down, then to Up, which is the override left at
        // shutdown.
        assertEquals(List.of("Deployer places facing Down", "Deployer places facing Up"), use(first, player, true, 2));
        // The deployer's own block is never turned.
        assertEquals(DEPLOYER.defaultBlockState(), first.server.overworld().getBlockState(AHEAD));
        // Stopped outside try so the saved data file is written before its presence is checked.
        first.stop();
        // The override is kept in the world's saved data, not in the block state.
        assertTrue(Files.exists(world.resolve("data").resolve("walkers_wired_deployer_facing.dat")));

        IntegratedServer second = IntegratedServer.start(world);
        try {
            // The new server on the same world reads the override back from that file.
            assertEquals(Direction.UP, DeployerFacingData.get(second.server.overworld()).getOverride(AHEAD));
        } finally {
            second.stop();
        }
    }

    @Test
    void deployerPlacesFacingItsOverrideOrAlongItsAxisAndAsBeforeWithout() {
        IntegratedServer server = IntegratedServer.start(TestHost.newWorld());
        try {
            ServerLevel level = server.server.overworld();
            ServerPlayer player = holdingAdjuster(server);
            // The deployer faces south, so it places into the block south of AHEAD.
            level.setBlock(AHEAD, DEPLOYER.defaultBlockState().setValue(FACING, Direction.SOUTH), 3);
            DeployerBlockEntity deployer = assertInstanceOf(DeployerBlockEntity.class, level.getBlockEntity(AHEAD));
            Block faced = blockWith(FACING);
            Block axial = blockWith(AXIS);

            // One press from "as usual" sets the override to North.
            use(server, player, false, 1);
            // A block with a facing takes North, and one with an axis takes Z, the axis North lies
            // on.
            assertEquals(Direction.NORTH, place(deployer, faced).getValue(FACING));
            assertEquals(Direction.Axis.Z, place(deployer, axial).getValue(AXIS));

            // Back from North is "Default": the block keeps the state it is placed with.
            use(server, player, true, 1);
            assertEquals(faced.defaultBlockState(), place(deployer, faced));

            // Facing up, a block that lies only along a horizontal axis keeps the one it is placed with.
            use(server, player, false, 5);
            Block lying = blockWith(HORIZONTAL_AXIS);
            // Up lies on the Y axis, which a horizontal-axis block cannot take, so it keeps its
            // default X.
            assertEquals(lying.defaultBlockState(), place(deployer, lying));
        } finally {
            server.stop();
        }
    }

    /** The deployer places the block's item in front of it; the state it ends up in. */
    private static BlockState place(DeployerBlockEntity deployer, Block block) {
        // South because every deployer in these tests is set to face south.
        BlockPos front = deployer.getBlockPos().relative(Direction.SOUTH);
        // Cleared first so the deployer always has empty space to place into.
        deployer.getLevel().setBlock(front, Blocks.AIR.defaultBlockState(), 3);
        // A new BlockItem for each call, so each block gets its own item.
        deployer.heldItem = new ItemStack(new BlockItem(block, new Item.Properties()));
        deployer.activate();
        // The held item must be used up, which shows the deployer really placed the block.
        assertTrue(deployer.heldItem.isEmpty());
        return deployer.getLevel().getBlockState(front);
    }
}
