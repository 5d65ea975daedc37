// Stand-in for the Bukkit API and server: a player online, whose state the stand-in console sets.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;

public class Player implements CommandSender {
    private final Server server;
    private final String name;
    private Location location;
    private boolean op;
    private ItemStack itemInHand = new ItemStack(Material.AIR);
    private int foodLevel = 20;

    public Player(Server server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.location = location;
    }

    @Override
    public void sendMessage(String message) {
        // Prints to standard output with a "[name] " prefix, unlike Bukkit, which sends the chat
        // message to the player's client.
        System.out.println("[" + name + "] " + message);
    }

    /** Follows plugin.yml's default for a declared permission; an undeclared one is for ops. */
    public boolean hasPermission(String permission) {
        String given = server.getPermissionDefault(permission);
        if (given == null) {
            return op;
        }
        switch (given.toLowerCase()) {
            case "true":
                return true;
            case "op":
                return op;
            case "not op":
                return !op;
            default:
                return false;
        }
    }

    public String getPlayerListName() {
        return name;
    }

    public Location getLocation() {
        return location;
    }

    public void teleport(Location location) {
        this.location = location;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public ItemStack getItemInHand() {
        return itemInHand;
    }

    public void setItemInHand(ItemStack itemInHand) {
        this.itemInHand = itemInHand;
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    /** The player leaves the server. */
    public void kickPlayer(String reason) {
        // Only prints the message and drops the player from the list; Bukkit also fires kick and
        // quit events.
        System.out.println(name + " was kicked: " + reason);
        server.removePlayer(name);
    }
}
