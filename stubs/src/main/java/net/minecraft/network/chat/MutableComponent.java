// Stand-in for Minecraft's MutableComponent: resolves a translation key through Language when read.
package net.minecraft.network.chat;

import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    @Override
    public String getString() {
        if (key == null) {
            return text;
        }
        String format = Language.getInstance().getOrDefault(key);
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
        }
        try {
            // String.format takes any Java conversion, while Minecraft's translations accept only
            // %s, %n$s and %%.
            return String.format(format, shown);
        } catch (RuntimeException e) {
            return format;
        }
    }

    @Override
    public String toString() {
        return getString();
    }
}
