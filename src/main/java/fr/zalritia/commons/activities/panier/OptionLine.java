/*
 * Base class for one row of an options list. getView inflates the line layout, colours or hides a
 * side strip, fills the line container with the content from generateView, shows a lock icon when
 * isAllowed is false, and finally calls initOtherContent for extra binding. Click rows attach a
 * logged click listener that calls onClick; Expand rows build a panel lazily on the first click
 * and toggle it; Spinn rows bind a spinner over a value list and report user choices.
 * mustBeDisplayed and isAllowed default to true for subclasses to override.
 */
package fr.zalritia.commons.activities.panier;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.animation.AnimationUtils;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.logger.Log_User;

import java.util.List;

public abstract class OptionLine {

    /**
     * Colour resource for the side strip; resLib is the string resource for the label, protected
     * so subclasses can read it.
     */
    private int resColor;
    protected int resLib;

    public OptionLine(int resColor, int resLib) {
        this.resColor = resColor;
        this.resLib = resLib;
    }

    public final View getView(Activity activity, ViewGroup viewGroup) {
        return getView(activity, viewGroup, false);
    }

    public final View getView(Activity activity, ViewGroup viewGroup, boolean forceGreyColor) {
        //INFLATE DE BASE
        View view = activity.getLayoutInflater().inflate(getLineResLayoutId(), viewGroup, false);

        //MAJ COULEUR
        View colorView = view.findViewById(getResColorViewId());
        // Forcing grey hides the strip entirely (GONE) rather than tinting it, and also suppresses
        // the lock icon below.
        if (forceGreyColor) {
            colorView.setVisibility(View.GONE);
        } else {
            colorView.setBackgroundColor(ContextCompat.getColor(activity, resColor));
        }

        //BIND CONTENT
        LinearLayout lineContainer = view.findViewById(getResLineContainerId());
        // Clears whatever the layout already holds so the container ends up with only
        // generateView's output.
        lineContainer.removeAllViews();
        lineContainer.addView(generateView(activity, lineContainer));

        if (!forceGreyColor && !isAllowed()) {
            view.findViewById(R.id.img_lock).setVisibility(View.VISIBLE);
        }

        // Runs last, after content is bound, so overrides can reach any view of the full line
        // layout; Expand relies on this to find its container.
        initOtherContent(view);

        return view;
    }

    protected void initOtherContent(View view) {
    }

    /**
     * The layouts returned by these getters must contain the ids given by getResColorViewId and
     * getResLineContainerId, otherwise findViewById returns null and getView fails.
     */
    protected int getLineResLayoutId() {
        return R.layout.res_layout_option_line;
    }

    protected int getResColorViewId() {
        return R.id.option_line_color_view;
    }

    protected int getResLineContainerId() {
        return R.id.option_line_container;
    }

    protected abstract View generateView(Activity activity, ViewGroup viewGroup);

    public boolean isAllowed() {
        return true;
    }

    public boolean mustBeDisplayed() {
        return true;
    }



    public static abstract class Click extends OptionLine{

        /**
         * element and params are handed to PerformedClickListener with each click so the click is
         * logged.
         */
        private Log_User.Element element;
        private Object[] params;
        /**
         * Read only inside generateView, so setRefreshTitle must be called before getView to take
         * effect.
         */
        private boolean needRefreshTitle = false;

        public Click(int resColor, int resLib, Log_User.Element element, Object... params) {
            super(resColor, resLib);
            this.element = element;
            this.params = params;
        }

        protected abstract void onClick(Activity activity);

