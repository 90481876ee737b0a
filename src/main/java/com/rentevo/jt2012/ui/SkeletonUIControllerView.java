/*
 * Maps the numeric UI status codes onto what is shown on screen, and relays input and sound
 * requests between the Android view and the native side. onInitialize adds a screen-wide touch
 * area and looks up the shared text and number inputs, which setUIState and hideAllUI then show or
 * hide. Changes to those inputs, banners and buttons are posted to mHandler rather than run inside
 * the calling method. Key presses and releases reach NexusGLRenderer only once its renderer
 * exists. OnSoundPlay, OnVibrate and OnUIStatusChange turn native requests into NexusSound calls
 * and status changes.
 */
package com.rentevo.jt2012.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.rentevo.circle.news.GvNews;
import com.rentevo.jt2012.global.R;
import com.rentevo.nexus2.Natives;
import com.rentevo.nexus2.NexusGLActivity;
import com.rentevo.nexus2.NexusGLRenderer;
import com.rentevo.nexus2.NexusHal;
import com.rentevo.nexus2.cpi.RentevoGift;
import com.rentevo.nexus2.live.RentevoLive;
import com.rentevo.nexus2.ui.NeoUIArea;
import com.rentevo.nexus2.ui.NeoUIControllerView;
import com.rentevo.nexus2.ui.NexusSound;
import com.rentevo.nexus2.ui.UIEditNumber;
import com.rentevo.nexus2.ui.UIEditText;

/**
 * Controller view that switches the on-screen UI depending on the current UI status
 * and forwards key input to the native renderer.
 */
public class SkeletonUIControllerView extends NeoUIControllerView {

    // UI Status
    public static final int UI_STATUS_LOGO = 0;
    public static final int UI_STATUS_TITLE = 1;
    public static final int UI_STATUS_MAINMENU = 2;
    public static final int UI_STATUS_EDIT = 3;
    public static final int UI_STATUS_HELP = 4;
    public static final int UI_STATUS_ABOUT = 5;
    public static final int UI_STATUS_GAME_LOADING = 6;
    public static final int UI_STATUS_EDITPLAYER = 7;
    public static final int UI_STATUS_CERT_CP_VERIFY = 8;
    public static final int UI_STATUS_SPECIAL = 9;
    public static final int UI_STATUS_RANKING = 10;
    public static final int UI_STATUS_TROPHY = 11;
    public static final int UI_STATUS_CERTIFICATION = 12;


    public static final int UI_STATUS_GAME_DPAD = 13;
    public static final int UI_STATUS_FULLTOUCH = 14;
    public static final int UI_STATUS_GAME_DPAD_MY = 15;
    public static final int UI_STATUS_EDIT_MY_INPUT_VISIBLE = 16;
    public static final int UI_STATUS_EDIT_TEAM_INPUT_VISIBLE = 17;
    public static final int UI_STATUS_EDIT_INPUT_INVISIBLE = 18;
    public static final int UI_STATUS_NEWS = 19;

    public static final int UI_STATUS_EDIT_NUMBER_INPUT_VISIBLE = 26;

    // Game Status
    public static final int UI_STATUS_EXIT = 104;
    /**
     * setUIState acts on UI_STATUS_EXIT by finishing the activity; THANKYOU has no case of its own
     * and falls to the default.
     */
    public static final int UI_STATUS_THANKYOU = 105;

    /**
     * Shown again by every branch of setUIState except EXIT, so touches keep flowing to the
     * renderer in almost every status.
     */
    UIFullTouch fullTouch;
    /**
     * Static, so all instances of this view share the inputs found by the latest onInitialize.
     * Both stay null until then, which is why the hide helpers check for null.
     */
    public static UIEditText textInput;
    public static UIEditNumber numberInput;

    private FrameLayout.LayoutParams pl;

    boolean togle;

    /**
     * Handler() binds to the looper of the thread that constructs the view; posted runnables run
     * there in the order they were posted.
     */
    Handler mHandler = new Handler();
    Handler mHandler2 = new Handler();

    private Context mContext;

    /**
     * Creates a SkeletonUIControllerView object.
     * @param context context used to create the view.
     */
    public SkeletonUIControllerView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Creates a SkeletonUIControllerView object.
     * @param context context used to create the view.
     * @param attrs Attributes set in the layout XML file. 
     */
    public SkeletonUIControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Put here all the code that needs to be initialized individually.
     */
    @Override
    public void onInitialize() {
        fullTouch = new UIFullTouch();
        fullTouch.initialize();
        addSubView(fullTouch);

        // Needs NexusGLActivity.myActivity to be set and its layout to hold these ids before
        // onInitialize runs, or the casts yield null or fail.
        textInput = (UIEditText) NexusGLActivity.myActivity.findViewById(R.id.text_edit);
        numberInput = (UIEditNumber) NexusGLActivity.myActivity.findViewById(R.id.number_edit);

        // Tells native code whether Build.MODEL exactly matches one of five fixed model strings;
        // any other model, or a different spelling, sends false.
        if( (Build.MODEL.equals("Nexus One")) || (Build.MODEL.equals("PC36100")) || (Build.MODEL.equals("ADR6300")) || (Build.MODEL.equals("HTC Desire")) || (Build.MODEL.equals("LG-SU370")) )
            Natives.NativeIsNexusOne(true);
        else
            Natives.NativeIsNexusOne(false);
    }

