/*
 * Extends the autocomplete row with a 24 dp check mark appended to fieldRow and a message TextView
 * under it, both wrapped in a vertical column. The confirmation and the messages live in
 * FieldStateInfos, whose setters redraw the two views through a posted refresh. Before initField
 * has run, refresh does nothing, and initField draws the stored state once the views exist.
 * onCleared resets it, so after setResetOnClear, emptying the field removes the mark and the
 * messages.
 */
package fr.zalritia.commons.graphics.view.fillField;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.core.logger.Log_User;

import java.util.List;

/**
 * Autocomplete line that also shows whether its value was confirmed (a mark beside the field) and
 * the messages the search sent back (under the field).
 */
public abstract class AutocompleteFillFileldLineStateInfo extends AutocompleteFillFieldLine {

    /**
     * Confirmed or not, and the messages of the line.
     */
    public class FieldStateInfos {
        private boolean ok = false;
        /**
         * Messages joined by newlines: adding "A" then "B" gives "A\nB".
         */
        private final StringBuilder infos = new StringBuilder();

        public void setState(boolean ok) {
            this.ok = ok;
            refresh();
        }

        public boolean isOK() {
            return ok;
        }

        public void addInfos(String message) {
            // Null or empty messages are ignored, so no blank lines appear.
            if (message == null || message.isEmpty()) {
                return;
            }
            if (infos.length() > 0) {
                infos.append('\n');
            }
            infos.append(message);
            refresh();
        }

        /**
         * Back to not confirmed, with no message.
         */
        public void clear() {
            ok = false;
            infos.setLength(0);
            refresh();
        }

        private void refresh() {
            // The state is only stored until initField creates the views and calls refresh.
            if (stateImage == null) {
                return;
            }
            stateImage.post(() -> {
                // INVISIBLE keeps the mark's space, so the field keeps its width; the message line
                // uses GONE to take no space when empty.
                stateImage.setVisibility(ok ? View.VISIBLE : View.INVISIBLE);
                infosText.setText(infos.toString());
                infosText.setVisibility(infos.length() > 0 ? View.VISIBLE : View.GONE);
            });
        }
    }

    protected final FieldStateInfos fieldStateInfos = new FieldStateInfos();
    private ImageView stateImage;
    private TextView infosText;

    public AutocompleteFillFileldLineStateInfo(List<When> when, String title, LINE_STYLE style, String defaultValue, Log_User.Element element, Object... params) {
        super(when, title, style, defaultValue, element, params);
    }

    @Override
    protected View initField(LayoutInflater li, ViewGroup parent) {
        View row = super.initField(li, parent);
        // 24 dp in pixels: at density 2.0 this gives 48 px.
        int size = (int) (24 * li.getContext().getResources().getDisplayMetrics().density);
        stateImage = new ImageView(li.getContext());
        stateImage.setImageResource(R.drawable.check_large_64);
        stateImage.setVisibility(View.INVISIBLE);
        // fieldRow is the row built by the superclass, so the mark comes after the progress bar.
        fieldRow.addView(stateImage, new LinearLayout.LayoutParams(size, size));

        LinearLayout column = new LinearLayout(li.getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        // The superclass returned fieldRow; wrapping it makes the column the view that
        // FillFieldLine attaches to the container.
        column.addView(row);
        infosText = new TextView(li.getContext());
        infosText.setVisibility(View.GONE);
        column.addView(infosText);
        // Draws any state or messages set before the views existed.
        fieldStateInfos.refresh();
        return column;
    }

    public void setState(boolean ok) {
        fieldStateInfos.setState(ok);
    }

    public boolean isOK() {
        return fieldStateInfos.isOK();
    }

    public void addInfos(String message) {
        fieldStateInfos.addInfos(message);
    }

    /**
     * Emptied by the user: no longer confirmed.
     */
    @Override
    protected void onCleared() {
        fieldStateInfos.clear();
    }
}
