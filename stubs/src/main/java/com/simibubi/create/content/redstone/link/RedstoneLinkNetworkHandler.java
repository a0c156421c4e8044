// Stand-in for Create's RedstoneLinkNetworkHandler: per level, the members of each frequency-pair
// network; every update hands the strongest transmitted strength to the network's listeners.
package com.simibubi.create.content.redstone.link;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.createmod.catnip.data.Couple;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class RedstoneLinkNetworkHandler {

    private final Map<Level, Map<Couple<Frequency>, Set<IRedstoneLinkable>>> networks = new WeakHashMap<>();

    private Map<Couple<Frequency>, Set<IRedstoneLinkable>> networksIn(Level level) {
        return networks.computeIfAbsent(level, l -> new HashMap<>());
    }

    public void addToNetwork(Level level, IRedstoneLinkable actor) {
        networksIn(level).computeIfAbsent(actor.getNetworkKey(), k -> new LinkedHashSet<>()).add(actor);
        updateNetworkOf(level, actor);
    }

    /** Takes the actor out of the network of the key it gives now. */
    public void removeFromNetwork(Level level, IRedstoneLinkable actor) {
        Map<Couple<Frequency>, Set<IRedstoneLinkable>> byKey = networksIn(level);
        Couple<Frequency> key = actor.getNetworkKey();
        Set<IRedstoneLinkable> network = byKey.get(key);
        if (network == null || !network.remove(actor)) return;
        if (network.isEmpty()) {
            byKey.remove(key);
            return;
        }
        // The remaining members recompute without the removed one.
        update(network);
    }

    /** Recomputes the actor's network: listeners receive the strongest transmitted strength. */
    public void updateNetworkOf(Level level, IRedstoneLinkable actor) {
        Set<IRedstoneLinkable> network = networksIn(level).get(actor.getNetworkKey());
        if (network != null) update(network);
    }

    private static void update(Set<IRedstoneLinkable> network) {
        // Only members that report themselves not alive are dropped, and every other member counts
        // at any distance, since getLocation is never read here. Create's own handler also drops
        // members whose block is not loaded. It also skips members beyond its configured link
        // range, both when finding the strongest strength and when telling listeners.
        network.removeIf(member -> !member.isAlive());
        int power = 0;
        for (IRedstoneLinkable member : network) {
            power = Math.max(power, member.getTransmittedStrength());
        }
        // A copy, since a listener may change the network while it is told.
        List<IRedstoneLinkable> listeners = new ArrayList<>();
        for (IRedstoneLinkable member : network) {
            if (member.isListening()) listeners.add(member);
        }
        for (IRedstoneLinkable listener : listeners) {
            listener.setReceivedStrength(power);
        }
    }

    /** One half of a frequency pair: the item put in a link's slot, compared by item. */
    public static final class Frequency {

        public static final Frequency EMPTY = new Frequency(ItemStack.EMPTY);

        private final ItemStack stack;

        private Frequency(ItemStack stack) {
            this.stack = stack;
        }

        public static Frequency of(ItemStack stack) {
            return stack.isEmpty() ? EMPTY : new Frequency(stack.copyWithCount(1));
        }

        public ItemStack getStack() {
            return stack;
        }

        private Item item() {
            return stack.isEmpty() ? null : stack.getItem();
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Frequency other && item() == other.item();
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(item());
        }

        @Override
        public String toString() {
            return stack.isEmpty() ? "empty" : stack.toString();
        }
    }
}
