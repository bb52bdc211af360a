/*
 * Regenerates two folders under the game directory at each startup, one of client assets and one
 * of server data, then offers each as a built-in pack through AddPackFindersEvent.
 * generateAndRegister stores the two roots in static fields, writes all files and adds the
 * listener; the listener later reads those fields. For each registerable type it writes furnace
 * assets per fuel tier, factory assets per resolved factory tier when factories are enabled, and
 * fan catalyst tags when the type has a fan. All display names are collected into one en_us lang
 * file that is written last.
 */
package dev.nathan.customfurnaces.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.nathan.customfurnaces.CustomFurnacesMod;
import dev.nathan.customfurnaces.config.FanSettings;
import dev.nathan.customfurnaces.config.FuelTierDefinition;
import dev.nathan.customfurnaces.config.FurnaceTypeDefinition;
import dev.nathan.customfurnaces.config.FurnaceTypeRegistry;
import dev.nathan.customfurnaces.factory.CustomTiersBridge;
import dev.nathan.customfurnaces.factory.FactoryTierInfo;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.AddPackFindersEvent;

/**
 * Writes recolored blockstates, models, textures, lang keys and fan catalyst
 * tags for every {@link FurnaceTypeDefinition}, then registers them as built-in
 * resource packs.
 */
public final class GeneratedAssetPack {

    /**
     * Pretty printing keeps the generated JSON readable on disk.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Set by generateAndRegister and read later by addPackFinder; while null, no pack is offered.
     */
    private static Path assetsRoot;
    private static Path dataRoot;

    private GeneratedAssetPack() {}

    public static void generateAndRegister(IEventBus modBus) {
        Path gameDir = FMLPaths.GAMEDIR.get();
        assetsRoot = gameDir.resolve("custom_furnaces_generated");
        dataRoot = gameDir.resolve("custom_furnaces_data");

        // A write failure is logged rather than thrown, and the listener is still added. Whatever
        // was written before the failure can therefore still be offered as a pack.
        try {
            writeAll(assetsRoot, dataRoot);
        } catch (IOException e) {
            CustomFurnacesMod.LOGGER.warn("Failed writing generated custom furnaces content", e);
        }

        modBus.addListener(GeneratedAssetPack::addPackFinder);
    }

    /**
     * Each event call concerns one pack type, so at most one of the two packs is added per call,
     * and only if its folder exists.
     */
    private static void addPackFinder(AddPackFindersEvent event) {
        if (event.getPackType() == PackType.CLIENT_RESOURCES && assetsRoot != null && Files.isDirectory(assetsRoot)) {
            addPack(event, assetsRoot, "custom_furnaces_generated", "Custom Furnaces Generated Assets");
        }
        if (event.getPackType() == PackType.SERVER_DATA && dataRoot != null && Files.isDirectory(dataRoot)) {
            addPack(event, dataRoot, "custom_furnaces_data", "Custom Furnaces Generated Data");
        }
    }

    private static void addPack(AddPackFindersEvent event, Path root, String id, String title) {
        var packType = event.getPackType();
        event.addRepositorySource(consumer -> {
            // Built from the pack.mcmeta written by writePackMeta. The selection config marks the
            // pack required and places it at the top of the list, and a null result is skipped
            // below.
            Pack pack = Pack.readMetaAndCreate(
                    new PackLocationInfo(
                            id,
                            Component.literal(title),
                            PackSource.BUILT_IN,
                            Optional.empty()),
                    new PathPackResources.PathResourcesSupplier(root),
                    packType,
                    new PackSelectionConfig(true, Pack.Position.TOP, false));
            if (pack != null) consumer.accept(pack);
        });
    }

