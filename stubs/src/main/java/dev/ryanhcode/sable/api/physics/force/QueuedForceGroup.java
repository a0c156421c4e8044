// Stand-in for Sable's QueuedForceGroup: the forces of one group queued on a sub-level.
package dev.ryanhcode.sable.api.physics.force;

public class QueuedForceGroup {

    private final ForceTotal total = new ForceTotal();

    public ForceTotal getForceTotal() {
        return total;
    }
}
