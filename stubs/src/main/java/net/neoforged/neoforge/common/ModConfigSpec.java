// Stand-in for NeoForge's ModConfigSpec: config values defined on a builder. Each value answers its
// default until set() gives it another one; names, comments and translation keys are accepted for
// the builder chain and not kept.
package net.neoforged.neoforge.common;

public final class ModConfigSpec {
    private ModConfigSpec() {}

    public static final class Builder {
        public Builder() {}

        public Builder comment(String... lines) {
            return this;
        }

        public Builder translation(String key) {
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return new BooleanValue(defaultValue);
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return new IntValue(defaultValue, min, max);
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return new DoubleValue(defaultValue, min, max);
        }

        public ModConfigSpec build() {
            return new ModConfigSpec();
        }
    }

    /** One entry of the config: its default and its current value. */
    public static class ConfigValue<T> {
        private final T defaultValue;
        private T value;

        ConfigValue(T defaultValue) {
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        public T get() {
            // Gives the default before any set(); NeoForge's get throws while the config is not
            // loaded.
            return value;
        }

        /** Sets the value; one that is not valid for the entry is corrected to the default. */
        public void set(T newValue) {
            // NeoForge's set stores the value as given, with no range check; correction happens
            // there only when the config is loaded.
            value = newValue != null && isValid(newValue) ? newValue : defaultValue;
        }

        boolean isValid(T candidate) {
            return true;
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) {
            super(defaultValue);
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(int defaultValue, int min, int max) {
            super(defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        boolean isValid(Integer candidate) {
            return candidate >= min && candidate <= max;
        }
    }

    public static final class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(double defaultValue, double min, double max) {
            super(defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        boolean isValid(Double candidate) {
            return candidate >= min && candidate <= max;
        }
    }
}
