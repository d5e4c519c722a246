/*
 * An EditText for numbers whose decimal count comes from the nbDecimal styled attribute, which
 * defaults to -1. That count decides whether the decimal flag is added to the numeric input type.
 * On gaining focus, the text is replaced by LMBNumberDisplay.unformat's result and the cursor
 * moves to the end. On losing focus, formatTheText reformats the text with getDisplayableNumber,
 * or empties it when a hint is set and the value is zero.
 */
package fr.zalritia.commons.graphics.componants;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import fr.zalritia.commons.R;
import fr.zalritia.core.display.LMBNumberDisplay;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

public class DecimalEditText extends AppCompatEditText {
		private int nbDecimal;

		public DecimalEditText(Context context, AttributeSet attrs){
			super(context, attrs);

			TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DecimalTextView, 0,0);
			try {
				nbDecimal = a.getInteger(R.styleable.DecimalTextView_nbDecimal, -1);
			} finally {
				a.recycle();
			}

			init();
		}

		private void init(){
			// Any value below 1, including the -1 default, gives integer-only input.
			if(nbDecimal <1){
				setInputType(InputType.TYPE_CLASS_NUMBER);
			}
			else{
				setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			}

			formatTheText();

			setSelectAllOnFocus(true);
			setOnFocusChangeListener(onFocusChangeListener);
		}

		public void removeFocusListener(){
			setOnFocusChangeListener(null);
		}

		public void reloadFocusListener(){
			setOnFocusChangeListener(onFocusChangeListener);
		}

		/**
		 * Kept as a single public instance so that removeFocusListener and reloadFocusListener can
		 * detach and reattach the same listener.
		 */
		public View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					setText(LMBNumberDisplay.unformat(getText().toString()));
					setSelection(getText().toString().length());
				}
				else{
					formatTheText();
				}
			}
		};

		public void setNbDecimal(int nbDecimal) {
			// A negative value is stored but leaves the current input type unchanged, unlike init,
			// which treats it as integer input.
			this.nbDecimal = nbDecimal;
			// Zero switches input back to integers; a positive value adds the decimal
			// flag.
			if(nbDecimal==0){
				setInputType(InputType.TYPE_CLASS_NUMBER);
			}
			else if(nbDecimal>0){
				setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			}
			setText(LMBNumberDisplay.getDisplayableNumber(getText().toString(), this.nbDecimal)); // Force le traitement direct du texte dans le bon format
		}

		public void setValue(int value){
			// The int is turned into its decimal string and then formatted with the current
			// nbDecimal.
			setText(LMBNumberDisplay.getDisplayableNumber(value+"", nbDecimal));
		}

		public BigDecimal getValue(){
			return LMBNumberDisplay.getValueOf(getText().toString());
		}

		private void formatTheText(){
			// With a non-blank hint and a value equal to zero, the text is emptied so the hint
			// shows instead of a zero.
			if(getHint() != null && StringUtils.isNotBlank(getHint().toString()) && getValue().compareTo(BigDecimal.ZERO) == 0){
				setText("");
			}
			else{
				setText(LMBNumberDisplay.getDisplayableNumber(getText().toString(), nbDecimal));
			}
		}
	}
