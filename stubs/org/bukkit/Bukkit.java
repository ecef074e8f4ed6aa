package org.bukkit;

import org.bukkit.command.CommandSender;

/** Stand-in for Bukkit's Bukkit: the console. */
public final class Bukkit {
	
	private static final CommandSender console = new CommandSender("CONSOLE");
	
	public static CommandSender getConsoleSender() {
		return console;
	}
}
