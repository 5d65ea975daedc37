/*
 * Answers the /protection and /protections player commands using the protection list and distance
 * settings held by the shared PlayerListener, keeping no state of its own. onCommand routes by
 * command name: /protection reports the caller's own usage and position relative to the nearest
 * protection, while /protections lists protections whose owner contains an optional search term.
 * Console senders only get a log line. Returning false, as on a missing permission or a wrong
 * argument count, lets Bukkit show the command's usage text.
 */
package me.zenneria.mattress.commandhandler;

import java.util.ArrayList;

import me.zenneria.mattress.Mattress;
import me.zenneria.mattress.listener.PlayerListener;
import me.zenneria.mattress.protection.Protection;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MattressCommandHandler implements CommandExecutor {

    private Mattress mattress;
    private PlayerListener playerListener;
    
    public MattressCommandHandler(Mattress mattress, PlayerListener playerListener) {
        this.mattress = mattress;
        this.playerListener = playerListener;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
       
        Player player = null;
        if(sender instanceof Player) {
            // Player Commands
            player = (Player)sender;

            if(cmd.getName().equalsIgnoreCase("protection")) {
                // Protection Command
                return ProtectionCommand(player);
            }
            else if(cmd.getName().equalsIgnoreCase("protections")) {
                // Protections Command
                // Possible with search term
                if(args.length == 1) {
                    // Lowercased because it is matched against the lowercased owner name, making
                    // the search case-insensitive.
                    return ProtectionsCommand(player, args[0].toLowerCase());
                }
                else if(args.length == 0) {
                    // An empty term matches every owner, since any string contains the empty
                    // string.
                    return ProtectionsCommand(player, "");
                }
                else {
                    player.sendMessage("Invalid use of protections command");
                }
            }
            // Reached for any other command name, or for /protections with two or more arguments.
            return false;
        } else {
            mattress.getLogger().info("The command '" + cmd.getName() + "' is a player command.");
            return true;
        }
    }

    /**
     * The total reported first counts every protection, not only those matching the search.
     */
    private boolean ProtectionsCommand(Player player, String search) {
        //Check for permission
        if(!player.hasPermission("mattress.protections")) {
            player.sendMessage("You don't have permission to use this command");
            return false;
        }
        //What protections are there in the world?
        if(playerListener.protections.isEmpty()) {
            player.sendMessage("There are no protected areas on this server");
        } else {

            int size = playerListener.protections.size();
            if(size == 1) {
                player.sendMessage("There is 1 protected area on this server");
            } else {
                player.sendMessage("There are " + String.valueOf(size) + " protected areas on this server");
            }


            // Who has a protected area?
            int count = 0;
            for (Protection protection : playerListener.protections) {
                if(protection.playerName.toLowerCase().contains(search)) {
                    count++;
                    // Only list the first 5 matches
                    if(count > 5) {
                        player.sendMessage("Only displaying the first 5 matches.");
                        break;
                    }
                    player.sendMessage(protection.Serialise());
                }
            }
            // Zero only when no owner name contained the term, since each match increments count
            // before any break.
            if(count == 0) {
                player.sendMessage("There are no protected areas that match your search");
            }
        }
        return true;
    }

    /**
     * The nearest protection used here may belong to anyone, including the caller.
     */
    private boolean ProtectionCommand(Player player) {
        // Check for permission
        if(!player.hasPermission("mattress.protection")) {
            player.sendMessage("You don't have permission to use this command");
            return false;
        }
        
        // Am I protected by someone? Who?
        // How far away from the closest protected area?
        // What is the amount of protected sites a user has
        
        // How many protections do I have?
        ArrayList<Protection> protections = Protection.GetPlayerProtections(player, playerListener.protections);
        if(protections.isEmpty()) {
            player.sendMessage("You have no protected areas defined");
        } else {
            player.sendMessage("You have used " + String.valueOf(protections.size()) + " out of " + String.valueOf(this.playerListener.ProtectionAreasPerPlayer) + " protected areas");
        }
        // How close am I to an area?
        Protection protection = Protection.GetClosestProtection(player.getLocation(), playerListener.protections);
        
        if(protection == null) {
            player.sendMessage("There are no protected areas on this server");
        } else {

            // Squared distance matches the squared thresholds from Enable; with
            // PROTECTION_AREA_BLKS at 10 the threshold is 100, so a player 8 blocks away (64)
            // counts as inside.
            double distance = protection.location.distanceSquared(player.getLocation());

            // Checked first, so the dead-zone branch only covers distances beyond the protection
            // radius up to the dead-zone radius.
            if(distance <= playerListener.ProtectionAreaBlksSqd) {
                // In a protected area
                if(protection.playerName.equals(player.getPlayerListName())) {
                    player.sendMessage("You are in your own protected area");
                } else {
                    player.sendMessage("You are in a protected area belonging to " + protection.playerName);
                }
            }
            else if(distance <= playerListener.DeadZoneBlksSqd) {
                // In a dead zone
                // You are too close to someone else protected area
                if(protection.playerName.equals(player.getPlayerListName())) {
                    player.sendMessage("You are close to your own protected area");
                } else {
                    player.sendMessage("You are close to a protected aread belonging to " + protection.playerName);
                }
            } else {
                player.sendMessage("The closest protected area belongs to " + protection.playerName);
            }

        }
        
        // Every branch past the permission check returns true, so no usage text follows these
        // replies.
        return true;
    }
    
}