        @Override
        protected View generateView(final Activity activity, ViewGroup viewGroup) {
            final View v = activity.getLayoutInflater().inflate(getClickResLayoutId(), viewGroup, false);
            final TextView lib = (TextView) v.findViewById(R.id.txt_label);
            lib.setText(activity.getString(resLib));

            v.setOnClickListener(new PerformedClickListener(element, params) {
                @Override
                public void performClick(View view) {
                    // Forwards to the row's onClick with the activity captured when the view was
                    // built.
                    Click.this.onClick(activity);
                }
            });

            if (needRefreshTitle) {
                // The listener stays registered, so on every layout pass while the row is visible
                // the label is reset to getTitle(), letting a subclass show a title that depends
                // on current state.
                v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if(v.getVisibility() == View.VISIBLE) {
                            lib.setText(getTitle());
                        }
                    }
                });
            }

            return v;
        }

        /**
         * Defaults to the static label; override together with setRefreshTitle for a changing
         * title.
         */
        protected int getTitle(){
            return resLib;
        }

        public void setRefreshTitle(){
            this.needRefreshTitle = true;
        }

        protected int getClickResLayoutId(){
            return R.layout.res_layout_click_line;
        }
    }

    public static abstract class Expand extends Click{

        /**
         * Built on the first click and reused afterwards; expandContainer is only set once
         * initOtherContent has run.
         */
        private View expandableView;
        private LinearLayout expandContainer;

        public Expand(int resColor, int resLib, Log_User.Element element, Object... params) {
            super(resColor, resLib, element, params);
        }

        @Override
        protected int getLineResLayoutId() {
            return R.layout.res_layout_option_line_expand;
        }

        @Override
        protected void initOtherContent(View view) {
            super.initOtherContent(view);
            expandContainer = view.findViewById(R.id.expand_container);
            // Emptied so the container matches expandableView being null at start.
            expandContainer.removeAllViews();
        }

        @Override
        protected void onClick(final Activity activity) {
            // Only the first click creates and adds the panel; later clicks just toggle.
            if(expandableView == null){
                expandableView = getExpandableView(activity, expandContainer);
                expandContainer.addView(expandableView);
            }
            // Passes true when the container is hidden, which expands it; e.g. first click on a
            // hidden container gives true, the next gives false and collapses it.
            AnimationUtils.expandOrCollapse(expandContainer, expandContainer.getVisibility() != View.VISIBLE);
        }

        protected boolean isVisible(){
            // False before getView has run, since the container is still null.
            return expandContainer != null && expandContainer.getVisibility() == View.VISIBLE;
        }

        protected abstract View getExpandableView(Activity activity, ViewGroup viewGroup);
    }

    public static abstract class Spinn<T> extends OptionLine implements AdapterView.OnItemSelectedListener{

        protected List<T> values;
        protected T defaultValue;
        protected SpinnerAdapter spinnerAdapter;

        /**
         * Counts selection callbacks for this instance; only incremented, never reset.
         */
        private int count = 0;

        public Spinn(int resColor, int resLib, List<T> values, T defaultValue){
            super(resColor, resLib);
            this.values = values;
            this.defaultValue = defaultValue;
        }

        @Override
        protected View generateView(Activity activity, ViewGroup viewGroup) {
            View view = activity.getLayoutInflater().inflate(getResLayoutSpinner(), viewGroup, false);
            ((TextView) view.findViewById(R.id.txt_label)).setText(activity.getString(resLib));

            Spinner spinner = view.findViewById(R.id.spinner);
            // Built over values, so spinner positions match values indices and values.get(i) below
            // returns the chosen item.
            spinnerAdapter = new LMBAdvancedSpinnerAdapter(values) ;
            spinner.setAdapter(spinnerAdapter);
            spinner.setOnItemSelectedListener(this);

            // The loop never breaks, so if several values equal defaultValue the last one is
            // selected; if none matches, the spinner keeps its own initial position.
            for(int i = 0; i < values.size(); i++){
                if(values.get(i).equals(defaultValue)){
                    spinner.setSelection(i, false);
                }
            }

            return view;
        }

        protected int getResLayoutSpinner(){
            return R.layout.res_layout_spinner_line;
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // Example: the initial callback finds count 0 and is skipped (count becomes 1); a
            // later user pick at position 2 passes 1 > 0 and calls onItemSelected(values.get(2)).
            if(count++ > 0){//ignore la première sélection, faite à l'initialisation
                onItemSelected(values.get(i));
            }
        }

        protected abstract void onItemSelected(T t);

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }




}
