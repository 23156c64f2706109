// Stand-in for NeoForge's start of Mixin: boots Mixin and MixinExtras with the mods' mixin configs, then weaves each game class as it loads.
package net.neoforged.fml.launch;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.bytebuddy.agent.ByteBuddyAgent;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.injection.invoke.arg.ArgsClassGenerator;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.ISyntheticClassInfo;
import org.spongepowered.asm.service.ISyntheticClassRegistry;
import org.spongepowered.asm.service.MixinService;

/**
 * Must run before any game class loads: as the tests' {@code -javaagent} (the stand-in jar names
 * this class as its Premain-Class), or as the start's main class, which attaches itself first.
 */
public final class MixinAgent {
    /** The packages of the mixin configs: their classes are Mixin's to read, never loaded (Launcher.scan skips them). */
    static final List<String> MIXIN_PACKAGES = new ArrayList<>();

    private MixinAgent() {}

    /** The start (README): attaches to this JVM (byte-buddy-agent), then starts the game. */
    public static void main(String[] args) throws Exception {
        premain(null, ByteBuddyAgent.install());
        Launcher.main(args);
    }

    public static void premain(String options, Instrumentation instrumentation) throws Exception {
        MixinBootstrap.init();
        // The configs of each mod's [[mixins]] entries, as NeoForge reads them.
        ClassLoader loader = MixinAgent.class.getClassLoader();
        for (URL toml : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            try (InputStream in = toml.openStream()) {
                for (Config mixins : new TomlParser().parse(in).<List<Config>>getOrElse("mixins", List.of())) {
                    Mixins.addConfiguration(mixins.get("config"));
                }
            }
        }
        Mixins.getConfigs().forEach(config -> MIXIN_PACKAGES.add(config.getConfig().getMixinPackage()));
        // Client and server share this process, so the configs' client lists apply too.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        IMixinTransformer mixin = ((LauncherMixinService) MixinService.getService()).startDefaultPhase();
        MixinExtrasBootstrap.init();
        // The classes Mixin makes up (@ModifyArgs' Args$n) are defined in the game's loader, which cannot ask Mixin for them.
        instrumentation.redefineModule(Object.class.getModule(), Set.of(), Map.of(),
                Map.of("java.lang", Set.of(MixinAgent.class.getModule())), Set.of(), Map.of());
        Method define = ClassLoader.class.getDeclaredMethod("defineClass", String.class, byte[].class, int.class, int.class);
        define.setAccessible(true);
        ISyntheticClassRegistry synthetic = mixin.getExtensions().getSyntheticClassRegistry();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader from, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (from != loader || name == null || redefined != null) return null;
                try {
                    byte[] woven = mixin.transformClassBytes(name.replace('/', '.'), name.replace('/', '.'), bytes);
                    ISyntheticClassInfo made;
                    for (int i = 1; (made = synthetic.findSyntheticClass(ArgsClassGenerator.SYNTHETIC_PACKAGE + ".Args$" + i)) != null; i++) {
                        if (made.isLoaded()) continue;
                        byte[] generated = mixin.generateClass(MixinEnvironment.getCurrentEnvironment(), made.getClassName());
                        define.invoke(loader, made.getClassName(), generated, 0, generated.length);
                    }
                    return woven == bytes ? null : woven;
                } catch (Throwable e) {
                    // A mixin that does not apply stops the game, as it stops NeoForge's start.
                    System.err.println("[launcher] Mixin could not weave " + name + ":");
                    e.printStackTrace();
                    System.exit(1);
                    return null;
                }
            }
        });
    }
}
