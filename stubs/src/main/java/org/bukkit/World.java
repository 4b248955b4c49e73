// Stand-in for the Bukkit server API: only what MonsterVote calls. Not a Bukkit implementation.
package org.bukkit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public class World
{
	private final Server server;
	private final String name;
	private final List<Entity> entities = new CopyOnWriteArrayList<Entity>();	// read by the plug-in's own thread
	private int monsterSpawnLimit = -1;			// -1: the server's default
	private Difficulty difficulty = Difficulty.NORMAL;

	public World( Server server, String name)
	{
		this.server = server;
		this.name = name;
	}

	/**
	 * As the server does, refuses a change from any other thread than its main thread
	 */
	public void checkMainThread()
	{
		if( !server.isPrimaryThread())
			throw new IllegalStateException( "world " + name + " changed off the main thread");
	}

	public String getName()
	{
		return name;
	}

	public List<Entity> getEntities()
	{
		return entities;
	}

	/**
	 * Lets a mob of the given type appear in this world
	 */
	public Entity spawn( EntityType type)
	{
		Entity e = new Entity( this, type);
		entities.add( e);
		return e;
	}

	public int getMonsterSpawnLimit()
	{
		return monsterSpawnLimit;
	}

	public void setMonsterSpawnLimit( int limit)
	{
		checkMainThread();
		// the plug-in sets the same values again every half second: print only a change
		if( limit != monsterSpawnLimit)
			System.out.println( "[" + name + "] monster spawn limit " + limit);
		monsterSpawnLimit = limit;
	}

	public Difficulty getDifficulty()
	{
		return difficulty;
	}

	public void setDifficulty( Difficulty difficulty)
	{
		checkMainThread();
		if( difficulty != this.difficulty)
			System.out.println( "[" + name + "] difficulty " + difficulty);
		this.difficulty = difficulty;
	}
}