    /**
     * Each run sleeps 10 ms on the handler's thread and then posts itself again, so the loop keeps
     * going until NexusGLActivity.myActivity is null.
     */
    public void startBlock(){
        mHandler.post( new Runnable() {
            public void run() {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(NexusGLActivity.myActivity != null){
                    startBlock();
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
                // Only the logo status is drawn here, and it uses the subview at index
                // UI_STATUS_LOGO (0), so the logo area must be the first subview added.
                if (uiStatus == UI_STATUS_LOGO && subViews != null) {
            NeoUIArea _area = subViews.getElement(UI_STATUS_LOGO);

            if (_area == null || _area.mIsHidden)
                return;

            _area.onDraw(canvas);

        }
    }

    /**
     * Hide all the subviews.
     */
    @Override
    public void hideAllUI() {

        NeoUIArea _area;
        // Walks subviews by index from 0 to size-1, hides each visible area and resets its mStatus
        // to 0 so no area is left marked as pressed.
        int _subViewSize = subViews.getElemetsSize();
        for (int _i = 0; _i < _subViewSize; _i++) {
            _area = subViews.getElement(_i);
            if (_area.mIsHidden) {
                continue;
            }
            _area.setIsHidden(true);
            _area.mStatus = 0;
        }

        // Both input helpers post their work, so the inputs vanish after this method returns, not
        // during it.
        setTextInputInvisible();
        setNumberInputInvisible();
    }

    /**
     * Sets corresponding properties depending on what state the app is at.
     */
    @Override
    public void setUIState() {

        // Called after uiStatus has been set; statuses with no case of their own, such as the game
        // and ranking ones, only show fullTouch.
        switch (uiStatus) {

            case UI_STATUS_LOGO:
                fullTouch.setIsHidden(false);
                break;

            case UI_STATUS_TITLE:
                fullTouch.setIsHidden(false);
                break;

            case UI_STATUS_EXIT:
                // Ends the activity directly from the caller's thread and leaves fullTouch as it
                // was.
                NexusGLActivity.myActivity.finish();
                break;

            // Shows the text input for typing
            case UI_STATUS_EDIT_MY_INPUT_VISIBLE:

                setTextInputVisible();
                // Posted after setTextInputVisible's runnable on the same handler, so the field is
                // made visible and focused before it is enabled.
                mHandler.post( new Runnable() {
                    public void run() {
                        textInput.setEnabled(true);
                    }
                });
                fullTouch.setIsHidden(false);
                // The loading dialog is closed once the input is requested, whether or not the
                // posted work has run yet.
                Natives.HideLoadingDialog();
                break;

            case UI_STATUS_EDIT_NUMBER_INPUT_VISIBLE:

                setNumberInputVisible();
                mHandler.post( new Runnable() {
                    public void run() {
                        numberInput.setEnabled(true);
                    }
                });
                fullTouch.setIsHidden(false);
                Natives.HideLoadingDialog();
                break;

            case UI_STATUS_HELP:
                fullTouch.setIsHidden(false);
                mHandler.post( new Runnable() {
                    public void run() {
                        RentevoGift.hideOfferButton();
                        RentevoLive.shared().hideLiveButton();
                    }
                });
                break;

            case UI_STATUS_NEWS:
                fullTouch.setIsHidden(false);

                mHandler.post( new Runnable() {
                    public void run() {

                        // Banner 1900 is shown on every entry into the news status.
                        GvNews.showNewsBanner(1900);
                        // The extra banners are shown only the first time
                        if(testShown==0){
                            testShown = 1;

                            mHandler.postDelayed( new Runnable() {
                                public void run() {
                                    GvNews.showNewsBanner(1899);
                                }
                            }, 1000);

                            mHandler.postDelayed( new Runnable() {
                                public void run() {
                                    GvNews.showNewsBanner(1898);
                                }
                            }, 2000);

                        } else {
                            // On later entries only 1900 is shown again and the other two are
                            // hidden.
                            GvNews.hideNewsBanner(1899);
                            GvNews.hideNewsBanner(1898);
                        }

                        RentevoGift.showOfferButton();
                        RentevoLive.shared().showLiveButton();
                    }
                });

                break;

            case UI_STATUS_FULLTOUCH:
                // Also hides all news banners and both buttons, unlike the default branch, which
                // leaves them as they were.
                fullTouch.setIsHidden(false);
                mHandler.post( new Runnable() {
                    public void run() {
                        RentevoGift.hideOfferButton();
                        RentevoLive.shared().hideLiveButton();
                        GvNews.hideAllNewsBanners();
                    }
                });
                break;

            default:
                fullTouch.setIsHidden(false);
                break;
        }
    }


    @Override
    public void OnEvent(int event) {

    }

    /**
     * Lets the superclass handle the touch and always consumes it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        // Returning true keeps this view receiving the rest of each gesture after its down event,
        // whatever the superclass did with it.
        return true;

    }


    /**
     * Sends the key pressed to the native renderer.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (NexusGLRenderer.m_renderer != null) {
            // The back key is forwarded only on its first down event (repeat count 0), so holding
            // it sends one press; any other key also sends a press on each auto-repeat.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getRepeatCount() == 0) {
                    // Key events are dropped while no renderer exists.
                    NexusGLRenderer.setTouchEvent(NexusHal.MH_KEY_PRESSEVENT, getHalKeyCode(keyCode), 0, 0);
                }
            } else {
                NexusGLRenderer.setTouchEvent(NexusHal.MH_KEY_PRESSEVENT, getHalKeyCode(keyCode), 0, 0);
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Sends the key released to the native renderer.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releases are forwarded for every key, back included, with no repeat check.
        if (NexusGLRenderer.m_renderer != null)
            NexusGLRenderer.setTouchEvent(NexusHal.MH_KEY_RELEASEEVENT, getHalKeyCode(keyCode), 0, 0);

        return super.onKeyUp(keyCode, event);
    }


    /**
     * Changes the UI to the given status.
     * 
     * @param status The new UI status.
     */
    @Override
    public void OnUIStatusChange(int status) {
        changeUIStatus(status);
    }


    /**
     * Plays the music you need (sounds included).
     */
    @Override
    public void OnSoundPlay(int sndID, int vol, boolean isLoop) {
        // Volume 0 stops background music only for looping requests; a non-looping request at
        // volume 0 still plays, with volume set to 0.
        if (vol == 0 && isLoop == true) {
            NexusSound.stopBGMSound();
        } else {
            // Integer division: vol 75 sets 7, vol 9 sets 0.
            NexusSound.setVolume(vol / 10);
            // IDs 1..20 go to the effect player and 61..65 to storage playback; for example sndID
            // 63 takes the storage branch, while 0, 21 or a negative ID falls through to the
            // raw-resource branch.
            if (sndID > 0 && sndID <= 20) {
                NexusSound.playSFXSound(sndID);
            }
            else if (sndID > 60 && sndID <= 65) {
                NexusSound.playSoundFromStorage(sndID, isLoop);
            }
            else {
                // Sound IDs outside 1..20 and 61..65 become raw resource s000 plus the ID; this
                // holds only while that resource block stays in the same order and place.
                int playResourceID = R.raw.s000 + sndID;
                NexusSound.playSound(playResourceID, isLoop);
            }
        }
    }

    @Override
    public void OnStopSound() {
        NexusSound.stopAllSound();
    }


    /**
     * Vibrates your device.
     *
     * @param time The time you want to vibrate, in miliseconds.
     */
    @Override
    public void OnVibrate(int time) {
        NexusSound.Vibrator(time);
    }

    private void setTextInputVisible() {
        mHandler.post( new Runnable() {
            public void run() {
                textInput.setVisibility(View.VISIBLE);
                textInput.requestFocus();

                // Runs on the handler's thread after the field is visible and focused, which
                // showSoftInput needs in order to attach the keyboard to it.
                InputMethodManager mgr = (InputMethodManager) NexusGLActivity.myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(textInput, 0);
            }
        });
    }

    private void setTextInputInvisible() {
        mHandler.post( new Runnable() {
            public void run() {
                if (textInput != null) {
                    textInput.setVisibility(View.INVISIBLE);
                    // Clearing on hide means each later show starts with an empty field.
                    textInput.clearText();
                    InputMethodManager mgr = (InputMethodManager) NexusGLActivity.myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
                }
            }
        });
    }

    private void setNumberInputVisible() {
        mHandler.post( new Runnable() {
            public void run() {
                numberInput.setVisibility(View.VISIBLE);
                numberInput.requestFocus();

                InputMethodManager mgr = (InputMethodManager) NexusGLActivity.myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(numberInput, 0);
            }
        });
    }

    private void setNumberInputInvisible() {
        mHandler.post( new Runnable() {
            public void run() {
                if (numberInput != null) {
                    numberInput.setVisibility(View.INVISIBLE);
                    numberInput.clearText();
                    InputMethodManager mgr = (InputMethodManager) NexusGLActivity.myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(numberInput.getWindowToken(), 0);
                }
            }
        });
    }

    /**
     * 0 until the first news status; the news banner logic in setUIState sets it to 1 and never
     * resets it.
     */
    private int testShown = 0;

    private final String helpUrl = "http://www.google.com";
    private final String aboutUrl = "http://www.naver.com";
}
