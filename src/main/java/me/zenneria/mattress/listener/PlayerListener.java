package me.zenneria.mattress.listener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.logging.Level;

import me.zenneria.mattress.Mattress;
import me.zenneria.mattress.protection.Protection;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Holds config and the shared protection list, and enforces protection on place, break and
 * interact events.
 */
public class PlayerListener implements Listener {
    
    /**
     * Squared distances, filled in by Enable; all are zero until it runs.
     */
    public int ProtectionAreaBlksSqd;
    public int DeadZoneBlksSqd;
    private boolean AllowOpOverrideProtection;
    public int ProtectionAreasPerPlayer;
    private boolean WarnOpOverride;
    private boolean AllowOpOverrideAdminProtection;
    private boolean AllowSwitchInteractionInAdminProtection;
    
    private Mattress mattress;
    
    /**
     * Public and mutable: the command handler reads this same list.
     */
    public ArrayList<Protection> protections = new ArrayList<>();

    public PlayerListener(Mattress mattress) {
        this.mattress = mattress;
    }

    // Load in the config
    public void Enable() {
        // To square to save processing when calculating actual distance.
        // Distance square faster than distance
        ProtectionAreaBlksSqd = (int)Math.pow(mattress.getConfig().getInt("PROTECTION_AREA_BLKS"), 2);
        DeadZoneBlksSqd = (int)Math.pow(mattress.getConfig().getInt("DEAD_ZONE_BLKS"), 2);
        AllowOpOverrideProtection = mattress.getConfig().getBoolean("ALLOW_OP_OVERRIDE_PROTECTION");
        ProtectionAreasPerPlayer = mattress.getConfig().getInt("PROTECTION_AREAS_PER_PLAYER");
        WarnOpOverride = mattress.getConfig().getBoolean("WARN_OP_OVERRIDE");
        AllowOpOverrideAdminProtection = mattress.getConfig().getBoolean("ALLOW_OP_OVERRIDE_ADMIN_PROTECTION");
        AllowSwitchInteractionInAdminProtection = mattress.getConfig().getBoolean("ALLOW_SWITCH_INTERACTION_IN_ADMIN_PROTECTION");
        
        // Does the directory exist? If not create it
        File directory = new File("plugins/Mattress");
	directory.mkdir();
        
        // Read in the protection
        try {
            // open the file containing the protection
            BufferedReader br = new BufferedReader(new FileReader("plugins/Mattress/Protections"));
            
            String line;
            
            while((line = br.readLine()) != null) {
                try {
                    // Each line is one serialised protection; a bad line is logged and skipped so
                    // the rest still load.
                    protections.add(new Protection(line, mattress.getServer()));
                } catch (Exception ex) {
                    mattress.getLogger().log(Level.INFO, "Unable to deserialise protection ''{0}''", line);
                }
            }
            
            br.close();
            mattress.getLogger().info(String.valueOf(protections.size()) + " protected area(s) loaded from file");
        } catch (Exception ex) {
            mattress.getLogger().info("No Protections to load from file");
        }
        
    }
    
    public void Disable() {
        // Save the protected locations - just in case.
        Protection.SaveProtections(protections, mattress);
    }
    
    // Protect the area when a bed is placed and the fact that the bed has been placed isn't protected
    
