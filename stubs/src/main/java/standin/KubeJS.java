// Stand-in for KubeJS: runs startup and server scripts with Mozilla Rhino, with the plugins' event groups and bindings in scope.
package standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJavaClass;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import dev.latvian.mods.kubejs.event.EventGroup;
import dev.latvian.mods.kubejs.event.EventHandler;
import dev.latvian.mods.kubejs.plugin.KubeJSPlugin;
import dev.latvian.mods.kubejs.recipe.KubeRecipe;
import dev.latvian.mods.kubejs.recipe.RecipesKubeEvent;
import dev.latvian.mods.kubejs.recipe.schema.RecipeSchema;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;

public final class KubeJS {
    private final List<KubeJSPlugin> plugins;
    public final Map<String, EventGroup> groups = new LinkedHashMap<>();
    public final Map<String, Object> bindings = new LinkedHashMap<>();
    public final Map<ResourceLocation, RecipeSchema> schemas = new LinkedHashMap<>();
    /** Script errors, as KubeJS logs them; a failing script stops there and the others go on. */
    public final List<String> errors = new ArrayList<>();
    private final EventHandler recipes;

    public KubeJS(List<KubeJSPlugin> plugins) {
        this.plugins = plugins;
        EventGroup server = EventGroup.of("ServerEvents");
        recipes = server.server("recipes", () -> RecipesKubeEvent.class);
        groups.put(server.name, server);
        for (KubeJSPlugin plugin : plugins) {
            plugin.registerEvents(group -> groups.put(group.name, group));
            plugin.registerBindings(bindings::put);
        }
    }

    public void runScripts(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) {
            return;
        }
        List<Path> scripts;
        try (Stream<Path> files = Files.list(dir)) {
            // Only .js files directly in this folder are run, ordered by path alone, unlike
            // KubeJS, which also loads subfolders and honours a script's priority header.
            scripts = files.filter(f -> f.toString().endsWith(".js")).sorted().toList();
        }
        for (Path script : scripts) {
            String source = Files.readString(script);
            try {
                ContextFactory.getGlobal().call(cx -> {
                    cx.setLanguageVersion(Context.VERSION_ES6);
                    // Each script gets a fresh scope, so top-level names from one file are not
                    // seen by the next, unlike KubeJS, where scripts of one type share a scope.
                    Scriptable scope = cx.initStandardObjects();
                    groups.forEach((name, group) -> ScriptableObject.putProperty(scope, name, groupObject(scope, group)));
                    bindings.forEach((name, value) -> ScriptableObject.putProperty(scope, name,
                            value instanceof Class<?> c ? new NativeJavaClass(scope, c) : Context.javaToJS(value, scope)));
                    return cx.evaluateString(scope, source, script.getFileName().toString(), 1, null);
                });
            } catch (RuntimeException e) {
                errors.add(script.getFileName() + ": " + e.getMessage());
                System.err.println("Error in KubeJS script " + script.getFileName() + ": " + e.getMessage());
            }
        }
    }

    /** An event group as scripts see it: Group.handler(event => ...) listens on that handler. */
    private NativeObject groupObject(Scriptable scope, EventGroup group) {
        NativeObject object = new NativeObject();
        group.getHandlers().forEach((name, handler) -> object.put(name, object, new BaseFunction() {
            @Override
            public Object call(Context cx, Scriptable callScope, Scriptable thisObj, Object[] args) {
                Function listener = (Function) args[0];
                handler.listen(event -> ContextFactory.getGlobal().call(c -> {
                    try {
                        return listener.call(c, scope, scope, new Object[] {Context.javaToJS(event, scope)});
                    } catch (RuntimeException e) {
                        errors.add(group.name + "." + name + ": " + e.getMessage());
                        System.err.println("Error in " + group.name + "." + name + ": " + e.getMessage());
                        return null;
                    }
                }));
                return null;
            }
        }));
        return object;
    }

    /** At data load: recipe schemas, then the server scripts' ServerEvents.recipes. */
    public List<RecipeHolder<?>> serverRecipes(Path dir) throws IOException {
        for (KubeJSPlugin plugin : plugins) {
            plugin.registerRecipeSchemas(schemas::put);
        }
        runScripts(dir);
        RecipesKubeEvent event = new RecipesKubeEvent();
        recipes.post(event);
        return event.added.stream().<RecipeHolder<?>>map(KubeRecipe::toHolder).toList();
    }
}
