/*
 * Handles app files under two roots: a fixed sdcard folder and the activity's internal files
 * directory. It reports storage space, creates folders, unpacks zip archives and deletes folder
 * trees. unZip reads the archive from the sdcard root first and falls back to the internal root,
 * while DeleteFolder checks the internal root first. GetFileFromHttp runs a FileDownThread, waits
 * for it, and returns the shared static mFileDownRet as the result.
 */
package com.rentevo.nexus2.download;

import android.os.Environment;
import android.os.StatFs;

import com.rentevo.circle.utils.GvUtils;
import com.rentevo.nexus2.NexusGLActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileDownUtil {

	/**
	 * Shared download result: GetFileFromHttp resets it to ERROR_FAIL before each download and
	 * returns its value after the thread joins.
	 */
	public static int mFileDownRet;
	public static int ERROR_FAIL = -1;
	public static int ERROR_DOWNLOAD_FAIL = -2;
	public static int ERROR_UNZIP_FAIL = -3;
	public static int ERROR_MAKEFOLDER_FAIL = -4;

	/**
	 * Holds the most recent download thread and is replaced on every download that starts.
	 */
	public static FileDownThread mThread = null;
	
	/**
	 * Requires NexusGLActivity.myActivity to be set before the first call.
	 */
	public static String getAbsolueFilePath()
	{
		return NexusGLActivity.myActivity.getFilesDir().getAbsolutePath();
	}

	public static String getSdCardFilePaht()
	{
		return "/sdcard/rentevo/";
	}
	/**
	 * The trailing slash lets callers append relative paths directly, as makeFolder, unZip and
	 * DeleteFolder do.
	 */
	public static String GetAbsolutPath()
	{
		return getAbsolueFilePath() + "/";
	}
	
	/**
	 * Free bytes are available blocks times block size, e.g. 1000 blocks of 4096 bytes gives
	 * 4,096,000.
	 */
	public static long getAvailableInternalMemorySize()
	{ 
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return (availableBlocks * blockSize);
	} 
	
	public static long getTotalInternalMemorySize()
	{ 
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return (totalBlocks * blockSize);
	} 
	
	public static boolean canUseExternalMemory()
	{
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Returns -1 when storage is not mounted or has no directory, so callers can tell that apart
	 * from a full card that reports 0.
	 */
	public static long getExteranlMemoryAvailableSize()
	{
		long size = -1;
		if (canUseExternalMemory())
		{
			File exmemPath = Environment.getExternalStorageDirectory();
			if (exmemPath != null)
			{
				StatFs fs = new StatFs(exmemPath.getPath());
				long bkSize = fs.getBlockSize();
				long avaBlocks = fs.getAvailableBlocks();
				size = bkSize * avaBlocks;
			}
		}
		return size;
	}
	
	public static long getExteranlMemorySize()
	{
		long size = -1;
		if (canUseExternalMemory())
		{
			File exmemPath = Environment.getExternalStorageDirectory();
			if (exmemPath != null)
			{
				StatFs fs = new StatFs(exmemPath.getPath());
				long bkSize = fs.getBlockSize();
				long bkCount = fs.getBlockCount();
				size = bkSize * bkCount;
			}
		}
		return size;
	}

	/**
	 * Returns -1 when anything already exists at the target, otherwise 1 after calling mkdirs.
	 */
	public static int makeFolder(boolean issdcard, String path)
	{

		GvUtils.log("makeFolder > issdcard = " + issdcard);
		GvUtils.log("makeFolder > path = " + path);
		
		int i;
		String makepath;
		if(issdcard)
		{
			makepath = getSdCardFilePaht();
		}
		else
		{
			makepath = GetAbsolutPath();
		}
		GvUtils.log("makeFolder > path = " + makepath + path);

		File f = new File( makepath + path);

		if( f.exists() )
		{
			i = -1;
		}
		else
		{
			GvUtils.log("makeFolder2 > path = " + makepath + path);
			File dir = new File(makepath , path);
			dir.mkdirs();
			i = 1;
		}

		return i;
	}

	/**
	 * Resolves an entry against the extraction folder and throws when its canonical path lands
	 * outside it. For example, base "/sdcard/rentevo/pack/" rejects "../other/x", which resolves
	 * to "/sdcard/rentevo/other/x".
	 */
	private static File getEntryFile(String locationPath, String entryName) throws IOException
	{
		String base = new File(locationPath).getCanonicalPath();
		// getCanonicalPath drops the trailing separator, and adding it back stops a sibling such
		// as "/a/bc" from matching base "/a/b".
		if( locationPath.endsWith("/") || locationPath.endsWith(File.separator) )
		{
			base += File.separator;
		}
		File target = new File(locationPath + entryName);
		if( !target.getCanonicalPath().startsWith(base) )
		{
			throw new IOException("Zip entry is outside of the target folder: " + entryName);
		}
		return target;
	}

	/**
	 * The path must end with "/" because it is joined directly to entry and archive names. Returns
	 * true only when every entry is written and the archive file is then found and deleted.
	 */
	public static boolean unZip(String file, String path)
	{
		
		String locationPath = getSdCardFilePaht() + path;
		
		try
		{
			GvUtils.log("| locationPath : " + locationPath);
			// Only a missing archive reaches the outer catch and the internal-root fallback. A
			// FileNotFoundException from an output file is caught first by the inner IOException
			// handler.
			FileInputStream fp = new FileInputStream( locationPath + file );
			ZipInputStream in = new ZipInputStream(fp);

			ZipEntry ze = null;
			OutputStream out = null;
			
			try
			{
				while( (ze = in.getNextEntry()) != null )
				{
					String entryName = ze.getName();
					// Validates the entry before any folder is made, so a rejected entry creates
					// nothing.
					File entryFile = getEntryFile(locationPath, entryName);
					
					// Create every parent directory of the entry, each with a .nomedia marker
					int start = 0;
					int index = 0;
					while( true )
					{
						// Each "/" found creates the next prefix folder. For "a/b/c.png" that is
						// locationPath+"a" and then locationPath+"a/b". A "/" at index 0 ends the
						// loop.
						index = entryName.indexOf("/", start);
						if( index > 0 )
						{
							String subDirPath = locationPath + entryName.substring(0,index);
							GvUtils.log("| subDirPath : " + subDirPath);
							File f = new File(subDirPath);
							if( !f.exists() )
							{
								f.mkdir();
								
								// The marker is made only inside newly created folders.
								File dir = new File(subDirPath , ".nomedia");
								if( !dir.exists() )
								{
									dir.mkdir();
								}
							}
							start = index+1;
							continue;
						}
						else
						{
							break;
						}
					};
					// A folder entry is made by the loop above; only files are written.
					if( ze.isDirectory() ) continue;

					out = new FileOutputStream( entryFile );
					byte[] buf = new byte[128];
					int len;

					// read returns -1 at the end of the current entry, which ends this copy.
					while( ( len = in.read( buf ) ) > 0 )
					{
						out.write( buf, 0, len );
					}

					in.closeEntry();
					out.close();
				}
			}
			catch (IOException e)
			{
				// Closes both streams, then removes the partial output through DeleteFolder.
				// DeleteFolder checks the internal root before the sdcard root.
				e.printStackTrace();
				try
				{
					if( out != null ) out.close();
					in.close();
				}
				catch (IOException e2)
				{
				}
				DeleteFolder(path);
				return false;
			}

			try
			{
				in.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return false;
			}
			
		}
		catch (FileNotFoundException e1)
		{
			// Fall back to the internal files directory
			locationPath = GetAbsolutPath() + path;
			// Repeats the extraction with the internal files directory as the root.
			try
			{
				GvUtils.log("| locationPath : " + locationPath);
				FileInputStream fp = new FileInputStream( locationPath + file );
				ZipInputStream in = new ZipInputStream(fp);

				ZipEntry ze = null;
				OutputStream out = null;
				
				try
				{
					while( (ze = in.getNextEntry()) != null )
					{
						String entryName = ze.getName();
						File entryFile = getEntryFile(locationPath, entryName);
						
						int start = 0;
						int index = 0;
						while( true )
						{
							index = entryName.indexOf("/", start);
							if( index > 0 )
							{
								String subDirPath = locationPath + entryName.substring(0,index);
								GvUtils.log("| subDirPath : " + subDirPath);
								File f = new File(subDirPath);
								if( !f.exists() )
								{
									f.mkdir();
									
									File dir = new File(subDirPath , ".nomedia");
									if( !dir.exists() )
									{
										dir.mkdir();
									}
								}
								start = index+1;
								continue;
							}
							else
							{
								break;
							}
						};
						// A folder entry is made by the loop above; only files are written.
						if( ze.isDirectory() ) continue;

						out = new FileOutputStream( entryFile );
						byte[] buf = new byte[128];
						int len;
	
						while( ( len = in.read( buf ) ) > 0 )
						{
							out.write( buf, 0, len );
						}
	
						in.closeEntry();
						out.close();
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
					try
					{
						if( out != null ) out.close();
						in.close();
					}
					catch (IOException e2)
					{
					}
					DeleteFolder(path);
					return false;
				}

				try
				{
					in.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
					return false;
				}
				
			}
			catch (FileNotFoundException e2)
			{
				e2.printStackTrace();
				return false;
			}
			
		}

		// After extraction, deletes the archive from whichever root holds it, checking the sdcard
		// root first.
		File f = new File( getSdCardFilePaht()+path+file );

		if (f.exists() )
		{
			File dir = new File(getSdCardFilePaht(),path+file);		
			dir.delete();
			f.delete();
		}
		else
		{
			f = new File( GetAbsolutPath()+path+file );
			if (f.exists() )
			{
				File dir = new File(GetAbsolutPath(),path+file);		
				dir.delete();
				f.delete();
			}
			else
			{
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Blocks the caller until the download thread ends, after first clearing the target folder. If
	 * the activity is paused, no thread starts and ERROR_FAIL is returned. An interrupted join
	 * returns whatever mFileDownRet holds at that moment.
	 */
	public static int GetFileFromHttp(String fileUrl, String filePath, String fileName, int fileSize, boolean showProgress)
	{

		mFileDownRet = ERROR_FAIL;
		
		GvUtils.log("+-------------------------------");
		GvUtils.log("|\tGetFileFromHttp\t ");
		GvUtils.log("|\tGetFileFromHttp\tfileUrl " + fileUrl);
		GvUtils.log("|\tGetFileFromHttp\tfilePath " + filePath);
		GvUtils.log("|\tGetFileFromHttp\tfileName " + fileName);
		GvUtils.log("+-------------------------------");

		DeleteFolder(filePath);
		

		if( NexusGLActivity.mPause == false )
		{
			GvUtils.log("+-------------------------------");
			GvUtils.log("|\tFileDownThread create\t ");
			GvUtils.log("+-------------------------------");
			mThread = new FileDownThread(fileUrl, filePath, fileName, fileSize, showProgress);
			mThread.start();
			
			try {
				mThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		
		}
		
		return mFileDownRet;
	}

	public static int GetFileFromHttp(String fileUrl, String filePath, String fileName, int fileSize)
	{
		// Shows progress by default.
		return GetFileFromHttp(fileUrl, filePath, fileName, fileSize, true);
	}

	
	/**
	 * Returns true when the folder exists under neither root. An empty path matches the internal
	 * root itself.
	 */
	public static boolean DeleteFolder(String szPath)
	{
		GvUtils.log("+-------------------------------");
		GvUtils.log("|\tDeleteFolder: " + szPath);
		GvUtils.log("+-------------------------------");

		File targetFolder = new File(GetAbsolutPath() +szPath );

		if( !targetFolder.exists () )
		{
			targetFolder = new File(getSdCardFilePaht() +szPath );
			if( !targetFolder.exists () )
			{
				return true;
			}
		}
		return DoDeleteFolder(targetFolder);
	}
	
	/**
	 * Deletes depth-first, because File.delete fails on a non-empty directory. Failures on
	 * children are not reported one by one; they show up as the folder surviving and a false
	 * result. listFiles gives null for a plain file, so a file target is deleted directly.
	 */
	private static boolean DoDeleteFolder ( File targetFolder )
	{
		File[] childFile = targetFolder.listFiles();
		int size = childFile == null ? 0 : childFile.length;

		if(size > 0)
		{
			for(int i = 0; i < size; i++)
			{
				if(childFile[i].isFile())
				{
					// Delete each file
					childFile[i].delete();
				}
				else
				{
					// Recursive call if it is a directory
					DoDeleteFolder(childFile[i]);
				}
			}
		}
		targetFolder.delete();

		return !targetFolder.exists();
	}

}
