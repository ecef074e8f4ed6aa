/*
 * Each test drives the plug-in end to end: it wipes the plug-in folder, sends System.out into a
 * buffer and starts a fresh Server, which loads and enables the plug-in. The test then types
 * console or player lines and checks the printed replies, the files and the static economy and
 * shopConfig fields of FiniteGlobalShop. Helpers give money and permission nodes through server
 * lines, and read or write the data files directly. Tests that edit a file while disabled first
 * type stop, then call enable again. The last tests call Methods and Parser without typing
 * commands.
 */
package me.bw.finiteglobalshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FiniteGlobalShopTest {
	//The plug-in as the stand-in server loads it, started anew in target/plugins/ for each test
	
	private static final File dir = new File(FiniteGlobalShop.pluginDir);
	/**
	 * The real console, kept so restoreConsole can put it back after each test.
	 */
	private final PrintStream console = System.out;
	/**
	 * Collects everything printed, including each sender's messages, since CommandSender prints
	 * them.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;
	
	@Before
	public void start() throws Exception {
		// Removes the previous test's files so that enable writes the default files again.
		if (dir.exists()) for (File f : dir.listFiles()) f.delete();
		// Auto-flush makes each println reach the buffer at once, so run can read it straight
		// after the lines.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		enable();
	}
	
	@After
	public void restoreConsole() {
		System.setOut(console);
	}
	
	private void enable() throws Exception {
		server = new Server();
		server.start();
	}
	
	/**
	 * The buffer is reset first, so the result holds only the output of these lines, in typed
	 * order.
	 */
	private String run(String... lines) throws IOException {
		//Types the lines and returns what was printed
		out.reset();
		for (String line : lines) server.run(line);
		return out.toString("UTF-8");
	}
	
	private Player player(String name, int money, String... nodes) {
		// Money is deposited, not set, so calling this again with 0 keeps the balance: in the
		// refusal test Steve still has 100 after player("Steve", 0, ...).
		server.run("money " + name + " " + money);
		// Nodes are only ever added, under finiteglobalshop.shop.
		for (String node : nodes) server.run("grant " + name + " finiteglobalshop.shop." + node);
		return server.getPlayer(name);
	}
	
	private static String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
	}
	
	private static void write(String name, String text) throws IOException {
		Files.write(new File(dir, name).toPath(), text.getBytes("UTF-8"));
	}
	
	private static double balance(String name) {
		return FiniteGlobalShop.economy.getBalance(name);
	}
	
	private static int stock(String item) {
		// Reads the shop in memory, not shop.yml; a missing stock reads as 0.
		return FiniteGlobalShop.shopConfig.getInt("items." + item + ".stock");
	}
	
	@Test
	public void enableWritesTheFilesAndFindsVault() throws Exception {
		for (String name : new String[] {"config.yml", "shop.yml", "transactions.log", "Lang-EN.yml"}) {
			assertTrue(name, new File(dir, name).exists());
		}
		Player steve = player("Steve", 5, "buy");
		assertEquals(5, balance("Steve"), 0);
		assertTrue(FiniteGlobalShop.permission.playerHas(steve, "finiteglobalshop.shop.buy"));
	}
	
	@Test
	public void enableFillsMissingFieldsAndFallsBackToEnglish() throws Exception {
		// The plug-in saves on stop, so stopping before the edits keeps that save from overwriting
		// them.
		server.run("stop");
		write("shop.yml", "items:\n  5-0:\n    buy: 1\n");
		write("config.yml", "language: Lang-XX.yml\nlog-transactions: true\n");
		enable();
		String shop = read("shop.yml");
		// Fields missing from item 5-0 are expected to come back with their defaults.
		assertTrue(shop, shop.contains("bank: 0") && shop.contains("sell: -1") && shop.contains("stock: 0") && shop.contains("half-life: -1"));
		assertTrue(read("config.yml").contains("language: Lang-EN.yml"));
		// The English messages must still be in use after the unknown language file.
		assertTrue(run("/shop help x").contains("Incorrect parameters!"));
	}
	
	@Test
	public void reloadReadsAnEditedShop() throws Exception {
		// The file changes while the plug-in runs, so the shop in memory still shows 500 until
		// reload.
		write("shop.yml", read("shop.yml").replace("stock: 500", "stock: 7"));
		player("Steve", 0, "buy", "sell", "info");
		assertTrue(run("Steve /shop reload").contains("[Steve] You do not have permission to do that!"));
		assertTrue(run("/shop info 1-0").contains("There are 500 Stone remaining in the shop"));
		assertTrue(run("/shop reload").contains("[CONSOLE] Reload complete."));
		assertTrue(run("/shop info 1-0").contains("There are 7 Stone remaining in the shop"));
	}
	
	@Test
	public void helpShowsPageOneAndRefusesABadPage() throws Exception {
		String help = run("/shop");
		assertTrue(help, help.contains("Shop Help: Page 1/1") && help.contains("[CONSOLE] /sell <item/this> {amount}"));
		assertEquals(help, run("/shop help"));
		assertEquals(help, run("/shop help 1"));
		// A decimal page such as 1.5 is expected to show the same page 1 text.
		assertEquals(help, run("/shop help 1.5"));
		assertTrue(run("/shop help x").contains("[CONSOLE] Incorrect parameters!"));
	}
	
	@Test
	public void infoShowsTheBankAndAnItemToTheConsoleAndPlayers() throws Exception {
		assertTrue(run("/shop info").contains("The shop has $1000.00 in its bank"));
		String info = run("/shop info stone 3");
		// For 3 Stone the totals are $6.00 to buy and $3.00 to sell, so $2 and $1 each.
		assertTrue(info, info.contains("There are 500 Stone") && info.contains("buy 3 Stone for $6.00") && info.contains("sell 3 Stone for $3.00"));
		// A bank of -1 stands for infinite money; it is set in memory only.
		FiniteGlobalShop.shopConfig.set("bank", -1);
		assertTrue(run("/shop info").contains("The shop has infinite money in its bank"));
		
		// One diamond (type 264) goes into the first slot, which is the hand that "this" refers
		// to.
		server.run("give Steve 264 1 0");
		assertTrue(run("Steve /shop info this").contains("[Steve] You do not have permission to do that!"));
		player("Steve", 0, "info");
		assertTrue(run("Steve /shop info this").contains("[Steve] There are 10 Diamonds remaining in the shop"));
	}
	
	@Test
	public void buyTakesMoneyAndStockAndFillsTheBank() throws Exception {
		Player steve = player("Steve", 100, "buy");
		// 5 Stone at $2 gives $10: the balance goes from 100 to 90, the stock from 500 to 495 and
		// the bank from 1000 to 1010.
		assertTrue(run("Steve /buy 1-0 5").contains("[Steve] You bought 5 Stone from the shop for $10.00"));
		assertEquals(90, balance("Steve"), 0);
		assertEquals(495, stock("1-0"));
		assertEquals(1010, FiniteGlobalShop.shopConfig.getDouble("bank"), 0);
		assertTrue(run("Steve /shop buy stone 2", "Steve /shop buy this").contains("You bought 1 Stone"));
		// 5 + 2 + 1 = 8, all in the hand, since addItem fills the existing stack first.
		assertEquals(8, steve.getItemInHand().getAmount());
	}
	
	@Test
	public void buyIsCappedByStockMoneyAndRoom() throws Exception {
		player("Steve", 10000, "buy");
		// Only 10 diamonds are in stock, so the 50 asked for are cut to 10.
		assertTrue(run("Steve /buy diamond 50").contains("You bought 10 Diamonds"));
		assertTrue(run("Steve /buy diamond").contains("This item is sold out!"));
		
		FiniteGlobalShop.shopConfig.set("bank", -1);
		// $25 for 5 Oak Wood; the stock and the bank are both expected to stay at -1 afterwards.
		assertTrue(run("Steve /buy wood 5").contains("You bought 5 Oak Wood from the shop for $25.00"));
		assertEquals(-1, stock("17-0"));
		assertEquals(-1, FiniteGlobalShop.shopConfig.getDouble("bank"), 0);
		
		player("Alex", 1, "buy");
		// $1 cannot pay for even one Stone at $2, so nothing is bought.
		assertTrue(run("Alex /buy 1-0 5").contains("You do not have enough money!"));
		assertEquals(1, balance("Alex"), 0);
		
		player("Bob", 1000, "buy");
		// 2240 dirt is 35 stacks of 64, which leaves one slot, so 100 Stone is cut to 64 for $128:
		// 1000 - 128 = 872 and 500 - 64 = 436.
		server.run("give Bob 3 2240 0"); //35 of the 36 slots full
		assertTrue(run("Bob /buy 1-0 100").contains("You bought 64 Stone from the shop for $128.00"));
		assertEquals(872, balance("Bob"), 0);
		assertEquals(436, stock("1-0"));
	}
	
	@Test
	public void sellTakesFromTheHandThenTheInventory() throws Exception {
		Player steve = player("Steve", 100, "sell");
		// The 74 Stone fill the hand with 64 and slot 1 with 10.
		server.run("give Steve 1 74 0");
		// 64 come from the hand and 6 from slot 1, leaving 4 there; at $1 each the balance goes
		// 100 to 170, the bank 1000 to 930 and the stock 500 to 570.
		assertTrue(run("Steve /sell this 70").contains("[Steve] You sold 70 Stone to the shop for $70.00"));
		assertEquals(0, steve.getItemInHand().getTypeId());
		assertEquals(4, steve.getInventory().slots[1].getAmount());
		assertEquals(170, balance("Steve"), 0);
		assertEquals(930, FiniteGlobalShop.shopConfig.getDouble("bank"), 0);
		assertEquals(570, stock("1-0"));
		// Only 4 Stone are left, so the sale of 10 is cut to 4.
		assertTrue(run("Steve /shop sell stone 10").contains("You sold 4 Stone to the shop for $4.00"));
	}
	
	@Test
	public void sellIsRefusedWhenTheBankCannotPay() throws Exception {
		Player steve = player("Steve", 0, "sell");
		server.run("give Steve 264 2 0");
		FiniteGlobalShop.shopConfig.set("bank", 50);
		// Two diamonds sell for 107.43 (see the price test), more than the bank's 50, so the sale
		// is refused and nothing changes hands.
		assertTrue(run("Steve /sell diamond 2").contains("The shop does not have enough money to buy that!"));
		assertEquals(2, steve.getItemInHand().getAmount());
		assertEquals(0, balance("Steve"), 0);
	}
	
	@Test
	public void tradesAreRefusedWithoutPermissionOrWithABadItemOrAmount() throws Exception {
		// The console is refused before any permission or item check.
		assertTrue(run("/buy 1-0").contains("You must be a player to buy and sell in the shop!"));
		player("Steve", 100);
		assertTrue(run("Steve /sell 1-0").contains("You do not have permission to do that!"));
		player("Steve", 0, "buy", "sell");
		assertTrue(run("Steve /buy junk").contains("That is not a valid item!"));
		assertTrue(run("Steve /buy 5-0").contains("That item is not traded in the shop!"));
		assertTrue(run("Steve /sell 1-0 x").contains("The amount must be a positive whole number!"));
		assertTrue(run("Steve /buy 1-0 0").contains("The amount must be a positive whole number!"));
		assertEquals(100, balance("Steve"), 0);
		assertEquals(500, stock("1-0"));
	}
	
	@Test
	public void tradesAreLoggedOnlyWhenLoggingIsOn() throws Exception {
		// Each entry holds the typed line, the reply, the money and the item count, then a blank
		// line.
		String entry = "[Steve] /buy 1-0 2\nYou bought 2 Stone from the shop for $4.00\nMoney exchanged: 4.0\nItems exchanged: 2\n\n";
		player("Steve", 100, "buy");
		server.run("Steve /buy 1-0 2");
		assertEquals(entry, read("transactions.log"));
		
		server.run("stop");
		write("config.yml", "log-transactions: false\n");
		// The log stays on disk across this restart, so the file must still hold exactly the first
		// entry.
		enable();
		player("Steve", 100, "buy");
		server.run("Steve /buy 1-0 2");
		assertEquals(entry, read("transactions.log"));
	}
	
	@Test
	public void disableSavesTheShop() throws Exception {
		player("Steve", 100, "buy");
		server.run("Steve /buy 1-0 5");
		server.run("stop");
		// The stock of 495 must reach shop.yml through the save on disable.
		assertTrue(read("shop.yml").contains("stock: 495"));
	}
	
	@Test
	public void pricesHalveWithEachHalfLifeOfStockAndRoundUp() {
		assertEquals(143.92, Methods.getItemPrice("264-0", 2, true), 0);
		assertEquals(107.43, Methods.getItemPrice("diamond", 2, false), 0);
		assertEquals(6, Methods.getItemPrice("1-0", 3, true), 0);
		// Rounding goes up to 2 places, so 1.001 becomes 1.01, not 1.00.
		assertEquals(1.01, Methods.roundUp(1.001, 2), 0);
		assertEquals("2.50", Methods.toCurrencyFormat(2.5));
	}
	
	@Test
	public void parsePriceReadsEachForm() {
		assertEquals(2, Parser.parsePrice("2", "1-0"), 0);
		// 50% of Stone's own buy price of 2 gives 1.
		assertEquals(1, Parser.parsePrice("50%buy", "1-0"), 0);
		assertEquals(50, Parser.parsePrice("50%vars.diamond", "264-0"), 0);
		// Stone's buy price of 2 plus 1 gives 3, while the item priced is 4-0.
		assertEquals(3, Parser.parsePrice("stone.buy + 1", "4-0"), 0);
		assertEquals(1, Parser.parsePrice("items.1:0.sell", "4-0"), 0);
		// A negative price and an item missing from the shop are both expected to give -1.
		assertEquals(-1, Parser.parsePrice("-5", "1-0"), 0);
		assertEquals(-1, Parser.parsePrice("2", "99-0"), 0);
	}
	
	@Test
	public void parseItemReadsEachForm() {
		assertEquals("1:0", Parser.parseItem("1"));
		assertEquals("1:2", Parser.parseItem("1:2"));
		// "-" is read like ":", and a missing damage value is given as 0.
		assertEquals("1:2", Parser.parseItem("1-2"));
		assertEquals("264:0", Parser.parseItem("diamond"));
		assertEquals("", Parser.parseItem("junk"));
		// Names that are not known and forms with too many parts give an empty string.
		assertEquals("", Parser.parseItem("1:2:3"));
	}
}
