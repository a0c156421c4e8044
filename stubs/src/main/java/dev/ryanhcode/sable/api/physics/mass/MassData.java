// Stand-in for Sable's MassData: a body's mass; invalid until a positive, finite mass is set.
package dev.ryanhcode.sable.api.physics.mass;

public class MassData {

    private double mass;

    public double getMass() {
        return mass;
    }

    public boolean isInvalid() {
        return !(mass > 0) || !Double.isFinite(mass);
    }
}