    private static void writeAll(Path assetsRoot, Path dataRoot) throws IOException {
        // Both roots are wiped first so that files for types removed since the last run do not
        // linger.
        if (Files.isDirectory(assetsRoot)) deleteRecursive(assetsRoot);
        if (Files.isDirectory(dataRoot)) deleteRecursive(dataRoot);

        Path a = assetsRoot.resolve("assets/custom_furnaces");
        Path d = dataRoot.resolve("data/custom_furnaces");

        Files.createDirectories(a.resolve("blockstates"));
        Files.createDirectories(a.resolve("models/block"));
        Files.createDirectories(a.resolve("models/item"));
        Files.createDirectories(a.resolve("textures/block"));
        Files.createDirectories(a.resolve("lang"));

        Files.createDirectories(d.resolve("tags/block/fan_processing_catalysts"));
        Files.createDirectories(d.resolve("tags/fluid/fan_processing_catalysts"));

        // The asset and data roots carry separate pack_format values, and each root gets its own
        // pack.mcmeta.
        writePackMeta(assetsRoot, 34, "Custom Furnaces generated assets");
        writePackMeta(dataRoot, 48, "Custom Furnaces generated data");

        JsonObject lang = new JsonObject();
        // One lang object collects every label and is written once after the loop, so a later
        // addProperty for the same key overwrites an earlier one.
        lang.addProperty("itemGroup.custom_furnaces", "Custom Furnaces");

        for (FurnaceTypeDefinition t : FurnaceTypeRegistry.registerable()) {
            for (FuelTierDefinition fuel : t.fuelTiersList()) {
                // Each fuel tier becomes its own block whose id is derived from the type id, and
                // the same label serves both the block and its item.
                String block = fuel.blockId(t.id());
                String label = t.furnaceLabel(fuel);
                lang.addProperty("block.custom_furnaces." + block, label);
                lang.addProperty("item.custom_furnaces." + block, label);

                // A blank or missing tier color yields white. An invalid one throws an unchecked
                // exception, which the IOException catch in generateAndRegister does not handle.
                writeFurnaceAssets(a, block, TextureRecolor.parseHex(fuel.color()));
            }
            if (t.factories()) {
                List<FactoryTierInfo> tiers = CustomTiersBridge.resolveFactoryTiers(t);
                for (int i = 0; i < tiers.size(); i++) {
                    FactoryTierInfo tier = tiers.get(i);
                    String block = tier.blockId(t.id());
                    // Only the first resolved factory tier is passed true for its label.
                    String label = t.factoryLabel(tier.displayName(), i == 0);
                    lang.addProperty("block.custom_furnaces." + block, label);
                    lang.addProperty("item.custom_furnaces." + block, label);

                    writeFactoryAssets(a, block, TextureRecolor.parseHex(tier.color()));
                }
            }
            // Fan types also get block and fluid catalyst tags, each file named after the type id.
            if (t.hasFan()) {
                writeFanTags(d, t);
            }
        }

        Files.writeString(a.resolve("lang/en_us.json"), GSON.toJson(lang));
    }

    private static void writeFanTags(Path d, FurnaceTypeDefinition t) throws IOException {
        FanSettings f = t.fan();
        JsonObject blockTag = new JsonObject();
        // replace false makes these entries merge with another pack's tag of the same name instead
        // of overriding it.
        blockTag.addProperty("replace", false);
        JsonArray blockValues = new JsonArray();
        for (String id : f.blockCatalysts()) blockValues.add(id);
        blockTag.add("values", blockValues);
        Files.writeString(d.resolve("tags/block/fan_processing_catalysts/" + t.id() + ".json"), GSON.toJson(blockTag));

        JsonObject fluidTag = new JsonObject();
        fluidTag.addProperty("replace", false);
        JsonArray fluidValues = new JsonArray();
        for (String id : f.fluidCatalysts()) fluidValues.add(id);
        fluidTag.add("values", fluidValues);
        Files.writeString(d.resolve("tags/fluid/fan_processing_catalysts/" + t.id() + ".json"), GSON.toJson(fluidTag));
    }

    private static void writeFurnaceAssets(Path a, String block, int color) throws IOException {
        writeOrientedBlockstate(a, block);
        writeCubeModel(a, block, true);
        writeItemModel(a, block);

        recolorTemplate(a, block + "_side.png", "furnace_side.png", color);
        recolorTemplate(a, block + "_front.png", "furnace_front.png", color);
        recolorTemplate(a, block + "_front_on.png", "furnace_front_on.png", color);
        recolorTemplate(a, block + "_top.png", "furnace_top.png", color);
    }

    /**
     * Produces the same blockstate, two block models, item model and four textures as
     * writeFurnaceAssets, differing only in the factory tier's color.
     */
    private static void writeFactoryAssets(Path a, String block, int color) throws IOException {
        writeOrientedBlockstate(a, block);
        writeCubeModel(a, block, false);
        writeItemModel(a, block);

        recolorTemplate(a, block + "_side.png", "furnace_side.png", color);
        recolorTemplate(a, block + "_front.png", "furnace_front.png", color);
        recolorTemplate(a, block + "_front_on.png", "furnace_front_on.png", color);
        recolorTemplate(a, block + "_top.png", "furnace_top.png", color);
    }

