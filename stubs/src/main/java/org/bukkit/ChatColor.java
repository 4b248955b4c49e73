// Stand-in for the Bukkit server API: only what MonsterVote calls. Not a Bukkit implementation.
package org.bukkit;

public enum ChatColor
{
	GREEN( 'a'), RED( 'c'), YELLOW( 'e'), WHITE( 'f');

	private final char code;					// the colour's code in the chat

	ChatColor( char code)
	{
		this.code = code;
	}

	public String toString()
	{
		return "\u00A7" + code;
	}
}
