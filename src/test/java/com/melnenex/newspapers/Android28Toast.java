/*
 * Robolectric shadow that replaces Toast.makeText. It builds the toast through ShadowToast,
 * inflates the platform's transient_notification layout, writes the text into that layout's
 * message view and sets it as the toast's view. Tests can then read the gravity and offsets of a
 * toast that has a real view.
 */
package com.melnenex.newspapers;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** Host part: gives a toast the system's text view, as Android 28, which the app targets, does. */
@Implements(Toast.class)
public class Android28Toast extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        // The layout is looked up by name in the system resources, under the android package.
        int layout = Resources.getSystem().getIdentifier("transient_notification", "layout", "android");
        // It is inflated with no parent, so the view stands alone until the toast attaches it.
        View view = LayoutInflater.from(context).inflate(layout, null);
        ((TextView) view.findViewById(android.R.id.message)).setText(text);
        toast.setView(view);
        return toast;
    }
}
