/*
 * Moves lines from one open order to another, with the two orders shown side by side. The same
 * list of orders loaded from the database is given to a left and a right container, and the
 * current document is preselected on the left. Each of the two buttons transfers in one direction.
 * The transfer runs in an AsyncTask: it clones the chosen lines into the target order and lowers
 * or removes them in the source. It then resets the holder's current document if it was one of the
 * two orders, and refreshes both sides on the UI thread.
 */
package fr.zalritia.airkitchen.tablet.tables.transfert;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.AKTabletActivity;
import fr.zalritia.airkitchencore.AKActionAccess;
import fr.zalritia.airkitchencore.AKVariablesInstances;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.articles.compositions.ArticleComposition;
import fr.zalritia.core.model.document.DocLineComposition;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBDocLineCdc;
import fr.zalritia.core.model.document.LMBDocLineWithCarac;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.OnResultAddDocLine;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TransfertTableActivity extends AKTabletActivity {

    /**
     * Both containers share one instance of this, used to enable their buttons and to exclude the
     * order picked on the other side.
     */
    interface TransfertTableListener{
        boolean isTransfertEnable();
        void onCommandeSelected(AKCommande commande);
    }

    private TransfertTableContainer leftContainer;
    private TransfertTableContainer rightContainer;

    private final TransfertTableListener transfertEnableListener = new TransfertTableListener() {

        @Override
        public boolean isTransfertEnable() {
            // Transfer is possible only once each side has an order selected.
            return leftContainer.getSelectedCommande() != null && rightContainer.getSelectedCommande() != null;
        }

        @Override
        public void onCommandeSelected(AKCommande aCommande) {
            // Orders are compared by reference. The side that just picked aCommande is skipped,
            // and the other side gets it as its excluded order.
            if(leftContainer.getSelectedCommande() != aCommande){
                leftContainer.setExcludedCommande(aCommande);
                leftContainer.updateTransfertButon();
            }
            if(rightContainer.getSelectedCommande() != aCommande){
                rightContainer.setExcludedCommande(aCommande);
                rightContainer.updateTransfertButon();
            }
        }
    };

    public static void open(Activity activity){
        Intent transfertIntent = new Intent(activity, TransfertTableActivity.class);
        activity.startActivity(transfertIntent);
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup viewGroup) {
        View transfertView = inflater.inflate(R.layout.activity_transfert_table, viewGroup, false);
        initContent(transfertView);
        return transfertView;
    }

    @Override
    public String getPageTitle() {
        return null;
    }

    @Override
    public boolean displayBoutonsVente() {
        return true;
    }

    private void initContent(View transfertView){
        List<AKCommande> listCommandes = getListCommandes();
        LMDocument currentDoc = DocHolder.getInstance().getCurrentDoc();
        // If the current document is not an AKCommande, null is passed to the left side.
        AKCommande main = currentDoc instanceof AKCommande ? (AKCommande) currentDoc : null;

        View btnLeft = transfertView.findViewById(R.id.transfert_table_btn_transfert_left);
        View btnRight = transfertView.findViewById(R.id.transfert_table_btn_transfert_right);

        leftContainer = new TransfertTableContainer(this, listCommandes, transfertView.findViewById(R.id.transfert_table_container_left), btnLeft, transfertEnableListener);
        rightContainer = new TransfertTableContainer(this, listCommandes, transfertView.findViewById(R.id.transfert_table_container_right), btnRight, transfertEnableListener);

        btnLeft.setOnClickListener(new OnClickTransfert(true));
        btnRight.setOnClickListener(new OnClickTransfert(false));

        // Both containers are built before this call, since the shared listener reads both fields
        // whenever it runs.
        leftContainer.setSelectedCommande(main);

        transfertView.findViewById(R.id.transfert_table_btn_back).setOnClickListener(v -> onBackPressed());
    }

    private List<AKCommande> getListCommandes(){
        List<AKCommande> listCommandes = new ArrayList<>();
        // Only orders in the three statuses below are loaded. Each status string is quoted with
        // sqlEscapeString.
        StringBuilder queryBuilder = new StringBuilder(" SELECT * FROM commandes, commandes_caracs");
        queryBuilder.append(" WHERE (commande_statut = ").append(DatabaseUtils.sqlEscapeString(LMBCommande.CmdStatus.apreparer.toString())).append(" OR commande_statut = ").append(DatabaseUtils.sqlEscapeString(LMBCommande.CmdStatus.enattente.toString())).append(" OR commande_statut = ").append(DatabaseUtils.sqlEscapeString(LMBCommande.CmdStatus.ensaisie.toString())).append(")");
        queryBuilder.append(" AND commandes.id_commande = commandes_caracs.id_commande");

        // Order types are offered only when the matching setting or access right is on.
        List<String> listAffichage = new ArrayList<>();
        if (AKVariablesInstances.AK_VENTE_A_TABLE.get()) {
            listAffichage.add(AKCommande.TypeCommande.venteSurPlace.toString());
        }
        if (AKActionAccess.getInstance().commandeAEmporter()) {
            listAffichage.add(AKCommande.TypeCommande.aEmporter.toString());
        }
        if (AKActionAccess.getInstance().commandeALivrer()) {
            listAffichage.add(AKCommande.TypeCommande.aLivrer.toString());
        }

        queryBuilder.append(" AND (");
        // With two types enabled, the clause reads AND (valeur = A OR valeur = B), each value
        // quoted by sqlEscapeString.
        for (int i = 0; i < listAffichage.size(); i++) {
            if (i > 0) queryBuilder.append(" OR ");
            queryBuilder.append("valeur").append(" = ").append(DatabaseUtils.sqlEscapeString(listAffichage.get(i)));
        }
        queryBuilder.append(")");

        // Each row becomes an order with its content lines loaded, so the containers can list
        // those lines without another query.
        for(HashMap<String, Object> items : QueryExecutor.rawSelect(queryBuilder.toString())){
            AKCommande cmd = new AKCommande(items);
            cmd.onLoadedFromDatabase();
            cmd.selectContentLines();
            listCommandes.add(cmd);
        }
        return listCommandes;
    }

    private class OnClickTransfert implements View.OnClickListener{

        private final boolean leftToRight;

        private OnClickTransfert(boolean leftToRight){
            this.leftToRight = leftToRight;
        }

        @Override
        public void onClick(View v) {
            // The button's direction decides which selected order is the source and which is the
            // target.
            final TransfertTableContainer fromContainer = leftToRight ? leftContainer : rightContainer;
            final TransfertTableContainer toContainer = leftToRight ? rightContainer : leftContainer;
            final AKCommande fromCmd = fromContainer.getSelectedCommande();
            final AKCommande toCmd = toContainer.getSelectedCommande();

            final LMBSVProgressHUD progressHUD = new LMBSVProgressHUD(TransfertTableActivity.this, getString(R.string.transfert_panier_loading));
            AsyncTask<Void, Void, Void> performTransfer = new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    progressHUD.showInView();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    // A plain line, meaning not a menu and with no composition, can be split by
                    // quantity. Menus and composed lines are moved whole in the else branch below.
                    for(TransfertLine line : fromContainer.getLinesToTransfert()){
                        if(!line.mainLine.isMenu() && line.mainLine.getComposition().isEmpty()) {
                            // With lineQte 5 and qteToTransfert 2, a copy of 2 goes to the target
                            // and the source line is set to 3. Transferring all 5 leaves 0, so the
                            // source line is removed instead.
                            BigDecimal qteRemaining = line.lineQte.subtract(line.qteToTransfert);

                            LMBDocLineCdc clonedLine = line.mainLine.clone(toCmd);
                            clonedLine.setQuantity(line.qteToTransfert);
                            toCmd.addDocLineStdImpl(clonedLine);
                            toCmd.doSaveOrUpdate();
                            if(qteRemaining.compareTo(BigDecimal.ZERO) > 0){
                                fromCmd.updateQtyOf(line.mainLine, GetterUtil.getBigDecimal(qteRemaining));
                            }
                            else{
                                fromCmd.remove(line.mainLine);
                            }
                        }
                        else{
                            // Every grouped line is moved whole with its child lines, and the
                            // spinner quantity is not used here. The -1 marks a top-level call.
                            for(LMBDocLineCdc aLine : line.lines){
                                transfertLineAndComposants(fromCmd, toCmd, aLine, -1);
                            }
                        }
                    }
                    // If the holder's current document is one of the two orders, it is replaced by
                    // the updated instance.
                    boolean isFromCmd = DocHolder.getInstance().getCurrentId() == fromCmd.getKeyValue();
                    boolean isToCmd = DocHolder.getInstance().getCurrentId() == toCmd.getKeyValue();
                    if(isFromCmd || isToCmd) {
                        DocHolder.getInstance().setCurrentDocument(isFromCmd ? fromCmd : toCmd);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // This runs on the UI thread once all lines are moved, reloading both sides
                    // from the changed orders.
                    fromContainer.setCommande(fromCmd, true);
                    toContainer.setCommande(toCmd, true);
                    fromContainer.initSpinnerCommande();
                    toContainer.initSpinnerCommande();
                    progressHUD.dismiss();
                }

            };
            performTransfer.execute();
        }
    }


    /**
     * Recursively moves a line and its whole subtree to the target order and returns the line's
     * new id. When the target reports the line as added or updated, the callback sets the parent
     * id, moves each child with the new id as its parent, and maps old child ids to new ones. It
     * then rewrites the composition ids with that map.
     */
    private long transfertLineAndComposants(AKCommande fromCmd, AKCommande toCmd, LMBDocLineCdc aLine, long idParent){
        // The children are collected from the source before the line is removed from it.
        final List<LMBDocLineCdc> allComposition = fromCmd.getAllChildrenLines(aLine);
        LMBDocLineCdc clonedLine = aLine.clone(toCmd);
        // The copied compositions still hold the old child ids until the callback below remaps
        // them.
        clonedLine.setDocLineCompositions(aLine.getComposition());
        long newId = toCmd.addDocLineStdImpl(clonedLine, new OnResultAddDocLine("TransfertTableActivity") {
            @Override
            public void ADDED(LMBDocLineWithCarac lineWithCarac) {
                reworkParentIds((LMBDocLineCdc) lineWithCarac);
            }

            @Override
            public void UPDATED(LMBDocLineWithCarac lineWithCarac) {
                reworkParentIds((LMBDocLineCdc) lineWithCarac);
            }

            private void reworkParentIds(LMBDocLineCdc lineWithCarac) {
                // Only recursive calls pass a positive parent id. A top-level line keeps its own.
                if(idParent > 0){
                    lineWithCarac.setIdParentLine(idParent);
                }
                long newIdParent = lineWithCarac.getKeyValue();
                LongSparseArray<Long> oldId_newId = new LongSparseArray<>();
                for (LMBDocLineCdc subCompo : allComposition) {
                    long refIdCompo = subCompo.getKeyValue();
                    long compoNewId = transfertLineAndComposants(fromCmd, toCmd, subCompo, newIdParent);
                    // If child 12 comes back with new id 40, the map holds 12→40, and a
                    // composition listing [12] becomes [40].
                    oldId_newId.put(refIdCompo, compoNewId);
                }

                Iterator<DocLineComposition> allDocLineIte = lineWithCarac.getComposition().iterator();
                while (allDocLineIte.hasNext()) {
                    DocLineComposition next = allDocLineIte.next();
                    // Compositions with the ComposantsSans rule keep their ids unchanged.
                    if(next.getRegle() != ArticleComposition.Regle.ComposantsSans) {
                        List<Long> newIds = new ArrayList<>();
                        for (Long aId : next.getIds()) {
                            newIds.add(oldId_newId.get(aId));
                        }
                        next.setIds(newIds);

                    }
                }
            }
        });
        fromCmd.remove(aLine);
        // Nested calls always pass a positive parent id, so only the outermost call for a
        // top-level line saves the target order.
        if(idParent < 0) {// On est SUR que c'est le dernier SAVE...
            toCmd.doSaveOrUpdate(false);
        }
        // A recursive caller stores this id in its old-to-new map.
        return newId;
    }
}
