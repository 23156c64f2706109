// Stand-in for Minecraft's TranslatableContents: a translation key with arguments, resolved to English text.
package net.minecraft.network.chat.contents;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import org.jetbrains.annotations.Nullable;

/**
 * Resolves text through its own table of English strings, loaded from lang files on the classpath,
 * where Minecraft reads the current Language instance; the static lookup has no counterpart in
 * Minecraft's class.
 */
public class TranslatableContents implements ComponentContents {
    public static final Object[] NO_ARGS = new Object[0];

    // English strings from assets/<namespace>/lang/en_us.json on the classpath. Each namespace named by a
    // segment of a key (item.<ns>.x, tooltip.<ns>.y, ...) and "minecraft" is looked for once.
    private static final Map<String, String> ENGLISH = new ConcurrentHashMap<>();
    private static final Set<String> LOADED_NAMESPACES = ConcurrentHashMap.newKeySet();

    private final String key;
    @Nullable private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, @Nullable String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String getKey() { return key; }
    @Nullable public String getFallback() { return fallback; }

    /** Without a translation or fallback: the key, followed by the arguments in brackets when there are any. */
    @Override
    public String resolve() {
        String pattern = lookup(key);
        if (pattern == null) pattern = fallback;
        if (pattern == null) {
            // With no translation or fallback, Minecraft formats the key itself as the pattern, so
            // arguments appear only through placeholders in the key; here they are appended
            // instead, giving key[a, b].
            if (args.length == 0) return key;
            List<String> parts = new ArrayList<>();
            for (Object arg : args) parts.add(argText(arg));
            return key + parts;
        }
        String formatted = format(pattern);
        return formatted != null ? formatted : pattern;
    }

    /** Fills %s and %N$s with the arguments and turns %% into %; null when the pattern is malformed. */
    @Nullable
    private String format(String pattern) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%') { out.append(c); continue; }
            if (i + 1 >= pattern.length()) return null;
            char d = pattern.charAt(i + 1);
            if (d == '%') { out.append('%'); i++; continue; }
            if (d == 's') { out.append(argAt(next++)); i++; continue; }
            int j = i + 1;
            while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) j++;
            if (j == i + 1 || j + 1 >= pattern.length() || pattern.charAt(j) != '$' || pattern.charAt(j + 1) != 's') return null;
            out.append(argAt(Integer.parseInt(pattern.substring(i + 1, j)) - 1));
            i = j + 1;
        }
        return out.toString();
    }

    /**
     * An argument index out of range becomes empty text here, whereas in Minecraft it makes the
     * whole pattern show unformatted.
     */
    private String argAt(int index) { return index >= 0 && index < args.length ? argText(args[index]) : ""; }

    private static String argText(Object arg) { return arg instanceof Component c ? c.getString() : String.valueOf(arg); }

    @Nullable
    public static String lookup(String key) {
        Set<String> namespaces = new HashSet<>(Arrays.asList(key.split("\\.")));
        namespaces.add("minecraft");
        for (String ns : namespaces) if (ns.matches("[a-z0-9_.-]+") && LOADED_NAMESPACES.add(ns)) load(ns);
        return ENGLISH.get(key);
    }

    private static void load(String namespace) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = TranslatableContents.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
            if (in == null) return;
            JsonElement root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            if (!root.isJsonObject()) return;
            JsonObject obj = root.getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                if (e.getValue().isJsonPrimitive()) ENGLISH.putIfAbsent(e.getKey(), e.getValue().getAsString());
            }
        } catch (Exception ignored) {
            // An unreadable lang file leaves its keys untranslated.
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TranslatableContents t && key.equals(t.key) && Objects.equals(fallback, t.fallback) && Arrays.equals(args, t.args);
    }

    @Override public int hashCode() { return Objects.hash(key, fallback, Arrays.hashCode(args)); }
    @Override public String toString() { return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
}
