/*
 * Checks that, with Drive By Sable loaded, the terminal block answers that mod's cable queries and
 * drives cable signals from held keys. The test claims a terminal through the shared TerminalTest
 * helper. It then checks the channel list and the stepping through it, connects the channel bound
 * to space to a lamp position, and presses and releases space with the wire test's helper.
 */
package dev.torbevia.wired.terminal;

import static dev.torbevia.wired.terminal.TerminalTest.POS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import dev.torbevia.wired.TestHost;
import dev.torbevia.wired.WiredWalkers;
import dev.torbevia.wired.content.TerminalBlockDbs;
import dev.torbevia.wired.keys.KeyIds;

import edn.lakeopossmc.drivebysable.cable.CableNetworkManager;

import host.IntegratedServer;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/** With Drive By Sable loaded, the terminal is a cable source whose held keys drive its channels. */
@Tag("drivebysable")
class TerminalCableTest {

    @Test
    void terminalOffersItsKeyChannelsAndDrivesThemOnTheCables() {
        IntegratedServer server = IntegratedServer.start(TestHost.newWorld());
        try {
            ServerPlayer pilot = TerminalTest.placeAndClaim(server);
            // With the mod loaded, the registered terminal is the cable-aware block variant.
            TerminalBlockDbs block = assertInstanceOf(TerminalBlockDbs.class, WiredWalkers.TERMINAL.get());
            List<String> channels = KeyIds.channels();
            assertEquals(channels, block.cable$getChannels(pilot.level(), POS));
            // Stepping forward from the first channel gives the second.
            assertEquals(channels.get(1), block.cable$nextChannel(pilot.level(), POS, channels.getFirst(), true));
            // Stepping backward from the first channel wraps around to the last; the extra "x"
            // argument does not change that.
            assertEquals(channels.getLast(), block.cable$nextChannel(pilot.level(), POS, "x", channels.getFirst(), false));
            assertFalse(block.cable$hasSubTargets());

            BlockPos lamp = new BlockPos(5, 64, 5);
            // The channel the terminal assigns to space, so the cable connection follows the
            // terminal's own binding.
            String channel = TerminalTest.terminal(server).channelFor("space");
            CableNetworkManager cables = CableNetworkManager.get(pilot.level());
            cables.connect(POS, channel, lamp);
            TerminalWireTest.press(server, "space", true);
            // Holding space drives the lamp's channel at full strength 15, and releasing it drops
            // the signal to 0.
            assertEquals(15, cables.getSignal(lamp, channel));
            TerminalWireTest.press(server, "space", false);
            assertEquals(0, cables.getSignal(lamp, channel));
        } finally {
            server.stop();
        }
    }
}
