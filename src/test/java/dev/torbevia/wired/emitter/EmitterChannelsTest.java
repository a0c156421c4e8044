/*
 * Checks that a placed signal emitter presents its numbered channels "1" to "100" to the optional
 * wiring mods. Setup places the emitter at AT with EmitterMenuTest and keeps the placed block.
 * Each test is tagged for its mod and casts that block to the mod's interface to list the channels
 * and step through them. Stepping wraps at both ends, and a name that is not a number starts again
 * at "1".
 */
package dev.torbevia.wired.emitter;

import static dev.torbevia.wired.emitter.EmitterMenuTest.AT;
import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.torbevia.wired.TestHost;
import dev.torbevia.wired.WiredWalkers;

import edn.lakeopossmc.drivebysable.cable.MultiChannelCableSource;
import edn.stratodonut.drivebywire.wire.MultiChannelWireSource;

import host.IntegratedServer;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/** The placed emitter offers its program channels "1".."100" to the wiring tool of the wire mod. */
class EmitterChannelsTest {
    private IntegratedServer server;
    private Level level;
    private Block placed;

    @BeforeEach
    void start() {
        server = IntegratedServer.start(TestHost.newWorld());
        ServerPlayer player = server.join("alex");
        EmitterMenuTest.placeAndOpen(server, player, WiredWalkers.SIGNAL_EMITTER_ITEM.get().getDefaultInstance());
        level = player.level();
        // The block is kept so each test can cast it to the interface of the mod it checks.
        placed = level.getBlockState(AT).getBlock();
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    @Test
    @Tag("drivebywire")
    void driveByWireListsAndStepsThroughTheNumberedChannels() {
        MultiChannelWireSource source = (MultiChannelWireSource) placed;
        List<String> channels = source.wire$getChannels();
        // Only the first, second and last entries are compared, with the size checked on the next
        // line.
        assertEquals(List.of("1", "2", "100"), List.of(channels.get(0), channels.get(1), channels.getLast()));
        assertEquals(100, channels.size());
        assertEquals("8", source.wire$nextChannel("7", true));
        // Stepping forward from "100" wraps to "1", and stepping back from "1" wraps to "100".
        assertEquals("1", source.wire$nextChannel("100", true));
        assertEquals("100", source.wire$nextChannel("1", false));
        // An unknown channel name, here "emitter", leads to "1" even when stepping backward.
        assertEquals("1", source.wire$nextChannel("emitter", false));
    }

    @Test
    @Tag("drivebysable")
    void driveBySableListsAndStepsThroughTheNumberedChannels() {
        MultiChannelCableSource source = (MultiChannelCableSource) placed;
        assertEquals(100, source.cable$getChannels(level, AT).size());
        // The list is the same whichever extra string the three-argument form is given.
        assertEquals(source.cable$getChannels(level, AT), source.cable$getChannels(level, AT, "any"));
        assertEquals("100", source.cable$nextChannel(level, AT, "1", false));
        // The five-argument form wraps forward from "100" to "1" just like the shorter one.
        assertEquals("1", source.cable$nextChannel(level, AT, "any", "100", true));
        assertEquals("1", source.cable$nextChannel(level, AT, "emitter", true));
    }
}
