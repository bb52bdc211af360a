// Stand-in for the Minecraft game and NeoForge loader: boots the mod from a game directory and runs a plain world.
package standin;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.simibubi.create.api.registry.CreateRegistries;

import dev.latvian.mods.kubejs.plugin.KubeJSPlugin;
import dev.nathan.customtiers.config.TierRegistry;
import dev.nathan.customtiers.mekanism.CustomTierInstallerItem;
import mekanism.api.Upgrade;
import mekanism.common.item.ItemTierInstaller;
import mekanism.common.item.ItemUpgrade;
import mekanism.common.tier.BaseTier;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SimpleCookingSerializer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class StandInGame {
    static {
        // Info logs (the mod's load summary and warnings) show, as in the game's log.
        System.setProperty("org.apache.logging.log4j.level", "INFO");
    }

    public static final int GUI_WIDTH = 320;
    public static final int GUI_HEIGHT = 280;

    public final Path gameDir;
    public final Dist dist;
    public final Set<String> mods;
    public final IEventBus modBus = BusBuilder.builder().build();
    public final List<Object> modInstances = new ArrayList<>();
    public final List<Pack> clientPacks = new ArrayList<>();
    public final List<Pack> serverPacks = new ArrayList<>();
    public final RecipeManager recipeManager = new RecipeManager();
    public final ServerLevel level = new ServerLevel(recipeManager);
    public ClientLevel clientLevel;
    public KubeJS kubejs;
    public JeiRuntime jei;
    /** The menu a player has open: the server menu, its client copy and the client's screen. */
    public AbstractContainerMenu openMenu;
    public AbstractContainerMenu clientMenu;
    public Screen screen;

    private StandInGame(Path gameDir, Dist dist, Set<String> mods) {
        this.gameDir = gameDir;
        this.dist = dist;
        this.mods = mods;
    }

    /** Arguments: game dir, then --server for a dedicated server, --mods a,b,c for the optional mods present. */
    public static StandInGame boot(String... args) throws Exception {
        Path dir = Path.of(args.length > 0 && !args[0].startsWith("--") ? args[0] : ".");
        List<String> list = Arrays.asList(args);
        int modsAt = list.indexOf("--mods");
        Set<String> mods = new LinkedHashSet<>();
        if (modsAt >= 0 && modsAt + 1 < list.size()) {
            mods.addAll(Arrays.asList(list.get(modsAt + 1).split(",")));
        }
        StandInGame game = new StandInGame(dir, list.contains("--server") ? Dist.DEDICATED_SERVER : Dist.CLIENT, mods);
        game.start();
        return game;
    }

    private void start() throws Exception {
        // 1. Options.
        Set<String> loaded = new LinkedHashSet<>(mods);
        loaded.addAll(List.of("minecraft", "neoforge", "custom_furnaces"));
        ModList.set(new ModList(loaded));
        FMLEnvironment.dist = dist;
        FMLPaths.setup(gameDir);
        // 2. Vanilla content (registered when its classes initialise), and the optional mods' content.
        Items.AIR.asItem();
        Fluids.EMPTY.defaultFluidState();
        // This method registers only these three cooking serializers, where vanilla also has a
        // campfire_cooking one with a 100-tick default. A recipe whose type has no registered
        // serializer is then skipped by loadRecipes.
        cookingSerializer(RecipeType.SMELTING, 200);
        cookingSerializer(RecipeType.BLASTING, 100);
        cookingSerializer(RecipeType.SMOKING, 100);
        addOptionalModContent();
        // 3. Discovery in the classpath entry that holds the mod's neoforge.mods.toml.
        List<Class<?>> classes = new ArrayList<>();
        List<String> kubePlugins = new ArrayList<>();
        scanModRoot(classes, kubePlugins);
        // 4. KubeJS: plugins, then the startup scripts.
        if (mods.contains("kubejs")) {
            List<KubeJSPlugin> plugins = new ArrayList<>();
            for (String name : kubePlugins) {
                plugins.add((KubeJSPlugin) Class.forName(name).getConstructor().newInstance());
            }
            kubejs = new KubeJS(plugins);
            kubejs.runScripts(gameDir.resolve("kubejs/startup_scripts"));
        }
        // 5. The @Mod class with the mod bus; @EventBusSubscriber classes on their bus.
        for (Class<?> c : classes) {
            EventBusSubscriber subscriber = c.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(dist)) {
                (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(c);
            }
        }
        for (Class<?> c : classes) {
            if (c.isAnnotationPresent(Mod.class)) {
                // Only a constructor taking just the IEventBus is looked up, while FML also
                // accepts constructors that take the ModContainer or Dist, in any order.
                modInstances.add(c.getConstructor(IEventBus.class).newInstance(modBus));
            }
        }
        // 6. Registries, capabilities, pack finders and screens.
        for (MappedRegistry<?> registry : new ArrayList<>(BuiltInRegistries.REGISTRY.values())) {
            modBus.post(new RegisterEvent(registry.key(), registry));
        }
        modBus.post(new RegisterCapabilitiesEvent());
        if (dist.isClient()) {
            clientPacks.addAll(findPacks(PackType.CLIENT_RESOURCES));
            modBus.post(new RegisterMenuScreensEvent());
        }
        serverPacks.addAll(findPacks(PackType.SERVER_DATA));
        // Datapacks are read from gameDir/datapacks and all of them are enabled. The game instead
        // reads them from the world save's datapacks folder.
        try (Stream<Path> packs = Files.list(gameDir.resolve("datapacks"))) {
            packs.sorted().forEach(p -> addPack(serverPacks, "file/" + p.getFileName(), p, PackType.SERVER_DATA));
        } catch (IOException ignored) {
            // No datapacks folder.
        }
        // 7. Server data, then the client's language.
        loadTags();
        loadRecipes();
        if (dist.isClient()) {
            loadLanguage();
            clientLevel = new ClientLevel(recipeManager);
            Minecraft.getInstance().level = clientLevel;
        }
        // 8. Creative tabs, then JEI on a client.
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            tab.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlags.DEFAULT_FLAGS, false, level.registryAccess()));
        }
        if (dist.isClient() && mods.contains("jei")) {
            List<IModPlugin> plugins = new ArrayList<>();
            for (Class<?> c : classes) {
                if (c.isAnnotationPresent(JeiPlugin.class)) {
                    plugins.add((IModPlugin) c.getConstructor().newInstance());
                }
            }
            jei = new JeiRuntime(plugins);
        }
    }

    /** A cooking serializer registered under its recipe type's id, as vanilla and hauntfurnace name theirs. */
    private static void cookingSerializer(RecipeType<AbstractCookingRecipe> type, int defaultTime) {
        RecipeSerializer<?>[] self = new RecipeSerializer<?>[1];
        self[0] = new SimpleCookingSerializer<AbstractCookingRecipe>(
                (group, category, ingredient, result, xp, time) -> new StandInCookingRecipe(type, self[0], group, category, ingredient, result, xp, time),
                defaultTime);
        Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, BuiltInRegistries.RECIPE_TYPE.getKey(type), self[0]);
    }

    private void addOptionalModContent() {
        if (mods.contains("mekanism")) {
            item("mekanism:upgrade_speed", new ItemUpgrade(Upgrade.SPEED, new Item.Properties()));
            item("mekanism:upgrade_energy", new ItemUpgrade(Upgrade.ENERGY, new Item.Properties()));
            BaseTier previous = null;
            for (BaseTier tier : BaseTier.values()) {
                item("mekanism:" + tier.getLowerName() + "_tier_installer", new ItemTierInstaller(previous, tier, new Item.Properties()));
                previous = tier;
            }
        }
        if (mods.contains("custom_tiers")) {
            for (TierRegistry.Tier tier : TierRegistry.all()) {
                item("custom_tiers:" + tier.id() + "_tier_installer", new CustomTierInstallerItem(tier.id(), new Item.Properties()));
            }
        }
        if (mods.contains("create")) {
            BuiltInRegistries.create(CreateRegistries.FAN_PROCESSING_TYPE);
            item("create:encased_fan", new Item(new Item.Properties()));
        }
        if (mods.contains("hauntfurnace")) {
            for (String name : List.of("haunting", "corrupting")) {
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath("hauntfurnace", name);
                cookingSerializer(Registry.register(BuiltInRegistries.RECIPE_TYPE, id, RecipeType.simple(id)), 200);
            }
        }
    }

    private static void item(String id, Item item) {
        Registry.register(BuiltInRegistries.ITEM, ResourceLocation.parse(id), item);
    }

    private void scanModRoot(List<Class<?>> classes, List<String> kubePlugins) throws Exception {
        URI toml = StandInGame.class.getClassLoader().getResource("META-INF/neoforge.mods.toml").toURI();
        FileSystem jar = toml.getScheme().equals("jar") ? FileSystems.newFileSystem(toml, Map.of()) : null;
        Path root = Path.of(toml).getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.sorted().toList()) {
                String name = root.relativize(file).toString().replace('\\', '/');
                // Names containing '$' are skipped, so nested classes are never loaded and an
                // annotation on a nested class goes unseen. FML's scan covers nested classes too.
                if (name.endsWith(".class") && !name.contains("$")) {
                    classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, StandInGame.class.getClassLoader()));
                }
            }
        }
        Path plugins = root.resolve("kubejs.plugins.txt");
        if (Files.exists(plugins)) {
            Files.readAllLines(plugins).stream().map(String::trim).filter(l -> !l.isEmpty() && !l.startsWith("#"))
                    .forEach(l -> kubePlugins.add(l.split("\\s+")[0]));
        }
        if (jar != null) {
            jar.close();
        }
    }

    private List<Pack> findPacks(PackType type) {
        AddPackFindersEvent event = new AddPackFindersEvent(type);
        modBus.post(event);
        List<Pack> packs = new ArrayList<>();
        event.sources().forEach(source -> source.loadPacks(packs::add));
        return packs;
    }

    private static void addPack(List<Pack> packs, String id, Path dir, PackType type) {
        Pack pack = Pack.readMetaAndCreate(new PackLocationInfo(id, Component.literal(id), PackSource.DEFAULT, java.util.Optional.empty()),
                new PathPackResources.PathResourcesSupplier(dir), type, new PackSelectionConfig(false, Pack.Position.TOP, false));
        if (pack != null) {
            packs.add(pack);
        }
    }

    /** Every file under data/<ns>/<folder> of the server packs, in pack order, by id without the folder and extension. */
    private Map<ResourceLocation, JsonElement> readData(String folder) {
        Map<ResourceLocation, JsonElement> out = new LinkedHashMap<>();
        for (Pack pack : serverPacks) {
            try (PackResources resources = pack.open()) {
                for (String ns : resources.getNamespaces(PackType.SERVER_DATA)) {
                    resources.listResources(PackType.SERVER_DATA, ns, folder, (id, supplier) -> {
                        if (!id.getPath().endsWith(".json")) {
                            return;
                        }
                        ResourceLocation key = ResourceLocation.fromNamespaceAndPath(ns,
                                id.getPath().substring(folder.length() + 1, id.getPath().length() - 5));
                        try (InputStream in = supplier.get()) {
                            JsonElement json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                            if (folder.startsWith("tags/") && out.get(key) instanceof JsonObject earlier
                                    && !(json.getAsJsonObject().has("replace") && json.getAsJsonObject().get("replace").getAsBoolean())) {
                                // The merged list puts the later pack's entries first and the
                                // earlier pack's after them, while the game keeps earlier packs'
                                // entries ahead of later ones.
                                JsonObject merged = json.getAsJsonObject().deepCopy();
                                merged.getAsJsonArray("values").addAll(earlier.getAsJsonArray("values"));
                                json = merged;
                            }
                            out.put(key, json);
                        } catch (Exception e) {
                            System.err.println("Couldn't read " + folder + " " + key + " from " + pack.getId() + ": " + e);
                        }
                    });
                }
            }
        }
        return out;
    }

    private void loadTags() {
        bindTags("tags/block", BuiltInRegistries.BLOCK);
        bindTags("tags/item", BuiltInRegistries.ITEM);
        bindTags("tags/fluid", BuiltInRegistries.FLUID);
    }

    private <T> void bindTags(String folder, MappedRegistry<T> registry) {
        Map<ResourceLocation, JsonElement> files = readData(folder);
        Map<ResourceLocation, Set<T>> tags = new HashMap<>();
        for (ResourceLocation id : files.keySet()) {
            Set<T> values = resolveTag(id, files, registry, new LinkedHashSet<>());
            if (values != null) {
                tags.put(id, values);
            }
        }
        registry.bindTags(tags);
    }

    /** A tag's values with its #references expanded; null (and the tag left out) when an entry is missing. */
    private static <T> Set<T> resolveTag(ResourceLocation id, Map<ResourceLocation, JsonElement> files, MappedRegistry<T> registry, Set<ResourceLocation> seen) {
        Set<T> values = new LinkedHashSet<>();
        if (!seen.add(id) || !files.containsKey(id)) {
            return null;
        }
        for (JsonElement entry : files.get(id).getAsJsonObject().getAsJsonArray("values")) {
            boolean required = !entry.isJsonObject() || !entry.getAsJsonObject().has("required") || entry.getAsJsonObject().get("required").getAsBoolean();
            String ref = entry.isJsonObject() ? entry.getAsJsonObject().get("id").getAsString() : entry.getAsString();
            Set<T> part = ref.startsWith("#") ? resolveTag(ResourceLocation.parse(ref.substring(1)), files, registry, seen)
                    : registry.getOptional(ResourceLocation.parse(ref)).map(Set::of).orElse(null);
            if (part != null) {
                values.addAll(part);
            } else if (required) {
                System.err.println("Couldn't load tag " + id + " as it is missing following references: " + ref);
                return null;
            }
        }
        return values;
    }

    private void loadRecipes() throws Exception {
        List<RecipeHolder<?>> recipes = new ArrayList<>();
        readData("recipe").forEach((id, json) -> {
            try {
                String type = json.getAsJsonObject().get("type").getAsString();
                RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.get(ResourceLocation.parse(type));
                if (serializer == null) {
                    throw new IllegalArgumentException("Unknown recipe serializer " + type);
                }
                recipes.add(new RecipeHolder<>(id, serializer.fromJson(json.getAsJsonObject())));
            } catch (RuntimeException e) {
                System.err.println("Parsing error loading recipe " + id + ": " + e.getMessage());
            }
        });
        if (kubejs != null) {
            recipes.addAll(kubejs.serverRecipes(gameDir.resolve("kubejs/server_scripts")));
        }
        recipeManager.replaceRecipes(recipes);
    }

    private void loadLanguage() {
        Map<String, String> entries = new HashMap<>();
        entries.put("container.inventory", "Inventory");
        if (mods.contains("jei")) {
            entries.put("gui.jei.category.smelting.time.seconds", "%ss");
            entries.put("gui.jei.category.smelting.experience", "%s XP");
        }
        for (Pack pack : clientPacks) {
            try (PackResources resources = pack.open()) {
                for (String ns : resources.getNamespaces(PackType.CLIENT_RESOURCES)) {
                    resources.listResources(PackType.CLIENT_RESOURCES, ns, "lang", (id, supplier) -> {
                        // Only en_us is read, while the game also loads the selected language on
                        // top of it.
                        if (id.getPath().equals("lang/en_us.json")) {
                            try (InputStream in = supplier.get()) {
                                JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                                        .entrySet().forEach(e -> entries.put(e.getKey(), e.getValue().getAsString()));
                            } catch (IOException e) {
                                System.err.println("Couldn't read " + id + ": " + e);
                            }
                        }
                    });
                }
            }
        }
        Language.inject(new Language(entries));
    }

    // ---- The world ----

    /** A player standing in the server level, facing along the given yaw; opening a menu also opens it on the client. */
    public Player newPlayer(float yRot) {
        Player player = new Player(level);
        player.setYRot(yRot);
        Player clientPlayer = dist.isClient() ? new Player(clientLevel) : null;
        player.menuOpened = (menu, title) -> {
            openMenu = menu;
            if (clientPlayer != null) {
                clientMenu = menu.getType().create(menu.containerId, clientPlayer.getInventory());
                menu.syncTo(clientMenu);
                screen = MenuScreens.create(clientMenu, clientPlayer.getInventory(), title);
                screen.init(Minecraft.getInstance(), GUI_WIDTH, GUI_HEIGHT);
            }
        };
        return player;
    }

    /** The player places the block item in hand against the top of the block below pos. */
    public InteractionResult place(Player player, BlockPos pos) {
        ItemStack stack = player.getMainHandItem();
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5), Direction.UP, pos.below(), false);
        return ((BlockItem) stack.getItem()).place(new BlockPlaceContext(player, InteractionHand.MAIN_HAND, stack, hit));
    }

    /** Right-click on a block: the event first, then the block's own use unless the event was cancelled. */
    public InteractionResult use(Player player, BlockPos pos) {
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos));
        if (event.isCanceled()) {
            return event.getCancellationResult();
        }
        // Only useWithoutItem is called. The game first offers the held item to the block's
        // useItemOn, then to the item's useOn, and it honours the event's useBlock and useItem
        // results, which this method ignores. The hit location here is the block's corner, not the
        // point the player looks at.
        return level.getBlockState(pos).useWithoutItem(level, player, new BlockHitResult(new Vec3(pos.getX(), pos.getY(), pos.getZ()), Direction.UP, pos, false));
    }

    /** Game ticks: block entities tick, then the open menu syncs to the client. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            level.tickBlockEntities();
            if (openMenu != null && clientMenu != null) {
                openMenu.syncTo(clientMenu);
            }
        }
    }

    /** Saves the block entity at pos to NBT and loads it into a fresh one in its place, as a chunk reload does. */
    public BlockEntity reload(BlockPos pos) {
        BlockEntity old = level.getBlockEntity(pos);
        var tag = old.saveWithoutMetadata(level.registryAccess());
        BlockEntity fresh = old.getType().create(pos, old.getBlockState());
        level.setBlockEntity(fresh);
        fresh.loadWithComponents(tag, level.registryAccess());
        return fresh;
    }

    /** Renders the open screen with the mouse at (mouseX, mouseY). */
    public GuiGraphics render(int mouseX, int mouseY) {
        GuiGraphics graphics = new GuiGraphics(new BufferedImage(GUI_WIDTH, GUI_HEIGHT, BufferedImage.TYPE_INT_ARGB));
        screen.render(graphics, mouseX, mouseY, 0);
        return graphics;
    }

    public static void savePng(GuiGraphics graphics, Path file) throws IOException {
        Files.createDirectories(file.toAbsolutePath().getParent());
        ImageIO.write(graphics.image(), "PNG", file.toFile());
    }

    public static String name(ItemStack stack) {
        return stack.getHoverName().getString();
    }

    public static void main(String[] args) throws Exception {
        StandInGame game = boot(args);
        System.out.println("== Custom Furnaces on the stand-in game: " + game.gameDir + " (" + game.dist + ", mods " + game.mods + ")");
        Report.print(game);
        if (Arrays.asList(args).contains("--play")) {
            new Console(game).run(System.in, System.out);
        }
    }
}
