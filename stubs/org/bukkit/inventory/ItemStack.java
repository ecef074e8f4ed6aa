package org.bukkit.inventory;

/** Stand-in for Bukkit's ItemStack: a type, a damage value and an amount. */
public class ItemStack {
	
	private final int type;
	private final short damage;
	private int amount;
	
	public ItemStack(int type, int amount, short damage) {
		this.type = type;
		this.amount = amount;
		this.damage = damage;
	}
	
	public int getTypeId() {
		return type;
	}
	
	public short getDurability() {
		return damage;
	}
	
	public int getAmount() {
		return amount;
	}
	
	public void setAmount(int amount) {
		this.amount = amount;
	}
}
