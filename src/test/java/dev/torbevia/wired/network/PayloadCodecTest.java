/*
 * Encodes one terminal key payload into a plain Netty buffer with its stream codec and decodes it
 * back, expecting an equal record.
 */
package dev.torbevia.wired.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

class PayloadCodecTest {

    @Test
    void keyPayloadSurvivesTheWire() {
        // The negative x and the z of 40000, past the 16-bit range, exercise the position encoding
        // at both ends.
        TerminalKeyPayload sent = new TerminalKeyPayload(new BlockPos(-12, 70, 40_000), 342, true);
        ByteBuf buf = Unpooled.buffer();
        TerminalKeyPayload.CODEC.encode(buf, sent);
        assertEquals(sent, TerminalKeyPayload.CODEC.decode(buf));
        // Nothing may be left unread: a decode that stopped early would leave bytes for the next
        // payload.
        assertEquals(0, buf.readableBytes());
    }
}
