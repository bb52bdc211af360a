// Part of the stand-in game: a line console for trying the mod as a player would (start with --play).
package standin;

import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Scanner;

import com.simibubi.create.content.kinetics.fan.processing.FanProcessingType;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

final class Console {
    private final StandInGame game;
    private final Player player;

    Console(StandInGame game) {
        this.game = game;
        this.player = game.newPlayer(180);
    }

    void run(InputStream in, PrintStream out) {
        out.println("Commands: give <item> [n] | creative | sneak | place x y z | use x y z | tick [n] | energy x y z n"
                + " | show x y z | reload x y z | shift <slot> | screen <file.png> [mouseX mouseY] | fan x y z <item> [n] | quit");
        Scanner scanner = new Scanner(in);
        while (scanner.hasNextLine()) {
            String[] a = scanner.nextLine().trim().split("\\s+");
            try {
                switch (a[0]) {
                    case "give" -> {
                        player.getInventory().setItem(player.getInventory().selected,
                                new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(a[1])), a.length > 2 ? Integer.parseInt(a[2]) : 1));
                        out.println("holding " + player.getMainHandItem());
                    }
                    case "creative" -> out.println("creative " + (player.getAbilities().instabuild = !player.getAbilities().instabuild));
                    case "sneak" -> {
                        player.setShiftKeyDown(!player.isShiftKeyDown());
                        out.println("sneaking " + player.isShiftKeyDown());
                    }
                    case "place" -> out.println(game.place(player, pos(a)) + " " + game.level.getBlockState(pos(a)));
                    case "use" -> out.println(game.use(player, pos(a)) + " holding " + player.getMainHandItem()
                            + (game.screen != null ? " screen \"" + game.screen.getTitle().getString() + "\"" : ""));
                    case "tick" -> game.tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
                    case "energy" -> {
                        IEnergyStorage energy = game.level.getCapability(Capabilities.EnergyStorage.BLOCK, pos(a), null);
                        out.println(energy == null ? "no energy capability" : "received " + energy.receiveEnergy(Integer.parseInt(a[4]), false));
                    }
                    case "show" -> show(pos(a), out);
                    case "reload" -> {
                        game.reload(pos(a));
                        show(pos(a), out);
                    }
                    case "shift" -> {
                        game.openMenu.quickMove(player, Integer.parseInt(a[1]));
                        game.tick(1);
                        out.println("menu slots: " + game.openMenu.slots.stream().filter(s -> s.hasItem()).map(s -> s.index + "=" + s.getItem()).toList());
                    }
                    case "screen" -> {
                        GuiGraphics graphics = game.render(a.length > 3 ? Integer.parseInt(a[2]) : 0, a.length > 3 ? Integer.parseInt(a[3]) : 0);
                        StandInGame.savePng(graphics, Path.of(a[1]));
                        out.println("saved " + a[1] + " texts=" + graphics.texts + " tooltips=" + graphics.tooltips);
                    }
                    case "fan" -> {
                        FanProcessingType type = FanProcessingType.getAt(game.level, pos(a));
                        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(a[4])), a.length > 5 ? Integer.parseInt(a[5]) : 1);
                        out.println(type == null ? "no fan processing here" : type + " canProcess=" + type.canProcess(stack, game.level)
                                + " -> " + type.process(stack, game.level));
                    }
                    case "quit" -> {
                        return;
                    }
                    default -> out.println("unknown command " + a[0]);
                }
            } catch (RuntimeException | java.io.IOException e) {
                out.println("error: " + e);
            }
        }
    }

    private static BlockPos pos(String[] a) {
        return new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
    }

    private void show(BlockPos pos, PrintStream out) {
        out.println(game.level.getBlockState(pos));
        BlockEntity be = game.level.getBlockEntity(pos);
        if (be instanceof Container container) {
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < container.getContainerSize(); i++) {
                items.append(i).append('=').append(container.getItem(i)).append(' ');
            }
            out.println("  items: " + items);
        }
        if (be != null) {
            out.println("  nbt: " + be.saveWithoutMetadata(game.level.registryAccess()));
        }
    }
}
