/*
 * Downloads one file over HTTP on its own thread into external or internal storage, reporting
 * progress and outcome to NexusGLActivity.myActivity and unzipping names that end in zip. run
 * first opens a connection just to read the content length, checks free space against it and
 * prepares the folder. It then streams the body to path + mFilePath + mFileName. The final byte
 * count or error code is written to the shared FileDownUtil.mFileDownRet as the last step. Other
 * threads can call pauseWork or resumeWork, and request is guarded by this object's monitor.
 */
package com.rentevo.nexus2.download;

import android.util.Log;

import com.rentevo.circle.utils.GvUtils;
import com.rentevo.nexus2.NexusGLActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownThread extends Thread {
	
	private String mFileUrl;
	private String mFilePath;
	private String mFileName;
	/**
	 * Overwritten in run by the server's content length, so the constructor value matters only if
	 * that first request fails.
	 */
	private int    mFileSize;
    private boolean isShowProgress;	
	
	private static final int NORMAL 	= 0;
	private static final int PAUSE 		= 1;
	private static final int RESUME 	= 2;
	/**
	 * Written by pauseWork and resumeWork from other threads and read by the download thread,
	 * always under this object's lock.
	 */
	private int request  = NORMAL;
	
	public FileDownThread(String _fileUrl, String _filePath, String _fileName,int _fileSize) {
		mFileUrl	= _fileUrl;
		mFilePath	= _filePath;
		mFileName	= _fileName;
		mFileSize	= _fileSize;
        isShowProgress = true;
	}
	
	public FileDownThread(String _fileUrl, String _filePath, String _fileName,int _fileSize, boolean _isShowProgress) {
		mFileUrl	= _fileUrl;
		mFilePath	= _filePath;
		mFileName	= _fileName;
		mFileSize	= _fileSize;
        isShowProgress = _isShowProgress;
	}

	@Override
	public void run() {
		
	    if(isShowProgress)
		NexusGLActivity.myActivity.reportShowProgress("File Downloading...");
		
		HttpURLConnection urlConnection = null;
		
		try {
			final URL url = new URL(mFileUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(20000);
			urlConnection.setReadTimeout(20000);
           	
			// getContentLength returns -1 when the server sends no length.
			mFileSize  = urlConnection.getContentLength();
		} catch (final Exception ex) {
			ex.printStackTrace();
			NexusGLActivity.myActivity.reportFailure();
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		
		GvUtils.log("FileDownThread.java >> GetFileFromHttp() Begin");
		GvUtils.log("FileDownThread.java >> GetFileFromHttp( "+ mFileUrl.toString() +", "+mFilePath.toString()+", "+ mFileName.toString() +", "+ mFileSize +" )" );
		
		boolean issdcard= false;
		
		String path = "";
		
		// Needs free space above three times the file size, or 2048000 bytes when the size is 0;
		// for example, a 1,000,000-byte file needs more than 3,000,000 bytes. External storage is
		// preferred. Internal storage is used only if it clears the same bound; otherwise the
		// thread reports failure and ends.
		if( FileDownUtil.getExteranlMemoryAvailableSize() > (mFileSize ==0 ? 2048000 : mFileSize*3) ){
			path = FileDownUtil.getSdCardFilePaht();
			issdcard = true;
		}else{
			if(FileDownUtil.getAvailableInternalMemorySize() < (mFileSize ==0 ? 2048000 : mFileSize*3)){
				FileDownUtil.mFileDownRet = FileDownUtil.ERROR_FAIL;
				NexusGLActivity.myActivity.reportFailure();
				return;
			}
			path = FileDownUtil.GetAbsolutPath();
		}
		GvUtils.log("FileDownThread.java > path = " + path);

		int numWritten 		= 0;
		boolean bZipFile 	= false;
		
		// matches must fit the whole name, and the unescaped dot accepts any character, so "a.zip"
		// and "azip" both match.
		if(mFileName.matches(".*.zip")){
			bZipFile = true;
		}
		
		int makerFolderFlag = FileDownUtil.makeFolder(issdcard, mFilePath);
		GvUtils.log("FileDownUtil.makeFolder result x:"+makerFolderFlag );		
		GvUtils.log("FileDownUtil.makeFolder file x:"+ mFilePath+mFileName );
		
		// When folder creation fails for a zip but a non-empty file already sits at the target
		// path, the result is set to ERROR_FAIL and a failure is reported, yet the download goes
		// on. With no such file, the thread stops with ERROR_MAKEFOLDER_FAIL.
		if(bZipFile == true && makerFolderFlag < 0){
			File file = new File(path + mFilePath+mFileName);
			
        	GvUtils.log("Making Temp zip file x:" + path + mFilePath+mFileName);
        	
        	if(file.exists() && file.length() > 0){
            	FileDownUtil.mFileDownRet = FileDownUtil.ERROR_FAIL;            	
            }else{
            	FileDownUtil.mFileDownRet = FileDownUtil.ERROR_MAKEFOLDER_FAIL;
            	GvUtils.log("Making Temp zip file :ERROR_MAKEFOLDER_FAIL");	  
            	NexusGLActivity.myActivity.reportFailure();
            	return;
            }
			NexusGLActivity.myActivity.reportFailure();
		}		
		
		int totalSize 		= 0;
		
		BufferedOutputStream out	= null;
		HttpURLConnection 	conn 	= null;
		InputStream			in		= null;
		
		try {
			final URL url = new URL(mFileUrl);
			GvUtils.log("FileDownThread.java > Path = " +path + mFilePath+mFileName);
			// The output file is opened before the connection, so a failed connection still leaves
			// a file behind, which the catch blocks delete.
			out  = new BufferedOutputStream(new FileOutputStream(path + mFilePath + mFileName));
			
	       	conn = (HttpURLConnection) url.openConnection();
	       	conn.setConnectTimeout(20000);
	       	conn.setReadTimeout(20000);
	       	
	       	in 	 = conn.getInputStream();
	       	
	       	int lenghtOfFile = conn.getContentLength();
	       	
	        byte[] buffer	= new byte[2048];
	        
	        NexusGLActivity.myActivity.reportStart(lenghtOfFile);
	        
	        while ( true )
	    	{
	        	// The pause check runs after each read and before the write, so the chunk read
	        	// when a pause is noticed is dropped along with the file.
	        	int numRead = in.read(buffer);
	        	
	    		if (numRead == -1) {
	    			// totalSize is set only on a clean end of stream; it stays 0 if the loop is
	    			// left by an exception.
	    			totalSize = numWritten;
	    			break;
	    		}
	    		
	    		waitIfPauseRequest();
	    		
	    		GvUtils.log( "FileDownThread.java > while (" + numWritten + ", "  +lenghtOfFile + ")");
	            out.write(buffer, 0, numRead);
	            numWritten += numRead;
	            
	            NexusGLActivity.myActivity.reportProgress(numWritten);
	        }
	        GvUtils.log("FileDownThread.java > while end");
	        
	        // A size mismatch is only logged and does not change the result; with no
	        // Content-Length, lenghtOfFile is -1 and never equals totalSize.
	        if(lenghtOfFile != totalSize){
				Log.e("#FileSize#","FileDownThread.java > lenghtOfFile != numWritten");
				Log.e("#FileSize#",">>>>> lenghtOfFile = " + String.valueOf(lenghtOfFile));
				Log.e("#FileSize#",">>>>> numWritten = " + String.valueOf(numWritten));
	        }else{
				Log.d("#FileSize#","FileDownThread.java > lenghtOfFile == numWritten");
				Log.d("#FileSize#",">>>>> lenghtOfFile = " + String.valueOf(lenghtOfFile));
				Log.d("#FileSize#",">>>>> numWritten = " + String.valueOf(numWritten));
	        }

			File file = new File(path + mFilePath+mFileName);
			Log.d("#FileSize#","FileDownThread.java > file.length()" + String.valueOf(file.length()));
		} catch (final InterruptedException e) {
			e.printStackTrace();
			File file = new File(path + mFilePath+mFileName);			
			if(file.exists()){
				file.delete();
			}			
			numWritten = FileDownUtil.ERROR_DOWNLOAD_FAIL;
			NexusGLActivity.myActivity.reportFailure();
        } catch(final Exception e) {
        	e.printStackTrace();
			File file = new File(path + mFilePath+mFileName);			
			if(file.exists()){
				file.delete();
			}			
			numWritten = FileDownUtil.ERROR_DOWNLOAD_FAIL;
			NexusGLActivity.myActivity.reportFailure();
        } finally{
        	try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
				if (conn != null) {
					conn.disconnect();
				}				
			} catch (IOException e) {
				e.printStackTrace();
			}
        }

        // Success is reported only for a non-negative count, so an empty body of 0 bytes still
        // counts.
        if( numWritten >= 0 )
        	NexusGLActivity.myActivity.reportSuccess();
        
        // Unzipping needs at least one byte written; an unzip failure replaces the count with
        // ERROR_UNZIP_FAIL.
        if( bZipFile == true && numWritten > 0 ){
    		NexusGLActivity.myActivity.reportUnziping();
			Log.d("#Native#", "FileDownThread.java > bZipFile = " + path + mFilePath+mFileName);

        	if( !FileDownUtil.unZip(mFileName, mFilePath)) {
        		numWritten = FileDownUtil.ERROR_UNZIP_FAIL;
        		NexusGLActivity.myActivity.reportFailure();
        	} else
        		NexusGLActivity.myActivity.reportSuccess();
        }

        Log.d("#Native#", "FileDownThread.java > numWritten = " + numWritten);
        
		try {
			// A pause requested after the copy loop ended still turns the result into ERROR_FAIL,
			// even after success was reported.
			if(GetPauseRequest()){
				numWritten = FileDownUtil.ERROR_FAIL;
				NexusGLActivity.myActivity.reportFailure();
			}
		} catch (final InterruptedException e) {
			e.printStackTrace();
		}
		
		// Last step of run, so readers of mFileDownRet see either the bytes written or the last
		// error code set above.
		FileDownUtil.mFileDownRet = numWritten;
	}
	
	/**
	 * Pausing aborts rather than blocks: the exception unwinds the copy loop into the cleanup in
	 * run.
	 */
	private void waitIfPauseRequest() throws InterruptedException{
		synchronized(this){
			if(request==PAUSE){
				throw new InterruptedException();
			}
		}
	}
	
	/**
	 * Non-throwing check of the same flag, used after the download to override the result.
	 */
	private boolean GetPauseRequest() throws InterruptedException{
		synchronized(this){
			if(request==PAUSE){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Takes effect at the next chunk of the copy loop, or at the final check in run if the loop
	 * has already ended.
	 */
	public synchronized void pauseWork(){
		Log.d("#Native#", "FileDownThread.java > pauseWork()");
		request = PAUSE;
		notify();
	}
	
	/**
	 * Only a paused request changes to RESUME; calling this from NORMAL does nothing, and a
	 * download already aborted by the pause is not restarted.
	 */
	public synchronized void resumeWork() {
		Log.d("#Native#", "FileDownThread.java > resumeWork()");
		
		if(request == PAUSE){
			Log.d("#Native#", "FileDownThread.java > resumeWork() > RESUME");
			request = RESUME;
			notify();
		}
    }
}
