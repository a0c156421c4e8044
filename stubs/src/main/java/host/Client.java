// The host's client: the one Minecraft instance's local player and client level, joined to the
// integrated server by the loopback connection. The client level mirrors the server level's blocks and
// takes each block entity's update packet when the server sends a block update.
package host;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class Client {
    private Client() {}

    /** Joins a player by name to the server and makes it this client's player; returns its server player. */
    public static ServerPlayer connect(IntegratedServer server, String name) {
        ServerPlayer player = server.join(name);
        ServerLevel serverLevel = (ServerLevel) player.level();
        ClientLevel level = new ClientLevel(serverLevel.dimension());
        serverLevel.blockUpdateListener = (pos, state) -> mirror(serverLevel, level, pos);
        ListTag blocks = serverLevel.saveBlocks();
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag block = blocks.getCompound(i);
            mirror(serverLevel, level, new BlockPos(block.getInt("x"), block.getInt("y"), block.getInt("z")));
        }
        LocalPlayer local = new LocalPlayer(level, player.getUUID(), name,
                new ClientPacketListener(payload -> Loopback.toServer(player, payload)));
        Loopback.connect(player, local);
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.level = level;
        minecraft.player = local;
        return player;
    }

    /** Leaves the world: the client has no player or level any more. */
    static void disconnect() {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setScreen(null);
        minecraft.player = null;
        minecraft.level = null;
    }

    /** The local player takes the server player's place, look and sneaking. */
    static void follow(ServerPlayer player, LocalPlayer local) {
        local.setPos(player.position().x, player.position().y, player.position().z);
        local.setYRot(player.getYRot());
        local.setXRot(player.getXRot());
        local.setShiftKeyDown(player.isShiftKeyDown());
    }

    private static void mirror(ServerLevel from, ClientLevel to, BlockPos pos) {
        to.setBlock(pos, from.getBlockState(pos), 0);
        BlockEntity source = from.getBlockEntity(pos);
        BlockEntity copy = to.getBlockEntity(pos);
        if (source != null && copy != null
                && source.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket packet) {
            copy.loadWithComponents(packet.getTag(), to.registryAccess());
        }
    }
}
