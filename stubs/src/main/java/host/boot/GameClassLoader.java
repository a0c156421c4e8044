// The host's class loader, set as the system class loader (-Djava.system.class.loader): it defines
// the game's classes (stand-ins, mods, tests) itself and passes their bytes through the Mixin
// transformer; the libraries stay with its parent.
package host.boot;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.jetbrains.annotations.Nullable;

public final class GameClassLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    /** Where the stand-in host's classes come from; with directories, it marks the game's classes. */
    private final String hostRoot;

    public GameClassLoader(ClassLoader parent) {
        super("game", parent);
        String self = GameClassLoader.class.getName().replace('.', '/') + ".class";
        String url = String.valueOf(parent.getResource(self));
        hostRoot = url.substring(0, url.length() - self.length());
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> type = findLoadedClass(name);
            if (type == null) {
                byte[] bytes = gameClassBytes(name);
                if (bytes == null) {
                    return super.loadClass(name, resolve);
                }
                bytes = MixinHost.transform(name, bytes);
                type = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(type);
            return type;
        }
    }

    /**
     * The bytes of a game class: one from a class folder or from the stand-in host's own jar, the
     * boot package aside. Null for library and JDK classes.
     */
    @Nullable
    byte[] gameClassBytes(String name) throws ClassNotFoundException {
        if (name.startsWith("host.boot.") || name.startsWith("java.")) return null;
        URL url = getParent().getResource(name.replace('.', '/') + ".class");
        if (url == null) return null;
        String location = url.toString();
        if (!location.startsWith("file:") && !location.startsWith(hostRoot)) return null;
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }
}
