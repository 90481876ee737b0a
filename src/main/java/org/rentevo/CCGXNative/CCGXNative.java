/*
 * Static bridge between a native game engine and the Android app. It declares native entry points
 * for touch input, event dispatch, EGL configuration and a library check, and offers static Java
 * helpers for vibration, memory figures, EUC-KR/UTF-8 text conversion, toast popups and file I/O.
 * File I/O has two layers. In the handle layer, ccgxOpenFile stores a stream bundle in g_FileMap
 * under an int key, and later write, read and close calls look it up by that key. In the direct
 * layer, whole files are saved or loaded by name, optionally through one shared direct ByteBuffer.
 * myActivity must be assigned before any helper that resolves services, paths or assets.
 */
package org.rentevo.CCGXNative;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.rentevo.circle.security.GvSecurity;
import com.rentevo.nexus2.Natives;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

public class CCGXNative {
    // java debug controll flag
    private static final boolean ccgx_debug_touch    = false;

    /**
     * Set by ccgxInitVibrator; ccgxVibrate dereferences it, so that init must run first.
     */
    public static Vibrator vibrator;

    /* /////////////////////////////////////////////////////////////////////////// */
    // Engine control methods
    public static native void ccgxInitializeJNI();
    /**
     * Touch coordinates are in pixels; touchID tells simultaneous pointers apart.
     */
    public static native void ccgxNativeOnTouchBegin(int touchID, float pxX, float pxY);
    public static native void ccgxNativeOnTouchMove(int touchID, float pxX, float pxY);
    public static native void ccgxNativeOnTouchEnd(int touchID, float pxX, float pxY);
    public static native void ccgxNativeOnTouchCancel(int touchID, float pxX, float pxY);
    public static native void ccgxNativeHandleCletEvent(int nEvt, int nVal, int nPause);
    public static native int[] ccgxNativeGetEGLConfiguration();
    public static native boolean ccgxCheckLoadedGameLibrary();
    public static boolean ccgxIsLoaded()
    {
        try
        {
            // Calling any native method before its library is linked throws UnsatisfiedLinkError,
            // which this wrapper turns into a RuntimeException.
            return ccgxCheckLoadedGameLibrary();
        }
        catch(UnsatisfiedLinkError ule)
        {
            throw new RuntimeException("Game library not found!", ule);
        }
    }

