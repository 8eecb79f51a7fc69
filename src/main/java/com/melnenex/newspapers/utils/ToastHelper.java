/*
 * Shows short toasts styled by the stored light_mode flag: it tints the toast background and
 * recolours the message text, using the black_light and white_light pair in light mode and black
 * and white otherwise. The three methods share this styling and differ only in where the toast
 * sits: bottom-centre 200 px from the edge, top-centre 200 px down, and top-centre 300 px down.
 * Each call reads the preference again, so a change in mode shows on the next toast.
 */
package com.melnenex.newspapers.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melnenex.newspapers.R;

public final class ToastHelper {

    /**
     * light_mode defaults to true, so the light colours are used until the preference is stored as
     * false.
     */
    public static void showBottomToast(Activity activity, String message){
        SharedPreferences sharedPreferences = activity.getSharedPreferences("sharedpref", Context.MODE_PRIVATE);
        Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
        View toastView = toast.getView();
        // android.R.id.message is the platform's text view inside the default layout that makeText
        // builds, which is why the text colour can be set through it.
        TextView toastMessage = toastView.findViewById(android.R.id.message);
        boolean lightMode = sharedPreferences.getBoolean("light_mode", true);
        if(lightMode){
            // Both branches set the same gravity and offset; only the colours depend on the mode.
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 200);
            // SRC_IN paints the tint wherever the background drawable is opaque, so the toast
            // keeps its outline and transparent corners but takes the new colour.
            toastView.getBackground().setColorFilter(activity.getResources().getColor(R.color.black_light), PorterDuff.Mode.SRC_IN);
            toastMessage.setTextColor(activity.getResources().getColor(R.color.white_light));
        }else{
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 200);
            toastView.getBackground().setColorFilter(activity.getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);
            toastMessage.setTextColor(activity.getResources().getColor(R.color.white));
        }
        toast.show();
    }

    /**
     * Uses the same styling as showBottomToast, anchored to the top edge 200 px down.
     */
    public static void showTopToast(Activity activity, String message){
        SharedPreferences sharedPreferences = activity.getSharedPreferences("sharedpref", Context.MODE_PRIVATE);
        Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
        View toastView = toast.getView();
        TextView toastMessage = toastView.findViewById(android.R.id.message);
        boolean lightMode = sharedPreferences.getBoolean("light_mode", true);
        if(lightMode){
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);
            toastView.getBackground().setColorFilter(activity.getResources().getColor(R.color.black_light), PorterDuff.Mode.SRC_IN);
            toastMessage.setTextColor(activity.getResources().getColor(R.color.white_light));
        }else{
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);
            toastView.getBackground().setColorFilter(activity.getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);
            toastMessage.setTextColor(activity.getResources().getColor(R.color.white));
        }
        toast.show();
    }

    /**
     * Anchored to the top edge 300 px down, which is 100 px lower than showTopToast; the styling
     * is otherwise identical.
     */
    public static void showLowerTopToast(Activity activity, String message){
        SharedPreferences sharedPreferences = activity.getSharedPreferences("sharedpref", Context.MODE_PRIVATE);
        Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
        View toastView = toast.getView();
        TextView toastMessage = toastView.findViewById(android.R.id.message);
        boolean lightMode = sharedPreferences.getBoolean("light_mode", true);
        if(lightMode){
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 300);
            toastView.getBackground().setColorFilter(activity.getResources().getColor(R.color.black_light), PorterDuff.Mode.SRC_IN);
            toastMessage.setTextColor(activity.getResources().getColor(R.color.white_light));
        }else{
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 300);
            toastView.getBackground().setColorFilter(activity.getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);
            toastMessage.setTextColor(activity.getResources().getColor(R.color.white));
        }
        toast.show();
    }
}
