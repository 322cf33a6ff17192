// Stand-in for the Bukkit API.
package org.bukkit.entity;

import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {

  String getName();

  UUID getUniqueId();

  World getWorld();

  Location getLocation();

  Spigot spigot();

  class Spigot {
    /**
     * Does nothing here; Spigot's base class throws.
     */
    public void sendMessage(ChatMessageType position, BaseComponent component) {
    }
  }
}
