package vu.de.wassermarder.MonsterVote;

import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Difficulty;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class MonsterVote extends JavaPlugin implements Listener  
{
	long lastSet = 0;								// when the last voting has been finished
	boolean voting = false;							// indicates a running voting
	long votingStartet;								// when a given voting has been startet
	boolean voting_target;							// indicates the target-status of a running voting
	ConcurrentHashMap<String, Boolean> votes;		// saves the votes from each player, tallied by the observer thread
	int timeBetweenVotings;							// minimum time between votings
	int votingDuration;								// maximum time a voting may last
	boolean monstersEnabled = true;					// indicates if monsters are currently enabled
	Random rand = new Random();						// the random-generator to use
	volatile boolean shutdown = false;				// indicates a shutdown we're in
	FileConfiguration config;						// the config
	int lang = 0;									// language of the plugin
	Logger log = null;								// the plugin's logger - used for outputting log information to the console
	
	public void onEnable() 
	{    
		// initialize the logger
		log = getLogger();
		
		// get the config
		getConfig().options().copyDefaults(true);
		this.saveConfig();
		config = getConfig();
		// Config values are converted to milliseconds so they can be compared directly with
		// System.currentTimeMillis(). For example, 30 seconds becomes 30000 and 5 minutes becomes
		// 300000.
		votingDuration = config.getInt("seconds_voting_duration")*1000;
		timeBetweenVotings = config.getInt( "minutes_between_votings")*60*1000;
		String l = config.getString("language");
		// Any language value other than "de", case-insensitive, keeps English (lang 0). Every
		// message switch handles only the values 0 and 1.
		if( l.equalsIgnoreCase( "de") )
			lang = 1;
		
		// register this class as EventListener
		getServer().getPluginManager().registerEvents( this, this);
		
		// start the thread watching the votings and keeping monsters disabled
		new VotationThread().start();
	}
 
	public void onDisable() 
	{
		// This only sets the flag; VotationThread exits after its current half-second sleep, and a
		// running delayedMonsterEnabler is not stopped by it.
		shutdown = true;
	}
	
	/**
	 * Determines whether a given Entity may be a hostile mob
	 * 
	 * @return Returns true if the given entity is likely to be hostile
	 */
	private boolean isHostile( Entity e)
	{
		// Only these listed types are removed when monsters are disabled; any hostile type not
		// listed here stays in the world.
		if( e.getType() == EntityType.CREEPER
			|| e.getType() == EntityType.SKELETON
			|| e.getType() == EntityType.ZOMBIE
			|| e.getType() == EntityType.SPIDER
			|| e.getType() == EntityType.ENDERMAN
			|| e.getType() == EntityType.PIG_ZOMBIE
			|| e.getType() == EntityType.BLAZE
			|| e.getType() == EntityType.CAVE_SPIDER
			|| e.getType() == EntityType.GHAST
			|| e.getType() == EntityType.MAGMA_CUBE
			|| e.getType() == EntityType.WITCH )
			return true;
		
		return false;
	}
	
	/**
	 * Enables monsters in a given world
	 * 
	 * @param world The given world
	 */
	private void enableMonstersInWorld( World world)
	{
		// A spawn limit of -1 makes the world use the server's default limit again.
		world.setMonsterSpawnLimit(-1);
		// The configured integer is used as an ordinal into Difficulty.values(), so it must be a
		// valid index into that enum array.
		world.setDifficulty( Difficulty.values()[config.getInt("monsters_enabled_difficulty")]);
	}
	
	/**
	 * Disables monsters in a given world
	 * 
	 * @param world The given world
	 */
	private void disableMonstersInWorld( World world)
	{
		// remove all currently present monsters in this world
		List<Entity> ents = world.getEntities();
		for( Entity e : ents)
		{
			if( isHostile(e))
			{
				e.remove();
			}
		}
		
		// A spawn limit of 0 stops new natural monster spawns, while the loop above clears the
		// monsters already present.
		world.setMonsterSpawnLimit(0);
		world.setDifficulty( Difficulty.values()[config.getInt( "monsters_disabled_difficulty")]);
	}
	
	/**
	 * Enables monsters in all worlds
	 */
	private void enableMonsters()
	{
		List<World> worlds = getServer().getWorlds(); 
		for( World w : worlds)
		{
			enableMonstersInWorld(w);
		}
		
		monstersEnabled = true;
	}
	
	/**
	 * Disables monsters in all worlds
	 */
	private void disableMonsters()
	{
		List<World> worlds = getServer().getWorlds(); 
		for( World w : worlds)
		{
			disableMonstersInWorld(w);
		}
		
		monstersEnabled = false;
	}
	
	/**
	 * A command has been triggered by a command sender
	 */
	public boolean onCommand( CommandSender sender, Command cmd, String commandLabel, String[] args)
	{
		if( cmd.getName().equalsIgnoreCase( "mv"))
		{
			// we're only interested in entered commands from players 
			if( sender instanceof Player && args.length > 0)
			{
				// Only player senders with at least one argument reach the subcommands; console
				// senders, a bare "/mv" or an unknown word all fall through to the help text
				// below, and the command still returns true.
				Player player = (Player) sender;
				
				// Switch Monsters an oder aus
				if( args[0].equalsIgnoreCase( "an")
					|| args[0].equalsIgnoreCase( "aus")
					|| args[0].equalsIgnoreCase( "on")
					|| args[0].equalsIgnoreCase( "off") )
				{
					// is there already a voting?
					if( voting)
					{
						switch( lang )
						{
							case 0:	sender.sendMessage( ChatColor.YELLOW + "[MonsterVote] " + ChatColor.WHITE + "There is already a voting in progress."); break;
							case 1:	sender.sendMessage( ChatColor.YELLOW + "[MonsterVote] " + ChatColor.WHITE + "Es läuft bereits eine Abstimmung."); break;
						}
					}
					
					// Ist das letzte Abstimmungsdatum lang genug her?
					else if( (System.currentTimeMillis()-timeBetweenVotings) < lastSet)
					{
						// Remaining cooldown in milliseconds, shown as minutes and seconds. For
						// example, 150000 ms gives 2m and 30s.
						long diff = lastSet + timeBetweenVotings - System.currentTimeMillis();
						int min = (int) (diff / 60 / 1000);
						int sec = (int) ((diff / 1000) % 60);
						
						switch( lang )
						{
							case 0:	sender.sendMessage( ChatColor.YELLOW + "[MonsterVote] " + ChatColor.WHITE + "Next voting will be possible " + min + "m and " + sec + "s later."); break;
							case 1:	sender.sendMessage( ChatColor.YELLOW + "[MonsterVote] " + ChatColor.WHITE + "Nächste Abstimmung möglich in " + min + "m und " + sec + "s."); break;	
						}
					}
					else 
					{
						// Setze Vorbedingungen für die Abstimmung
						voting = true;
						// The proposal defaults to "on"; only "aus" or "off" turn it into a vote
						// to disable monsters.
						voting_target = true;
						if( args[0].equalsIgnoreCase( "aus") || args[0].equalsIgnoreCase( "off"))
							voting_target = false;
						votes = new ConcurrentHashMap<String, Boolean>();
						// The player who starts the voting is recorded as a yes for the proposal
						// and cannot vote again in it.
						votes.put( player.getName(), true);
						votingStartet = System.currentTimeMillis();
						
						// Broadcasting
						if( !args[0].equalsIgnoreCase( "aus") && !args[0].equalsIgnoreCase( "off"))
						{
							switch( lang )
							{
								case 0:	getServer().broadcastMessage( ChatColor.YELLOW + "[MonsterVote] " + ChatColor.WHITE + player.getName() + " would like to turn on monster-spawning. Enter '/mv <yes/no>' to vote."); break;	// Englisch
								case 1:	getServer().broadcastMessage( ChatColor.YELLOW + "[MonsterVote] " + ChatColor.WHITE + player.getName() + " schlägt vor, die Monster einzuschalten. Gib '/mv <ja/nein>' ein, um abzustimmen."); break;	// Deutsch
							}
						}
						else
						{
							switch( lang )
							{
								case 0:	getServer().broadcastMessage( ChatColor.YELLOW + "[MonsterVote] " + ChatColor.WHITE + player.getName() + " would like to turn off monster-spawning. Enter '/mv <yes/no>' to vote."); break;	// Englisch
								case 1:	getServer().broadcastMessage( ChatColor.YELLOW + "[MonsterVote] " + ChatColor.WHITE + player.getName() + " schlägt vor, die Monster auszuschalten. Gib '/mv <ja/nein>' ein, um abzustimmen."); break;	// Deutsch
							}
						}
					}
					return true;
				}
				
				// Player want's to vote
				else if( args[0].equalsIgnoreCase( "ja") || args[0].equalsIgnoreCase( "yes") || args[0].equalsIgnoreCase( "nein") || args[0].equalsIgnoreCase( "no") )
				{
					if( !voting)
					{
						switch( lang )
						{
							case 0:	sender.sendMessage( ChatColor.YELLOW + "[MonsterVote] " + ChatColor.WHITE + "There is no voting in progress at the moment."); break;
							case 1:	sender.sendMessage( ChatColor.YELLOW + "[MonsterVote] " + ChatColor.WHITE + "Es läuft derzeit keine Abstimmung."); break;
						}
					}
					else if( votes.containsKey( player.getName()))
					{
						switch( lang )
						{
							case 0:	sender.sendMessage( ChatColor.YELLOW + "[MonsterVote] " + ChatColor.WHITE + "You aren't able to vote more than once per voting."); break;
							case 1:	sender.sendMessage( ChatColor.YELLOW + "[MonsterVote] " + ChatColor.WHITE + "Du hast bereits abgestimmt."); break;
						}
					}
					else
					{
						// Ermittle, ob der Spieler mit "ja" oder "nein" gestimmt hat
						if( args[0].equalsIgnoreCase( "ja") || args[0].equalsIgnoreCase( "yes"))
							votes.put( player.getName(), true);
						else
							votes.put( player.getName(), false);
						
						// Confirm the vote to the player
						switch( lang )
						{
							case 0:	sender.sendMessage( ChatColor.YELLOW + "[MonsterVote] " + ChatColor.WHITE + "Thanks for voting."); break;
							case 1:	sender.sendMessage( ChatColor.YELLOW + "[MonsterVote] " + ChatColor.WHITE + "Deine Stimme wird in die Wertung eingerechnet."); break;
						}	
					}
					
					return true;
				}
				
				// Rückgabe des aktuellen Status
				else if( args[0].equalsIgnoreCase( "status") || args[0].equalsIgnoreCase( "state"))
				{
					if( monstersEnabled)
					{
						switch( lang )
						{
							case 0:	sender.sendMessage( ChatColor.RED + "Monsters are turned on."); break;
							case 1:	sender.sendMessage( ChatColor.RED + "Monster sind eingeschaltet."); break;
						}
					}
					else
					{
						switch( lang )
						{
							case 0:	sender.sendMessage( ChatColor.GREEN + "Monsters are turned off."); break;
							case 1:	sender.sendMessage( ChatColor.GREEN + "Monster sind ausgeschaltet."); break;
						}
					}
					
					return true;
				}
			}
			sender.sendMessage( ChatColor.YELLOW + "___---### MonsterVote ###---___");
			switch( lang )
			{
				case 0:	sender.sendMessage( ChatColor.YELLOW + "/mv state " + ChatColor.WHITE + ": Determine, whether monsters are turned on or off."); 
						sender.sendMessage( ChatColor.YELLOW + "/mv <on/off> " + ChatColor.WHITE + ": Start a voting, to turn monsters on or off.");
						sender.sendMessage( ChatColor.YELLOW + "/mv <yes/no> " + ChatColor.WHITE + ": Vote on turning monsters on or off."); break;
				case 1:	sender.sendMessage( ChatColor.YELLOW + "/mv status " + ChatColor.WHITE + ": Erfahre, ob Monster ein- oder ausgeschaltet sind."); 
						sender.sendMessage( ChatColor.YELLOW + "/mv <an/aus> " + ChatColor.WHITE + ": Starte ein Abstimmung, ob Monster ein- oder ausgeschaltet werden sollen.");
						sender.sendMessage( ChatColor.YELLOW + "/mv <ja/nein> " + ChatColor.WHITE + ": Stimme dem zur Abstimmung gestellten Vorschalg eines anderen Spielers zu oder lehne ihn ab."); break;
			}
			
			return true;
		}
		return false;
	}
	
	/**
	 * Thread, der vor dem Einschalten von Monstern noch eine Minute Verlängerung einbaut.
	 *
	 */
	private class delayedMonsterEnabler extends Thread
	{
		/**
		 * Any interruption during the sleep is ignored, and monsters are enabled right after it.
		 */
		public void run()
		{
			// Warte etwas vor dem Einschalten der Monster...
			try { Thread.sleep( 60000); } catch( Exception e) {}
			
			switch( lang )
			{
				case 0:
					getServer().broadcastMessage( ChatColor.YELLOW + "[MonsterVote] " + ChatColor.RED + "Turning on monsters NOW.");
					break;
				case 1:
					getServer().broadcastMessage( ChatColor.YELLOW + "[MonsterVote] " + ChatColor.RED + "Aktiviere Monster JETZT.");
					break;
			}
			// worlds are changed on the server's main thread only
			getServer().getScheduler().scheduleSyncDelayedTask( MonsterVote.this, () -> enableMonsters( ));
		}
	}
	
	private class VotationThread extends Thread
	{
		@Override
		public void run() 
		{
			switch( lang )
			{
				case 0:	log.info( "Voting Oberserver Thread started."); break;
				case 1:	log.info( "Abstimmungs-Überwachungs-Prozess gestartet."); break;
			}
			
			while( shutdown == false)
			{
				// Sind Monster derzeit deaktiviert? Checked and kept off on the server's main thread
				getServer().getScheduler().scheduleSyncDelayedTask( MonsterVote.this, () ->
				{
					if( monstersEnabled == false)
					{
						disableMonsters( );
					}
				});
				
				if( voting == false) 
				{
					// no, not voting - so nothing to do...
				}
				else
				{
					// is the voting finishable?
					boolean allPlayersHaveVoted = true;
					// The voting is finishable only if no online player is missing from votes;
					// votes from players who have since left still count in the tally below.
					for( Player p : getServer().getOnlinePlayers())
					{
						if( votes.containsKey( p.getName()) == false)
						{
							allPlayersHaveVoted = false;
							break;
						}
					}
					
					// A voting ends either when its duration has passed or as soon as every online
					// player has a key in votes. With one player online, the starter's own
					// automatic yes closes the voting on the next half-second pass.
					if( System.currentTimeMillis() > votingStartet+votingDuration || allPlayersHaveVoted)
					{
						// finish the voting
						getServer().broadcastMessage( ChatColor.YELLOW + "___---### MonsterVote ###---___");
						if( voting_target)
						{
							switch( lang )
							{
								case 0:	getServer().broadcastMessage( "Voting, whether monsters should get turned on:"); break;
								case 1:	getServer().broadcastMessage( "Abstimmung, ob Monster eingeschaltet werden sollen:"); break;
							}
						}
						else
						{
							switch( lang )
							{
								case 0:	getServer().broadcastMessage( "Voting, whether monsters should get turned off:"); break;
								case 1:	getServer().broadcastMessage( "Abstimmung, ob Monster ausgeschaltet werden sollen:"); break;
							}
						}
						
						int pro = 0;
						int cons = 0;
						// Collect all the votes
						Set<String> voters = votes.keySet();
						
						for( String voter: voters)
						{
							// Each stored value is true for a yes vote and false for a no vote;
							// every voter is counted exactly once.
							if( votes.get( voter) == true)
								pro++;
							else
								cons++;
						}
						
						switch( lang )
						{
							case 0:	getServer().broadcastMessage( ChatColor.YELLOW + "==>> " + pro + " pro, " + cons + " cons"); break;
							case 1:	getServer().broadcastMessage( ChatColor.YELLOW + "==>> " + pro + " dafür, " + cons + " dagegen"); break;
						}
						
						// determine whether voting is positive or negative
						boolean monsters = true;
						// The vote counts for the proposal, so the outcome flips with the target.
						// Proposing "off" with 3 pro and 1 cons leaves monsters false; proposing
						// "on" with 1 pro and 3 cons also leaves monsters false.
						if(   (voting_target == true && cons > pro)
								|| (voting_target == false && pro > cons) )
						{
							monsters = false;
						}
						
						// Gleichstand?
						if( pro == cons)
						{
							switch( lang )
							{
								case 0:	getServer().broadcastMessage( ChatColor.YELLOW + "Equal count of votes - decision generated randomly."); break;
								case 1:	getServer().broadcastMessage( ChatColor.YELLOW + "Gleichstand - möge der Zufall entscheiden!"); break;
							}
							
							if( rand.nextBoolean())
							{
								monsters = false;
							}
						}
						
						// Announce the result of the voting
						if( monsters)
						{
							switch( lang )
							{
								case 0:	getServer().broadcastMessage( ChatColor.RED + "Monster will get turned on 60 seconds later."); break;
								case 1:	getServer().broadcastMessage( ChatColor.RED + "Monster werden eingeschaltet in 60 Sekunden."); break;
							}
							
							// Monsters stay off for another 60 seconds while this thread sleeps,
							// matching the announced delay; monstersEnabled remains false until
							// enableMonsters runs.
							new delayedMonsterEnabler().start();
						}
						else
						{
							switch( lang )
							{
								case 0:	getServer().broadcastMessage( ChatColor.GREEN + "Monsters are being turned off."); break;
								case 1:	getServer().broadcastMessage( ChatColor.GREEN + "Monster werden ausgeschaltet."); break;
							}
							
							getServer().getScheduler().scheduleSyncDelayedTask( MonsterVote.this, () -> disableMonsters( ));
						}
						
						// End the voting
						lastSet = System.currentTimeMillis();
						// Clearing voting lets a new voting start once the cooldown has passed;
						// lastSet begins that cooldown.
						voting = false;
					}
				}
				
				try { Thread.sleep( 500); } catch( Exception e) {}		// 0,5 Sekunde Pause
			}
			
			switch( lang )
			{
				case 0:	log.info( "Voting Oberserver Thread stopped."); break;
				case 1:	log.info( "Abstimmungs-Überwachungs-Prozess gestoppt."); break;
			}
		}
	}
}
