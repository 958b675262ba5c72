/*
 * Shows a draggable overlay window and talks back to the app only through LocalBroadcastManager.
 * The stop button sends stop_share_screen, and a tap on the body sends pip_screen. The view is
 * added to the WindowManager in onCreate and removed in onDestroy, so one service instance owns
 * one overlay. The position lives in a single LayoutParams object, which the touch listener edits
 * in place and pushes back with updateViewLayout.
 */
package com.zalsarel.cyrador.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalsarel.cyrador.R;

public class FloatingViewService extends Service {

    public WindowManager windowManager;
    public View floatingView;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }


    public FloatingViewService() {
    }


    @Override
    public void onCreate() {
        super.onCreate();

        //getting the widget layout from xml using layout inflater
        floatingView = LayoutInflater.from(this).inflate(R.layout.layout_floating_widget, null);

        WindowManager.LayoutParams params;

        //setting the layout parameters
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Below Oreo the window uses TYPE_PHONE; from Oreo on, overlays must use
            // TYPE_APPLICATION_OVERLAY, and both need the draw-over-other-apps permission or
            // addView throws. NOT_FOCUSABLE and NOT_TOUCH_MODAL pass key input and touches outside
            // the bubble to whatever is underneath, and KEEP_SCREEN_ON holds the display on while
            // the bubble is shown.
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);
        } else {
            //for Android oreo and above
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);
        }

        //Specify the view position
        params.gravity = Gravity.TOP | Gravity.LEFT;        //Initially view will be added to top-left corner

        // Offsets are pixels from the top-left gravity corner, so the bubble starts at the left
        // edge, 100 px down.
        params.x = 0;
        params.y = 100;

        //Add the view to the window
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(floatingView, params);

        //Drag and move floating view using user's touch action.
        LinearLayout stopShareButton = floatingView.findViewById(R.id.stopShare);
        stopShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent stopShareIntent = new Intent("stop_share_screen");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(stopShareIntent);
            }
        });

        // The listener keeps this same params object, so every move changes the x and y the window
        // is already using.
        final WindowManager.LayoutParams finalParams = params;
        floatingView.findViewById(R.id.ll_lyout).setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Records the view's start offset and the raw screen touch point. Later
                    // positions are measured from these, not from the previous event.
                    case MotionEvent.ACTION_DOWN:
                        //remember the initial position.
                        initialX = finalParams.x;
                        initialY = finalParams.y;
                        //get the touch location
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Example: a press at raw (300, 400) released at (305, 397) gives diffs 5
                        // and -3, both under 10, so it counts as a tap. A 40 px drag does not, and
                        // the bubble stays where MOVE left it.
                        int xDiff = (int) (event.getRawX() - initialTouchX);
                        int yDiff = (int) (event.getRawY() - initialTouchY);
                        // A touch that hardly moved is a tap: the call screen goes to the back or comes to the front.
                        if (Math.abs(xDiff) < 10 && Math.abs(yDiff) < 10) {
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("pip_screen"));
                        }
                        return true;
                    // Example: the view sits at (0, 100), the touch went down at raw (50, 150),
                    // and the finger is now at (130, 190), so the new position is (80, 140).
                    case MotionEvent.ACTION_MOVE:
                        //Calculate the x and y coordinates of the view.
                        finalParams.x = initialX + (int) (event.getRawX() - initialTouchX);
                        finalParams.y = initialY + (int) (event.getRawY() - initialTouchY);

                        //Update the layout with new X & Y coordinates
                        windowManager.updateViewLayout(floatingView, finalParams);
                        return true;
                }
                // Other actions, such as CANCEL, are not consumed.
                return false;
            }
        });

    }

    @Override
    public void onDestroy() {
        // No other method here removes the overlay, so this is what takes it off screen when the
        // service stops.
        super.onDestroy();

        //Remove the view from window manager
        if (floatingView != null)
            windowManager.removeView(floatingView);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

}