    @EventHandler
    public void BlockPlace(BlockPlaceEvent event) {

        Block block = event.getBlockPlaced();
        Location location = block.getLocation();
        Player player = event.getPlayer();
        
        // How close is the player to an area?
        double distanceToClosestProtection = Protection.GetDistanceToClosestProtectedArea(player, location, protections);
        
        // Blocked unless the player is an Op allowed to override, or outside any protected area
        if(!(player.isOp() && AllowOpOverrideProtection) && distanceToClosestProtection <= ProtectionAreaBlksSqd) {
            // So close to a protected area
            player.sendMessage(ChatColor.GOLD + "This area is protected by another player");
            event.setCancelled(true);
            return;
        }
        
        // Even an op with override is stopped inside admin protection unless that is also allowed.
        if(player.isOp() && !AllowOpOverrideAdminProtection && Protection.InAdminProtection(location, protections, this)) {
            // Ops may not override admin protection
            player.sendMessage(ChatColor.GOLD + "Protected by admin");
            event.setCancelled(true);
            return;
        }
        
        // Returns before the bed check, so an op placing a bed in a protected area only gets the
        // warning and creates no protection.
        if(player.isOp() && AllowOpOverrideProtection && WarnOpOverride && distanceToClosestProtection <= ProtectionAreaBlksSqd) {
            player.sendMessage(ChatColor.GOLD + "Op Warning : Protected Area");
            return;
        }
        
        // Placed block is a bed?
        if(block.getType() != Material.BED_BLOCK) {
            // Not a bed so not interested
            return;
        }
        
        // Is the placer allowed to protect anymore areas?
        if(Protection.GetProtectionCountForPlayer(player, protections) >= ProtectionAreasPerPlayer) {
            player.sendMessage(ChatColor.GOLD + "You have the maximum number of protected areas");
            event.setCancelled(true);
            return;
        }
        
        // In the dead zone ?
        if(player.isOp() && AllowOpOverrideProtection || !(Protection.GetDistanceToClosestProtectedArea(player, protections) <= DeadZoneBlksSqd)) {
            // Add a protected marker
            protections.add(new Protection(player, location));
            // Save protections - save whole list in case of server crash
            Protection.SaveProtections(protections, mattress);
            // Square root recovers the configured radius; e.g. 400 shows as 20 blocks.
            player.sendMessage(ChatColor.GOLD + "This area is now protected for a distance of " + String.valueOf((int)Math.sqrt(ProtectionAreaBlksSqd)) + " blocks");
            
        } else {
            // In the dead zone
            player.sendMessage(ChatColor.GOLD + "You are too close to another player's protected area");
            event.setCancelled(true);
        }
    }
    
