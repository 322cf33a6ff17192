// Stand-in for the Bukkit API.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

  private Server server;
  private File configFile;
  private Map<String, PluginCommand> commands;
  private Logger logger;
  private FileConfiguration config;

  /** The loading server's part. */
  public final void init(Server server, File dataFolder, Map<String, PluginCommand> commands,
      Logger logger) {
    this.server = server;
    this.configFile = new File(dataFolder, "config.yml");
    this.commands = commands;
    this.logger = logger;
  }

  public void onEnable() {
  }

  @Override
  public Server getServer() { return server; }

  /**
   * Unlike Bukkit, no defaults from the jar's config.yml are set.
   */
  public FileConfiguration getConfig() {
    if (config == null) config = FileConfiguration.load(configFile);
    return config;
  }

  public void saveConfig() { getConfig().save(configFile); }

  public PluginCommand getCommand(String name) { return commands.get(name); }

  public Logger getLogger() { return logger; }
}
