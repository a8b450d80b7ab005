// Stand-in for JEI's runtime: finds @JeiPlugin classes on the class path roots and is their recipe manager.
package mezz.jei.library.runtime;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.recipe.IRecipeLookup;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.runtime.IJeiRuntime;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

import org.objectweb.asm.AnnotationVisitor;
import net.minecraftforge.fml.ModLoader;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class JeiRuntime implements IJeiRuntime, IRecipeManager {
    private final Map<ResourceLocation, RecipeType<?>> types = new LinkedHashMap<>();
    private final Map<RecipeType<?>, List<Object>> recipes = new HashMap<>();
    private final Set<Object> hidden = Collections.newSetFromMap(new IdentityHashMap<>());
    private final List<IModPlugin> plugins = new ArrayList<>();

    // Stand-in: constructs each @JeiPlugin class found in the class path directories and hands it this runtime.
    public List<IModPlugin> start() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            Set<String> names = new TreeSet<>();
            for (Map.Entry<String, Path> file : ModLoader.classPathFiles().entrySet()) {
                // Plugins are found by reading each class file's annotations with ASM; JEI on
                // Forge finds @JeiPlugin classes through Forge's mod scan data.
                String name = file.getKey().endsWith(".class") ? pluginName(Files.readAllBytes(file.getValue())) : null;
                if (name != null) names.add(name);
            }
            for (String name : names) {
                plugins.add((IModPlugin) Class.forName(name, true, loader).getDeclaredConstructor().newInstance());
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not load the JEI plugins", e);
        }
        // Only onRuntimeAvailable is called; JEI first calls each plugin's registration methods,
        // such as registerCategories and registerRecipes.
        plugins.forEach(plugin -> plugin.onRuntimeAvailable(this));
        return List.copyOf(plugins);
    }

    // Stand-in: tells every started plugin the runtime is gone.
    public void stop() {
        plugins.forEach(IModPlugin::onRuntimeUnavailable);
        plugins.clear();
    }

    private static String pluginName(byte[] classFile) {
        ClassReader reader = new ClassReader(classFile);
        boolean[] annotated = new boolean[1];
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                annotated[0] |= "Lmezz/jei/api/JeiPlugin;".equals(descriptor);
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return annotated[0] ? reader.getClassName().replace('/', '.') : null;
    }

    // Stand-in: registers the recipe type (once) and adds recipes to it.
    public <T> void addRecipes(RecipeType<T> type, Collection<? extends T> added) {
        // Any type given here becomes known to getRecipeType; JEI knows a recipe type only through
        // a registered category.
        types.putIfAbsent(type.getUid(), type);
        recipes.computeIfAbsent(type, t -> new ArrayList<>()).addAll(added);
    }

    // Stand-in: whether the recipe is hidden.
    public boolean isHidden(Object recipe) { return hidden.contains(recipe); }

    @Override
    public IRecipeManager getRecipeManager() { return this; }

    @Override
    public Optional<RecipeType<?>> getRecipeType(ResourceLocation uid) {
        return Optional.ofNullable(types.get(uid));
    }

    @Override
    public <R> IRecipeLookup<R> createRecipeLookup(RecipeType<R> recipeType) {
        return new IRecipeLookup<>() {
            private boolean includeHidden;

            @Override
            public IRecipeLookup<R> includeHidden() {
                includeHidden = true;
                return this;
            }

            @Override
            @SuppressWarnings("unchecked")
            public Stream<R> get() {
                return recipes.getOrDefault(recipeType, List.of()).stream()
                        .filter(recipe -> includeHidden || !hidden.contains(recipe)).map(recipe -> (R) recipe);
            }
        };
    }

    @Override
    public <T> void hideRecipes(RecipeType<T> recipeType, Collection<T> toHide) { hidden.addAll(toHide); }

    @Override
    public <T> void unhideRecipes(RecipeType<T> recipeType, Collection<T> toShow) { hidden.removeAll(toShow); }
}
