/*
 * Shows a modal dialog whose autocomplete field suggests articles from a given list and reports
 * the one the user picks. The caller builds it with a context, an optional title and the articles,
 * sets its listeners, then calls show, which inflates the layout, wires the adapter and opens the
 * dialog. Picking a suggestion hides the keyboard, dismisses the dialog and hands the article to
 * the validate listener. The cross button hides the keyboard, calls the close listener and
 * dismisses the dialog.
 */
package fr.zalritia.airkitchen.tablet.catalogue.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.catalogue.adapter.InputPopupAutoAdapter;
import fr.zalritia.airkitchencore.modele.article.AKArticle;
import fr.zalritia.commons.ui.utils.KeyboardUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

class InputPopupAuto {

    private Context context;
    private AutoCompleteTextView input;
    private AlertDialog alertDialog = null;
    private String title;
    private List<AKArticle> listeString;

    /**
     * Both listeners start as empty lambdas, so show can call them even when the caller never sets
     * one.
     */
    private OnInputPopupValidatedListener onValidateListener = article -> {
    };
    private OnInputPopupCloseListener onCloseListener = () -> {
    };


    InputPopupAuto(Context context, String title, List<AKArticle> listeString) {
        this.context = context;
        this.title = title;
        this.listeString = listeString;
    }

    public void setOnCloseListener(OnInputPopupCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    void setOnValidateListener(OnInputPopupValidatedListener onValidateListener) {
        this.onValidateListener = onValidateListener;
    }


    public void show() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Boolean editable = false;
        View cross;
        ConstraintLayout inputView = (ConstraintLayout) inflater.inflate(R.layout.input_popup_auto, null, false);
        alertDialog = new AlertDialog.Builder(context).create();

        alertDialog.setView(inputView, 0, 0, 0, 0);


        cross = inputView.findViewById(R.id.input_popup_auto_cross);


        input = inputView.findViewById(R.id.input_popup_auto_txt_autocomplete);

        TextView titleT = inputView.findViewById(R.id.input_popup_auto_txt_titre);

        InputPopupAutoAdapter adapter = new InputPopupAutoAdapter(context, listeString);

        // A threshold of 1 makes suggestions appear from the first typed character.
        input.setThreshold(1);
        input.setAdapter(adapter);

        // Selection comes through the adapter's own callback, not the text view's item click; the
        // article is only passed on after the keyboard is hidden and the dialog dismissed.
        adapter.setOnSelectedListener(new InputPopupAutoAdapter.OnDropDownSelectecListener() {
            @Override
            public void onValidated(AKArticle article) {
                KeyboardUtils.hideKeyboard(context, input);
                alertDialog.dismiss();
                onValidateListener.onValidated(article);
            }
        });


        // A null or blank title leaves the layout's own title text in place.
        if (StringUtils.isNotBlank(title)) {
            titleT.setText(title);
        }

        // Unlike selection, closing calls the listener before dismissing the dialog.
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.hideKeyboard(context, input);
                onCloseListener.onClose();
                alertDialog.dismiss();
            }
        });

        // With back cancel and outside touches disabled, the cross and a selection are the only
        // ways this code closes the dialog.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    interface OnInputPopupValidatedListener {
        void onValidated(AKArticle article);
    }

    interface OnInputPopupCloseListener {
        void onClose();
    }
}
