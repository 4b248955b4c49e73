// Stand-in for the Bukkit server API: only what MonsterVote calls. Not a Bukkit implementation.
package org.bukkit;

// MonsterVote indexes values() with a config number, so the order counts
public enum Difficulty
{
	PEACEFUL, EASY, NORMAL, HARD
}
