// Stand-in for the it.sephiroth tooltip library: shows the text in a dark box below the anchor
// point, in a see-through layer over the activity's content. A touch (once activateDelay has
// passed) or the close delay removes it; touches still reach the views underneath.
package it.sephiroth.android.library.tooltip;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws a plain text box at the anchor, ignoring gravity and close policy, so a touch anywhere
 * removes it, unlike the library, which honours these settings.
 */
public final class TooltipManager {

    public enum Gravity {
        BOTTOM
    }

    public enum ClosePolicy {
        TouchOutside
    }

    private static TooltipManager instance;

    private final Map<Integer, View> tooltips = new HashMap<>();

    private TooltipManager() {
    }

    public static synchronized TooltipManager getInstance() {
        if (instance == null)
            instance = new TooltipManager();
        return instance;
    }

    public Builder create(Activity activity, int id) {
        return new Builder(activity, id);
    }

    /**
     * The shown tooltip's view (its text is the child android.R.id.text1), or null.
     */
    public View get(int id) {
        return tooltips.get(id);
    }

    private void remove(int id, View tooltip) {
        if (tooltips.get(id) == tooltip)
            tooltips.remove(id);
        if (tooltip.getParent() != null)
            ((ViewGroup) tooltip.getParent()).removeView(tooltip);
    }

    public final class Builder {

        private final Activity activity;
        private final int id;
        private Point point = new Point();
        private long closeDelay;
        private long activateDelay;
        private String text;
        private int maxWidth;

        private Builder(Activity activity, int id) {
            this.activity = activity;
            this.id = id;
        }

        public Builder anchor(Point point, Gravity gravity) {
            this.point = point;
            return this;
        }

        public Builder closePolicy(ClosePolicy policy, long delay) {
            closeDelay = delay;
            return this;
        }

        public Builder activateDelay(long delay) {
            activateDelay = delay;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        /**
         * The flag is ignored, so no arrow is ever drawn, unlike the library.
         */
        public Builder toggleArrow(boolean show) {
            return this;
        }

        /**
         * The style id is ignored; the colours and padding set in show are always used instead.
         */
        public Builder withStyleId(int styleId) {
            return this;
        }

        public void show() {
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (content == null)
                return;
            View old = tooltips.get(id);
            if (old != null)
                remove(id, old);

            final FrameLayout layer = new FrameLayout(activity);
            final TextView textView = new TextView(activity);
            textView.setId(android.R.id.text1);
            textView.setText(text);
            textView.setTextColor(Color.WHITE);
            textView.setBackgroundColor(0xE0303030);
            int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
            if (maxWidth > 0)
                textView.setMaxWidth(maxWidth);
            layer.addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            final Point anchor = point;
            textView.setX(anchor.x);
            textView.setY(anchor.y);
            // Centred on the anchor once its width is known.
            textView.post(() -> textView.setX(Math.max(0, anchor.x - textView.getWidth() / 2)));

            final long activeAt = SystemClock.uptimeMillis() + activateDelay;
            layer.setOnTouchListener((v, event) -> {
                if (SystemClock.uptimeMillis() >= activeAt)
                    layer.post(() -> remove(id, layer));
                return false;
            });
            content.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            tooltips.put(id, layer);
            if (closeDelay > 0)
                layer.postDelayed(() -> remove(id, layer), closeDelay);
        }
    }
}
