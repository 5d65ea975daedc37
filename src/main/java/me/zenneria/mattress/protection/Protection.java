package me.zenneria.mattress.protection;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.logging.Level;

import me.zenneria.mattress.Mattress;
import me.zenneria.mattress.listener.PlayerListener;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class Protection {
	public String playerName;
	public Location location;

	
	private Protection(){
		
	}
	
	//Recreate a protection from its serialised form (from file, etc.)
	public Protection(String serialisedProtection, Server server) throws Exception{
		// Parses into a temporary object and copies both fields over. Parse errors propagate to
		// the caller.
		Protection processedProtection = Deserialise(serialisedProtection, server);
		playerName = processedProtection.playerName;
		location = processedProtection.location;
	}
	
	//Create a new protection
	public Protection(Player player, Location location){
		// Ownership is keyed on the player list name, and every lookup below compares against
		// getPlayerListName in the same way.
		playerName = player.getPlayerListName();
		this.location = location;
	}
	
	/**
	 * Deserialize a serialized protected area
	 * @param serialisedProtection The serialised protected area data
	 * @param server The server
	 * @return A deserialized protected area
	 * @throws Exception Thrown if anything goes wrong
	 */
	private static Protection Deserialise(String serialisedProtection, Server server) throws Exception{
		Protection result = new Protection();
		
		// Any comma inside the player name or world name shifts the fields and breaks parsing.
		// Fewer than five fields throws ArrayIndexOutOfBoundsException, a bad number throws
		// NumberFormatException, and a world that isn't loaded throws.
		String[] parameters = serialisedProtection.split(",");
		result.playerName = parameters[0];
		World world = server.getWorld(parameters[1]);
		if(world == null)
			throw new Exception("Unknown world " + parameters[1]);
		double x = Double.valueOf(parameters[2]);
		double y = Double.valueOf(parameters[3]);
		double z = Double.valueOf(parameters[4]);
		result.location = new Location(world, x, y, z);
		
		return result;
	}

	/**
	 * Serialize this protected area
	 * @return A serialized copy of this protected area
	 */
	public String Serialise(){
		// Format is name,world,x,y,z with the block (integer) coordinates, so a protection at
		// 10.7,64.2,-3.5 in "world" is written as "name,world,10,64,-4". Deserialise reads the
		// fields back in this order.
		String result = playerName + ",";
		
		result += location.getWorld().getName() + ",";
		result += location.getBlockX() + ",";
		result += location.getBlockY() + ",";
		result += location.getBlockZ();

		return result;
	}
	
	/**
	 * Get the distance to the nearest protected area, excluding protections belonging
	 * to the specific player
	 * @param player The player to base exclusions on
	 * @param protections A collection of active protections
	 * @return The distance to the closest protected area, squared
	 */
	public static double GetDistanceToClosestProtectedArea(Player player, Location location, ArrayList<Protection> protections){
		// With no protections from other players this stays at Double.MAX_VALUE, which callers see
		// as "nothing nearby". The value is a squared distance, so compare it against a squared
		// radius.
		double diff = Double.MAX_VALUE;
		for(Protection protection : protections)
			if(!protection.playerName.equals(player.getPlayerListName()) && location.getWorld().equals(protection.location.getWorld()))
				diff = Math.min(diff, location.distanceSquared(protection.location));
		
		return diff;
	}
	/**
	 * Get the distance to the nearest protected area, excluding protections belonging
	 * to the specific player
	 * @param player The player to base exclusions on
	 * @param protections A collection of active protections
	 * @return The distance to the closest protected area, squared
	 */
	public static double GetDistanceToClosestProtectedArea(Player player, ArrayList<Protection> protections){
		return GetDistanceToClosestProtectedArea(player, player.getLocation(), protections);
	}
	/**
	 * Get the protections belonging to a given player
	 * @param player The player to sort by
	 * @param protections A collection of active protections
	 * @return A collection of the protections matching the search
	 */
	public static ArrayList<Protection> GetPlayerProtections(Player player, ArrayList<Protection> protections){
		ArrayList<Protection> result = new ArrayList<Protection>();
		for(Protection protection : protections)
			if(protection.playerName.equals(player.getPlayerListName()))
				result.add(protection);
		
		return result;
	}
	/**
	 * Get a non-admin protected area based on a location
	 * @param location The location to search for a protection based on
	 * @param protections A collection of active protections
	 * @return The protection with a matching location
	 */
	public static Protection GetProtection(Location location, ArrayList<Protection> protections){
		for(Protection protection : protections)
			if(!protection.playerName.equalsIgnoreCase("-admin-"))
				if(protection.location.getBlockX() == location.getBlockX())
					if(protection.location.getBlockY() == location.getBlockY())
						if(protection.location.getBlockZ() == location.getBlockZ())
							if(location.getWorld().equals(protection.location.getWorld()))
								return protection;
		
		return null;
	}
	/**
	 * Get the nearest protection to a given location
	 * @param location The location to search based on
	 * @param protections A collection of active protections
	 * @return The protection closest to the given location
	 */
	public static Protection GetClosestProtection(Location location, ArrayList<Protection> protections){
		// Protections in other worlds are skipped, so with none in this world the result is null.
		// On a tie the earlier entry in the list wins, because only a strictly smaller distance
		// replaces it.
		double minDiff = Double.MAX_VALUE;
		
		Protection result = null;
		for(Protection protection : protections){
			if(!location.getWorld().equals(protection.location.getWorld()))
				continue;
			double diff = location.distanceSquared(protection.location);
			if(diff < minDiff){
				minDiff = diff;
				result = protection;
			}
		}
		
		return result;
	}
	/**
	 * Count player protections
	 * @param player The player whose Protections will be counted
	 * @param protections A collection of active protections
	 * @return The number of Protections belonging to the given player
	 */
 	public static int GetProtectionCountForPlayer(Player player, ArrayList<Protection> protections){
 		int result = 0;
 		for(Protection protection : protections)
 			if(protection.playerName.equals(player.getPlayerListName()))
 				++result;
 		
 		return result;
 	}
 	/**
 	 * Is the given location inside an Admin Protection?
 	 * @param location The location to search further
 	 * @param protections A collection of active protections
 	 * @param playerListener Listener holding the protection area size
 	 * @return True if the given location is inside an Admin Protection
 	 */
 	public static boolean InAdminProtection(Location location, ArrayList<Protection> protections, PlayerListener playerListener){
 		for(Protection protection : protections){
 			if(protection.playerName.equalsIgnoreCase("-admin-") && location.getWorld().equals(protection.location.getWorld())){
 				// ProtectionAreaBlksSqd is compared against a squared distance, so it must already
 				// be the radius squared.
 				if(protection.location.distanceSquared(location) <= playerListener.ProtectionAreaBlksSqd)
 					return true;
 			}
 		}
 		
 		return false;
 	}
 	/**
 	 * Save active protections to file
 	 * @param protections A collection of active protections
 	 * @param mattress The plugin
 	 */
 	public static void SaveProtections(ArrayList<Protection> protections, Mattress mattress){
		try{
			// The list is written to a temporary file that then replaces the saved one, so a
			// failed write leaves the earlier saved protections in place.
			File f = new File("plugins/Mattress/Protections");
			File temp = new File("plugins/Mattress/Protections.tmp");
			try(BufferedWriter bw = new BufferedWriter(new FileWriter(temp))){
				for(Protection protection : protections){
					String serialisedProtection = protection.Serialise();
					bw.write(serialisedProtection);
					bw.newLine();
				}
			}
			Files.move(temp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
			mattress.getLogger().info(String.valueOf(protections.size()) + " protected areas written to file");
		}
		catch(Exception ex){
			mattress.getLogger().log(Level.WARNING, "Unable to save Protections to file", ex);
		}
 	}
}
