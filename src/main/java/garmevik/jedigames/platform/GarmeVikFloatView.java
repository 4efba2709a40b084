/*
 * One float ball per process. show adds a round 48 dp view to the activity's decor view the first
 * time and makes it visible; display, hide and close change its visibility or remove it;
 * sendMsgToHidePop schedules a fade to half alpha. display also honors
 * GarmeVikSDKBean.isHideFloatThisTime and does nothing while that flag is true. The listener hears
 * onClick on a tap, onShow after every show, and onClose only when a ball was actually removed.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The float ball over the game after login. A tap reports onClick to the listener; a while after
 * showing it fades to half, out of the player's way.
 */
public class GarmeVikFloatView {
    private static final int FADE_DELAY_MS = 3000;
    /**
     * Created by the first getInstance call and kept for the life of the process. The context
     * passed on later calls is ignored.
     */
    private static GarmeVikFloatView sInstance;
    private final Context mContext;
    private FloatingLayerListener mListener;
    /**
     * Null before the first show and again after close. Every method checks it, so calls made then
     * do nothing.
     */
    TextView mBall;

    public interface FloatingLayerListener {
        void onClick();

        void onShow();

        void onClose();
    }

    private GarmeVikFloatView(Context context) {
        mContext = context;
    }

    public static GarmeVikFloatView getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GarmeVikFloatView(context);
        }
        return sInstance;
    }

    public void setListener(FloatingLayerListener listener) {
        mListener = listener;
    }

    /**
     * Puts the ball on the activity's window, at its left edge.
     */
    public void show(Activity activity) {
        // The view is built only on the first show, or the first show after a close. Later calls
        // reuse the existing view wherever it is attached.
        if (mBall == null) {
            mBall = new TextView(activity);
            mBall.setText("G");
            mBall.setTextColor(Color.WHITE);
            mBall.setGravity(Gravity.CENTER);
            GradientDrawable round = new GradientDrawable();
            round.setShape(GradientDrawable.OVAL);
            round.setColor(Color.rgb(0xE5, 0x39, 0x35));
            mBall.setBackground(round);
            mBall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClick();
                    }
                }
            });
            // 48 dp converted to pixels. At density 3.0 this gives a 144 px square.
            int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
            // START | CENTER_VERTICAL pins the ball to the left edge, halfway down. The decor view
            // is a FrameLayout, so these layout params apply.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL);
            ((ViewGroup) activity.getWindow().getDecorView()).addView(mBall, lp);
        }
        // Runs even when the view already existed, which restores full alpha after a fade.
        display();
        // onShow fires even when display left the ball hidden because of isHideFloatThisTime.
        if (mListener != null) {
            mListener.onShow();
        }
    }

    /**
     * Shows the ball again, unless the player hid it until the next login.
     */
    public void display() {
        // The flag is checked on every call, so the ball stays hidden until the flag is set back
        // to false.
        if (mBall != null && !GarmeVikSDKBean.isHideFloatThisTime) {
            // Undoes the half alpha that sendMsgToHidePop sets.
            mBall.setAlpha(1f);
            mBall.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (mBall != null) {
            // GONE keeps the view attached, so display can bring it back without rebuilding it.
            mBall.setVisibility(View.GONE);
        }
    }

    public void close() {
        if (mBall != null) {
            ((ViewGroup) mBall.getParent()).removeView(mBall);
            mBall = null;
            if (mListener != null) {
                mListener.onClose();
            }
        }
    }

    public boolean isShowing() {
        // False when the ball is GONE or was never shown. A ball faded to half alpha still counts
        // as showing.
        return mBall != null && mBall.getVisibility() == View.VISIBLE;
    }

    public void sendMsgToHidePop() {
        // The runnable captures the current view, so a close during the delay fades the detached
        // old ball rather than a later one. Each call queues another fade, and a display inside
        // the 3 s window is overridden when the fade fires.
        final TextView ball = mBall;
        if (ball != null) {
            ball.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ball.setAlpha(0.5f);
                }
            }, FADE_DELAY_MS);
        }
    }
}
