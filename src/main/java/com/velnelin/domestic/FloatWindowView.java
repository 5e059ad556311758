/*
 * Keeps one overlay TextView that shows the stored coin total. getInstance binds the singleton to
 * the application context. createView makes the view once and refreshes its text on every call.
 * addToWindow then attaches the view, at most once, at the top end of the screen.
 */
package com.velnelin.domestic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

/** An overlay that shows the user's coin total; it is added to the window once. */
public class FloatWindowView {
    private static FloatWindowView instance;
    private final Context context;
    private TextView view;
    /**
     * Set after the first addView, so a later addToWindow returns early and repeated starts never
     * stack a second overlay.
     */
    private boolean added;

    private FloatWindowView(Context context) {
        this.context = context;
    }

    public static synchronized FloatWindowView getInstance(Context context) {
        if (instance == null) {
            // Holds the application context rather than the caller's, so the singleton never keeps
            // an Activity alive.
            instance = new FloatWindowView(context.getApplicationContext());
        }
        return instance;
    }

    public FloatWindowView createView() {
        if (view == null) {
            view = new TextView(context);
            view.setBackgroundColor(Color.rgb(183, 28, 28));
            view.setTextColor(Color.WHITE);
            view.setPadding(24, 12, 24, 12);
        }
        // Refreshed on each call: a stored total of 35 shows "Coins: 35", and a missing total
        // shows 0.
        view.setText("Coins: " + SpHelper.getInt(context, PrefKeys.currentTotalCoinsKey, 0));
        return this;
    }

    /** Needs the user's leave to draw overlays; without it nothing is added. */
    public void addToWindow() {
        // createView must have run first, since view is added as it stands.
        if (added || !Settings.canDrawOverlays(context)) return;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.END;
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(view, params);
        added = true;
    }
}
