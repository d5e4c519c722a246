/*
 * Base for a selector made of a spinner of elements and a validate button, inflated from a shared
 * layout. generateView must run before any accessor, since it creates the spinner they all read.
 * Subclasses supply the validate click handler and use onElementChangeListener to report a change.
 * A prompt given at construction is passed to the spinner adapter; without one, the adapter is
 * built from the list alone.
 */
package fr.zalritia.airkitchencore.ui;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;

import java.util.List;

public abstract class ListeElementsSelecteur<ELEMENT> {

    public interface OnElementChangeListener{
        void onElementChange();
    }

    /**
     * Default no-op listener, which both constructors overwrite with the given one, even if that
     * is null.
     */
    protected OnElementChangeListener onElementChangeListener = new OnElementChangeListener() {
        @Override
        public void onElementChange() {}
    };
    protected final Activity context;
    private final List<ELEMENT> elements;
    private String prompter;
    private Spinner spinnerListeElements;

    public ListeElementsSelecteur(Activity context, OnElementChangeListener elementChangeListener, List<ELEMENT> list){
        this.context = context;
        onElementChangeListener = elementChangeListener;
        elements = list;
    }

    public ListeElementsSelecteur(Activity context, OnElementChangeListener elementChangeListener, List<ELEMENT> list, String prompter){
        this.context = context;
        onElementChangeListener = elementChangeListener;
        elements = list;
        this.prompter = prompter;
    }

    public View generateView() {
        // Each call inflates a new view and replaces the spinner that the accessors use.
        View view = context.getLayoutInflater().inflate(R.layout.selecteur_liste_elements, null, false);
        spinnerListeElements = (Spinner) view.findViewById(R.id.spinner_liste_elements);
        ImageView btnValider = (ImageView) view.findViewById(R.id.img_btn_valider);

        if(prompter == null) {
            spinnerListeElements.setAdapter(new LMBAdvancedSpinnerAdapter<>(elements));
        } else {
            spinnerListeElements.setAdapter(new LMBAdvancedSpinnerAdapter<>(prompter, elements));
        }

        // getOnClickValidateListener is called here once per generated view, after the adapter is
        // set.
        btnValider.setOnClickListener(getOnClickValidateListener());

        return view;
    }

    protected abstract View.OnClickListener getOnClickValidateListener();

    public int getCount() {
        return spinnerListeElements.getCount();
    }

    public ELEMENT getItemAtPosition(int position) {
        // Unchecked cast of the spinner item to the element type.
        return (ELEMENT) spinnerListeElements.getItemAtPosition(position);
    }

    public void setSelection(int position){
        spinnerListeElements.setSelection(position);
    }

    public ELEMENT getSelectedItem(){
        return (ELEMENT) spinnerListeElements.getSelectedItem();
    }

    public int getSelectedItemPosition(){
        return spinnerListeElements.getSelectedItemPosition();
    }

}
