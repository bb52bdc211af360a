/*
 * Boots once with an extra single-tier type and a leftover blockstate in the generated folder,
 * then reads the generated files back from disk. It checks blockstates, models and textures per
 * block, removal of the leftover, recoloring, lang entries and which packs are offered. It also
 * checks the fan catalyst tags, both as files and as resolved registry tags. The last test calls
 * TextureRecolor directly, without the game.
 */
package dev.nathan.customfurnaces.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.nathan.customfurnaces.GameFixture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.server.packs.repository.Pack;
import standin.StandInGame;

/** Generated blockstates, models, textures, lang and fan tags, offered as built-in packs. */
class GeneratedAssetPackTest {
    @TempDir
    static Path dir;
    static StandInGame game;
    static Path assets;

    @BeforeAll
    static void boot() throws Exception {
        GameFixture.copyExample(dir);
        // crimson has a single tier, red, colored pure red, and the red_crimson_furnace textures
        // are checked for that tint below.
        Files.writeString(dir.resolve("config/custom_furnaces/types/crimson.json"), "{\"tiers\": [{\"id\": \"red\", \"color\": \"#FF0000\"}]}");
        // A blockstate for a type that no config defines; boot must delete it.
        Path stale = dir.resolve("custom_furnaces_generated/assets/custom_furnaces/blockstates/stone_gone_furnace.json");
        Files.createDirectories(stale.getParent());
        Files.writeString(stale, "{}");
        game = GameFixture.boot(dir);
        assets = dir.resolve("custom_furnaces_generated/assets/custom_furnaces");
    }

