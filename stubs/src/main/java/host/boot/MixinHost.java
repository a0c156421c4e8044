// The host's Mixin bootstrap: applies the mixin configs that the mods' neoforge.mods.toml name, with
// the served Mixin library, before the first game class is defined.
package host.boot;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.util.IConsumer;

final class MixinHost {
    private static final Logger LOGGER = LoggerFactory.getLogger("host");
    /** A {@code config = "..."} line of a toml's {@code [[mixins]]} table. */
    private static final Pattern CONFIG = Pattern.compile("(?m)^\\s*config\\s*=\\s*\"([^\"]+)\"");

    /** Handed over by Mixin through the service: the phase switch and the transformer factory. */
    static IConsumer<MixinEnvironment.Phase> phases;
    static IMixinTransformerFactory transformers;

    private static boolean started;
    private static IMixinTransformer transformer;

    private MixinHost() {}

    /** The class's bytes with the mixins that target it applied. */
    static synchronized byte[] transform(String name, byte[] bytes) {
        if (!started) {
            started = true;
            start();
        }
        return transformer == null ? bytes : transformer.transformClassBytes(name, name, bytes);
    }

    private static void start() {
        List<String> configs = configs();
        if (configs.isEmpty()) return;
        MixinBootstrap.init();
        configs.forEach(Mixins::addConfiguration);
        MixinEnvironment.getDefaultEnvironment().setSide("server".equals(System.getProperty("host.dist"))
                ? MixinEnvironment.Side.SERVER : MixinEnvironment.Side.CLIENT);
        phases.accept(MixinEnvironment.Phase.INIT);
        phases.accept(MixinEnvironment.Phase.DEFAULT);
        transformer = transformers.createTransformer();
        LOGGER.info("Mixin configs applied: {}", configs);
    }

    /** The mixin configs named by every neoforge.mods.toml on the class path. */
    private static List<String> configs() {
        List<String> configs = new ArrayList<>();
        try {
            Enumeration<URL> tomls = ClassLoader.getSystemClassLoader().getResources("META-INF/neoforge.mods.toml");
            while (tomls.hasMoreElements()) {
                try (InputStream in = tomls.nextElement().openStream()) {
                    String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    int mixins = text.indexOf("[[mixins]]");
                    Matcher config = CONFIG.matcher(text);
                    while (mixins >= 0 && config.find(mixins)) {
                        configs.add(config.group(1));
                        mixins = config.end();
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return configs;
    }
}
