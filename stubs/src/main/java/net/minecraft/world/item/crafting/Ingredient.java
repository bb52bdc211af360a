// Stand-in for Minecraft's Ingredient: items or an item tag, matched against a stack.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List::of);
    private final Supplier<List<Item>> items;

    private Ingredient(Supplier<List<Item>> items) {
        this.items = items;
    }

    public static Ingredient of(ItemLike... items) {
        List<Item> list = new ArrayList<>();
        for (ItemLike item : items) {
            list.add(item.asItem());
        }
        return new Ingredient(() -> list);
    }

    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(() -> List.copyOf(BuiltInRegistries.ITEM.getTagContents(tag)));
    }

    /** {"item": id}, {"tag": id}, or an array of those. */
    public static Ingredient fromJson(JsonElement json) {
        List<Ingredient> parts = new ArrayList<>();
        for (JsonElement element : json.isJsonArray() ? json.getAsJsonArray().asList() : List.of(json)) {
            JsonObject obj = element.getAsJsonObject();
            if (obj.has("tag")) {
                parts.add(of(TagKey.create(Registries.ITEM, ResourceLocation.parse(obj.get("tag").getAsString()))));
            } else {
                ResourceLocation id = ResourceLocation.parse(obj.get("item").getAsString());
                Item item = BuiltInRegistries.ITEM.getOptional(id).orElseThrow(() -> new IllegalArgumentException("Unknown item " + id));
                parts.add(of(item));
            }
        }
        return new Ingredient(() -> parts.stream().flatMap(p -> p.items.get().stream()).toList());
    }

    public ItemStack[] getItems() {
        return items.get().stream().map(ItemStack::new).toArray(ItemStack[]::new);
    }

    public boolean isEmpty() {
        return items.get().isEmpty();
    }

    @Override
    public boolean test(ItemStack stack) {
        // An empty stack never matches here, even for the empty ingredient, whereas in Minecraft
        // an empty ingredient matches exactly the empty stack.
        return stack != null && !stack.isEmpty() && items.get().contains(stack.getItem());
    }
}
