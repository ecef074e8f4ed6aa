package org.bukkit.inventory;

import java.util.HashMap;

/** Stand-in for Bukkit's PlayerInventory: 36 slots of at most 64 items. */
public class PlayerInventory {
	
	public final ItemStack[] slots = new ItemStack[36];
	
	private boolean holds(int slot, ItemStack item) {
		return slots[slot] != null && slots[slot].getTypeId() == item.getTypeId() && slots[slot].getDurability() == item.getDurability();
	}
	
	public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
		//Fills the stacks of the same item first, then empty slots; returns what did not fit by argument index
		HashMap<Integer, ItemStack> notAdded = new HashMap<Integer, ItemStack>();
		for (int i = 0; i < items.length; i++) {
			int amount = items[i].getAmount();
			for (int pass = 0; pass < 2; pass++) {
				for (int s = 0; s < slots.length && amount > 0; s++) {
					if (pass == 1 && slots[s] == null) {
						slots[s] = new ItemStack(items[i].getTypeId(), 0, items[i].getDurability());
					}
					if (holds(s, items[i])) {
						// Every item stacks to 64 here; Bukkit uses each item's own maximum.
						int added = Math.min(amount, 64 - slots[s].getAmount());
						slots[s].setAmount(slots[s].getAmount() + added);
						amount -= added;
					}
				}
			}
			if (amount > 0) {
				notAdded.put(i, new ItemStack(items[i].getTypeId(), amount, items[i].getDurability()));
			}
		}
		return notAdded;
	}
	
	public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
		//Takes from every stack of the same item; returns what was not found by argument index
		HashMap<Integer, ItemStack> notRemoved = new HashMap<Integer, ItemStack>();
		for (int i = 0; i < items.length; i++) {
			int amount = items[i].getAmount();
			for (int s = 0; s < slots.length && amount > 0; s++) {
				if (holds(s, items[i])) {
					int removed = Math.min(amount, slots[s].getAmount());
					slots[s].setAmount(slots[s].getAmount() - removed);
					amount -= removed;
					if (slots[s].getAmount() == 0) slots[s] = null;
				}
			}
			if (amount > 0) {
				notRemoved.put(i, new ItemStack(items[i].getTypeId(), amount, items[i].getDurability()));
			}
		}
		return notRemoved;
	}
}
