// Stand-in for Minecraft's CompoundTag: named values kept with their NBT type (short stays short).
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void put(String key, Tag tag) {
        values.put(key, tag);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putShort(String key, short value) {
        values.put(key, value);
    }

    public void putByte(String key, byte value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    /**
     * The array is cloned here and in getIntArray, whereas the game stores and returns the
     * caller's array itself.
     */
    public void putIntArray(String key, int[] value) {
        values.put(key, value.clone());
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public Set<String> getAllKeys() {
        return values.keySet();
    }

    private Number number(String key) {
        Object value = values.get(key);
        if (value instanceof NumericTag tag) {
            return tag.getAsNumber();
        }
        return value instanceof Number n ? n : 0;
    }

    public int getInt(String key) {
        return number(key).intValue();
    }

    public short getShort(String key) {
        return number(key).shortValue();
    }

    public byte getByte(String key) {
        return number(key).byteValue();
    }

    public String getString(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    public int[] getIntArray(String key) {
        return values.get(key) instanceof int[] a ? a.clone() : new int[0];
    }

    public CompoundTag getCompound(String key) {
        return values.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /**
     * The type argument is ignored; the game's CompoundTag returns an empty list when the stored
     * list's element type differs.
     */
    public ListTag getList(String key, int type) {
        return values.get(key) instanceof ListTag l ? l : new ListTag();
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((k, v) -> copy.values.put(k, v instanceof Tag t ? t.copy() : v instanceof int[] a ? a.clone() : v));
        return copy;
    }

    @Override
    public String toString() {
        List<String> parts = new ArrayList<>();
        values.forEach((k, v) -> parts.add(k + ":" + (v instanceof int[] a ? java.util.Arrays.toString(a) : v)));
        return "{" + String.join(",", parts) + "}";
    }
}
