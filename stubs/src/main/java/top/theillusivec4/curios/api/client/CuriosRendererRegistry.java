// Stand-in for Curios' CuriosRendererRegistry: the curio renderer of each item.
package top.theillusivec4.curios.api.client;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;

public final class CuriosRendererRegistry {

    private static final Map<Item, Supplier<ICurioRenderer>> FACTORIES = new HashMap<>();

    private CuriosRendererRegistry() {}

    public static void register(Item item, Supplier<ICurioRenderer> renderer) {
        FACTORIES.put(item, renderer);
    }

    /** The renderer Curios draws the item's curio with, when one is registered. */
    public static Optional<ICurioRenderer> getRenderer(Item item) {
        // Runs the supplier per call; Curios builds each renderer once at load.
        return Optional.ofNullable(FACTORIES.get(item)).map(Supplier::get);
    }
}
