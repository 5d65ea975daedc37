/*
 * Plugin entry point: on enable it writes the default config if none exists, registers the
 * listener, has it load settings and saved protections, and binds both commands to one handler; on
 * disable the listener saves protections.
 */
package me.zenneria.mattress;

import me.zenneria.mattress.commandhandler.MattressCommandHandler;
import me.zenneria.mattress.listener.PlayerListener;

import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Mattress extends JavaPlugin {
    
    /**
     * Shared with the command handler, which reads its protection list and settings.
     */
    public final PlayerListener playerListener = new PlayerListener(this);
    private MattressCommandHandler mattressCommandHandler;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        
        PluginManager pm = getServer().getPluginManager();
        pm.registerEvents(playerListener, this);
        
        playerListener.Enable();
        
        mattressCommandHandler = new MattressCommandHandler(this, playerListener);
        getCommand("protection").setExecutor(mattressCommandHandler);
        getCommand("protections").setExecutor(mattressCommandHandler);
    }

    @Override
    public void onDisable() {
        playerListener.Disable();
    }
}