    public static void ccgxInitVibrator()
    {
        // Needs myActivity to be assigned already.
        vibrator = (Vibrator)myActivity.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static long[] ccgxMemoryStatus()
    {
        // Values are in bytes, in the order total, free, max.
        return new long[]{
            Runtime.getRuntime().totalMemory(),
            Runtime.getRuntime().freeMemory(),
            Runtime.getRuntime().maxMemory()
        };
    }

    public static void ccgxVibrate(float fSec)
    {
        // Seconds to milliseconds: 1.5f gives 1500 ms of vibration.
        vibrator.vibrate((int)(fSec * 1000.0f));
    }

    public static byte[] ccgxANSIToUTF8(byte[] abInANSIBuf)
    {
        byte[] abUTF8Buf = null;

        try
        {
            // Decodes the input as EUC-KR and re-encodes it as UTF-8, so a two-byte EUC-KR Hangul
            // syllable becomes three UTF-8 bytes; null is returned if either charset is
            // unavailable.
            String strUTF8Buf = new String(abInANSIBuf, "EUC-KR");
            abUTF8Buf = strUTF8Buf.getBytes("UTF-8");

        }
        catch(UnsupportedEncodingException ue)
        {
            ue.printStackTrace();
        }

        return abUTF8Buf;
    }

    public static byte[] ccgxUTF8ToANSI(byte[] abInUTF8Buf)
    {
        byte[] abANSIBuf = null;

        try
        {
            String strANSIBuf = new String(abInUTF8Buf, "UTF-8");
            // Reverse of ccgxANSIToUTF8; characters EUC-KR cannot represent are replaced by the
            // encoder's default replacement byte.
            abANSIBuf = strANSIBuf.getBytes("EUC-KR");

        }
        catch(UnsupportedEncodingException ue)
        {
            ue.printStackTrace();
        }

        return abANSIBuf;
    }

    public static int ccgxUTF8Length(byte[] abInUTF8Buf)
    {
        String strUTF8Buf = null;
        try
        {
            // Decodes with the platform default charset, so the result counts UTF-16 chars rather
            // than bytes: one three-byte Hangul syllable counts as 1.
            strUTF8Buf = new String(abInUTF8Buf);
        }
        catch(NullPointerException ne)
        {
            ne.printStackTrace();
        }

        return strUTF8Buf.length();
    }

    // start index is 0.
    public static byte[] ccgxUTF8SubStr(byte[] abInUTF8Buf, int iNumCharsToCopy, int iStartPos)
    {
        String strUTF8Buf = null;
        try
        {
            strUTF8Buf = new String(abInUTF8Buf);
        }
        catch(NullPointerException ne)
        {
            ne.printStackTrace();
        }

        // Indices are char positions in the decoded string, not byte offsets; start 2 with count 3
        // takes chars 2..4, and a range past the end throws StringIndexOutOfBoundsException.
        String substr = strUTF8Buf.substring(iStartPos, iStartPos+iNumCharsToCopy);

        // Re-encoded with the platform default charset.
        return substr.getBytes();
    }


    /* /////////////////////////////////////////////////////////////////////////// */
    // Application Data.
    public static Activity  myActivity;
    /**
     * Must be created elsewhere; ccgxShowPopup does nothing while it is null.
     */
    public static Toast     myToast;

    // CocosJNITest for C --> JAVA JNI function Call Test.
    public static int ccgx_JNITest_AddAB(int a, int b)
    {
        return (a+b);
    }

    public static void ccgxGC()
    {
        System.gc();
    }

    public static void ccgxMemInfoLog(boolean bIsSimple)
    {
        Runtime rt = java.lang.Runtime.getRuntime();
        int myPID = android.os.Process.myPid();
        try
        {
            // Runs the dumpsys tool for this process and copies its text output to the log line by
            // line.
            Process p = rt.exec("dumpsys meminfo " + myPID);
            BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            int nLineNum = 0;
            while((line = br.readLine()) != null)
            {
                if(!bIsSimple || ( bIsSimple && (nLineNum >= 2 && nLineNum <= 10)))
                {
                    Log.d("CCGX-MEMINFO", line);
                }

                nLineNum++;
            }

            br.close();
        }
        catch(Exception e)
        {
            Log.d("CCGX-MEMINFO", e.toString());
        }
    }

    public static void ccgxCallNexusHandleCletEvent(int iEvent, int iParam1, int iParam2)
    {
        // Forwards the event with a fixed 0 as the fourth argument.
        Natives.handleCletEvent(iEvent, iParam1, iParam2, 0);
    }

    public static void ccgxShowPopup(String strMsg)
    {
        // Skips the message while the toast is still showing, so a popup is never queued behind
        // another one. A text toast without a view (newer platforms) is always shown.
        if(null != myToast && (null == myToast.getView() || false == myToast.getView().isShown()))
        {
            myToast.setText(strMsg);
            myToast.show();
        }
    }

    public static long ccgxElapsedRealTime()
    {
        return SystemClock.elapsedRealtime();
    }

    /* /////////////////////////////////////////////////////////////////////////// */
    // File read & write.
    private static int                  g_FileIndex = 1;
    /**
     * Created lazily by the first ccgxOpenFile. Keys are handles, values are the five-slot stream
     * arrays.
     */
    private static Map<Integer,Object[]>    g_FileMap   = null;

    public static int ccgxOpenFile(String strFileName, int fileLoc)
    {
        Log.d("CCGXFileAD", "ccgxOpenFile(" + strFileName + ")");

        // The counter only drops below 1 if the increment wraps past Integer.MAX_VALUE; 0 is the
        // failure handle throughout this layer.
        if(g_FileIndex < 1)
        {
            Log.d("CCGXFileAD", "Wrong initial file index! (" + g_FileIndex + ")");
            return 0;
        }

        // The FileOutputStream appends, so an existing file keeps its data for reads on the handle.
        int currentFileHandle = 0;
        try
        {
            File fileObj = null;
            Object[] obj = new Object[5];

            // 0 -> File object
            // 1 -> FileOutPutStream object
            // 2 -> FileInputStream object
            // 3 -> BufferedOutputStream object
            // 4 -> BufferedInputStream object

            File rootPath = myActivity.getFilesDir();
            // 1 selects the external storage root and 2 the public Downloads folder; any other
            // value keeps the internal files directory.
            switch(fileLoc)
            {
                case 1:
                    rootPath = Environment.getExternalStorageDirectory();
                    break;
                case 2:
                    rootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    break;
            }

            Log.d("CCGXFileAD", "path = " + rootPath);
            Log.d("CCGXFileAD", "path.getAbsolutePath() = " + rootPath.getAbsolutePath());

            obj[0] = new File(rootPath.getAbsolutePath(), strFileName);
            fileObj = (File)obj[0];
            // A missing file is created empty; if creation fails the call returns 0 before any
            // stream is opened.
            if(false == fileObj.exists())
            {
                if(fileObj.createNewFile())
                {
                    Log.d("CCGXFileAD", "ccgxOpenFile(" + strFileName + ") - Create New File.");
                }
                else
                {
                    return 0;
                }
            }
            else
            {
                Log.d("CCGXFileAD", "ccgxOpenFile(" + strFileName + ") - Exist File.");
            }

            // The write and read pairs are set up independently, so a handle may hold only one
            // direction; the other slots stay null and later calls check them.
            if(fileObj.canWrite())
            {
                Log.d("CCGXFileAD", "ccgxOpenFile(" + strFileName + ") - Writable");
                obj[1] = new FileOutputStream(fileObj, true);
                obj[3] = new BufferedOutputStream((FileOutputStream)obj[1]);
            }
            else
            {
                Log.d("CCGXFileAD", "ccgxOpenFile(" + strFileName + ") - None writable");
                obj[1] = null;
                obj[3] = null;
            }

            if(fileObj.canRead())
            {
                Log.d("CCGXFileAD", "ccgxOpenFile(" + strFileName + ") - Readable");
                obj[2] = new FileInputStream(fileObj);
                obj[4] = new BufferedInputStream((FileInputStream)obj[2]);
            }
            else
            {
                Log.d("CCGXFileAD", "ccgxOpenFile(" + strFileName + ") - None readable");
                obj[2] = null;
                obj[4] = null;
            }

            if(null == g_FileMap)
            {
                g_FileMap = new HashMap<Integer,Object[]>();
                Log.d("CCGXFileAD", "ccgxOpenFile(" + strFileName + ") - Create New FileMap Object.");
            }
            else
            {
                Log.d("CCGXFileAD", "ccgxOpenFile(" + strFileName + ") - Already Exist FileMap Object.");
            }

            // Registration and the increment happen only after every stream opened; handles start
            // at 1 and are never reused.
            g_FileMap.put(g_FileIndex, obj);

            currentFileHandle = g_FileIndex++;
        }
        catch(Exception e)
        {
            Log.d("CCGXFileAD", "### ccgxOpenFile: exception occur! (" + e + ") ###");
            e.printStackTrace();

            //FileHandle is 0 when file operation fails
            return 0;
        }

        Log.d("CCGXFileAD", "ccgxOpenFile(" + strFileName + ") - currentFileHandle = " + currentFileHandle);

        return currentFileHandle;
    }

    public static void ccgxCloseFile(int fileHandle)
    {
        Log.d("CCGXFileAD", "ccgxCloseFile(" + fileHandle + ") - begin");

        // Looks up the slots by handle; an unknown or already closed handle returns without doing
        // anything.
        Object[] obj = g_FileMap.get(fileHandle);
        if(null == obj)
        {
            return;
        }

        BufferedOutputStream fileOutputBuff = (BufferedOutputStream)obj[3];
        BufferedInputStream fileInputBuff = (BufferedInputStream)obj[4];

        try
        {
            if(null != fileOutputBuff)
            {
                // Closing the buffered wrapper also closes the underlying file stream, so slots 1
                // and 2 need no separate close.
                fileOutputBuff.close();
            }

            if(null != fileInputBuff)
            {
                fileInputBuff.close();
            }
        }
        catch(Exception e)
        {
            Log.d("CCGXFileAD", "### ccgxCloseFile: exception occur! (" + e + ") ###");
            e.printStackTrace();
        }

        // Removed even when a close threw, so the handle cannot be closed twice.
        g_FileMap.remove(fileHandle);
        Log.d("CCGXFileAD", "ccgxCloseFile(" + fileHandle + ") - end");
    }

    public static int ccgxWriteFile(int fileHandle, byte[] byteBuff)
    {
        Log.d("CCGXFileAD", "ccgxWriteFile(" + fileHandle + ", " + byteBuff + ") - begin");

        // Returns 0 for an unknown handle or one opened without write access.
        Object[] obj = g_FileMap.get(fileHandle);
        if(null == obj)
        {
            return 0;
        }

        BufferedOutputStream fileOutputBuff = (BufferedOutputStream)obj[3];
        if(null == fileOutputBuff)
        {
            return 0;
        }

        try
        {
            fileOutputBuff.write(byteBuff);
            // Flushed on every call so the bytes reach the file at once, because the output stream
            // was opened in append mode and nothing else flushes it before close.
            fileOutputBuff.flush();
        }
        catch(Exception e)
        {
            Log.d("CCGXFileAD", "### ccgxWriteFile: exception occur! (" + e + ") ###");
            e.printStackTrace();

            return 0;
        }

        Log.d("CCGXFileAD", "ccgxWriteFile(" + fileHandle + ", " + byteBuff + ") - end");
        // Reports the full array length; a partial write is not possible here because write either
        // completes or throws.
        return byteBuff.length;
    }

    public static byte[] ccgxReadFile(int fileHandle, int numBytes)
    {
        Log.d("CCGXFileAD", "ccgxReadFile(" + fileHandle + ", " + numBytes + ") - begin");

        // Returns null for an unknown handle or one opened without read access.
        Object[] obj = g_FileMap.get(fileHandle);
        if(null == obj)
        {
            return null;
        }

        BufferedInputStream fileInputBuff = (BufferedInputStream)obj[4];
        if(null == fileInputBuff)
        {
            return null;
        }

        byte[] byteBuff = new byte[numBytes];

        try
        {
            // A single read from the current position. Any shorter result yields null: requesting
            // 100 bytes with 60 left gives 60, and at end of file read gives -1.
            int readSize = fileInputBuff.read(byteBuff);
            if(readSize != numBytes)
            {
                Log.d("CCGXFileAD", "ccgxReadFile(" + fileHandle + ", " + numBytes + ") - readSize(" + readSize +") != length(" + numBytes +")");
                byteBuff = null;
            }
            else
            {
                Log.d("CCGXFileAD", "ccgxReadFile(" + fileHandle + ", " + numBytes + ") - end");
            }
        }
        catch(IOException e)
        {
            Log.d("CCGXFileAD", "### ccgxReadFile: exception occur! (" + e + ") ###");
            e.printStackTrace();

            return null;
        }

        return byteBuff;
    }


    /* /////////////////////////////////////////////////////////////////////////// */
    // Direct file read & write
    private static String g_strSDCardFolderName = null;

    public static void ccgxSetSDCardFolderName(String SDCardFolderName)
    {
        // Used only by ccgxGetPath for the external location; null means the storage root itself.
        g_strSDCardFolderName = SDCardFolderName;
    }

    public static File ccgxGetPath(int fileLoc)
    {
        // Only fileLoc 1 selects external storage; any other value gives the internal files
        // directory.
        File path = myActivity.getFilesDir();

        if(fileLoc == 1)
        {
            path = Environment.getExternalStorageDirectory();

            if(null != g_strSDCardFolderName)
            {
                // Only one directory level is created, so the name must not need missing parent
                // folders.
                path = new File(path, g_strSDCardFolderName);

                if(false == path.exists())
                {
                    if(false == path.mkdir())
                    {
                        Log.d("CCGXDFileAD", "ccgxGetPath() - Make directory faild!");
                        // A null return makes the callers fail when they call getAbsolutePath on
                        // it.
                        path = null;
                    }
                }
            }
        }

        return path;
    }

    /**
     * Size in bytes of the shared direct buffer; data larger than this cannot go through the NIO
     * path.
     */
    private static int g_ioBufferCapacity = 10240;
    /**
     * Allocated lazily by ccgxInitNIOBuffer and shared by every NIO save and load.
     */
    private static ByteBuffer g_ioBuffer;

    public static int ccgxSetNIOBufferCapacity(int capacity)
    {
        if(capacity <= 0)
        {
            return -1;
        }

        int prevCapacity = g_ioBufferCapacity;
        g_ioBufferCapacity = capacity;
        // Dropping the buffer makes the next ccgxInitNIOBuffer allocate one of the new size. The
        // previous capacity is returned, or -1 when the new value is not positive.
        g_ioBuffer = null;
        return prevCapacity;
    }


    /**
     * Reuses one direct buffer. clear() returns to position 0 with the limit at the capacity, so
     * each use starts at the start of the whole buffer.
     */
    public static ByteBuffer ccgxInitNIOBuffer()
    {
        // init io buffer
        if(g_ioBuffer == null)
        {
            // allocateDirect keeps the memory outside the Java heap, which suits channel I/O.
            g_ioBuffer = ByteBuffer.allocateDirect(g_ioBufferCapacity);
        }
        else
        {
            g_ioBuffer.clear();
        }

        Log.d("CCGXFileAD", "        ByteBuffer(" + g_ioBuffer + ")");
        // Marks position 0 so ccgxResetNIOBuffer can rewind to the start after a put or a channel
        // read.
        g_ioBuffer.mark();
        return g_ioBuffer;
    }

    public static void ccgxResetNIOBuffer()
    {
        if(g_ioBuffer == null)
        {
            Log.d("CCGXFileAD", "        ByteBuffer is null!");
            return;
        }
        // Moves the position back to the mark set by ccgxInitNIOBuffer; it throws
        // InvalidMarkException if no mark exists.
        g_ioBuffer.reset();
    }

    public static int ccgxSaveFile(String strPathName, byte[] byteBuff, int fileLoc)
    {
        // The root ends with a slash, so strPathName is appended directly: with fileLoc 0,
        // "save.dat" becomes the files directory plus "/save.dat".
        String rootPath = ccgxGetRootPath(fileLoc);
        String fullPath = rootPath + strPathName;

        File fileObj = new File(fullPath);
        FileOutputStream fos = null;
        try
        {
            // File doesn't exist and cannot be created.
            if( false == fileObj.exists() && !fileObj.createNewFile())
            {
                // Error codes: -6 means the file could not be created, -7 not writable, -5 an
                // exception while writing; success returns the byte count.
                return -6;
            }

            // File cannot write.
            if(!fileObj.canWrite())
            {
                return -7;
            }

            // Write file.
            fos = new FileOutputStream(fileObj);
            BufferedOutputStream bos = new BufferedOutputStream(fos);

            bos.write(byteBuff);
            bos.flush();

            bos.close();
        }
        catch(Exception e)
        {
            Log.d("CCGXFileAD", "### ccgxSaveFile: exception occur! (" + e + ") ###");
            e.printStackTrace();
            try
            {
                if(null != fos) fos.close();
            }
            catch(IOException ex)
            {
            }

            // return negative number.
            return -5;
        }

        return byteBuff.length;
    }

    public static String ccgxGetRootPath(int fileLoc)
    {
        // Only 0 (internal files directory) and 1 (external storage root) are accepted; any other
        // value yields null.
        if(fileLoc < 0 || fileLoc > 1)
        {
            return null;
        }

        File path = myActivity.getFilesDir();
        if(fileLoc == 1)
        {
            path = Environment.getExternalStorageDirectory();
        }

        return path.getAbsolutePath() + "/";
    }

    public static boolean ccgxMakeDirectory(String dirName, int fileLoc, int createNoMedia)
    {
        boolean bRet = false;
        String strPathName = ccgxGetRootPath(fileLoc);
        if(null == strPathName)
        {
            return bRet; // false
        }

        // Relative to the root chosen by fileLoc; only the last path component is created.
        strPathName += dirName;
        File path = new File(strPathName);
        if(false == path.exists())
        {
            // True also when the directory already exists; the .nomedia step does not change the
            // result.
            if(path.mkdir())
            {
                if(0 != createNoMedia)
                {
                    strPathName+= "/.nomedia";
                    File noMediaPath = new File(strPathName);
                    // Created as a directory entry inside the new folder; its result is ignored.
                    noMediaPath.mkdir();
                }

                bRet = true;
            }
        }
        else
        {
            bRet = true;
        }

        return bRet;
    }

    /**
     * With NIO, data longer than the buffer capacity (10240 by default) throws
     * BufferOverflowException and returns 0. The limit is set to the data length, so positional
     * write(…, 0) writes only the data put.
     */
    public static int ccgxSaveDataToFile(String strFile, byte[] byteBuff, int fileLoc, boolean isUsingNIO_AllocDirect)
    {
        File path = ccgxGetPath(fileLoc);
        File file = new File(path.getAbsolutePath(), strFile);
        FileOutputStream fos = null;

        try
        {
            // A missing file is created first. If it cannot be created or is not writable, control
            // falls through to the final return of 0.
            if(file.exists() || file.createNewFile())
            {
                if(file.canWrite())
                {
                    // Not in append mode, so the file is truncated and then holds only byteBuff.
                    fos = new FileOutputStream(file);

                    if(isUsingNIO_AllocDirect)
                    {
                        // java nio - file channel & allocate direct
                        ByteBuffer ioBuf = ccgxInitNIOBuffer();         // io buffer init.
                        ioBuf.put(byteBuff);                            // data putting
                        // put advanced the position to the end of the data, so rewinding to the
                        // mark at 0 is what lets the channel write from the start.
                        ccgxResetNIOBuffer();                           // buffe reset.. make to ready status
                        ioBuf.limit(byteBuff.length);
                        FileChannel fc = fos.getChannel();              // open file channel ( get channel )
                        fc.write(ioBuf, 0);                             // write buffered data to file channel.
                        fc.close();                                     // close file channel.
                    }
                    else
                    {
                        // BufferedOutputStream
                        BufferedOutputStream bos = new BufferedOutputStream(fos);
                        bos.write(byteBuff);
                        bos.flush();
                        bos.close();
                    }

                    // Returns the array length on either path.
                    return byteBuff.length;
                }
            }
        }
        catch(Exception e)
        {
            Log.d("CCGXFileAD", "### ccgxSaveDataToFile: exception occur! (" + e + ") ###");
            e.printStackTrace();
            try
            {
                if(null != fos) fos.close();
            }
            catch(IOException ex)
            {
            }
            return 0;
        }

        return 0;
    }

    public static byte[] ccgxLoadDataFromFile(String strFile, int fileLoc, boolean isUsingNIO_AllocDirect)
    {
        byte[] byteBuff = null;

        // Uses the same location rules as ccgxGetPath, including the optional external subfolder.
        File path = ccgxGetPath(fileLoc);
        File file = new File(path.getAbsolutePath(), strFile);

        if(file.exists() && file.canRead())
        {
            FileInputStream fis = null;
            try
            {
                fis = new FileInputStream(file);
                int readSize = 0;

                // The long length is cast to int, so files must stay under 2 GB.
                int fileLength = (int)file.length();
                byteBuff = new byte[fileLength];

                if(isUsingNIO_AllocDirect)
                {
                    ByteBuffer ioBuf = ccgxInitNIOBuffer();
                    FileChannel fc = fis.getChannel();
                    // Reads from file offset 0 into the shared buffer, at most its capacity. With
                    // the default 10240 and a 12000-byte file, 10240 bytes are read, the lengths
                    // differ and the result is null.
                    readSize = fc.read(ioBuf, 0);
                    fc.close();

                    // Rewinds to position 0 so get copies from the start of what was just read.
                    ccgxResetNIOBuffer();
                    if(fileLength == readSize)
                    {
                        ioBuf.get(byteBuff);
                    }
                    else
                    {
                        byteBuff = null;
                    }
                }
                else
                {   // BufferedInputStream
                    BufferedInputStream bis = new BufferedInputStream(fis);

                    // A single read call; the result is kept only if it filled the whole array.
                    readSize = bis.read(byteBuff);
                    bis.close();

                    if(fileLength != readSize)
                    {
                        byteBuff = null;
                    }
                }
            }
            catch(Exception e)
            {
                Log.d("CCGXFileAD", "### ccgxLoadDataFromFile: exception occur! (" + e + ") ###");
                e.printStackTrace();
                byteBuff = null;
                try
                {
                    if(null != fis) fis.close();
                }
                catch(IOException ex)
                {
                }
            }
        }

        // Null when the file is missing, unreadable, short-read or an exception occurred.
        return byteBuff;
    }

    public static int ccgxGetFileSize(String strFile, int fileLoc)
    {
        Log.d("CCGXFileAD", "ccgxGetFileSize(" + strFile + ") - begin...");

        int fileLength = 0;
        File path = ccgxGetPath(fileLoc);
        File file = new File(path.getAbsolutePath(), strFile);

        if(!file.exists())
        {
            Log.d("CCGXFileAD", "\'" + strFile + "\' file is not exist!");
        }
        else
        {
            Log.d("CCGXFileAD", "ccgxGetFileSize(" + strFile + ") - end.");
            // A missing file also returns 0, so callers cannot tell it from an empty file by this
            // value alone.
            fileLength = (int)file.length();
        }

        return fileLength;
    }

    public static boolean ccgxDeleteFile(String strFile, int fileLoc)
    {
        boolean bRet = false;
        Log.d("CCGXFileAD", "ccgxDeleteFile(" + strFile + ") - begin...");

        File path = ccgxGetPath(fileLoc);
        File file = new File(path.getAbsolutePath(), strFile);

        if(!file.exists())
        {
            Log.d("CCGXFileAD", "\'" + strFile + "\' file is not exist!");
        }
        else
        {
            // False both when the file is missing and when the delete fails.
            bRet = file.delete();
            Log.d("CCGXFileAD", "ccgxDeleteFile(" + strFile + ") - result=" + bRet);
            Log.d("CCGXFileAD", "ccgxDeleteFile(" + strFile + ") - end.");
        }

        return bRet;
    }


    public static boolean ccgxIsFileExist(String strFile, int fileLoc)
    {
        Log.d("CCGXFileAD", "ccgxIsFileExist(" + strFile + ") - begin...");

        File path = ccgxGetPath(fileLoc);
        File file = new File(path.getAbsolutePath(), strFile);

        Log.d("CCGXFileAD", "ccgxIsFileExist(" + strFile + ") - end.");
        return file.exists();
    }

    public static String ccgxGetDirectoryString(int fileLoc)
    {
        Log.d("CCGXFileAD", "ccgxGetDirectoryString() - begin...");

        File path = ccgxGetPath(fileLoc);

        Log.d("CCGXFileAD", "ccgxGetDirectoryString() - end.");
        return path.toString();
    }

    /* /////////////////////////////////////////////////////////////////////////// */
    // Assets Path
    public static AssetManager ccgxGetAssetManager()
    {
        // Assets are taken from the Application rather than the Activity.
        return myActivity.getApplication().getAssets();
    }

    private static InputStream assetInputStream = null;

    /* /////////////////////////////////////////////////////////////////////////// */
    // Security
    public static long getZoneTime()
    {
        // Delegates to GvSecurity with the current activity as context.
        return GvSecurity.getZoneEntry(myActivity);
    }
}
