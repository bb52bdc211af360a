// Stand-in for Minecraft's RecipeSerializer: the stand-in reads recipe JSON directly instead of through codecs.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;

public interface RecipeSerializer<T extends Recipe<?>> {
    T fromJson(JsonObject json);
}
