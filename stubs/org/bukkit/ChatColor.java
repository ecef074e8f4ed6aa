package org.bukkit;

/** Stand-in for Bukkit's ChatColor. */
public final class ChatColor {
	
	/**
	 * Bukkit drops § only before a color or format code.
	 */
	public static String stripColor(String text) {
		//Drops each § and the character after it
		return text.replaceAll("§.", "");
	}
}
