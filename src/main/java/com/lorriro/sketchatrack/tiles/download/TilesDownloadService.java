package com.lorriro.sketchatrack.tiles.download;

import android.os.Environment;

import com.lorriro.sketchatrack.utils.Utils;

import java.io.File;

public class TilesDownloadService
{
	public TilesDownloadService()
	{
		
	}

	public static boolean isDeprecatedTilesAvailable()
	{
		File deprecatedMapTilesFolder = new File( Environment.getExternalStorageDirectory().getAbsolutePath()+"/SketchATrack/offlinetiles");
		deprecatedMapTilesFolder.isDirectory();

		return deprecatedMapTilesFolder.isDirectory();
	}

	public static void deleteAll()
	{
		// Deletion runs on its own thread, so deleteAll returns before any files are removed.
		Thread t1 = new Thread("TT.TilesDownloadService.deleteAll")
		{
		    @Override
		    public void run()
		    {
				File deprecatedMapTilesFolder = new File( Environment.getExternalStorageDirectory().getAbsolutePath()+"/SketchATrack/offlinetiles");
				TilesDownloadService.deleteRecursive(deprecatedMapTilesFolder);
		    }
		  };
		  t1.start();
	}

	private static void deleteRecursive(File fileOrDirectory)  
	{
		// Children are deleted first because a directory can only be deleted once it is empty.
		if (fileOrDirectory.isDirectory())
		{
			Utils.log(Utils.LOG_TAG, "directory name: " + fileOrDirectory.getName());
			// listFiles returns null on an I/O error, so such a directory is skipped.
			if(fileOrDirectory.listFiles() != null)
			{
				for (File child : fileOrDirectory.listFiles()) // loop through child files and folders
				{
					deleteRecursive(child); // if this is a directory or a File it will enter the loop and recursively delete child objects for directory or File
				}
			}
		}

		try 
		{
			// delete reports failure through its return value, which is ignored here.
			fileOrDirectory.delete();
		} 
		catch (Exception e)
		{
			
		}
	}
}
