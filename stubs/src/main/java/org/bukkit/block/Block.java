// Stand-in for the Bukkit API: a block at whole coordinates, with its kind and data byte.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
    private final Material type;
    private final World world;
    private final int x, y, z;
    private final byte data;

    public Block(Material type, World world, int x, int y, int z, byte data) {
        this.type = type;
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.data = data;
    }

    /** A new Location on each call, so the caller may change it. */
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public Material getType() {
        return type;
    }

    public byte getData() {
        return data;
    }
}
