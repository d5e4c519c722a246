/*
 * Shows the top-level lines of one order in a list, each wrapped in a TransfertLine. The user sets
 * each line's qteToTransfert by tapping a row, which picks all or nothing, or by choosing a count
 * in the row's spinner. setCommande rebuilds the wrapper list from the order and redraws it. Every
 * change to a row's selection calls the listener, so the owning screen can refresh its transfer
 * button. The select-all and query methods all work on that same wrapper list.
 */
package fr.zalritia.airkitchen.tablet.tables.transfert;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.core.interfaces.SimpleOnItemSelectedListener;
import fr.zalritia.core.model.document.LMBDocLineCdc;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TransfertLinesAdapter extends BaseAdapter {

    private Activity activity;
    private OnLineSelectedListener lineListener;
    private List<TransfertLine> transfertLines = new ArrayList<>();
    private AKCommande commande;

    TransfertLinesAdapter(Activity activity, OnLineSelectedListener listener){
        this.activity = activity;
        this.lineListener = listener;
    }

    void setCommande(AKCommande commande) {
        this.commande = commande;
        refreshTransfertLines();
        notifyDataSetChanged();
    }

    /**
     * A new list is built on each call. A null order leaves it empty, and earlier selections are
     * always discarded.
     */
    private void refreshTransfertLines() {
        transfertLines = new ArrayList<>();
        if(commande == null){
            return;
        }
        for (LMBDocLineCdc aLine : (List<LMBDocLineCdc>) commande.getContentList()) {
            // Lines with a parent id of zero or less count as top-level. Child lines are not
            // listed on their own.
            if(aLine.getIdParentLine() <= 0) {
                transfertLines.add(new TransfertLine(aLine));
            }
        }
    }

    boolean allIsSelected(){
        // With no lines this returns false, so onClickSelectAllLines then returns true without
        // changing anything.
        if(transfertLines.isEmpty()) return false;
        for (TransfertLine aLine : transfertLines) {
            // BigDecimal.equals also compares scale, so 3 and 3.00 are not equal here. A quantity
            // set from the spinner has scale 0.
            if(!aLine.qteToTransfert.equals(aLine.lineQte)){
                return false;
            }
        }
        return true;
    }

    boolean onClickSelectAllLines(){
        // The action flips the current state. If every line is fully chosen, all of them drop to
        // zero. Otherwise every line is set to its full quantity, even lines that were partly
        // chosen.
        boolean newStatus = !allIsSelected();
        for (TransfertLine aLine : transfertLines) {
            aLine.qteToTransfert = newStatus ? aLine.lineQte : BigDecimal.ZERO;
        }
        notifyDataSetChanged();
        return newStatus;
    }

    boolean hasLinesToTransfert(){
        for (TransfertLine aLine : transfertLines) {
            if(aLine.qteToTransfert.compareTo(BigDecimal.ZERO) > 0){
                return true;
            }
        }
        return false;
    }

    List<TransfertLine> getLinesToTransfert(){
        List<TransfertLine> linesToTransfert = new ArrayList<>();
        for (TransfertLine aLine : transfertLines) {
            if(aLine.qteToTransfert.compareTo(BigDecimal.ZERO) > 0){
                linesToTransfert.add(aLine);
            }
        }
        return linesToTransfert;
    }

    @Override
    public int getCount() {
        return transfertLines.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call rather than reusing convertView. Visibility set on
        // an earlier row, such as the options text, therefore never carries over.
        convertView = View.inflate(activity, R.layout.transfert_table_docline_item, null);
        TransfertLine transfertLine = transfertLines.get(position);

        TextView qte = convertView.findViewById(R.id.transfert_table_docline_item_txt_qte);
        qte.setText(GetterUtil.getInt(transfertLine.lineQte)+"x ");

        TextView lib = convertView.findViewById(R.id.transfert_table_docline_item_txt_lib);
        lib.setText(transfertLine.mainLine.getArticle().getLibelle());

        TextView options = convertView.findViewById(R.id.transfert_table_docline_item_txt_options);
        // The options text is shown only when it is non-empty. Otherwise it keeps the visibility
        // set in the layout.
        if(transfertLine.mainLine.getDisplayableOptionLine(activity, false).length() > 0) {
            options.setText(transfertLine.mainLine.getDisplayableOptionLine(activity, false));
            options.setVisibility(View.VISIBLE);
        }

        final View check = convertView.findViewById(R.id.transfert_table_docline_item_checkbox);
        check.setVisibility(transfertLine.qteToTransfert.compareTo(BigDecimal.ZERO) > 0 ? View.VISIBLE : View.INVISIBLE);

        Spinner spinner = convertView.findViewById(R.id.transfert_table_docline_item_spinner);
        List<String> intervalQte = new ArrayList<>();
        // Entries run from 1 up to the whole-number part of the quantity. A quantity of 3 gives
        // "1", "2", "3".
        for(int i = 1; i <= transfertLine.lineQte.intValue(); i++){
            intervalQte.add(String.valueOf(i));
        }
        spinner.setAdapter(new LMBAdvancedSpinnerAdapter(intervalQte));
        // Menus and lines with a quantity of 1 or less get no visible spinner, so they can only be
        // moved whole by tapping the row.
        spinner.setVisibility(transfertLine.mainLine.isMenu() || transfertLine.lineQte.intValue() <= 1 ? View.INVISIBLE : View.VISIBLE);
        // The last entry, which is the full quantity, is preselected.
        spinner.setSelection(intervalQte.size()-1);
        spinner.setOnItemSelectedListener(new SimpleOnItemSelectedListener() {

            // The first selection event, fired for the preselected entry, is skipped so that
            // drawing a row does not mark it for transfer. The listener is still notified.
            boolean init = true;
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(!init) {
                    // Position 1 ("2") sets a transfer quantity of 2.
                    transfertLine.qteToTransfert = new BigDecimal(position + 1);
                    check.setVisibility(View.VISIBLE);
                }
                init = false;
                lineListener.onLineChecked();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // A tap toggles between nothing and the full quantity, overriding any count chosen in the
        // spinner.
        convertView.setOnClickListener(v -> {
            if(transfertLine.qteToTransfert.compareTo(BigDecimal.ZERO) == 0){
                transfertLine.qteToTransfert = transfertLine.lineQte;
            }
            else{
                transfertLine.qteToTransfert = BigDecimal.ZERO;
            }
            check.setVisibility(transfertLine.qteToTransfert.compareTo(BigDecimal.ZERO) > 0 ? View.VISIBLE : View.INVISIBLE);
            lineListener.onLineChecked();
        });

        return convertView;
    }

    interface OnLineSelectedListener{
        void onLineChecked();
    }
}
