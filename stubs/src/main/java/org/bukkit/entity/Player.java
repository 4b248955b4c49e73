// Stand-in for the Bukkit server API: only what MonsterVote calls. Not a Bukkit implementation.
package org.bukkit.entity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.command.CommandSender;

public class Player implements CommandSender
{
	private final String name;
	public final List<String> messages = new CopyOnWriteArrayList<String>();	// all the player received, for a test to read

	public Player( String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void sendMessage( String message)
	{
		messages.add( message);
		System.out.println( "[" + name + "] " + message);
	}
}
