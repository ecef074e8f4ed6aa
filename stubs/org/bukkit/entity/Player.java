package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** Stand-in for Bukkit's Player: a name and an inventory whose first slot is the hand. */
public class Player extends CommandSender {
	
	private final PlayerInventory inventory = new PlayerInventory();
	
	public Player(String name) {
		super(name);
	}
	
	public PlayerInventory getInventory() {
		return inventory;
	}
	
	public ItemStack getItemInHand() {
		ItemStack hand = inventory.slots[0];
		return hand == null ? new ItemStack(0, 0, (short) 0) : hand;
	}
	
	public void setItemInHand(ItemStack item) {
		inventory.slots[0] = item;
	}
}
