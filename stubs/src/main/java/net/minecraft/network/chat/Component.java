// Stand-in for Minecraft's Component: chat/GUI text, literal or translated.
package net.minecraft.network.chat;

/** A piece of text. getString() gives the plain English text. */
public interface Component {
    /** The plain text: translation keys resolved through the en_us lang files, siblings appended. */
    String getString();

    /** Text looked up by key; args fill %s, %d and %1$s style slots (Components by their text). */
    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.translation(key, args);
    }

    static MutableComponent literal(String text) {
        return MutableComponent.text(text);
    }
}
