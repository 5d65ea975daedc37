// Stand-in for the Bukkit server: loads the plug-in jars it is given, then plays one typed line at a
// time from standard input (see the README for the lines it reads).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Reads trimmed lines until end of input or "stop", skipping blank ones; a known first word sets
 * up a player, fires a block or interact event and prints whether it was cancelled, or dispatches
 * a player's slash command, and any other line goes out as a console command.
 */
public class Console {
    private static final CommandSender CONSOLE = message -> System.out.println("[CONSOLE] " + message);

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%6$s%n");
        // Bukkit's Server is an interface obtained from the running server, never built with new;
        // this class can also load plug-in jars.
        Server server = new Server();
        for (String jar : args) {
            server.loadPlugin(new File(jar));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            if (line.trim().isEmpty()) {
                continue;
            }
            try {
                run(server, line.trim());
            } catch (RuntimeException e) {
                System.out.println("Cannot run '" + line.trim() + "': " + e.getMessage());
            }
        }
        server.stop();
        System.exit(0);
    }

    private static void run(Server server, String line) {
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "join":
                server.join(words[1]);
                break;
            case "op":
                player(server, words[1]).setOp(true);
                break;
            case "move":
                player(server, words[1]).teleport(new Location(world(server, words.length > 5 ? words[5] : "world"),
                        Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])));
                break;
            case "hold":
                player(server, words[1]).setItemInHand(new ItemStack(Material.valueOf(words[2])));
                break;
            case "food":
                player(server, words[1]).setFoodLevel(Integer.parseInt(words[2]));
                break;
            case "place":
                fire(server, new BlockPlaceEvent(block(player(server, words[1]), words, 2), player(server, words[1])));
                break;
            case "break":
                fire(server, new BlockBreakEvent(block(player(server, words[1]), words, 2), player(server, words[1])));
                break;
            case "click":
                Action action = Action.valueOf(words[2]);
                Block clicked = action.name().endsWith("_AIR") ? null : block(player(server, words[1]), words, 3);
                fire(server, new PlayerInteractEvent(player(server, words[1]), action, clicked));
                break;
            case "chat":
                Player player = player(server, words[1]);
                String command = String.join(" ", Arrays.copyOfRange(words, 2, words.length));
                if (!command.startsWith("/")) {
                    throw new IllegalArgumentException("a command starts with /");
                }
                server.dispatchCommand(player, command.substring(1));
                break;
            default:
                server.dispatchCommand(CONSOLE, line);
        }
    }

    private static World world(Server server, String name) {
        World world = server.getWorld(name);
        if (world == null) {
            throw new IllegalArgumentException("no world " + name);
        }
        return world;
    }

    private static Player player(Server server, String name) {
        Player player = server.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name + " is online");
        }
        return player;
    }

    /** MATERIAL X Y Z [DATA] from words[at] on, in the player's world. */
    private static Block block(Player player, String[] words, int at) {
        byte data = words.length > at + 4 ? Byte.parseByte(words[at + 4]) : 0;
        return new Block(Material.valueOf(words[at]), player.getLocation().getWorld(), Integer.parseInt(words[at + 1]),
                Integer.parseInt(words[at + 2]), Integer.parseInt(words[at + 3]), data);
    }

    private static void fire(Server server, Cancellable event) {
        server.getPluginManager().callEvent(event);
        System.out.println(event.isCancelled() ? "cancelled" : "allowed");
    }
}
