// Stand-in for the Bukkit API: the block and item kinds the plug-in names, an empty hand, a plain
// block and a food.
package org.bukkit;

public enum Material {
    AIR, STONE, BREAD, BED_BLOCK, LEVER, STONE_BUTTON, WOOD_PLATE, STONE_PLATE,
    BOOK, ENCHANTED_BOOK, WRITTEN_BOOK, BOOK_AND_QUILL, BOAT, EMPTY_MAP, MAP;

    /**
     * Only BREAD counts as food here, unlike Bukkit.
     */
    public boolean isEdible() {
        return this == BREAD;
    }
}
