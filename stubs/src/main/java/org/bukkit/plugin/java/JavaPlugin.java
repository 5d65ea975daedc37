// Stand-in for the Bukkit API: a plug-in's main class, handed its server, name, commands and jar by
// the stand-in server; its data lives in plugins/<name>.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {
    private Server server;
    private String name;
    private URLClassLoader jar;
    private Map<String, PluginCommand> commands;
    private FileConfiguration config;

    /** Called by the stand-in server once it has created the main class. */
    public final void init(Server server, String name, URLClassLoader jar, Map<String, PluginCommand> commands) {
        this.server = server;
        this.name = name;
        this.jar = jar;
        this.commands = commands;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    private File configFile() {
        return new File(new File("plugins", name), "config.yml");
    }

    /** Copies config.yml from the jar into the data folder when it isn't there yet. */
    public void saveDefaultConfig() {
        File file = configFile();
        if (file.exists()) {
            return;
        }
        file.getParentFile().mkdirs();
        try (InputStream in = jar.findResource("config.yml").openStream()) {
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            // There are no defaults from the jar's config.yml, which Bukkit adds.
            config = new FileConfiguration(configFile());
        }
        return config;
    }

    /** The command plugin.yml declares under this name, or null. */
    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public Server getServer() {
        return server;
    }

    public Logger getLogger() {
        // This is the global logger of the plug-in's name. Bukkit gives each plug-in a
        // PluginLogger.
        return Logger.getLogger(name);
    }
}
