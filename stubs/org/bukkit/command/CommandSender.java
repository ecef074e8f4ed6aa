package org.bukkit.command;

import org.bukkit.ChatColor;

/** Stand-in for Bukkit's CommandSender: prints each message with the sender's name. */
public class CommandSender {
	
	private final String name;
	
	public CommandSender(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + ChatColor.stripColor(message));
	}
}
