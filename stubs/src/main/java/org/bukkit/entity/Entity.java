// Stand-in for the Bukkit server API: only what MonsterVote calls. Not a Bukkit implementation.
package org.bukkit.entity;

import org.bukkit.World;

public class Entity
{
	private final World world;					// the world it lives in
	private final EntityType type;

	public Entity( World world, EntityType type)
	{
		this.world = world;
		this.type = type;
	}

	public EntityType getType()
	{
		return type;
	}

	/**
	 * Takes the entity out of its world
	 */
	public void remove()
	{
		world.checkMainThread();
		if( world.getEntities().remove( this))
			System.out.println( "[" + world.getName() + "] removed " + type);
	}
}
