// Stand-in for the Bukkit server API: only what MonsterVote calls. Not a Bukkit implementation.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin
{
	private Server server;
	private File dataFolder;					// plugins/<name>/
	private Logger logger;
	private FileConfiguration config;

	/**
	 * The server hands these on when it loads the plug-in
	 */
	public final void init( Server server, File dataFolder, String name)
	{
		this.server = server;
		this.dataFolder = dataFolder;
		logger = Logger.getLogger( name);
	}

	public Server getServer()
	{
		return server;
	}

	public Logger getLogger()
	{
		return logger;
	}

	/**
	 * Defaults from the plug-in's config.yml resource, values from the one in its data folder
	 */
	public FileConfiguration getConfig()
	{
		if( config == null)
			config = new FileConfiguration( getClass().getResourceAsStream( "/config.yml"), new File( dataFolder, "config.yml"));
		return config;
	}

	public void saveConfig()
	{
		// A write error throws here, while Bukkit's saveConfig logs it instead.
		getConfig().save( new File( dataFolder, "config.yml"));
	}

	public void onEnable()
	{
	}

	public void onDisable()
	{
	}

	public boolean onCommand( CommandSender sender, Command command, String label, String[] args)
	{
		return false;
	}
}
