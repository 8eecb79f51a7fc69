// Stand-in for MaterialShowcaseView's MaterialShowcaseSequence (the library isn't served): shows
// its items one after another over the activity, once per sequence id.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseSequence {

    public interface OnSequenceItemShownListener {
        void onShow(MaterialShowcaseView itemView, int position);
    }

    private static class Item {
        final String content;
        final String dismissText;

        Item(String content, String dismissText) {
            this.content = content;
            this.dismissText = dismissText;
        }
    }

    private final Activity activity;
    private final String sequenceId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Item> items = new ArrayList<>();
    private ShowcaseConfig config;
    private OnSequenceItemShownListener listener;

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.sequenceId = sequenceId;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public MaterialShowcaseSequence addSequenceItem(View target, String content, String dismissText) {
        // The target view is dropped: each item covers the whole window, where the library
        // highlights the target.
        items.add(new Item(content, dismissText));
        return this;
    }

    public void setOnItemShownListener(OnSequenceItemShownListener listener) {
        this.listener = listener;
    }

    public void start() {
        SharedPreferences prefs = activity.getSharedPreferences("material_showcaseview_prefs", Context.MODE_PRIVATE);
        if (prefs.getBoolean(sequenceId, false)) {
            return;
        }
        // Marked done before any item shows, so a sequence cut short never returns, while the
        // library saves the position reached and resumes there.
        prefs.edit().putBoolean(sequenceId, true).apply();
        showItem(0);
    }

    private void showItem(final int position) {
        if (position >= items.size()) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Item item = items.get(position);
                MaterialShowcaseView view = new MaterialShowcaseView(activity, item.content, item.dismissText,
                        new Runnable() {
                            @Override
                            public void run() {
                                showItem(position + 1);
                            }
                        });
                ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
                decor.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                if (listener != null) {
                    listener.onShow(view, position);
                }
            }
        }, config == null ? 0 : config.getDelay());
    }
}
