// Stand-in for the Bukkit server API: only what MonsterVote calls. Not a Bukkit implementation.
package org.bukkit.command;

public interface CommandSender
{
	void sendMessage( String message);
}
