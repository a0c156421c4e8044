// Stand-in for Create's LinkedControllerServerHandler: the frequency pairs a controller holds down
// transmit full strength on the link network until they are released or not pressed again in time.
package com.simibubi.create.content.redstone.link.controller;

import com.simibubi.create.Create;
import com.simibubi.create.content.redstone.link.IRedstoneLinkable;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler.Frequency;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class LinkedControllerServerHandler {

    /** Per level, per controller id: the pairs held down. */
    private static final Map<Level, Map<UUID, Map<Couple<Frequency>, Pressed>>> PRESSED = new WeakHashMap<>();
    /** Server ticks a pressed pair lasts unless pressed again. */
    private static final int TIMEOUT = 5;

    // Create counts its held pairs down with the server's ticks.
    static {
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post event) -> tick());
    }

    private LinkedControllerServerHandler() {}

    public static void receivePressed(Level level, BlockPos pos, UUID uniqueID,
                                      List<Couple<Frequency>> collect, boolean pressed) {
        Map<UUID, Map<Couple<Frequency>, Pressed>> byController =
                PRESSED.computeIfAbsent(level, l -> new HashMap<>());
        Map<Couple<Frequency>, Pressed> held = byController.computeIfAbsent(uniqueID, id -> new HashMap<>());
        for (Couple<Frequency> key : collect) {
            Pressed entry = held.get(key);
            if (pressed) {
                if (entry != null) {
                    entry.location = pos;
                    entry.timeout = TIMEOUT;
                    continue;
                }
                entry = new Pressed(key, pos);
                held.put(key, entry);
                Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(level, entry);
            } else if (entry != null) {
                held.remove(key);
                entry.alive = false;
                Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(level, entry);
            }
        }
        if (held.isEmpty()) byController.remove(uniqueID);
    }

    /** Each server tick: a pair not pressed again within TIMEOUT ticks lets go. */
    private static void tick() {
        PRESSED.forEach((level, byController) -> byController.values().removeIf(held -> {
            held.values().removeIf(entry -> {
                if (--entry.timeout > 0) return false;
                entry.alive = false;
                Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(level, entry);
                return true;
            });
            return held.isEmpty();
        }));
    }

    /** One held pair: a transmitter at full strength. */
    private static final class Pressed implements IRedstoneLinkable {
        private final Couple<Frequency> key;
        private BlockPos location;
        private boolean alive = true;
        private int timeout = TIMEOUT;

        Pressed(Couple<Frequency> key, BlockPos location) {
            this.key = key;
            this.location = location;
        }

        @Override public int getTransmittedStrength() { return alive ? 15 : 0; }
        @Override public void setReceivedStrength(int power) {}
        @Override public boolean isListening() { return false; }
        @Override public boolean isAlive() { return alive; }
        @Override public Couple<Frequency> getNetworkKey() { return key; }
        @Override public BlockPos getLocation() { return location; }
    }
}
