// Stand-in for Sable's MassData: a body's mass; nothing here gives a body mass, so it stays
// invalid.
package dev.ryanhcode.sable.api.physics.mass;

public class MassData {

    public double getMass() {
        return 0.0;
    }

    public boolean isInvalid() {
        return true;
    }
}
