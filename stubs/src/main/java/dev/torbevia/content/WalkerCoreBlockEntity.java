// Stand-in for the walker mod's WalkerCoreBlockEntity: the walker's controller; takes pilot input and
// holds the gait state its brain and physics work on.
package dev.torbevia.content;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.torbevia.walker.LegRuntime;
import dev.torbevia.walker.WalkerBrain;
import dev.torbevia.walker.WalkerPhysics;
import dev.torbevia.walker.WalkerTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

public class WalkerCoreBlockEntity extends BlockEntity {

    // --- pilot input
    /** The pilot's view yaw in degrees; movement keys steer relative to it. */
    public float pilotYaw;
    public boolean parked;
    /** Index into WalkerBrain.GEAR_SPEED. */
    public int gear;
    /** True while the feet's suction is off, so the hull can lean. */
    public boolean suctionOff;
    /** Hull lean targets in radians; pitch + is nose-up. */
    public double leanPitchTarget;
    public double leanRollTarget;
    /** Hull turn per tick, in radians. */
    public double yawRate;

    // --- gait state
    public List<LegRuntime> legs = new ArrayList<>();
    /** Horizontal velocity the walker is driven toward, in blocks per second. */
    public final Vector3d targetVelocity = new Vector3d();
    public int stanceCount;
    public int stepCount;
    public int airTicks;
    public boolean flying;
    public boolean swimming;
    public double totalMass;
    public double hullClearance;
    public double heightError;
    public double gaitLag;
    /** Distance the planted feet have slid, in blocks. */
    public double skated;
    public double jumpVelocity;

    /** The last movement keys received, with the gear in bits 8-10. */
    public int inputKeys;
    /** The leg under manual control (1-based, 0 = none) and its accumulated up and forward offsets. */
    public int limb, limbUp, limbFwd;
    /** The hull sub-level this core drives, once assembled. */
    @Nullable
    private UUID hull;

    public WalkerCoreBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** The assembled core driving the walker with this id, in any level. */
    @Nullable
    public static WalkerCoreBlockEntity linked(MinecraftServer server, UUID walker) {
        if (server == null || walker == null) return null;
        for (ServerLevel level : server.getAllLevels()) {
            SubLevel sub = SubLevelContainer.getContainer(level).getSubLevel(walker);
            if (sub == null) continue;
            BlockPos core = WalkerTracker.coreOf(sub);
            if (core != null && level.getBlockEntity(core) instanceof WalkerCoreBlockEntity c) return c;
        }
        return null;
    }

    /** The walker's id: its hull sub-level's. */
    @Nullable
    public UUID walkerId() {
        return hull;
    }

    public boolean isAssembled() {
        return hull != null;
    }

    /** Takes the hull as this core's walker. */
    public void assemble(ServerSubLevel hull) {
        this.hull = hull.getUniqueId();
        WalkerTracker.track(hull, worldPosition);
    }

    /** The server tick of an assembled core: counts the planted legs, then runs the hull's physics. */
    public void serverTick() {
        if (!(level instanceof ServerLevel server) || hull == null) return;
        stanceCount = 0;
        for (LegRuntime leg : walking()) if (leg.grounded && leg.state == LegRuntime.State.STANCE) stanceCount++;
        airTicks = stanceCount > 0 ? 0 : airTicks + 1;
        if (SubLevelContainer.getContainer(server).getSubLevel(hull) instanceof ServerSubLevel body) {
            WalkerPhysics.tick(this, body);
        }
    }

    public boolean isPowered() {
        return level != null && level.hasNeighborSignal(worldPosition);
    }

    public void setLegs(List<LegRuntime> legs) {
        this.legs = legs;
    }

    /** The legs that are built and take part in walking. */
    public List<LegRuntime> walking() {
        List<LegRuntime> out = new ArrayList<>();
        if (legs != null) for (LegRuntime leg : legs) if (leg.built != null) out.add(leg);
        return out;
    }

    /**
     * Movement keys (1 forward, 2 back, 4 left, 8 right) with the gear in bits 8-10; 0 releases.
     * Sets the target velocity relative to the pilot's yaw.
     */
    public void receiveInput(int keys, long gameTime) {
        inputKeys = keys;
        if (keys != 0) gear = Math.max(0, Math.min(WalkerBrain.GEAR_SPEED.length - 1, (keys >> 8) & 0x7));
        int fwd = ((keys & 1) != 0 ? 1 : 0) - ((keys & 2) != 0 ? 1 : 0);
        int right = ((keys & 8) != 0 ? 1 : 0) - ((keys & 4) != 0 ? 1 : 0);
        if (parked || (fwd == 0 && right == 0)) {
            targetVelocity.x = 0;
            targetVelocity.z = 0;
            return;
        }
        double yaw = Math.toRadians(pilotYaw);
        double x = -Math.sin(yaw) * fwd - Math.cos(yaw) * right;
        double z = Math.cos(yaw) * fwd - Math.sin(yaw) * right;
        double len = Math.hypot(x, z);
        double speed = WalkerBrain.GEAR_SPEED[gear];
        targetVelocity.x = x / len * speed;
        targetVelocity.z = z / len * speed;
    }

    /** Lean targets in radians, each held within MAX_LEAN. */
    public void receiveLean(double roll, double pitch) {
        leanRollTarget = Math.max(-WalkerBrain.MAX_LEAN, Math.min(WalkerBrain.MAX_LEAN, roll));
        leanPitchTarget = Math.max(-WalkerBrain.MAX_LEAN, Math.min(WalkerBrain.MAX_LEAN, pitch));
    }

    public void receiveTurn(double radiansPerTick) {
        yawRate = radiansPerTick;
    }

    /** Manual control of one leg (1-based, 0 = none) by accumulated up and forward offsets. */
    public void receiveLimb(int limb, int up, int forward) {
        this.limb = limb;
        this.limbUp = up;
        this.limbFwd = forward;
    }

    public void syncToClients() {
        setChanged();
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
    }
}
