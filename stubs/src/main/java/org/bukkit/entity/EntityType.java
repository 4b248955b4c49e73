// Stand-in for the Bukkit server API: only what MonsterVote calls. Not a Bukkit implementation.
package org.bukkit.entity;

public enum EntityType
{
	CREEPER, SKELETON, ZOMBIE, SPIDER, ENDERMAN, PIG_ZOMBIE, BLAZE, CAVE_SPIDER, GHAST, MAGMA_CUBE, WITCH,
	PIG, COW, SHEEP
}