    static JsonObject json(Path file) throws Exception {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    @Test
    void everyFurnaceAndFactoryGetsItsAssetsAndStaleOnesAreGone() throws Exception {
        for (String block : List.of("stone_copper_furnace", "iron_blasting_furnace", "red_crimson_furnace", "basic_copper_factory", "grand_smoking_factory")) {
            JsonObject variants = json(assets.resolve("blockstates/" + block + ".json")).getAsJsonObject("variants");
            // Four facings times lit true and false make eight variants.
            assertEquals(8, variants.size(), block);
            assertEquals("custom_furnaces:block/" + block + "_on", variants.getAsJsonObject("facing=east,lit=true").get("model").getAsString());
            // East is stored as the base model turned 90 degrees about y.
            assertEquals(90, variants.getAsJsonObject("facing=east,lit=true").get("y").getAsInt());
            assertEquals("custom_furnaces:block/" + block + "_front_on",
                    json(assets.resolve("models/block/" + block + "_on.json")).getAsJsonObject("textures").get("front").getAsString());
            assertTrue(Files.exists(assets.resolve("models/block/" + block + ".json")));
            assertEquals("custom_furnaces:block/" + block, json(assets.resolve("models/item/" + block + ".json")).get("parent").getAsString());
            // Every block needs four textures: side, front, lit front and top.
            for (String face : List.of("side", "front", "front_on", "top")) {
                assertTrue(Files.exists(assets.resolve("textures/block/" + block + "_" + face + ".png")), block + " " + face);
            }
        }
        assertFalse(Files.exists(assets.resolve("blockstates/stone_gone_furnace.json")));
        // Pixel (8, 8) of the recolored side texture must come out strongly red. For r = 200, both
        // g and b must be below 50.
        int rgb = ImageIO.read(assets.resolve("textures/block/red_crimson_furnace_side.png").toFile()).getRGB(8, 8);
        int r = (rgb >> 16) & 255;
        int g = (rgb >> 8) & 255;
        int b = rgb & 255;
        assertTrue(r > 60 && g < r / 4 && b < r / 4, Integer.toHexString(rgb));
    }

    @Test
    void langGivesTheLabelsAndPacksAreOffered() throws Exception {
        JsonObject lang = json(assets.resolve("lang/en_us.json"));
        assertEquals("Custom Furnaces", lang.get("itemGroup.custom_furnaces").getAsString());
        // Base tiers get only the type name, as basic factories do two lines below.
        assertEquals("Copper Furnace", lang.get("block.custom_furnaces.stone_copper_furnace").getAsString(), "base tier: the type name alone");
        assertEquals("Iron Copper Furnace", lang.get("item.custom_furnaces.iron_copper_furnace").getAsString());
        assertEquals("Copper Factory", lang.get("block.custom_furnaces.basic_copper_factory").getAsString());
        assertEquals("Grand Smoker Factory", lang.get("block.custom_furnaces.grand_smoking_factory").getAsString());
        // There must be exactly one client pack, the generated assets; the server list only has to
        // include the data pack.
        assertEquals(List.of("custom_furnaces_generated"), game.clientPacks.stream().map(Pack::getId).toList());
        assertTrue(game.serverPacks.stream().map(Pack::getId).toList().contains("custom_furnaces_data"));
    }

    @Test
    void fanCatalystTagsHoldTheConfiguredBlocksAndFluids() throws Exception {
        Path data = dir.resolve("custom_furnaces_data/data/custom_furnaces/tags");
        // The copper tag file lists one block and one tag reference, in that order.
        assertEquals(List.of("minecraft:magma_block", "#example:hot_blocks"),
                json(data.resolve("block/fan_processing_catalysts/copper.json")).getAsJsonArray("values").asList().stream().map(e -> e.getAsString()).toList());
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("custom_furnaces", "fan_processing_catalysts/copper");
        var blocks = BuiltInRegistries.BLOCK.getTagContents(TagKey.create(Registries.BLOCK, id));
        // Soul sand is not named in the file, so its presence shows that the #example:hot_blocks
        // reference was resolved.
        assertTrue(blocks.contains(Blocks.MAGMA_BLOCK) && blocks.contains(Blocks.SOUL_SAND) && !blocks.contains(Blocks.STONE), blocks.toString());
        assertTrue(BuiltInRegistries.FLUID.getTagContents(TagKey.create(Registries.FLUID, id)).contains(Fluids.LAVA));
        // A type with no fan section gets no catalyst tag file.
        assertFalse(Files.exists(data.resolve("block/fan_processing_catalysts/smoking.json")), "no fan");
    }

    @Test
    void recolorParsesHexFormsAndKeepsAlpha() {
        // The three-digit form doubles each digit, so F80 reads as FF8800.
        assertEquals(0xFF8800, TextureRecolor.parseHex("#F80"));
        assertEquals(0x12AB34, TextureRecolor.parseHex(" #12ab34 "));
        // An eight-digit value drops its leading alpha byte and leaves 12AB34.
        assertEquals(0x12AB34, TextureRecolor.parseHex("FF12AB34"));
        assertEquals(0xFFFFFF, TextureRecolor.parseHex(""));
        // Five digits are rejected.
        assertThrows(IllegalArgumentException.class, () -> TextureRecolor.parseHex("#12345"));
        int[] pixels = {0x00FF0000, 0x80808080, 0xFF2060C0};
        TextureRecolor.recolorArgb(pixels, 3, 1, 0x00FF00);
        // Fully transparent pixels keep their exact value.
        assertEquals(0x00FF0000, pixels[0], "transparent pixel untouched");
        assertEquals(0x80, pixels[1] >>> 24, "alpha kept");
        // A grey pixel takes the target as a shade, so green must exceed twice red.
        assertTrue(((pixels[1] >> 8) & 255) > ((pixels[1] >> 16) & 255) * 2, "grey pixel shaded green");
        assertTrue(((pixels[2] >> 8) & 255) > (pixels[2] & 255), "saturated pixel takes the green hue");
        int[] grey = {0xFF2060C0};
        // The 0x808080 target is grey, so recoloring must remove the source pixel's blue cast.
        TextureRecolor.recolorArgb(grey, 1, 1, 0x808080);
        int r = (grey[0] >> 16) & 255;
        int b = grey[0] & 255;
        assertTrue(Math.abs(r - b) < 30, "a grey target makes every pixel grey: " + Integer.toHexString(grey[0]));
    }
}
