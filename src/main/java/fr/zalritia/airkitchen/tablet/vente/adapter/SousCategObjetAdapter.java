/*
 * Shows the direct child categories of one category as buttons and keeps track of at most one
 * selected child. Tapping a child selects it, and tapping the selected child again clears the
 * selection to -1. Either way the new id goes to the listener, and all buttons are redrawn with
 * the highlighted or the plain background.
 */
package fr.zalritia.airkitchen.tablet.vente.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.vente.VenteCatalogueFragment;
import fr.zalritia.airkitchencore.modele.article.AKArticleCategorie;

import java.util.ArrayList;
import java.util.List;

public class SousCategObjetAdapter extends RecyclerView.Adapter<SousCategObjetAdapter.SousCategHolder> {

    private Context context;
    private List<AKArticleCategorie> liste = new ArrayList<>();
    private VenteCatalogueFragment.OnSelectSousCategorie listener;
    /**
     * -1 means no category; the same value in idSousCategorie means no subcategory is selected.
     */
    private long idCategorie = -1;
    private long idSousCategorie = -1;


    public SousCategObjetAdapter(Context context, long idCategorie, VenteCatalogueFragment.OnSelectSousCategorie listener) {
        this.context = context;
        // Both ids start at -1, so this block runs for any idCategorie other than -1. When -1 is
        // passed, the listener stays null and the list stays empty.
        if (this.idCategorie != idCategorie) {
            this.listener = listener;
            this.idCategorie = idCategorie;
            this.liste = AKArticleCategorie.getDirectChildren(this.idCategorie);
        }
    }


    @Override
    public SousCategHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SousCategHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vente_bouton_sous_categ, parent, false));
    }

    @Override
    public void onBindViewHolder(SousCategHolder holder, int position) {
        final AKArticleCategorie sousCateg = liste.get(position);
        holder.txtSousCateg.setText(sousCateg.getLibelle(context));
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long newId = sousCateg.getKeyValue();
                // Tapping the selected child clears the selection. For example, with 12 selected,
                // tapping 12 gives -1, while tapping 7 gives 7.
                idSousCategorie = newId == idSousCategorie ? -1 : newId;

                listener.selectSousCategorie(idSousCategorie);
                notifyDataSetChanged();
            }
        });

        // The background is chosen at bind time from the stored selection, so only the selected
        // child gets the white, red-outlined drawable.
        if (idSousCategorie == sousCateg.getKeyValue()) {
            holder.txtSousCateg.setBackground(context.getResources().getDrawable(R.drawable.dr_contour_fond_blanc_rounded_red));
        } else {
            holder.txtSousCateg.setBackground(context.getResources().getDrawable(R.drawable.dr_contour_grey_rounded));
        }

    }

    @Override
    public int getItemCount() {
        return liste.size();
    }

    class SousCategHolder extends RecyclerView.ViewHolder {
        TextView txtSousCateg;
        public View view;

        SousCategHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            this.txtSousCateg = itemView.findViewById(R.id.txt_sous_categ);
        }
    }
}
