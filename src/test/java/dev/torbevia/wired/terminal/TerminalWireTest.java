/*
 * Runs an integrated server with Drive By Wire loaded and checks the terminal block as a wire
 * source. It must offer KeyIds' channels in order and step through them with wrap-around in both
 * directions. A wired channel must carry full strength only while its key is held. The claimed
 * terminal at POS is the only source on the network. Key state reaches it as TerminalKeyPayload
 * packets, and press ticks the server after each one so the payload has been handled before any
 * signal is read.
 */
package dev.torbevia.wired.terminal;

import static dev.torbevia.wired.terminal.TerminalTest.POS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import dev.torbevia.wired.TestHost;
import dev.torbevia.wired.WiredWalkers;
import dev.torbevia.wired.content.TerminalBlockDbw;
import dev.torbevia.wired.keys.KeyIds;
import dev.torbevia.wired.network.TerminalKeyPayload;

import edn.stratodonut.drivebywire.wire.WireNetworkManager;

import host.IntegratedServer;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/** With Drive By Wire loaded, the terminal is a wire source whose held keys drive its channels. */
@Tag("drivebywire")
class TerminalWireTest {

    @Test
    void terminalOffersItsKeyChannelsAndDrivesThemUntilReleasedOrBroken() {
        IntegratedServer server = IntegratedServer.start(TestHost.newWorld());
        try {
            ServerPlayer pilot = TerminalTest.placeAndClaim(server);
            TerminalBlockDbw block = assertInstanceOf(TerminalBlockDbw.class, WiredWalkers.TERMINAL.get());
            List<String> channels = KeyIds.channels();
            assertEquals(channels, block.wire$getChannels());
            assertEquals(channels.get(1), block.wire$nextChannel(channels.getFirst(), true));
            assertEquals(channels.getLast(), block.wire$nextChannel(channels.getFirst(), false));
            // A channel name the terminal does not know restarts the forward walk at the first
            // channel instead of failing.
            assertEquals(channels.getFirst(), block.wire$nextChannel("no such channel", true));

            BlockPos lamp = new BlockPos(5, 64, 5);
            String channel = TerminalTest.terminal(server).channelFor("w");
            WireNetworkManager wires = WireNetworkManager.get(pilot.level());
            // Links the terminal's "w" channel to a bare lamp position; 15 is the full redstone
            // strength expected while the key is down.
            wires.connect(POS, channel, lamp);
            press(server, "w", true);
            assertEquals(15, wires.getSignal(lamp, channel));
            press(server, "w", false);
            assertEquals(0, wires.getSignal(lamp, channel));

            press(server, "w", true);
            // Breaking the terminal while "w" is still held must also drop the lamp to 0, so a
            // removed source leaves no stuck signal behind.
            server.breakBlock(TerminalTest.lookingAtTheTerminal(pilot));
            assertEquals(0, wires.getSignal(lamp, channel));
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the server running into
            // later tests.
            server.stop();
        }
    }

    static void press(IntegratedServer server, String key, boolean down) {
        PacketDistributor.sendToServer(new TerminalKeyPayload(POS, KeyIds.code(key), down));
        server.tick();
    }
}
