/*
 * Runs the MonsterVote plug-in on the stub server. Each test writes a config.yml into a temporary
 * data folder, loads the plug-in, lets named players type /mv, and checks the chat lines they
 * received as well as the world's mobs, spawn limit and difficulty. Commands return once they have
 * been handled on the server's main thread. Voting results come later from the plug-in's own
 * thread, so the checks on them poll with await or typeUntil.
 */
package vu.de.wassermarder.MonsterVote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.bukkit.Difficulty;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MonsterVoteTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * JUnit makes a new instance for each test, so each test gets a fresh server and world.
	 */
	Server server = new Server();
	World world = server.getWorlds().get( 0);
	JavaPlugin plugin;

	File configFile()
	{
		// This path must match the data folder the server derives from the name in plugin.yml.
		return new File( folder.getRoot(), "plugins/MonsterVote/config.yml");
	}

	/**
	 * Writes the given config lines, then the server loads and enables the plug-in
	 */
	void start( String... config) throws Exception
	{
		configFile().getParentFile().mkdirs();
		// No lines give an empty file, which is read as no values, so every key takes its default.
		Files.write( configFile().toPath(), Arrays.asList( config));
		plugin = server.load( folder.getRoot());
	}

	@After
	public void stop()
	{
		plugin.onDisable();
	}

	void mv( Player player, String args)
	{
		// The line is trimmed before it is split, so args "" sends the bare command with no
		// arguments.
		server.dispatchCommand( player, "mv " + args);
	}

	static String last( Player player)
	{
		return player.messages.get( player.messages.size() - 1);
	}

	static boolean received( Player player, String text)
	{
		// Checks every line received, broadcasts included, not just the newest one.
		return player.messages.stream().anyMatch( m -> m.contains( text));
	}

	static void await( int seconds, BooleanSupplier condition) throws InterruptedException
	{
		// Polls every 50 ms. A condition that is already true returns at once, and one still false
		// after the deadline fails the test.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while( !condition.getAsBoolean())
		{
			assertTrue( "timed out", System.currentTimeMillis() < end);
			Thread.sleep( 50);
		}
	}

	/**
	 * Types /mv with the given words until the reply holds the given text, as the observer thread
	 * ends a voting a moment after its last broadcast
	 */
	void typeUntil( Player player, String args, String reply) throws InterruptedException
	{
		await( 10, () ->
		{
			// Sends the command again on each pass and checks only the newest reply.
			mv( player, args);
			return last( player).contains( reply);
		});
	}

	@Test
	public void enableWritesDefaultsAndReadsLanguage() throws Exception
	{
		plugin = server.load( folder.getRoot());
		// With no config file present, the plug-in is expected to write all the defaults in this
		// order.
		assertEquals( "seconds_voting_duration: 60\nminutes_between_votings: 10\nlanguage: en\n"
			+ "monsters_enabled_difficulty: 2\nmonsters_disabled_difficulty: 0\n",
			new String( Files.readAllBytes( configFile().toPath()), StandardCharsets.UTF_8));
		plugin.onDisable();
		start( "language: de");
		Player alice = server.join( "alice");
		mv( alice, "");
		assertTrue( last( alice).contains( "/mv <ja/nein>"));
	}

	@Test
	public void startVoting() throws Exception
	{
		start();
		Player alice = server.join( "alice"), bob = server.join( "bob");
		mv( alice, "aus");
		assertTrue( last( bob).contains( "alice would like to turn off monster-spawning."));
		mv( bob, "on");
		assertTrue( last( bob).endsWith( "There is already a voting in progress."));
		mv( bob, "yes");
		// Alice's start counts as a vote, so both players have voted and the voting is expected to
		// close early. The 10 minutes between votings, less the seconds already passed, shows as
		// 9m.
		typeUntil( bob, "an", "Next voting will be possible 9m and ");
	}

	@Test
	public void vote() throws Exception
	{
		start();
		Player alice = server.join( "alice"), bob = server.join( "bob");
		// A third player keeps the voting open after bob's vote, so the repeated votes below hit
		// the same voting.
		server.join( "carol");
		mv( bob, "ja");
		assertTrue( last( bob).endsWith( "There is no voting in progress at the moment."));
		mv( alice, "off");
		mv( bob, "nein");
		assertTrue( last( bob).endsWith( "Thanks for voting."));
		mv( bob, "yes");
		assertTrue( last( bob).endsWith( "You aren't able to vote more than once per voting."));
		mv( alice, "no");
		assertTrue( last( alice).endsWith( "You aren't able to vote more than once per voting."));
	}

	@Test
	public void state() throws Exception
	{
		start();
		Player alice = server.join( "alice");
		mv( alice, "status");
		assertTrue( last( alice).endsWith( "Monsters are turned on."));
		mv( alice, "off");
		typeUntil( alice, "state", "Monsters are turned off.");
	}

	@Test
	public void helpForConsoleBareAndUnknown() throws Exception
	{
		start();
		List<String> console = new ArrayList<String>();
		// The list's add method serves as the console sender.
		server.dispatchCommand( console::add, "mv");
		assertEquals( 4, console.size());
		assertTrue( console.get( 1).contains( "/mv state") && console.get( 2).contains( "/mv <on/off>") && console.get( 3).contains( "/mv <yes/no>"));
		Player alice = server.join( "alice");
		mv( alice, "");
		mv( alice, "foo");
		List<String> twice = new ArrayList<String>( console);
		twice.addAll( console);
		// A bare /mv and an unknown word each give the same four help lines, and alice received
		// nothing else.
		assertEquals( twice, alice.messages);
	}

	@Test
	public void votingOffRemovesHostileMobsAndKeepsThemOff() throws Exception
	{
		start();
		Player alice = server.join( "alice"), bob = server.join( "bob"), carol = server.join( "carol");
		for( EntityType type : EntityType.values())
			world.spawn( type);
		mv( alice, "off");
		mv( bob, "ja");
		mv( carol, "no");
		// The starter counts as pro, giving 2 pro, 1 cons. The expected PEACEFUL is index 0 of
		// Difficulty.values(), matching the default monsters_disabled_difficulty.
		await( 10, () -> received( alice, "2 pro, 1 cons")
			&& world.getEntities().stream().map( Entity::getType).collect( Collectors.toList()).equals( Arrays.asList( EntityType.PIG, EntityType.COW, EntityType.SHEEP))
			&& world.getMonsterSpawnLimit() == 0 && world.getDifficulty() == Difficulty.PEACEFUL);
		// Removal must continue while monsters stay off.
		Entity zombie = world.spawn( EntityType.ZOMBIE);
		await( 10, () -> !world.getEntities().contains( zombie));
	}

	@Test
	public void votingOnTurnsMonstersOnAMinuteLater() throws Exception
	{
		// Zero minutes between votings lets the on voting follow the off voting at once.
		start( "minutes_between_votings: 0");
		Player alice = server.join( "alice");
		mv( alice, "off");
		typeUntil( alice, "state", "Monsters are turned off.");
		typeUntil( alice, "on", "alice would like to turn on monster-spawning.");
		await( 10, () -> received( alice, "Monster will get turned on 60 seconds later."));
		long announced = System.currentTimeMillis();
		Entity zombie = world.spawn( EntityType.ZOMBIE);
		await( 10, () -> !world.getEntities().contains( zombie));
		// NORMAL is index 2 of Difficulty.values(), matching the default
		// monsters_enabled_difficulty. -1 is the stub world's starting spawn limit.
		await( 75, () -> received( alice, "Turning on monsters NOW.")
			&& world.getMonsterSpawnLimit() == -1 && world.getDifficulty() == Difficulty.NORMAL);
		// announced lags the message by the polling delay, hence a bound below 60 s.
		assertTrue( System.currentTimeMillis() - announced > 55000);
	}

	@Test
	public void votingEndsWhenTimeIsUp() throws Exception
	{
		// Bob never votes, so the voting ends by time with only alice's pro vote.
		start( "seconds_voting_duration: 1");
		Player alice = server.join( "alice");
		server.join( "bob");
		mv( alice, "off");
		await( 10, () -> received( alice, "1 pro, 0 cons"));
	}

	@Test
	public void tieAndRejectedOff() throws Exception
	{
		start( "minutes_between_votings: 0");
		Player alice = server.join( "alice"), bob = server.join( "bob");
		mv( alice, "off");
		mv( bob, "nein");
		await( 10, () -> received( alice, "Equal count of votes - decision generated randomly."));
		Player carol = server.join( "carol");
		// Retries until the new voting is accepted, whichever way the tie's random decision went.
		typeUntil( alice, "off", "alice would like to turn off");
		mv( bob, "no");
		mv( carol, "nein");
		await( 10, () -> last( alice).contains( "Monster will get turned on 60 seconds later."));
		assertTrue( received( alice, "1 pro, 2 cons"));
	}

	@Test
	public void disableStopsObserver() throws Exception
	{
		start();
		Player alice = server.join( "alice");
		mv( alice, "off");
		typeUntil( alice, "state", "Monsters are turned off.");
		plugin.onDisable();
		Thread.sleep( 1000);					// the observer's last pass
		Entity zombie = world.spawn( EntityType.ZOMBIE);
		// Had removal kept running, the zombie would be gone by now.
		Thread.sleep( 1500);
		assertTrue( world.getEntities().contains( zombie));
	}
}
