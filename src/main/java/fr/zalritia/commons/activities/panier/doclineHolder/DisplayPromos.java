/*
 * Builds one row view for a remise from the panier_line_remise_line layout. It shows the label,
 * the amount as a negative value, and the displayable value appended to the label, each only when
 * its TypePromo allows it. When none of the three is allowed, the row is returned with visibility
 * GONE.
 */
package fr.zalritia.commons.activities.panier.doclineHolder;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.componants.PriceTextView;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.remises.Remise;
import fr.zalritia.core.utils.TypePromo;

public class DisplayPromos {

    public static View generateViewPromos(Activity activity, Remise remise){
        View view = View.inflate(activity, R.layout.panier_line_remise_line, null);
        TextView lib = view.findViewById(R.id.remise_line_lib);
        PriceTextView montant = view.findViewById(R.id.remise_line_amt);
        boolean display = false;
        TypePromo typeOfRemise = TypePromo.getTypeOfRemise(activity, remise);
        if(typeOfRemise.isDisplayLibelle()){
            display = true;
            lib.setText(remise.getLib(activity));
        }
        if(typeOfRemise.isDisplayMontant()){
            display = true;
            // negate turns an amount of 2.50 into -2.50, and toPlainString writes it without
            // exponent notation.
            montant.setText(remise.getMontantTTC().negate().toPlainString());
        }else{
            montant.setVisibility(View.GONE);
        }
        if(typeOfRemise.isDisplayPourcent()){
            display = true;
            // Builds on the label text already present, so this runs after the libelle step to
            // append the value to it.
            lib.setText(CommonsCore.getResourceString(activity, R.string.text_space_negate_text, new Object[]{lib.getText().toString(), remise.getDisplayableValue()}));
        }

        if(!display){
            view.setVisibility(View.GONE);
        }
        return view;
    }

}
