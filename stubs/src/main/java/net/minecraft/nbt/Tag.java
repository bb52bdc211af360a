// Stand-in for Minecraft's NBT Tag: the type ids used by contains/getList.
package net.minecraft.nbt;

public interface Tag {
    byte TAG_INT = 3;
    byte TAG_COMPOUND = 10;

    Tag copy();
}