    /**
     * Writes eight variants, one per facing and lit state. The lit variants point at the _on
     * model, and facing sets the y rotation: north 0, east 90, south 180, west 270.
     */
    private static void writeOrientedBlockstate(Path a, String block) throws IOException {
        JsonObject root = new JsonObject();
        JsonObject variants = new JsonObject();
        for (String facing : List.of("north", "south", "east", "west")) {
            int y = switch (facing) {
                case "south" -> 180;
                case "west" -> 270;
                case "east" -> 90;
                default -> 0;
            };
            for (boolean lit : List.of(false, true)) {
                JsonObject v = new JsonObject();
                v.addProperty("model", "custom_furnaces:block/" + block + (lit ? "_on" : ""));
                // y is left out for north, since zero is the default rotation.
                if (y != 0) v.addProperty("y", y);
                variants.add("facing=" + facing + ",lit=" + lit, v);
            }
        }
        root.add("variants", variants);
        Files.writeString(a.resolve("blockstates/" + block + ".json"), GSON.toJson(root));
    }

    /**
     * Always writes both the unlit model and its _on variant.
     */
    private static void writeCubeModel(Path a, String block, boolean hasOn) throws IOException {
        writeOneModel(a, block, false);
        writeOneModel(a, block + "_on", true);
    }

    private static void writeOneModel(Path a, String modelId, boolean on) throws IOException {
        // The _on suffix is stripped so both models share one texture base. For a block b, model
        // b_on uses b_top, b_front_on and b_side.
        String texBase = modelId.endsWith("_on") ? modelId.substring(0, modelId.length() - 3) : modelId;
        JsonObject root = new JsonObject();
        root.addProperty("parent", "minecraft:block/orientable");
        JsonObject tex = new JsonObject();
        tex.addProperty("top",  "custom_furnaces:block/" + texBase + "_top");
        tex.addProperty("front", "custom_furnaces:block/" + texBase + (on ? "_front_on" : "_front"));
        tex.addProperty("side", "custom_furnaces:block/" + texBase + "_side");
        root.add("textures", tex);
        Files.writeString(a.resolve("models/block/" + modelId + ".json"), GSON.toJson(root));
    }

    private static void writeItemModel(Path a, String block) throws IOException {
        JsonObject root = new JsonObject();
        // The item model just inherits the unlit block model.
        root.addProperty("parent", "custom_furnaces:block/" + block);
        Files.writeString(a.resolve("models/item/" + block + ".json"), GSON.toJson(root));
    }

    private static void recolorTemplate(Path a, String outName, String templateName, int color)
            throws IOException {
        Path out = a.resolve("textures/block/" + outName);
        // Templates are read from the mod's own classpath resources. A missing template is logged
        // and only that texture is skipped, without failing the whole run.
        try (InputStream in = GeneratedAssetPack.class
                .getResourceAsStream("/assets/custom_furnaces/textures/block/" + templateName)) {
            if (in == null) {
                CustomFurnacesMod.LOGGER.warn("Missing template texture {}", templateName);
                return;
            }
            BufferedImage png = ImageIO.read(in);
            int w = png.getWidth();
            int h = png.getHeight();
            // Pixels are pulled as packed ARGB ints with row stride w and recolored in place. They
            // are then written to a new ARGB image, so alpha is kept whatever the template's image
            // type.
            int[] pixels = png.getRGB(0, 0, w, h, null, 0, w);
            TextureRecolor.recolorArgb(pixels, w, h, color);
            BufferedImage recolored = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            recolored.setRGB(0, 0, w, h, pixels, 0, w);
            ImageIO.write(recolored, "PNG", out.toFile());
        }
    }

    private static void writePackMeta(Path root, int format, String desc) throws IOException {
        Files.createDirectories(root);
        JsonObject meta = new JsonObject();
        JsonObject pack = new JsonObject();
        pack.addProperty("pack_format", format);
        pack.addProperty("description", desc);
        meta.add("pack", pack);
        Files.writeString(root.resolve("pack.mcmeta"), GSON.toJson(meta));
    }

    /**
     * Files.walk lists a directory before its contents, so reverse ordering deletes children
     * before their parents. The lambda cannot throw a checked IOException, so the exception is
     * wrapped and the original is rethrown after the walk.
     */
    private static void deleteRecursive(Path path) throws IOException {
        if (!Files.exists(path)) return;
        try (Stream<Path> walk = Files.walk(path)) {
            walk.sorted(Comparator.reverseOrder()).forEach(p -> {
                try {
                    Files.deleteIfExists(p);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
        } catch (UncheckedIOException e) {
            throw e.getCause();
        }
    }
}
