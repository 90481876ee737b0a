/*
 * Hosts the Cocos2d-x game. The three native libraries load when the class is first initialized.
 * onCreate publishes this activity and one reusable Toast through static fields of CCGXNative. The
 * GL view is paused and resumed around the game lifecycle. getSOFilePath resolves a relative path
 * against the SD-card base first and the absolute base second.
 */
package org.rentevo.CCGXNative;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.widget.Toast;

import com.rentevo.nexus2.download.FileDownUtil;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class CCGXActivity extends Cocos2dxActivity {
	static {
        System.loadLibrary("cocos2d");
        System.loadLibrary("cocosdenshion");
        System.loadLibrary("gameDSO");
	}

	protected GLSurfaceView mGLView;
	private boolean isFirst;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A static reference lets CCGXNative code reach this activity, and each onCreate replaces
		// the previous one.
		CCGXNative.myActivity = this; 

		// The Toast is created once here so later messages can reuse the same object.
		CCGXNative.myToast = Toast.makeText(this, "text", Toast.LENGTH_SHORT);
            
		super.setPackageName(getApplication().getPackageName());
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		
		// The GL view is paused only after the renderer exists.
		if (Cocos2dxRenderer.mRenderder != null)
			mGLView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	
    @Override
    public void onCircleGameResume(){
    	super.onCircleGameResume();
        
		mGLView.onResume();
				
	    isFirst = true;		
    }

	
	
	// Returns the file path under the SD card, else under the absolute path, or null if neither exists
	public String getSOFilePath(String _filepath)
	{
		String path= null;
		
    	try
    	{
	    	String strPath = FileDownUtil.getSdCardFilePaht() + _filepath;
	    	File sdCardFile = new File(strPath);
	    	
	    	// The SD-card copy takes precedence, and the absolute base is checked only when it is
	    	// missing.
	    	if(sdCardFile.exists())
	    		return path = strPath; 
	    	
	    	strPath= FileDownUtil.GetAbsolutPath()+_filepath;
	    	File absoluteFile = new File(strPath);
	    
	    	if(absoluteFile.exists())
	    		return path= strPath;
    	}
    	catch (Exception e)
    	{
    		// An exception gives the same null result as a file that was not found.
    		path= null;
			e.printStackTrace();
    	}
		    	
		return path;
	}
}
