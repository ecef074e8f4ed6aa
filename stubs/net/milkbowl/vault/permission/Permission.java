package net.milkbowl.vault.permission;

import org.bukkit.entity.Player;

/** Stand-in for Vault's Permission. The stand-in server provides one. */
public interface Permission {
	
	boolean playerHas(Player player, String node);
}
