/*
 * A composite checkbox: it inflates a layout into this LinearLayoutCompat and shows an image
 * button, a text label and an optional expandable child view. A touch anywhere on the view is
 * routed to onClickEvent. After setEventOnlyOnCheckBoxAndText, only a click on the text box is
 * routed there. onClickEvent toggles the state, calls the user click listener and then expands or
 * collapses the attached view. setChecked updates the visuals through setCheckWithNoListener, then
 * notifies the change listener. Subclasses can override getResCheckedBox, getResCheck and
 * canUncheck to change the layout, the check icon and whether unchecking resets the visuals.
 */
package fr.zalritia.commons.graphics.componants;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.graphics.animation.AnimationUtils;
import fr.zalritia.commons.graphics.typeface.ImageViewColored;
import fr.zalritia.commons.utils.OnTouchClickListener;

public class CustomCheckbox extends LinearLayoutCompat implements Checkable {

    private boolean checked=false;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private boolean isExpanded=false;
    private ViewGroup layoutExpendable;
    private ImageView button;
    private TextView text;
    /**
     * resCheck comes from the overridable getResCheck during field initialisation. A
     * resCheckedBackground of -1 means the current background is kept when the box becomes
     * checked.
     */
    private int resCheck = getResCheck(), resCheckedBackground=-1;
    private int resUncheckBackground = R.drawable.dr_contour_solid_black;
    /**
     * Holds a resolved color int from the check_color attribute or from setCheckedColor. The value
     * -2 turns off tinting in setCheckWithNoListener.
     */
    private int checkedColorRes;
    private View.OnClickListener onClick = view -> {
        /**
         * Listener vide par défaut, pour ne jamais appeler un listener null
         */
    };
    private View viewExpendable;

    /**
     * Installed on the whole view by the constructor, so a touch anywhere runs onClickEvent.
     */
    private View.OnTouchListener onTouchListener = new OnTouchClickListener(view -> onClickEvent(view));

    /**
     * Used only by setEventOnlyOnCheckBoxAndText, which moves click handling onto the text box.
     */
    private OnClickListener onClickListener = view -> onClickEvent(view);

    public CustomCheckbox(Context context){
        this(context, null);
    }

    public CustomCheckbox(Context context, AttributeSet attrs){
        this(context, attrs, null);
    }

    /**
     * This constructor or setViewExpendable attaches an expandable view to layoutExpendable.
     */
    public CustomCheckbox(Context context, AttributeSet attrs, View viewExpendable){
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated children become children of this view. The layout
        // must provide the button and text ids looked up next.
        inflater.inflate(getResCheckedBox(), this, true);
        button = findViewById(R.id.button);
        text = findViewById(R.id.text);

        // The text value is read at index 0 because android.R.attr.text is first in this array.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text, android.R.attr.textColor});
        CharSequence textValue = a.getString(0);

        TypedArray a2 = context.obtainStyledAttributes(attrs, R.styleable.CustomCheckbox, 0, 0);
        int res = a2.getResourceId(R.styleable.CustomCheckbox_backgroundCheckBox, -1);
        checkedColorRes = a2.getInteger(R.styleable.CustomCheckbox_check_color, ContextCompat.getColor(context, RCCommons.getColor()));

        // -1 is the default returned when backgroundCheckBox is absent, so the button background
        // changes only when the attribute is set.
        if(res > -1){
            button.setBackgroundResource(res);
        }

        a.recycle();
        a2.recycle();

        if(textValue != null){
            text.setText(textValue.toString());
        }

        if(viewExpendable != null){
            this.viewExpendable = viewExpendable;
            layoutExpendable = findViewById(R.id.layout_expendable);
            // Whatever layout_expendable held is replaced by the given view, which takes the full
            // width.
            layoutExpendable.removeAllViews();
            layoutExpendable.addView(viewExpendable, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        setOnTouchListener(onTouchListener);

        // checked is still false here, so this applies the unchecked visuals. No change listener
        // can be set yet, so nothing is notified.
        setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public void setChecked(boolean checked) {
        setCheckWithNoListener(checked);
        // The listener is called even when the state did not change. Its button argument is always
        // null.
        if(checkedChangeListener!=null) checkedChangeListener.onCheckedChanged(null, this.checked);
    }

    public void setBold(){
        // setTextAppearance(int) is only available from API 23, so older devices keep their
        // current text style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            text.setTextAppearance(R.style.Bold_black);
        }
    }

    public void setCheckBoxVisibility(int visible){
        button.setVisibility(visible);
    }

    protected int getResCheckedBox(){
        return R.layout.custom_checkbox;
    }

    protected int getResCheck(){
        return R.drawable.check_large_64;
    }

    public void setCheckedColor(int color){
        checkedColorRes = color;
    }

    public void setResUncheckBackground(int resUncheckBackground) {
        this.resUncheckBackground = resUncheckBackground;
    }

    public void setResCheckedBackgound(int resCheckedBackground){
        this.resCheckedBackground = resCheckedBackground;
    }

    public void setBackgroundCheckBox(int id){
        button.setBackgroundResource(id);
    }

    @Override
    protected void onDraw(Canvas canvas) {
    }

    @Override
    public void setOnClickListener(OnClickListener onClick) {
        this.onClick = onClick;
    }

    /**
     * The state flips first, so the click listener already sees the new isChecked. Expansion is
     * toggled on its own flag, so a direct setChecked call does not change expansion.
     */
    private void onClickEvent(View view){
        setChecked(!checked);
        onClick.onClick(view);
        if(viewExpendable != null){
            isExpanded = !isExpanded;
            AnimationUtils.expandOrCollapse(layoutExpendable, isExpanded);
        }
    }

    public void setCheckWithNoListener(boolean checked){
        this.checked = checked;
        if(this.checked){
            button.setImageDrawable(ContextCompat.getDrawable(getContext(), resCheck));
            if(resCheckedBackground != -1){
                button.setBackground(ContextCompat.getDrawable(getContext(), resCheckedBackground));
            }
            // Tinting is applied only when the inflated button is an ImageViewColored and the
            // color is not -2.
            if (button instanceof ImageViewColored && checkedColorRes != -2) {
                ((ImageViewColored) button).setIsAtop(true);
                ((ImageViewColored) button).setColor(checkedColorRes);
            }
        }
        else{
            // When canUncheck returns false, checked becomes false but the check image and
            // background stay visible.
            if(canUncheck()){
                button.setBackground(getResources().getDrawable(resUncheckBackground));
                button.setImageDrawable(null);
            }
        }
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

    public void setViewExpendable(View viewExpendable){
        this.viewExpendable = viewExpendable;
        // Passing null only clears the field. That stops onClickEvent from expanding or collapsing
        // the layout.
        if(viewExpendable != null){
            layoutExpendable = findViewById(R.id.layout_expendable);
            layoutExpendable.removeAllViews();
            layoutExpendable.addView(viewExpendable, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void setText(String text) {
        this.text.setText(text);
    }

    public void setEventOnlyOnCheckBoxAndText(){
        // Whole-view touch handling is removed, so only clicks on layout_textBox toggle the box.
        setOnTouchListener(null);
        findViewById(R.id.layout_textBox).setOnClickListener(onClickListener);
    }

    @Override
    public CharSequence getContentDescription() {
        // The checked state is appended to the description, for example "Accept" becomes
        // "Accept_true". A null description gives "null_false" or "null_true".
        return super.getContentDescription() + "_" + isChecked();
    }

    public boolean canUncheck(){
        // Subclasses return false to keep the checked visuals when the state is set to false.
        return true;
    }
}
