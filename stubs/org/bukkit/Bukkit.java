// Stand-in for the Bukkit API.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public final class Bukkit {

  private static Server server;

  private Bukkit() {
  }

  /**
   * Replaces any earlier server; Bukkit's throws instead.
   */
  public static void setServer(Server server) { Bukkit.server = server; }

  public static World getWorld(String name) { return server.getWorld(name); }

  public static Player getPlayer(UUID id) { return server.getPlayer(id); }

  public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }
}
