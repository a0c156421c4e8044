// Stand-in for Create's DeployerFakePlayer: the player a deployer acts as.
package com.simibubi.create.content.kinetics.deployer;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class DeployerFakePlayer extends ServerPlayer {

    /** Every deployer acts under this one id. */
    private static final UUID FALLBACK_ID = UUID.fromString("9e2faded-cafe-4ec2-c314-dad129ae971d");

    public DeployerFakePlayer(ServerLevel level) {
        super(level.getServer(), level, FALLBACK_ID, "Deployer");
    }
}
