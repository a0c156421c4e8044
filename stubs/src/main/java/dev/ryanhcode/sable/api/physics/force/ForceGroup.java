// Stand-in for Sable's ForceGroup: a named kind of force (propulsion...), compared by identity.
package dev.ryanhcode.sable.api.physics.force;

public class ForceGroup {

    private final String name;

    public ForceGroup(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
