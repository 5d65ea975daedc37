// Stand-in for the Bukkit server: two worlds, the plug-ins it loads from plugin.yml, the players online,
// and the commands and permissions the plug-ins declare.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final Map<String, World> worlds = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Map<String, Player> players = new HashMap<>();

    public Server() {
        for (String name : new String[] {"world", "world_nether"}) {
            worlds.put(name, new World(name));
        }
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /** The world of this name, or null when there is none. */
    public World getWorld(String name) {
        return worlds.get(name);
    }

    /** Loads a plug-in from its jar (or classes folder) as plugin.yml describes it, and enables it. */
    public void loadPlugin(File source) throws Exception {
        URLClassLoader jar = new URLClassLoader(new URL[] {source.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = jar.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        Map<String, PluginCommand> commands = new HashMap<>();
        for (Map.Entry<String, Map<String, Object>> command : section(description, "commands").entrySet()) {
            Map<String, Object> settings = command.getValue() == null ? Collections.emptyMap() : command.getValue();
            commands.put(command.getKey(), new PluginCommand(command.getKey(), String.valueOf(settings.get("usage"))));
        }
        for (Map.Entry<String, Map<String, Object>> permission : section(description, "permissions").entrySet()) {
            Object given = permission.getValue() == null ? null : permission.getValue().get("default");
            permissionDefaults.put(permission.getKey(), given == null ? "op" : String.valueOf(given));
        }
        JavaPlugin plugin = (JavaPlugin) jar.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, (String) description.get("name"), jar, commands);
        plugins.add(plugin);
        plugin.onEnable();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Object>> section(Map<String, Object> description, String key) {
        Object section = description.get(key);
        return section == null ? Collections.emptyMap() : (Map<String, Map<String, Object>>) section;
    }

    /** The default plugin.yml gives a permission, or null when no plug-in declares it. */
    public String getPermissionDefault(String permission) {
        return permissionDefaults.get(permission);
    }

    /** A new player stands at 0 64 0; the plug-ins hear of the join. */
    public Player join(String name) {
        // Every joiner starts at 0 64 0 in world. Bukkit places a player at their saved spot or
        // the spawn.
        Player player = new Player(this, name, new Location(getWorld("world"), 0, 64, 0));
        players.put(name, player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** The player online under this name, or null. */
    public Player getPlayer(String name) {
        return players.get(name);
    }

    public void removePlayer(String name) {
        players.remove(name);
    }

    /** Runs a command line, without its slash, for the sender. */
    public void dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        for (JavaPlugin plugin : plugins) {
            // Only names declared in plugin.yml are found, after lower-casing, with no aliases.
            // Bukkit also resolves aliases.
            PluginCommand command = plugin.getCommand(words[0].toLowerCase());
            if (command != null) {
                command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
                return;
            }
        }
        sender.sendMessage("Unknown command");
    }

    /** Disables each plug-in. */
    public void stop() {
        for (JavaPlugin plugin : plugins) {
            plugin.onDisable();
        }
    }
}
