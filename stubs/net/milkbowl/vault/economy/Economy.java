package net.milkbowl.vault.economy;

/** Stand-in for Vault's Economy: balances by player name. The stand-in server provides one. */
public interface Economy {
	
	double getBalance(String playerName);
	
	/**
	 * Vault returns an EconomyResponse here; this returns nothing.
	 */
	void withdrawPlayer(String playerName, double amount);
	
	void depositPlayer(String playerName, double amount);
}