    // Player joined game
    @EventHandler
    public void PlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        
        // If player name isn't compatable with this plugin then kick
        if(player.getPlayerListName().equalsIgnoreCase("-admin-")) {
            player.kickPlayer("Your player name is not compatable with the mattress plugin");
        }
            
        
    }
    
    // Destroy the protection when the protected bed is broken
    
    @EventHandler
    public void DestroyBlock(BlockBreakEvent event) {
        
        Block block = event.getBlock();
        Location location = block.getLocation();
        Player player = event.getPlayer();
        
        double distanceToClosestProtection = Protection.GetDistanceToClosestProtectedArea(player, location, protections);
        
        // Blocked unless the player is an Op allowed to override, or outside any protected area
        if(!(player.isOp() && AllowOpOverrideProtection) && distanceToClosestProtection <= ProtectionAreaBlksSqd) {
            
            player.sendMessage(ChatColor.GOLD + "This area is protected by another player");
            event.setCancelled(true);
            return;
        }
        
        if(player.isOp() && !AllowOpOverrideAdminProtection && Protection.InAdminProtection(location, protections, this)) {
            // Ops may not override admin protection
            player.sendMessage(ChatColor.GOLD + "Protected by admin");
            event.setCancelled(true);
            return;
        }
        
        // Unlike BlockPlace this does not require AllowOpOverrideProtection, but the first check
        // has already stopped ops without it.
        if(player.isOp() && WarnOpOverride && distanceToClosestProtection <= ProtectionAreaBlksSqd) {
            player.sendMessage(ChatColor.GOLD + "Op Warning : Protected Area");
            event.setCancelled(false);
        }
        // What was destoyed by the player?
        
        // If a bed is broken with a player associated to it then remove the protection
        if(block.getType() != Material.BED_BLOCK) {
            // Not a bed so not interested
            return;
        }
        
        // Legacy bed data: bit 0x8 marks the head half, the low two bits give facing.
        boolean headBlock = (block.getData() & 0x8) == 0x8;
        
        if(headBlock) {
        
            // Need to adjust the location to match the foot block
            switch(block.getData() & 0x3) {
                case 0: {
                        location.setZ(location.getZ() - 1);
                        break;
                }
                case 1: {
                        location.setX(location.getX() + 1);
                        break;
                }
                case 2: {
                        location.setZ(location.getZ() + 1);
                        break;
                }
                case 3: {
                        location.setX(location.getX() - 1);
                        break;
                }
            }
        }
            // remove the protection associated to the bed
            if(protections.remove(Protection.GetProtection(location, protections))) {
                Protection.SaveProtections(protections, mattress);
                player.sendMessage(ChatColor.GOLD + "Area no longer protected");
            }
        
    }
    
    // Restrict interaction within protected areas
    
    @EventHandler
    public void Interact(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        Block targetBlock = event.getClickedBlock();
        // Clicks on air have no block, so the player's own position is used.
        Location location = targetBlock != null ? targetBlock.getLocation() : player.getLocation();
        Action action = event.getAction();
        
        // How close is the player to an area?
        double distanceToClosestProtection = Protection.GetDistanceToClosestProtectedArea(player, location, protections);
        boolean inAdminProtection = Protection.InAdminProtection(location, protections, this);
        if(action == Action.LEFT_CLICK_BLOCK || action == Action.RIGHT_CLICK_BLOCK) {
            // Switches may be used in admin protection if configured
            if(AllowSwitchInteractionInAdminProtection) {
                if(inAdminProtection) {
                    if(action == Action.RIGHT_CLICK_BLOCK) {
                        if(targetBlock.getType() == Material.LEVER || targetBlock.getType() == Material.STONE_BUTTON) {
                        event.setCancelled(false);
                        return;
                        }
                    }
                }
            }
            
        }

        if(event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            Material itemInHand = player.getItemInHand().getType();
            // Food can always be eaten in protected areas, but only when the hunger bar is below
            // full (20).
            if(itemInHand.isEdible() && player.getFoodLevel() < 20) { // only allow eating when hungry
                event.setCancelled(false);
                return;
            }

            // Have to allow certain items in protected areas otherwise never any fun
            if(itemInHand == Material.BOOK || itemInHand == Material.ENCHANTED_BOOK || itemInHand == Material.WRITTEN_BOOK || itemInHand == Material.BOOK_AND_QUILL || itemInHand == Material.BOAT || itemInHand == Material.EMPTY_MAP || itemInHand == Material.MAP) {
                event.setCancelled(false);
                return;
            }   
        } 
        // PHYSICAL actions are pressure plate and similar triggers, so a clicked block is present
        // here.
        if(AllowSwitchInteractionInAdminProtection && inAdminProtection && action == Action.PHYSICAL) {
            Material clickedBlock = event.getClickedBlock().getType();
            if(clickedBlock == Material.WOOD_PLATE || clickedBlock == Material.STONE_PLATE) {
                // We're allowed to interact with pressure plates in admin protection
                event.setCancelled(false);
                return;
            }
        } 

        
        // Blocked unless the player is an Op allowed to override, or outside any protected area
        if(!(player.isOp() && AllowOpOverrideProtection) && distanceToClosestProtection <= ProtectionAreaBlksSqd) {
            
            if(Protection.InAdminProtection(location, protections, this)) {
                player.sendMessage(ChatColor.GOLD + "Protected by admin");
            } else {
                player.sendMessage(ChatColor.GOLD + "This area is protected by another player");
            }
            
            event.setCancelled(true);
            return;
        }
        

        if(player.isOp() && !AllowOpOverrideAdminProtection && Protection.InAdminProtection(location, protections, this)) {
            // Ops may not override admin protection
            player.sendMessage(ChatColor.GOLD + "Protected by admin");
            event.setCancelled(true);
            return;
        }
        
        if(player.isOp() && WarnOpOverride && distanceToClosestProtection <= ProtectionAreaBlksSqd) {
            player.sendMessage(ChatColor.GOLD + "Op Warning : Protected Area");
            event.setCancelled(false);
        }
                
        
    }
    
}
