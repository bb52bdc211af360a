package dev.nathan.customfurnaces;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import standin.StandInGame;

/** Boots the stand-in game on a copy of example/, so a test can add or change files first. */
public final class GameFixture {
    private GameFixture() {
    }

    public static Path copyExample(Path target) throws IOException {
        Path source = Path.of("example");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : files.filter(Files::isRegularFile).toList()) {
                String rel = source.relativize(file).toString();
                if (!rel.startsWith("custom_furnaces_") && !rel.startsWith("screens")) {
                    Files.createDirectories(target.resolve(rel).getParent());
                    Files.copy(file, target.resolve(rel));
                }
            }
        }
        return target;
    }

    public static StandInGame boot(Path gameDir, String... options) throws Exception {
        List<String> args = new ArrayList<>(List.of(gameDir.toString()));
        args.addAll(List.of(options));
        return StandInGame.boot(args.toArray(String[]::new));
    }

    /** The player takes the item with this id in hand and places it at pos; returns the block entity there. */
    public static BlockEntity place(StandInGame game, Player player, String id, BlockPos pos) {
        player.getInventory().setItem(player.getInventory().selected, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id))));
        game.place(player, pos);
        return game.level.getBlockEntity(pos);
    }
}
