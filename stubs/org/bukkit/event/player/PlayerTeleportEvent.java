// Stand-in for the Bukkit API.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerTeleportEvent {

  private final Player player;
  private final Location from;
  /**
   * Fixed here; Bukkit lets listeners change it with setTo.
   */
  private final Location to;
  private final TeleportCause cause;

  public PlayerTeleportEvent(Player player, Location from, Location to, TeleportCause cause) {
    this.player = player;
    this.from = from;
    this.to = to;
    this.cause = cause;
  }

  public Player getPlayer() { return player; }

  public Location getFrom() { return from; }

  public Location getTo() { return to; }

  public TeleportCause getCause() { return cause; }

  public enum TeleportCause { NETHER_PORTAL, END_PORTAL }
}
