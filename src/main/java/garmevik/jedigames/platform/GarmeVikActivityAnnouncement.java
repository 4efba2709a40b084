/*
 * Shows a non-cancelable full-screen dialog that pages through the announcement texts and titles
 * in GarmeVikSDKBean with horizontal swipes, marking the current page in a row of dots. A check
 * box stores GarmeVikUtil.getTimesnight() under the "night_time" preference, and the dialog reads
 * that value back to decide whether the box starts ticked. The confirm button resets the
 * preference when the box is clear. Then, depending on the two constructor flags, it shows the
 * login UI, calls callbackData2CP, or both, and dismisses the dialog. After the first layout, the
 * logo is pulled up by half its height.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

public class GarmeVikActivityAnnouncement extends Dialog {
    /**
     * The dialog's context cast to Activity, so the constructor needs an Activity; it is used for
     * resource lookups, preference access and runOnUiThread.
     */
    private Activity sInstance;
    Button button;
    TextSwitcher textSwitcher;
    TextView tv;
    float tvdownx;
    float tvdowny;
    float tvupx;
    float tvupy;
    private CharSequence currentContent;
    CheckBox checkBox;
    /**
     * Index into both announcements and titles; setText wraps it so it stays between 0 and length
     * - 1.
     */
    int currentText = 0;
    LinearLayout llDot;
    /**
     * Index of the highlighted dot; setDot clears this one before marking the new one.
     */
    int currentPosition = 0;
    /**
     * Mirrors the check box and decides, on confirm, whether the stored "night_time" value is kept
     * or reset to 0.
     */
    Boolean shouldHide = false;
    TextView tvTitle;
    Boolean shouldCall2CP = false;

    ImageView imLogo;

    int logoHeight;
    PercentRelativeLayout layout;
    ViewTreeObserver vto;
    int llDotHeight;
    Boolean shouldShowUI;

    public GarmeVikActivityAnnouncement(Context context, boolean shouldShowUI, boolean shouldCall2CP) {
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        sInstance = (Activity) context;
        this.shouldShowUI = shouldShowUI;
        this.shouldCall2CP = shouldCall2CP;
    }


    /**
     * Gray and red dot backgrounds; onCreate replaces both with 10-radius instances before
     * creatDot uses them.
     */
    GradientDrawable unChoose = new GradientDrawable();
    GradientDrawable Choose = new GradientDrawable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_dialog_announcement"));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        unChoose = new GradientDrawable();
        unChoose.setCornerRadius(10);
        unChoose.setColor(Color.GRAY);
        Choose = new GradientDrawable();
        Choose.setCornerRadius(10);
        Choose.setColor(Color.RED);
        setCancelable(false);
        long timesnight = GarmeVikUtil.getTimesnight();
        // With nothing stored, the default 0l is read, which is below any positive getTimesnight()
        // value, so the box starts unchecked.
        long longValue = (long) GarmeVikUtil.getParam(sInstance,"night_time",0l);
        textSwitcher = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_announcement_content"));
        checkBox = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_radio_button"));
        // A stored value at or past GarmeVikUtil.getTimesnight() means the box was ticked earlier, so
        // the dialog opens with it checked.
        if(longValue < timesnight){
            checkBox.setChecked(false);
            shouldHide = false;
        } else {
            checkBox.setChecked(true);
            shouldHide = true;
        }
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                shouldHide = b;
                if(shouldHide){
                    // Unticking writes nothing here; the stored value is cleared to 0 only when
                    // the confirm button is pressed with the box clear.
                    GarmeVikUtil.setParam(sInstance,"night_time",GarmeVikUtil.getTimesnight());
                }
            }
        });
        layout = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_prl_contentt"));
        tvTitle = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_title"));
        llDot = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_ll_dot"));
        vto = llDot.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first call, so the height is read once, after the dots row has
                // been measured; llDotHeight is only logged.
                llDot.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                llDotHeight = llDot.getHeight();
                Log.d("XCC", "llDotHeight =" + llDotHeight);
            }
        });
        button = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_announcement_btn"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("XCC", "shouldHide =" + shouldHide);
                if (!shouldHide) {
                    GarmeVikUtil.setParam(sInstance, "night_time", 0l);
                }
                // The two flags are checked independently, so with both true the login UI is shown
                // and the data callback runs before dismissal.
                if (shouldShowUI) {
                    GarmeVikShowUi.showLoginUI(sInstance);
                }
                if (shouldCall2CP) {
                    GarmeVikPlatform.getInstance().callbackData2CP();
                }
                GarmeVikActivityAnnouncement.this.dismiss();
            }
        });
        imLogo = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_announcement_logo"));
        imLogo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                imLogo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                logoHeight = imLogo.getHeight();
                Log.d("XCC", "height =" + logoHeight);
                sInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imLogo.getLayoutParams();
                        // A negative top margin of half the logo height lets the logo straddle the
                        // content's top edge; for a 120 px logo the margin is -60.
                        params.setMargins(0, -(logoHeight / 2), 0, 0);
                        layout.requestLayout();
                    }
                });
            }
        });

        //设置TextSwitcher的ViewFactory，
        textSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                // TextSwitcher calls makeView for each of its two child views, so tv ends up
                // pointing at the last one made; the touch logic goes through textSwitcher, not
                // tv.
                tv = new TextView(sInstance);
                tv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                tv.setGravity(Gravity.CENTER);
                tv.setMovementMethod(ScrollingMovementMethod.getInstance());
                tv.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getActionMasked()) {
                            case MotionEvent.ACTION_DOWN:
                                tvdownx = motionEvent.getRawX();
                                tvdowny = motionEvent.getRawY();
                                break;
                            case MotionEvent.ACTION_UP:
                                tvupx = motionEvent.getRawX();
                                tvupy = motionEvent.getRawY();
                                float xInterval = tvupx - tvdownx;
                                float yInterval = tvupy - tvdowny;
                                // Mostly vertical drags are left to the scrolling text; for
                                // example, dx -80 and dy 30 counts as horizontal and moves to the
                                // next page.
                                if (Math.abs(xInterval) < Math.abs(yInterval)) {
                                    break;
                                }
                                // The next view shows the new text, so it starts at the top.
                                textSwitcher.getNextView().scrollTo(0, 0);
                                setText(xInterval);
                                break;
                            default:
                                break;
                        }
                        // Returning false lets the TextView's scrolling movement still handle the
                        // same events.
                        return false;
                    }
                });

                return tv;
            }
        });
        // Index 0 is read here and in creatDot, so announcements must be non-empty, and titles
        // needs at least as many entries as announcements.
        textSwitcher.setText(getCurrentContent(GarmeVikSDKBean.announcements[currentText]));
        tvTitle.setText(GarmeVikSDKBean.titles[currentText]);
        GarmeVikPlatformLogger.doLogger("length =" + GarmeVikSDKBean.announcements.length);
        creatDot(GarmeVikSDKBean.announcements.length);
    }

    private CharSequence getCurrentContent(String s) {
        // API 24 and above use the overload that takes flags; older releases only have the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            currentContent = Html.fromHtml(s, 0x3f);
        } else {
            currentContent = Html.fromHtml(s);
        }
        return currentContent;

    }

    private void setText(float xInterval) {
        // Drags shorter than 20 px horizontally change nothing.
        if (Math.abs(xInterval) < 20) {
            Log.d("XCC", "不移动");
            return;
        }
        // A drag to the right (positive dx) goes back and a drag to the left goes forward,
        // wrapping at both ends: with 3 announcements, going back from 0 gives -1, which becomes
        // 2.
        if (xInterval > 0) {
            currentText--;
        } else {
            currentText++;
        }
        if (currentText < 0) {
            currentText = GarmeVikSDKBean.announcements.length - 1;
        }
        if (currentText > GarmeVikSDKBean.announcements.length - 1) {
            currentText = 0;
        }
        Log.d("XCC", "currentText =" + currentText);
        textSwitcher.setText(getCurrentContent(GarmeVikSDKBean.announcements[currentText]));
        tvTitle.setText(GarmeVikSDKBean.titles[currentText]);
        setDot(currentText);
    }

    private void setDot(int currentText) {
        // Relies on creatDot having added one dot per announcement, so both indices name existing
        // children.
        llDot.getChildAt(currentPosition).setEnabled(false);
        llDot.getChildAt(currentPosition).setBackground(unChoose);
        llDot.getChildAt(currentText).setEnabled(true);
        llDot.getChildAt(currentText).setBackground(Choose);
        currentPosition = currentText;
    }

    private void creatDot(int length) {
        // Each dot is a 10 x 10 px view with a 10 px left margin, starting gray; the first is then
        // made red to match currentText 0.
        for (int i = 0; i < length; i++) {
            View view = new View(sInstance);
            view.setEnabled(false);
            view.setBackground(unChoose);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
            params.leftMargin = 10;
            llDot.addView(view, params);
        }
        llDot.getChildAt(0).setEnabled(true);
        llDot.getChildAt(0).setBackground(Choose);
    }
}
