// Stand-in for the Bukkit server: it holds players and worlds, loads the plug-in that plugin.yml
// names and runs what players type on its console. Not a Bukkit implementation.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server
{
	private final List<Player> players = new CopyOnWriteArrayList<Player>();	// read by the plug-in's own thread
	private final List<World> worlds = new CopyOnWriteArrayList<World>();
	private final PluginManager pluginManager = new PluginManager();
	private Thread primaryThread;				// the server's main thread: plug-ins and commands run there
	private final ExecutorService mainThread = Executors.newSingleThreadExecutor( task ->
	{
		primaryThread = new Thread( task, "Server thread");
		primaryThread.setDaemon( true);
		return primaryThread;
	});
	private final BukkitScheduler scheduler = new BukkitScheduler( mainThread);
	private JavaPlugin plugin;					// the plug-in loaded
	private Map<String, Object> commands;		// its commands, from plugin.yml

	public Server()
	{
		worlds.add( new World( this, "world"));
	}

	public Collection<Player> getOnlinePlayers()
	{
		// The live list is returned and can be changed, unlike Bukkit, which gives an unmodifiable
		// view.
		return players;
	}

	public List<World> getWorlds()
	{
		return worlds;
	}

	public PluginManager getPluginManager()
	{
		return pluginManager;
	}

	public BukkitScheduler getScheduler()
	{
		return scheduler;
	}

	public boolean isPrimaryThread()
	{
		return Thread.currentThread() == primaryThread;
	}

	/**
	 * Runs the task on the main thread and waits for it
	 */
	private void onMainThread( Runnable task)
	{
		try
		{
			mainThread.submit( task).get();
		}
		catch( InterruptedException | ExecutionException e)
		{
			throw new IllegalStateException( e);
		}
	}

	public void broadcastMessage( String message)
	{
		System.out.println( "[broadcast] " + message);
		for( Player p : players)
			p.messages.add( message);
	}

	/**
	 * Lets a player join, or gives the one already online
	 */
	public Player join( String name)
	{
		for( Player p : players)
		{
			if( p.getName().equals( name))
				return p;
		}
		Player p = new Player( name);
		players.add( p);
		return p;
	}

	public void quit( String name)
	{
		for( Player p : players)
		{
			if( p.getName().equals( name))
				players.remove( p);
		}
	}

	/**
	 * Loads the plug-in that plugin.yml names, gives it its data folder plugins/<name>/ under the
	 * given folder and enables it
	 */
	@SuppressWarnings( "unchecked")
	public JavaPlugin load( File folder) throws Exception
	{
		Map<String, Object> description = new Yaml().load( Server.class.getResourceAsStream( "/plugin.yml"));
		String name = (String) description.get( "name");
		commands = (Map<String, Object>) description.get( "commands");
		plugin = (JavaPlugin) Class.forName( (String) description.get( "main")).getDeclaredConstructor().newInstance();
		plugin.init( this, new File( folder, "plugins/" + name), name);
		onMainThread( plugin::onEnable);
		return plugin;
	}

	/**
	 * Runs a command a sender typed, given without its slash
	 */
	public void dispatchCommand( CommandSender sender, String line)
	{
		String[] words = line.trim().split( "\\s+");
		String name = words[0].toLowerCase();
		if( commands.containsKey( name))
			onMainThread( () -> plugin.onCommand( sender, new Command( name), words[0], Arrays.copyOfRange( words, 1, words.length)));
		else
			sender.sendMessage( "Unknown command");
	}

	/**
	 * The start: loads the plug-in, then reads the console, a line each:
	 * "<player> /<command> [args]" ("console" is the console), "spawn <ENTITY_TYPE>", "quit <player>"
	 */
	public static void main( String[] args) throws Exception
	{
		Server server = new Server();
		JavaPlugin plugin = server.load( new File( "."));
		CommandSender console = message -> System.out.println( "[console] " + message);
		BufferedReader in = new BufferedReader( new InputStreamReader( System.in, StandardCharsets.UTF_8));
		for( String line = in.readLine(); line != null; line = in.readLine())
		{
			String[] words = line.trim().split( "\\s+", 2);
			if( words.length < 2)
				continue;
			if( words[0].equals( "spawn"))
				server.worlds.get( 0).spawn( EntityType.valueOf( words[1]));
			else if( words[0].equals( "quit"))
				server.quit( words[1]);
			else if( words[1].startsWith( "/"))
				server.dispatchCommand( words[0].equals( "console") ? console : server.join( words[0]), words[1].substring( 1));
		}
		server.onMainThread( plugin::onDisable);
	}
}
