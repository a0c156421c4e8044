// Stand-in for NeoForge's ServerStoppingEvent: posted on the game bus when the server begins to stop.
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

public class ServerStoppingEvent extends Event {
    public ServerStoppingEvent() {}
}
