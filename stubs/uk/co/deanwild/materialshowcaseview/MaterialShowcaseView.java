// Stand-in for MaterialShowcaseView's overlay view (the library isn't served): a translucent dark
// full-screen overlay with the item's text and a dismiss button.
package uk.co.deanwild.materialshowcaseview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dismissing removes the overlay from its parent, then runs the callback; unlike the library, this
 * stub takes no target view and spotlights nothing.
 */
public class MaterialShowcaseView extends FrameLayout {

    MaterialShowcaseView(Context context, String content, String dismissText, final Runnable onDismiss) {
        super(context);
        setBackgroundColor(0xCC000000);
        setClickable(true);

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        column.setPadding(padding, padding, padding, padding);

        TextView text = new TextView(context);
        text.setText(content);
        text.setTextColor(Color.WHITE);
        text.setTextSize(18);
        text.setGravity(Gravity.CENTER);
        column.addView(text);

        Button button = new Button(context);
        button.setText(dismissText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(MaterialShowcaseView.this);
                onDismiss.run();
            }
        });
        column.addView(button);

        addView(column, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
