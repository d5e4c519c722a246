/*
 * Inflates the expandable_item layout, puts the title in its header and the given content in its
 * container, and leaves the container hidden. A tap on the header calls AnimationUtils.exOrCol on
 * the container.
 */
package fr.zalritia.commons.graphics.componants;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.animation.AnimationUtils;

/**
 * A titled block whose content opens and closes when the title is tapped (closed at first).
 */
public class ExpandableItem {

    private final LayoutInflater inflater;
    private final String title;
    private final View content;

    public ExpandableItem(LayoutInflater inflater, String title, View content) {
        this.inflater = inflater;
        this.title = title;
        this.content = content;
    }

    public View createView() {
        View view = inflater.inflate(R.layout.expandable_item, null, false);
        ((TextView) view.findViewById(R.id.expandable_item_title)).setText(title);
        LinearLayout container = view.findViewById(R.id.expandable_item_content);
        // A view can have only one parent, so the content is detached first. This lets createView
        // be called again with the same content, which then moves into the new block.
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        container.addView(content);
        // The block starts closed whatever the content's own visibility.
        container.setVisibility(View.GONE);
        view.findViewById(R.id.expandable_item_header).setOnClickListener(v -> AnimationUtils.exOrCol(container));
        return view;
    }
}
