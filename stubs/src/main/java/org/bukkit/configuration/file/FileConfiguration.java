// Stand-in for the Bukkit server API: only what MonsterVote calls. Not a Bukkit implementation.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration
{
	private final Map<String, Object> defaults;
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();
	private boolean copyDefaults = false;		// whether save() writes the defaults too

	public FileConfiguration( InputStream defaults, File file)
	{
		this.defaults = read( defaults);
		if( file.exists())
		{
			try( InputStream in = new FileInputStream( file))
			{
				values.putAll( read( in));
			}
			catch( IOException e)
			{
				// A config file that cannot be read throws here, while Bukkit's JavaPlugin logs
				// the failure and carries on with an empty configuration.
				throw new UncheckedIOException( e);
			}
		}
	}

	private static Map<String, Object> read( InputStream in)
	{
		Map<String, Object> map = new Yaml().load( in);
		return map == null ? new LinkedHashMap<String, Object>() : map;
	}

	public FileConfiguration options()
	{
		return this;
	}

	public FileConfiguration copyDefaults( boolean value)
	{
		copyDefaults = value;
		return this;
	}

	private Object get( String path)
	{
		return values.containsKey( path) ? values.get( path) : defaults.get( path);
	}

	public int getInt( String path)
	{
		Object value = get( path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public String getString( String path)
	{
		Object value = get( path);
		return value == null ? null : value.toString();
	}

	public void save( File file)
	{
		Map<String, Object> all = new LinkedHashMap<String, Object>();
		if( copyDefaults)
			all.putAll( defaults);
		all.putAll( values);
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle( DumperOptions.FlowStyle.BLOCK);
		file.getParentFile().mkdirs();
		try( Writer out = new OutputStreamWriter( new FileOutputStream( file), StandardCharsets.UTF_8))
		{
			new Yaml( options).dump( all, out);
		}
		catch( IOException e)
		{
			throw new UncheckedIOException( e);
		}
	}
}
