/*
 * Acts as a static bridge between the Android activity and a native engine, whose entry points are
 * the native methods declared at the end. It forwards engine callbacks to the registered UI and
 * event listeners, reads assets and save data, reports device, locale, network and memory facts,
 * and wraps the touch, sensor, haptic, download and in-app purchase helpers. Almost every method
 * reaches the app through the static NexusGLActivity.myActivity or its uiViewControll, so those
 * must be set before the methods run. Values handed back as data are mostly byte arrays, with 0,
 * -1 or null meaning absent or failed. Save data stored Base64-encoded in the "gameSave"
 * preferences is moved into the private files directory the first time it is loaded.
 */
package com.rentevo.nexus2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.StatFs;
import android.view.View;
import android.widget.ProgressBar;

import com.rentevo.circle.manager.GvDataManager;
import com.rentevo.circle.news.GvInterstitialActivity;
import com.rentevo.circle.profile.GvProfileData;
import com.rentevo.circle.security.Base64Nexus2;
import com.rentevo.circle.security.GvSecurity;
import com.rentevo.circle.utils.GvUtils;
import com.rentevo.jt2012.global.R;
import com.rentevo.jt2012.global.SkeletonLauncher;
import com.rentevo.jt2012.ui.SkeletonUIControllerView;
import com.rentevo.lib.dlc.DlcUtil;
import com.rentevo.nexus2.cpi.RentevoGift;
import com.rentevo.nexus2.cpi.GiftData;
import com.rentevo.nexus2.download.FileDownUtil;
import com.rentevo.nexus2.sensor.NexusSensor;
import com.rentevo.nexus2.ui.NexusSound;
import com.rentevo.nexus2.ui.UIEditNumber;
import com.rentevo.nexus2.ui.UIEditText;
import com.immersion.uhl.Launcher;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class Natives {

    /**
     * Set through setUIListener; the On* UI forwarders below dereference it without a null check,
     * so it has to be registered before any of them runs.
     */
    private static UIListener uiListener;
    /**
     * Optional: OnMessage and GWSwapBuffers silently do nothing while this is null.
     */
    private static EventListener eventListener;

    /**
     * Haptic player built by initHapticVibrator; null means haptics are unavailable, which is what
     * isHapticReady reports and what hapticVibrate and hapticVibrateStop test before playing.
     */
    public static Launcher               m_launcher            = null;

    public static boolean isCocos2d             = false;

    public static Class<?> gameActivityClass      = null;

    /******************************************download************************************************************/
    public static int MT_EXTERNAL   = 0;//external
    /**
     * Media type codes taken by the DLC* methods; a code outside 0..2 gives DLC_RET_ERROR, a size
     * of 0 or an empty path there.
     */
    public static int MT_INTERNAL   = 1;//internal
    public static int MT_ALL        = 2;//external,internal

    /**
     * Result codes for DLC operations; within this class only DLCIsAvailableMediaType returns any
     * of them, and it uses only DLC_RET_SUCCESS and DLC_RET_ERROR.
     */
    public static int DLC_RET_SUCCESS           = 1;
    public static int DLC_RET_NOTEXIST          = 2;
    public static int DLC_RET_NOTCONNECTED      = 3;
    public static int DLC_RET_NOMEMORY          = 4;
    public static int DLC_RET_UNZIPERROR        = 5;
    public static int DLC_RET_ERROR             = 0;

    /**
     * Assigned outside this class; the NexusSensor* and NexusTouch* wrappers below call these
     * instances directly, so they must be set before those wrappers are used.
     */
    public static NexusSensor nexusSensor;
    public static NexusTouch nexusTouch;

    public static void setEventListener(EventListener _listener) {
        eventListener = _listener;
    }

    /**
     * Messages are dropped, not queued, when no event listener is registered.
     */
    private static void OnMessage(String _msg) {
        if(eventListener != null) {
            eventListener.OnMessage(_msg);
        }
    }

    private static void GWSwapBuffers() {
        if(eventListener != null) {
            eventListener.GWSwapBuffers();
        }
    }

    public static void setUIListener(UIListener _listener) {
        uiListener = _listener;
    }

    /**
     * Unlike the event forwarders above, this and the next four forwarders assume uiListener is
     * already set.
     */
    private static void OnUIStatusChange(int _status) {
        uiListener.OnUIStatusChange(_status);
    }

    private static void OnSoundPlay(int sndID, int vol, boolean isLoop) {
        uiListener.OnSoundPlay(sndID, vol, isLoop);
    }

    private static void OnStopSound() {
        uiListener.OnStopSound();
    }

    private static void OnVibrate(int _time) {
        uiListener.OnVibrate(_time);
    }

    private static void OnEvent(int _event) {
        uiListener.OnEvent(_event);
    }

    /**
     * Timer requests go straight to the activity instance, so myActivity must exist when the timer
     * is armed.
     */
    private static void OnAsyncTimerSet(int timeOut, int timerIndex) {
        NexusGLActivity.myActivity.OnAsyncTimerSet(timeOut, timerIndex);
    }

    private static void OnAsyncTimerSet(int timeOut, int timerIndex, int timeStemp) {
        NexusGLActivity.myActivity.OnAsyncTimerSet(timeOut, timerIndex, timeStemp);
    }

    /**
     * Reports a file's size using available() on the opened asset; if the asset cannot be opened
     * it falls back to isDownloadFileExist, so 0 means neither the APK assets nor the download
     * folders hold it (an existing empty asset also gives 0).
     */
    private static int isAssetExist(String _fileName) {
        int readLen = 0;

        InputStream is = null;
        try {
            is = NexusGLActivity.myActivity.getAssets().open(_fileName);
            readLen = is.available();
            is.close();
        } catch(Exception e){
            // The stream is closed before the fallback; if that close itself throws, 0 is returned
            // without checking the download folders.
            if(is != null) {
                try {
                    is.close();
                }catch(Exception ex) {
                    return 0;
                }
            }

            readLen = isDownloadFileExist(_fileName);
        }

        return readLen;
    }

    /**
     * Loads a whole asset into memory; on any IOException it closes whatever was opened and
     * retries from storage through loadFileFromStorage, so null means no source could be read or a
     * close failed.
     */
    private static byte[] readAssete(String _fileName) {
        byte[]	rtnBytes = null;

        InputStream is = null;
        ByteArrayOutputStream output = null;

        try {
            is = NexusGLActivity.myActivity.getAssets().open(_fileName);

            int readLen = 0;
            // The read buffer is sized from available() (at least 1 KB, so an empty stream ends
            // the loop); the loop still copies all the data even if the first read returns less.
            byte[] buffer = new byte[Math.max(is.available(), 1024)];
            output = new ByteArrayOutputStream();
            while ((readLen = is.read(buffer)) != -1)
                output.write(buffer, 0, readLen);

            is.close();
            rtnBytes = output.toByteArray();
            output.close();
        } catch(IOException e){
        }

        // Only an IOException leaves rtnBytes null, since toByteArray always returns an array,
        // possibly empty.
        if (rtnBytes == null) {
            if(is != null) {
                try {
                    is.close();
                }catch(IOException ex) {
                    return null;
                }
            }

            if(output != null) {
                try {
                    output.close();
                }catch(IOException ex) {
                    return null;
                }
            }

            rtnBytes = loadFileFromStorage(_fileName);
        }

        return rtnBytes;
    }

    /**
     * Shows the download progress by default; the five-argument form below shows it only when
     * _showProgress is exactly 1, so 0 or 2 both hide it.
     */
    public static int GetFileFromHttp(String fileUrl, String filePath, String fileName, int fileSize) {
        return FileDownUtil.GetFileFromHttp(fileUrl, filePath, fileName, fileSize, true);
    }

    public static int GetFileFromHttp(String fileUrl, String filePath, String fileName, int fileSize, int _showProgress) {
        return FileDownUtil.GetFileFromHttp(fileUrl, filePath, fileName, fileSize, _showProgress == 1);
    }

    /**
     * Checks getSdCardFilePaht() + name first and GetAbsolutPath() + name second, appending the
     * name with no separator added; returns available() of the first file that exists, or 0 when
     * neither exists.
     */
    public static int isDownloadFileExist(String _filepath) {
        String sdPath = FileDownUtil.getSdCardFilePaht() + _filepath;
        File file = new File(sdPath);
        int length = 0;
        FileInputStream is = null;
        try {
            if(file.exists()) {
                is = new FileInputStream(file);
                length = is.available();
                is.close();
            }else { //절대 경로로 한번 더 확인한다.
                sdPath = FileDownUtil.GetAbsolutPath() + _filepath;
                file = new File(sdPath);

                if ( file.exists() ) {
                    is = new FileInputStream(file);
                    length = is.available();
                    is.close();
                }
            }
        } catch (FileNotFoundException e) {
            try{
                if (is != null)
                    is.close();
            }catch(IOException ex){
            }
        } catch (IOException e) {
            try{
                if (is != null)
                    is.close();
            }catch(IOException ex){
            }
        }

        return length;
    }

    /**
     * Uses the same two locations in the same order as isDownloadFileExist, but the absolute path
     * is tried only when the first file does not exist, not when reading it fails; any failure
     * returns null.
     */
    private static byte[] loadFileFromStorage(String _filepath) {
        String sdPath = FileDownUtil.getSdCardFilePaht() + _filepath;
        File file = new File(sdPath);
        FileInputStream fis = null;
        ByteArrayOutputStream output = null;
        if (file.exists()) {
            try {
                fis = new FileInputStream(file);
                // Same reading scheme as readAssete: a buffer of at least 1 KB filled repeatedly
                // until read returns -1.
                byte[] buffer = new byte[Math.max(fis.available(), 1024)];
                int readLen = 0;
                output = new ByteArrayOutputStream();
                while ((readLen = fis.read(buffer)) != -1)
                    output.write(buffer, 0, readLen);

                fis.close();
                byte[] rtnBytes = output.toByteArray();
                output.close();
                return rtnBytes;
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    if (fis != null)
                        fis.close();
                    if (output != null)
                        output.close();
                } catch (IOException e2) {
                }
            }
        }else { //절대 경로로 한번 더 확인한다.
            sdPath = FileDownUtil.GetAbsolutPath() + _filepath;
            file = new File(sdPath);

            if ( file.exists() ) {
                try {
                    fis = new FileInputStream(file);
                    byte[] buffer = new byte[Math.max(fis.available(), 1024)];
                    int readLen = 0;
                    output = new ByteArrayOutputStream();
                    while ((readLen = fis.read(buffer)) != -1)
                        output.write(buffer, 0, readLen);

                    fis.close();
                    byte[] rtnBytes = output.toByteArray();
                    output.close();
                    return rtnBytes;
                } catch(Exception e) {
                    e.printStackTrace();
                    try {
                        if (fis != null)
                            fis.close();
                        if (output != null)
                            output.close();
                    } catch (IOException e2) {
                    }
                }
            }
        }

        return null;
    }

    /**
     * Every ccgx* method resolves its file name relative to this private files directory.
     */
    public static File ccgxGetPath() {
        return NexusGLActivity.myActivity.getFilesDir();
    }

    /**
     * Writes the whole buffer, replacing any earlier contents, and returns buf.length on success
     * or 0 on failure; an empty buffer therefore also returns 0.
     */
    public static int ccgxSaveDataToFile(String strFile, byte[] buf) {
        int nSize = 0;

        File path = ccgxGetPath();
        // newFile is only used to create the file and test that it is writable; the write itself
        // goes through openFileOutput, which resolves strFile in the same directory and rejects
        // names containing a path separator, which lands in the catch and gives 0.
        File newFile = new File(path.getAbsolutePath(), strFile);
        FileOutputStream os = null;

        try {
            if (!newFile.exists() && newFile.createNewFile() == false)
                return nSize;

            if (newFile.canWrite() == false)
                return nSize;

            os = NexusGLActivity.myActivity.openFileOutput(strFile, Context.MODE_PRIVATE);

            os.write(buf);
            os.flush();
            // Syncing the descriptor puts the bytes on storage before success is reported, so a
            // save counted as done survives an abrupt process end.
            os.getFD().sync();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (os != null)
                    os.close();
            } catch (IOException e2) {
            }

            return nSize;
        }

        nSize = buf.length;

        return nSize;
    }

    /**
     * Allocates exactly the file length and reads once; if the read returns fewer bytes the method
     * returns null rather than partial data, and an empty file yields an empty array because a
     * zero-length read returns 0.
     */
    public static byte[] ccgxLoadDataFromFile(String strFile) {
        File path = ccgxGetPath();
        File newFile = new File(path.getAbsolutePath(), strFile);

        if (newFile.exists() == false || newFile.canRead() == false)
            return null;

        byte[] buf = null;

        try {
            FileInputStream is = new FileInputStream(newFile);

            int nSize = (int)newFile.length();
            buf = new byte[nSize];

            BufferedInputStream in = new BufferedInputStream(is);

            int nRead = in.read(buf);
            in.close();

            if (nSize != nRead)
                return null;
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }

        return buf;
    }

    /**
     * False both when the file is missing and when the delete fails.
     */
    public static boolean ccgxDeleteFile(String strFile) {
        File path = ccgxGetPath();
        File newFile = new File(path.getAbsolutePath(), strFile);

        if (newFile.exists() == false)
            return false;

        return newFile.delete();
    }

    /**
     * Reads the entire file to prove it is fully readable and returns its length; 0 covers a
     * missing, unreadable, short-read or empty file as well as any exception.
     */
    public static int ccgxIsFileExist(String strFile) {
        int nSize = 0;

        File path = ccgxGetPath();
        File newFile = new File(path.getAbsolutePath(), strFile);

        if (newFile.exists() == false || newFile.canRead() == false)
            return nSize;

        try {
            FileInputStream is = new FileInputStream(newFile);

            int nFileSize = (int)newFile.length();
            byte[] buf = new byte[nFileSize];

            BufferedInputStream in = new BufferedInputStream(is);

            int nRead = in.read(buf);
            in.close();

            if (nFileSize != nRead)
                return nSize;

            nSize = buf.length;
        } catch (Exception e) {
            e.printStackTrace();

            return nSize;
        }

        return nSize;
    }

    /**
     * A copy still waiting in the "gameSave" preferences wins: its Base64-decoded length is
     * returned; only without one is the private file's size checked.
     */
    private static int isFileExist(String _name) {
        int length = 0;

        SharedPreferences pre = NexusGLActivity.myActivity.getSharedPreferences("gameSave", 0);
        String dataString = pre.getString(_name, null);

        if(dataString != null) {
            byte[] rtn = Base64Nexus2.decode(dataString);

            length = rtn.length;
        }else {
            length = ccgxIsFileExist(_name);
        }

        return length;
    }

    /**
     * New saves go only to the files directory; the preferences copy is never written here.
     */
    private static int saveFile(String _name, byte[] pData) {
        return ccgxSaveDataToFile(_name, pData);
    }

    /**
     * Migrates old saves: when preferences hold Base64 data it is written to a file if no readable
     * file exists, and the preference entry is removed once the file length equals the decoded
     * length; the result always comes from the file. Example: 120 decoded bytes and no file gives
     * a 120-byte file, the entry is removed and 120 bytes are returned; with an existing 80-byte
     * file, that file is kept, the entry stays and 80 bytes are returned.
     */
    private static byte[] loadFile(String _name) {
        SharedPreferences pre = NexusGLActivity.myActivity.getSharedPreferences("gameSave", 0);
        String dataString = pre.getString(_name, null);

        byte[] bs = null;

        if(dataString != null) {
            byte[] rtn = Base64Nexus2.decode(dataString);

            if(ccgxIsFileExist(_name) == 0){
                ccgxSaveDataToFile(_name, rtn);
            }

            // Removing the entry only after the lengths match means a failed write keeps the
            // preferences copy for the next load.
            if( ccgxIsFileExist(_name) == rtn.length ){
                SharedPreferences.Editor editor = pre.edit();
                editor.remove(_name);
                editor.commit();
            }

            bs = ccgxLoadDataFromFile(_name);
        } else {
            bs = ccgxLoadDataFromFile(_name);
        }

        return bs;
    }

    /**
     * Clears both storage forms, but the 1 or 0 result reflects only the file delete, so data held
     * only in preferences is erased yet reported as 0.
     */
    private static int deleteFile(String _name) {
        SharedPreferences pre = NexusGLActivity.myActivity.getSharedPreferences("gameSave", 0);
        SharedPreferences.Editor editor = pre.edit();
        editor.remove(_name);
        editor.commit();

        return ccgxDeleteFile(_name) ? 1 : 0;
    }

    /**
     * Same directory that ccgxGetPath returns, as an absolute path string.
     */
    private static String getAbsolueFilePath() {
        return NexusGLActivity.myActivity.getFilesDir().getAbsolutePath();
    }

    private static void stopAndroidSound() {
        NexusSound.stopAllSound();
    }

    private static void vibrateAndroid(int _time) {
        NexusSound.Vibrator(_time);
    }

    private static void finishApp() {
    }

    /**
     * Forwards the requested speed to NexusGLThread.SetFPS.
     */
    private static void SetSpeed(int _speed) {
        NexusGLThread.SetFPS(_speed);
    }

    private static void changeUIStatus(int _status) {
        NexusGLActivity.uiViewControll.changeUIStatus(_status);
    }

    /**
     * String.getBytes() here and in the other device getters uses the platform default charset,
     * which is UTF-8 on Android.
     */
    private static byte[] getInetHostAddress(String _url) {
        return GvUtils.getInetHostAddress(_url).getBytes();
    }

    private static String getPlayerName() {
        return NexusGLActivity.uiViewControll.textInputed;
    }

    /**
     * Encodes the entered text as KSC5601, the Korean standard charset; returns null if the
     * runtime lacks that charset.
     */
    private static byte[] getPlayerNameByte() {
        byte[] rtnByte = null;
        try {
            rtnByte = NexusGLActivity.uiViewControll.textInputed.getBytes("KSC5601");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return rtnByte;
    }

    private static void clearPlayerName() {
        NexusGLActivity.uiViewControll.textInputed = "";
    }

    /**
     * Same KSC5601 encoding as getPlayerNameByte, applied to the numeric input field.
     */
    private static byte[] getPlayerNumberByte() {
        byte[] rtnByte = null;
        try {
            rtnByte = NexusGLActivity.uiViewControll.numberInputed.getBytes("KSC5601");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return rtnByte;
    }

    private static void clearNumber() {
        NexusGLActivity.uiViewControll.numberInputed = "";
    }

    private static byte[] getPhoneNumber() {
        return GvUtils.getPhoneNumber(NexusGLActivity.myActivity).getBytes();
    }
    private static byte[] getOldPhoneNumber() {
        return GvUtils.getOldPhoneNumber(NexusGLActivity.myActivity).getBytes();
    }

    private static byte[] getPhoneModel() {
        return GvUtils.getPhoneModel().getBytes();
    }

    private static byte[] getMacAddress() {
        return GvUtils.getMacAddress(NexusGLActivity.myActivity).getBytes();
    }

    private static byte[] getDeviceID() {
        return GvUtils.getDeviceID(NexusGLActivity.myActivity).getBytes();
    }

    private static byte[] getAndroidID() {
        return GvUtils.getAndroidID(NexusGLActivity.myActivity).getBytes();
    }

    private static byte[] getSimSerialNumber() {
        return GvUtils.getSimSerialNumber(NexusGLActivity.myActivity).getBytes();
    }

    private static byte[] getOsVersion() {
        return GvUtils.getOsVersion().getBytes();
    }


    /**
     * A fixed label, not read from the device.
     */
    private static byte[] getDeviceType() {
        return "AD Default".getBytes();
    }

    private static byte[] getLanguage() {
        return GvUtils.getLanguage(NexusGLActivity.myActivity).getBytes();
    }

    /**
     * Compares the whole default locale, language and country: ko_KR gives 1, ja_JP 3, zh_CN 4,
     * fr_FR 5, and anything else, including ko without a country or fr_CA, gives 2.
     */
    private static int getLocaleID() {

        return (Locale.getDefault().equals(Locale.KOREA) ? 1 :
                Locale.getDefault().equals(Locale.JAPAN) ? 3 :
                        Locale.getDefault().equals(Locale.CHINA) ? 4 :
                                Locale.getDefault().equals(Locale.FRANCE) ? 5 :
                                        2);
    }

    private static byte[] getCarrierName() {
        return GvUtils.getCarrierName(NexusGLActivity.myActivity).getBytes();
    }

    private static int getCompany() {
        return GvProfileData.getCompany();
    }

    /**
     * Returns the ConnectivityManager type of the active connected network, such as TYPE_MOBILE
     * (0) or TYPE_WIFI (1), or -1 when nothing is connected, so 0 means mobile data, not offline.
     */
    public static int isNetAvailable() {
        boolean _reachable;
        ConnectivityManager conn_manager = (ConnectivityManager)NexusGLActivity.myActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network_info = conn_manager.getActiveNetworkInfo();

        if(network_info != null && network_info.isConnected()) {
            _reachable = true;
        }else {
            _reachable = false;
        }

        return _reachable ? network_info.getType() : -1;
    }

    private static int netConnect() {
        return isNetAvailable();
    }

    /**
     * Created during class initialization, so it posts to the Looper of whichever thread first
     * loaded Natives; the UI-changing methods below depend on that being the main thread.
     */
    private static Handler mHandler = new Handler();
    private static Handler mHandler2 = new Handler();

    /**
     * Posting lets a non-UI caller such as the render thread change the view safely; the layout
     * must contain progress_small or the posted runnable throws.
     */
    public static void showLoadingDialog() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final ProgressBar progress = (ProgressBar)NexusGLActivity.myActivity.findViewById(R.id.progress_small);
                progress.setVisibility(View.VISIBLE);
            }
        });
    }

    public static void hideLoadingDialog() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final ProgressBar progress = (ProgressBar)NexusGLActivity.myActivity.findViewById(R.id.progress_small);
                progress.setVisibility(View.INVISIBLE);

            }
        });
    }

    private static String getVersion() {
        return GvProfileData.getApp_ver();
    }

    /**
     * These memory getters report the Java heap of this process through Runtime, not device RAM.
     */
    public static long getTotalMemory() {
        return Runtime.getRuntime().totalMemory();
    }

    /**
     * Falls back to 100 when the package lookup fails.
     */
    public static int getAppVersion() {
        int version = 100;
        try {
            version = NexusGLActivity.myActivity.getPackageManager().getPackageInfo(NexusGLActivity.myActivity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return version;
    }

    public static long getMaxMemory() {
        return Runtime.getRuntime().maxMemory();
    }

    public static long getFreeMemory() {
        return Runtime.getRuntime().freeMemory();
    }

    /**
     * Used heap is total minus free; for example 64 MB total with 20 MB free reports 44 MB.
     */
    public static long getUsedMemory() {
        return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }

    /**
     * The interstitial opens with IS_UPDATE set to "1" and an empty-looking target URL; its result
     * returns to the activity's onActivityResult under request code 22229.
     */
    public static void updateDialogue() {
        Intent intent = new Intent(NexusGLActivity.myActivity, GvInterstitialActivity.class);
        intent.putExtra("IS_UPDATE", "1");
        intent.putExtra("NAME", NexusGLActivity.myActivity.getResources().getString(R.string.txt_finish_label));
        intent.putExtra("DESCRIPTION", NexusGLActivity.myActivity.getResources().getString(R.string.txt_finish));
        intent.putExtra("TARGET_URL", " ");

        if(NexusGLActivity.myActivity != null)
            NexusGLActivity.myActivity.startActivityForResult(intent, 22229);
    }

    /**
     * Decodes the four byte arrays as UTF-8, a charset every Java runtime must support, before
     * handing them and the delay in seconds to GvUtils.
     */
    private static void setLocalPushNotification(int _pushId, byte[] _title, byte[] _sender, byte[] _message, byte[] _callbackUrl, int _seconds) {
        String title = null;
        String sender = null;
        String message = null;
        String callback = null;

        try {
            title = new String(_title, "utf-8");
            sender = new String(_sender, "utf-8");
            message = new String(_message, "utf-8");
            callback = new String(_callbackUrl, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        GvUtils.setLocalPushNotification(NexusGLActivity.myActivity, _pushId, title, sender, message, callback, _seconds);
    }

    private static void cancelLocalPushNotification(int _pushId) {
        GvUtils.cancelLocalPushNotification(NexusGLActivity.myActivity, _pushId);
    }

    /**
     * Only 1 counts as acceptance; any other value records a refusal.
     */
    private static void setUserAcceptC2dm(int _isAccept) {
        GvDataManager.shared().setUserAcceptC2dm(NexusGLActivity.myActivity, _isAccept == 1 ? true : false);
    }

    private static int isUserAcceptC2dm() {
        return GvDataManager.shared().isUserAcceptC2dm(NexusGLActivity.myActivity) ? 1 : 0;
    }

    public static void trackPageViewDispatch(String str) {
        NexusGLActivity.AnalyticsTrackPageView(str);
    }

    public static void trackEventDispatch(String _action, String _lable) {
        NexusGLActivity.AnalyticsTrackEvent(_action, _lable);
    }

    public static byte[] getRentevoLiveID() {
        return NexusGLActivity.myActivity.getRentevoLiveID();
    }

    public static byte[] getRentevoLivePW() {

        return NexusGLActivity.myActivity.getRentevoLivePW();
    }

    public static int isRentevoLiveLogined() {
        return NexusGLActivity.myActivity.isRentevoLiveLogined();
    }

    public static void reqestRentevoLiveLogin() {
        NexusGLActivity.myActivity.reqestRentevoLiveLogin();
    }

    public static void reqestRentevoLiveApp() {
        NexusGLActivity.myActivity.requestRentevoLiveApp();
    }

    /**
     * Title show and hide are posted to the handler thread for the same reason as the loading
     * indicator.
     */
    private static void showTitleComponent() {
        mHandler.post(new Runnable(){
            @Override
            public void run() {
                NexusGLActivity.myActivity.showTitleComponent();
            }});
    }

    private static void hideTitleComponent() {
        mHandler.post(new Runnable(){
            @Override
            public void run() {
                NexusGLActivity.myActivity.hideTitleComponent();
            }});
    }

    /**
     * Reads "glQuality" from the "glOptions" preferences and returns 1 when nothing has been
     * saved; saveGLOptionLinear writes the same key, and mode 0 equals Activity.MODE_PRIVATE.
     */
    private static int getGLOptionLinear() {
        SharedPreferences opt = NexusGLActivity.myActivity.getSharedPreferences("glOptions", 0);
        return opt.getInt("glQuality", 1);
    }

    public static void saveGLOptionLinear(int _mode) {
        SharedPreferences settings = NexusGLActivity.myActivity.getSharedPreferences("glOptions", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("glQuality", _mode);
        editor.commit();
    }

    /**
     * The item name arrives as KSC5601 bytes; if decoding fails the purchase is still requested
     * with a null name.
     */
    private static void requestIAP(int _itemSequence, String _productId, byte[] _itemName) {
        String _name = null;

        try {
            _name = new String(_itemName, "KSC5601");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        NexusGLActivity.reqeustIAP(_itemSequence, _productId, _name);
    }

    public static void openUrl(String _query) {
        GvUtils.openUrl(NexusGLActivity.myActivity, _query);
    }

    public static void requestOfferwall() {
        RentevoGift.requestOffer();
    }

    public static void requestRentevoGift() {
        RentevoGift.requestRentevoGift();
    }

    public static int isOfferwallEnabled() {
        return GiftData.isOfferwallEnabled ? 1 : 0;
    }

    /**
     * Read-once value: the stored gift string is cleared after each read, and a missing value is
     * reported as "0".
     */
    public static byte[] getRentevoGiftString() {
        String rtnStr = RentevoGift.getGiftString();
        if(rtnStr == null)
            rtnStr = "0";
        RentevoGift.setGiftString(null);
        return rtnStr.getBytes();
    }

    public static boolean getDLRollingOut() {
        return GvSecurity.isDLRuntime();
    }

    /**
     * Keeps four blocks in reserve: with 4096-byte blocks and 1000 available it returns 4096 * 996
     * = 4,079,616, and fewer than four free blocks gives a negative result; the long literal makes
     * the multiplication use long arithmetic.
     */
    public long availableSize(String path) {
        StatFs stat = new StatFs(path);
        int blockSize = stat.getBlockSize();
        return (blockSize * (stat.getAvailableBlocks() - 4L));
    }

    /**
     * The touch wrappers need nexusTouch to be set, except the two that call static NexusTouch
     * methods, which work without an instance.
     */
    public static void NexusTouchGestureEnable(boolean b)
    {
        nexusTouch.setGestureEnable(b);
    }

    public static String NexusTouchGestureName()
    {
        return nexusTouch.getGestureName();
    }

    public static void NexusTouchInitGestureName()
    {
        nexusTouch.initGestureName();
    }

    public static void NexusTouchSimpleFlingEnable(boolean b, int nVel, int nDis)
    {
        nexusTouch.setSimpleFling(b, nVel, nDis);
    }

    public static void NexusTouchSetCheckGestureBuilder(boolean b)
    {
        NexusTouch.SetCheckGestureBuilder(b);
    }

    public static void NexusTouchSetUseCustomeGesture(boolean b)
    {
        NexusTouch.SetCheckUseCustomeGesture(b);
    }

    public static void NexusTouchSetShowGestureLine(boolean b)
    {
        nexusTouch.setShowGestureLine(b);
    }


    /**
     * Each sensor wrapper forwards to nexusSensor, which must be set first.
     */
    public static void NexusSensorEnable(boolean b)
    {
        nexusSensor.NexusSensorEnable(b);
    }

    public static void NexusSensorOrientationType(int type)
    {
        nexusSensor.InitNexusSensorOrientationType(type);
    }

    public static boolean IsNexusSensorTopOrientation()
    {
        return nexusSensor.IsTopOrientaion();
    }

    public static boolean IsNexusSensorBottomOrientation()
    {
        return nexusSensor.IsBottomOrientaion();
    }

    public static boolean IsNexusSensorLeftOrientation()
    {
        return nexusSensor.IsLeftOrientaion();
    }

    public static boolean IsNexusSensorRightOrientation()
    {
        return nexusSensor.IsRightOrientaion();
    }

    public static int GetNexusSensorXInc()
    {
        return nexusSensor.GetOrientationXInc();
    }

    public static int GetNexusSensorYInc()
    {
        return nexusSensor.GetOrientationYInc();
    }

    public static int GetNexusSensorXAngle()
    {
        return nexusSensor.GetOrientationXAngle();
    }

    public static int GetNexusSensorYAngle()
    {
        return nexusSensor.GetOrientationYAngle();
    }

    public static boolean IsNexusSensorShakeDevice()
    {
        return nexusSensor.IsShakeDevice();
    }

    public static boolean IsNexusSensorTopAcceleration()
    {
        return nexusSensor.IsTopAcceleration();
    }

    public static boolean IsNexusSensorBottomAcceleration()
    {
        return nexusSensor.IsBottomAcceleration();
    }

    public static boolean IsNexusSensorLeftAcceleration()
    {
        return nexusSensor.IsLeftAcceleration();
    }

    public static boolean IsNexusSensorRightAcceleration()
    {
        return nexusSensor.IsRightAcceleration();
    }

    /**
     * Stores the new text before telling the shared input view to refresh, so that both hold the
     * same value.
     */
    public static void NexusSetText(String pStr) {
        NexusGLActivity.uiViewControll.textInputed = pStr;
        SkeletonUIControllerView.textInput.setText();
    }

    /**
     * These limits are static fields, so they apply to every text or number input widget at once.
     */
    public static void NexusSetMaxLengthTextInput(int nLength) {
        UIEditText.nLengthMaxText = nLength;
    }

    public static void NexusSetMaxLengthNumberInput(int nLength) {
        UIEditNumber.nLengthMaxNumber = nLength;
    }

    public static void HideLoadingDialog() {
        hideLoadingDialog();
    }

    /**
     * Reversible keyless encoding: Base64, then four letters are swapped for symbols, then Base64
     * again; doubleDecrypt undoes the steps in reverse order, which round-trips only while the
     * first Base64 output contains none of the four symbols.
     */
    public static String doubleEncrypt(String _rowData){
        String _encript1 = Base64Nexus2.encode(_rowData.getBytes());
        String _encript2 = _encript1.replace("K", "%").replace("W", "^").replace("M", "@").replace("Y", "#");
        return Base64Nexus2.encode(_encript2.getBytes());
    }

    public static String doubleDecrypt(String _rowData){
        byte[] _decript1 = Base64Nexus2.decode(_rowData);
        String _encript2 = new String(_decript1).replace("%", "K").replace("^", "W").replace("@", "M").replace("#", "Y");
        return new String(Base64Nexus2.decode(_encript2));
    }

    public static boolean getFileUp() {
        return GvSecurity.isFileDL();
    }

    public static long DLCGetUpdateTime(String srcPath){
        return DlcUtil.getListModified(srcPath);
    }

    /**
     * fileSize is narrowed to int, so sizes above 2,147,483,647 wrap; for example 3,000,000,000
     * becomes -1,294,967,296.
     */
    public static int DLCDownloadFileAndUnZip(boolean bShowProgress, String srcPath, String dstPath, String Name, long fileSize){
        return DlcUtil.GetDlcFileFromServer(NexusGLActivity.myActivity, srcPath, dstPath, Name, (int)fileSize, bShowProgress);
    }

    /**
     * Only the external type depends on state (whether storage is mounted); internal and MT_ALL
     * always succeed, and an unknown code returns DLC_RET_ERROR.
     */
    public static int DLCIsAvailableMediaType(int mediaType){
        int ret = DLC_RET_ERROR;

        if(mediaType == MT_EXTERNAL){//external
            boolean bMounted = DlcUtil.isExternalStorageMounted();
            if (bMounted == true)
                ret = DLC_RET_SUCCESS;
        }else if(mediaType == MT_INTERNAL){//internal
            ret = DLC_RET_SUCCESS;
        }else if(mediaType == MT_ALL){//external,internal
            ret = DLC_RET_SUCCESS;
        }


        return ret;
    }

    /**
     * MT_ALL and unknown codes both report 0 bytes, since only the external and internal types are
     * measured.
     */
    public static long DLCGetAvailableMediaSize(int mediaType){
        long size = 0;

        if(mediaType == MT_EXTERNAL){//external
            size = DlcUtil.getAvailableExternalMemorySize();
        }else if(mediaType == MT_INTERNAL){//internal
            size = DlcUtil.getAvailableInternalMemorySize();
        }

        return size;
    }

    /**
     * MT_ALL and unknown codes yield an empty byte array.
     */
    public static byte[] DLCGetPathOfMediaType(int mediaType){
        String mediaPath = "";

        if(mediaType == MT_EXTERNAL){//external
            mediaPath = DlcUtil.getExternalStorageFilePath(NexusGLActivity.myActivity);
        }else if(mediaType == MT_INTERNAL){//internal
            mediaPath = DlcUtil.getAbsolueFilePath(NexusGLActivity.myActivity);
        }

        return mediaPath.getBytes();
    }

    public static void DLCSetPath(String path){
        DlcUtil.setDlcPath(path);
    }

    public static int getGameID() {
        return GvProfileData.getGid();
    }

    public static int getGameMarketCode() {
        return GvProfileData.getCompany();
    }

    public static int getGameSaleCode() {
        return GvProfileData.getSale_cd();
    }

    /**
     * Empties a folder by deleting it and recreating it; true only when the delete succeeds and
     * makeFolder returns 1. The lock on Natives.class stops two calls from interleaving their
     * delete and create steps.
     */
    public static synchronized boolean deleteFolderRecursive(String strPath){
        boolean bRet = false;

        if (DlcUtil.DeleteFolder(NexusGLActivity.myActivity, strPath))
        {
            bRet = true;
            int retCreate = DlcUtil.makeFolder(NexusGLActivity.myActivity, strPath);
            if(retCreate != 1)
                bRet = false;
        }

        return bRet;
    }

    /**
     * Writes File(strPath, strFile), with or without a separator at the end of strPath. Returns
     * buf.length on success, 0 on failure.
     */
    public static int DLCSaveDataToFile(String strPath, String strFile, byte[] buf){
        int retlen = 0;

        File newFile = new File(strPath, strFile);
        FileOutputStream os = null;

        try
        {
            if (newFile.exists() == false && newFile.createNewFile() == false)
                return retlen;

            if (newFile.canWrite() == false)
                return retlen;

            // Opening with append set to false truncates, so the file ends up holding exactly buf.
            os = new FileOutputStream(newFile, false);
            if(os != null)
            {
                os.write(buf);
                os.flush();
                os.getFD().sync();
                os.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            try {
                if (os != null)
                    os.close();
            } catch (IOException e2) {
            }
            return retlen;
        }

        retlen = buf.length;

        return retlen;
    }

    /**
     * Same exact-length single read as ccgxLoadDataFromFile, but under a caller-supplied
     * directory; a short read or an error gives null.
     */
    public static byte[] DLCLoadDataFromFile(String strPath, String strFile)
    {
        File newFile = new File(strPath, strFile);

        if (newFile.exists() == false || newFile.canRead() == false)
            return null;

        byte[] buf = null;

        try
        {
            FileInputStream is = new FileInputStream(newFile);

            int nSize = (int)newFile.length();
            buf = new byte[nSize];

            BufferedInputStream in = new BufferedInputStream(is);

            int nRead = in.read(buf);
            in.close();

            if (nSize != nRead)
                return null;
        }
        catch (Exception e)
        {
            e.printStackTrace();

            return null;
        }

        return buf;
    }

    /**
     * False when the file is missing or the delete fails.
     */
    public static boolean DLCDeleteFile(String strPath, String strFile){
        File newFile = new File(strPath, strFile);

        if (newFile.exists() == false)
            return false;

        return newFile.delete();
    }

    /**
     * Like ccgxIsFileExist, reads the whole file and returns its length, with 0 for missing,
     * unreadable, short, empty or failed files.
     */
    public static int DLCIsFileExist(String strPath, String strFile){
        int nSize = 0;

        File newFile = new File(strPath, strFile);

        if (newFile.exists() == false || newFile.canRead() == false)
            return nSize;

        try
        {
            FileInputStream is = new FileInputStream(newFile);

            int nFileSize = (int)newFile.length();
            byte[] buf = new byte[nFileSize];

            BufferedInputStream in = new BufferedInputStream(is);

            int nRead = in.read(buf);
            in.close();

            if (nFileSize != nRead)
                return nSize;

            nSize = buf.length;
        }
        catch (Exception e)
        {
            e.printStackTrace();

            return nSize;
        }

        return nSize;
    }

    /**
     * Replaces any earlier launcher; if the constructor throws a RuntimeException m_launcher stays
     * null, leaving haptics off until the next successful call.
     */
    public static void initHapticVibrator()
    {
        try
        {
            if ( m_launcher != null )
            {
                m_launcher = null;
            }

            m_launcher = new Launcher(NexusGLActivity.myActivity);
        }
        catch (RuntimeException runtimeexception)
        {
            m_launcher = null;
            runtimeexception.printStackTrace();
        }
    }

    public static boolean isHapticReady()
    {
        if(m_launcher == null)
            return false;
        return true;
    }

    /**
     * Does nothing before a successful initHapticVibrator; playback RuntimeExceptions are printed
     * and swallowed, so the caller never sees a failure.
     */
    public static void hapticVibrate(int _code)
    {
        try
        {
            if (m_launcher != null)
                m_launcher.play(_code);
        }
        catch(RuntimeException runtimeexception)
        {
            runtimeexception.printStackTrace();
        }
    }

    public static void hapticVibrateStop()
    {
        try
        {
            if (m_launcher != null)
                m_launcher.stop();
        }
        catch(RuntimeException runtimeexception)
        {
            runtimeexception.printStackTrace();
        }
    }

    public static boolean isAsiaClient()
    {
        return GvUtils.isAsiaClient(NexusGLActivity.myActivity);
    }

    /**
     * SkeletonLauncher's two static inquiry buttons must exist when the posted runnable runs, or
     * it throws on the handler's thread.
     */
    public static void showInquiryButtons()
    {
        mHandler.post(new Runnable(){
            @Override
            public void run() {
                SkeletonLauncher.inquiryButton1.setVisibility(View.VISIBLE);
                SkeletonLauncher.inquiryButton2.setVisibility(View.VISIBLE);
            }});
    }

    public static void hideInquiryButtons()
    {
        mHandler.post(new Runnable(){
            @Override
            public void run() {
                SkeletonLauncher.inquiryButton1.setVisibility(View.INVISIBLE);
                SkeletonLauncher.inquiryButton2.setVisibility(View.INVISIBLE);
            }});
    }

    /**
     * Receiver of the engine's UI callbacks; the private On* forwarders call it without a null
     * check.
     */
    public static interface UIListener {
        public void OnUIStatusChange(int _status);
        public void OnSoundPlay(int sndID, int vol, boolean isLoop);
        public void OnStopSound();
        public void OnVibrate(int _time);
        public void OnEvent(int _event);
    }

    /**
     * Receiver for messages and buffer-swap requests; the forwarders skip the call while none is
     * registered.
     */
    public static interface EventListener {
        public void OnMessage(String _msg);
        public void GWSwapBuffers();
    }

    /**
     * These are implemented in a native library; calling any of them before the library that
     * provides them is loaded throws UnsatisfiedLinkError.
     */
    public static native void handleCletEvent(int msgId, int param1, int param2, int param3);
    public native static void InitializeJNIGlobalRef();
    public native static void SetCletStarted(boolean bSetValue);
    public native static void NativeIsNexusOne(boolean _isNexusOne);
    public native static void NativeInitDeviceInfo(int surfaceWidth, int surfaceHeight);
    public native static void NativeInitWithBufferSize(int _width, int _height);
    public native static void NativeRender();
    public native static int NativeUnLockItem(int _code, int buyCnt);
    public native static void NativeGetPlayerName(String playerName);
    public native static void NativeHandleInAppBiiling(String productId, int sequence, int result);
    public native static String NativeGetPublicKey();
    public native static void NativeDestroyClet();
    public native static void NativeResize(int _width, int _height);
    public native static void NativeResponseIAP(String _productId, int _result);
    public native static void NativeAsyncTimerCallBack(int timerIndex);
    public native static void NativeAsyncTimerCallBackTimeStemp(int timerIndex, int timeStemp);
    public native static void NativePauseClet();
    public native static void NativeResumeClet();
    public native static void NativeNetTimeOut();
}
