// Stand-in for the TorbeVia walker mod's main class: its logger.
package dev.torbevia;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TorbeVia {

    public static final Logger LOGGER = LoggerFactory.getLogger("torbevia");

    private TorbeVia() {}
}
