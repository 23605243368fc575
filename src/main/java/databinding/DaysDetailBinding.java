/*
 * Inflates the day detail layout, or wraps an already inflated one, and keeps typed references to
 * its root frame, guide layout and tip title and text views. Both inflate overloads end in bind,
 * which casts the root and each view it finds by id to its expected type.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.alvenor.free.farmers.calendar.R;

/**
 * View binding of res/layout/days_detail.xml, written as the view binding generator would write it
 * (only the views DaysDetailActivity uses through the binding).
 */
public final class DaysDetailBinding {
    private final FrameLayout rootView;
    public final LinearLayout guideLayout;
    public final TextView tipTitle;
    public final TextView tipText;

    private DaysDetailBinding(FrameLayout rootView, LinearLayout guideLayout, TextView tipTitle,
            TextView tipText) {
        this.rootView = rootView;
        this.guideLayout = guideLayout;
        this.tipTitle = tipTitle;
        this.tipText = tipText;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static DaysDetailBinding inflate(LayoutInflater inflater) {
        // With no parent, the root's XML layout params are not applied and nothing is attached.
        return inflate(inflater, null, false);
    }

    public static DaysDetailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is added by hand after inflating, so the root is returned rather than the
        // parent, and parent must not be null when attachToParent is true.
        View root = inflater.inflate(R.layout.days_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DaysDetailBinding bind(View rootView) {
        return new DaysDetailBinding((FrameLayout) rootView,
                (LinearLayout) rootView.findViewById(R.id.guideLayout),
                (TextView) rootView.findViewById(R.id.tipTitle),
                (TextView) rootView.findViewById(R.id.tipText));
    }
}
