/*
 * Shows one basket row in a RecyclerView that merges one or more lines of the current document
 * (read from DocHolder), adding up their quantities and amounts. The constructor seeds the row
 * with a main line, and addLine folds further lines into it. bindView fills a recycled
 * PanierDoclineAndQteHolder and wires a tap that toggles selection. Selecting a row lets
 * initOptions configure the action panel (quantity spinner, edit, return, discount, delete)
 * according to the seller's permissions and how far preparation has gone. Each action passes
 * through tryToModifyLine, which may block, ask for a supervisor or cancel the preparation order
 * before running the callback on PanierDragSortAdapter.
 */
package fr.zalritia.airkitchen.tablet.vente.adapter.panier;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchencore.AKActions_Bridge;
import fr.zalritia.airkitchencore.clientServeur.AKAction_Core;
import fr.zalritia.airkitchencore.modele.article.AKArticle;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.commons.PermissionsManager;
import fr.zalritia.commons.activities.panier.doclineHolder.ExpandMenuHolder;
import fr.zalritia.commons.graphics.animation.AnimationUtils;
import fr.zalritia.commons.graphics.dragRecyclerViewHelper.ItemTouchHelperViewHolder;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.popup.communication.InputPopupNice;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.popup.print.MultiPrintingPopup;
import fr.zalritia.commons.ui.utils.UiUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.articles.LMBArticlesValorisations;
import fr.zalritia.core.model.articles.compositions.ArticleComposition;
import fr.zalritia.core.model.document.LMBBonPreparation;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBDevis;
import fr.zalritia.core.model.document.LMBDocLineCdc;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBDocLineWithCarac;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.printer.utils.MultiPrintingLine;
import fr.zalritia.core.remises.Remise;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.ViewUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PanierDocLineAndQte extends PanierLine<PanierDocLineAndQte.PanierDoclineAndQteHolder> {

    /**
     * Returned by getViewType, so the adapter can choose this row's holder and layout.
     */
    static final int VIEW_TYPE = 1;
    /**
     * Every document line merged into this row, with the main line first. Labels, unit price,
     * comment and discounts come from mainLine, while option texts, removal, quantity negation and
     * order updates walk this whole list.
     */
    List<LMBDocLineStandard> lines;
    /**
     * Sum of the quantities of all merged lines. addLine and negateQte keep it in step with the
     * lines.
     */
    BigDecimal qte;
    LMBDocLineStandard mainLine;
    /**
     * True when the main line has a parent line id above 0. initOptions then hides the spinner,
     * delete and preferences buttons.
     */
    boolean isMenuComponent;
    /**
     * Key values of the merged lines, in the same order as lines. Exposed by getLineIds and used
     * to look up menu components.
     */
    private List<Long> ids;
    /**
     * Index of each merged line in the current document's content list, taken when the line was
     * added. indexOf gives -1 if the line was not in the list. setOrdre uses these indices.
     */
    private List<Integer> positions;
    /**
     * Sum of the merged lines' TTC or HT amounts; the main line's calculation mode chooses which
     * one for every line.
     */
    private BigDecimal amt;
    boolean isDisplayTTC;
    /**
     * In header mode both label views are hidden, and the price block is shown even for menu
     * components.
     */
    private boolean hasHeader;
    private PanierDragSortAdapter panierDragSortAdapter;
    private boolean isSurPlace;

    /**
     * Set just before the spinner adapter is bound, so the first onItemSelected event raised by
     * the binding is swallowed instead of being treated as a user choice.
     */
    private boolean isInitSpinnerQte = false;
    /**
     * Spinner index of the current quantity when it is a whole number from 1 to 9, otherwise -1.
     * Used to put the spinner back after the popup is dismissed or a permission is refused.
     */
    private int positionCurrentQte;
    private Activity context;
    /**
     * Shown in place of the real action when the seller lacks the edit permission for the current
     * preparation order. The toast names that permission.
     */
    private final View.OnClickListener onClickNotAllowedEdit;
    /**
     * Delete-side counterpart of onClickNotAllowedEdit; it names the permission for deleting a
     * line that was already served.
     */
    private final View.OnClickListener onClickNotAllowedDelete;

    /**
     * Builds a row without a header.
     */
    PanierDocLineAndQte(Activity context, LMBDocLineStandard docLine, boolean isSelected, PanierDragSortAdapter panierDragSortAdapter, boolean isSurPlace) {
        this(context, docLine, isSelected, panierDragSortAdapter, false, isSurPlace);
    }

    /**
     * The superclass receives the preparation order of a LMBDocLineCdc line, or 0 for any other
     * line type. isDisplayTTC is fixed from the main line's mode, and every later line is summed
     * in that same mode.
     */
    PanierDocLineAndQte(Activity context, LMBDocLineStandard docLine, boolean isSelected, PanierDragSortAdapter panierDragSortAdapter, boolean hasHeader, boolean isSurPlace) {
        super(docLine instanceof LMBDocLineCdc ? ((LMBDocLineCdc) docLine).getOrdrePreparation() : 0);
        // These lambdas read this.context only when clicked, so assigning context a few statements
        // later is still in time.
        onClickNotAllowedEdit = v -> RCToast.makeText(this.context, CommonsCore.getResourceString(this.context, R.string.vendeur_not_allowed,
                LMBPermission.Permission.perm_edit_current_bdp.getLibPermission(this.context)));
        onClickNotAllowedDelete = v -> RCToast.makeText(this.context, CommonsCore.getResourceString(this.context, R.string.vendeur_not_allowed,
                LMBPermission.Permission.perm_supprimer_ligne_servie.getLibPermission(this.context)));
        this.context = context;
        this.panierDragSortAdapter = panierDragSortAdapter;
        lines = new ArrayList<>();
        this.ids = new ArrayList<>();
        this.positions = new ArrayList<>();
        this.isDisplayTTC = docLine.getMode() == LMDocument.MODE_CALCUL.TTC;
        this.mainLine = docLine;
        // Stores -1 if the line is not part of the current content list.
        positions.add(DocHolder.getInstance().getContentList().indexOf(docLine));
        amt = docLine.getMode() == LMDocument.MODE_CALCUL.TTC ? mainLine.getMontantTtc() : mainLine.getMontantHt();
        lines.add(docLine);
        ids.add(docLine.getKeyValue());
        qte = docLine.getQuantity();
        // A parent line id above 0 marks the line as a menu component.
        this.isMenuComponent = docLine.getIdParentLine() > 0;
        this.hasHeader = hasHeader;
        this.isSurPlace = isSurPlace;
        setSelected(isSelected);
    }

    /**
     * Merges another line into this row and updates every parallel collection together. Example: a
     * row with qte 2 and amt 10 that gets a line with qte 1 and TTC amount 5 ends with qte 3 and
     * amt 15. The caller decides which lines belong together.
     */
    void addLine(LMBDocLineStandard dl) {
        lines.add(dl);
        qte = qte.add(dl.getQuantity());
        amt = amt.add(isDisplayTTC ? dl.getMontantTtc() : dl.getMontantHt());
        ids.add(dl.getKeyValue());
        positions.add(DocHolder.getInstance().getContentList().indexOf(dl));
    }

    /**
     * Returns the internal list itself, so a caller that changes it changes this row.
     */
    public List<Long> getLineIds() {
        return ids;
    }

    public boolean isMenu() {
        return mainLine.isMenu();
    }

    /**
     * Removes every merged line from the current document, not only the main one, and returns the
     * main line's key so the caller can refer to the removed row.
     */
    @Override
    public long remove() {
        for (LMBDocLineStandard line : lines) {
            DocHolder.getInstance().getCurrentDoc().remove(line);
        }
        return mainLine.getKeyValue();
    }

    /**
     * Flips the sign of each merged line and of the cached sum, so qte still equals the total.
     * Example: lines of 2 and 1 (qte 3) become -2 and -1 (qte -3).
     */
    public void negateQte() {
        for (LMBDocLineStandard line : lines) {
            line.setQuantity(line.getQuantity().negate());
        }
        qte = qte.negate();
    }

    /**
     * Casts the current document to AKCommande, so it may only be called while an order is open;
     * any other type throws ClassCastException. Each stored position is moved to newPos.
     */
    @Override
    public void setOrdre(int newPos) {
        for (int position : positions) {
            ((AKCommande) DocHolder.getInstance().getCurrentDoc()).updateOrdrePreparationOf(position, newPos);
        }
    }

    /**
     * Binding runs in this order: labels, price block and menu supplements, comment, options,
     * colours, tap handling, discounts, panel visibility, delivered colouring, then the action
     * panel when selected. Holders are recycled, so each branch resets the visibility and content
     * it does not use.
     */
    @Override
    public void bindView(PanierDoclineAndQteHolder holder, int position) {
        // A component of a menu, meaning the main line has a parent line.
        boolean isComp = mainLine.getIdParentLine() > 0;
        final int grisHintColor = CommonsCore.getResourceColor(context, R.color.gris_hint);
        final int noirColor = CommonsCore.getResourceColor(context, R.color.noir);
        final boolean isPriceDisplayed = panierDragSortAdapter.isPriceDisplayed();
        LMDocument doc = DocHolder.getInstance().getCurrentDoc();

        // Header mode hides both label views and falls back to regular fonts.
        if (hasHeader) {
            holder.lineLibQte.setVisibility(View.GONE);
            holder.lineLib.setVisibility(View.GONE);
            UiUtils.setFont(holder.lineLib, UiUtils.FontsManager.OPENSANS_REGULAR);
            UiUtils.setFont(holder.lineQteValueBarre, UiUtils.FontsManager.OPENSANS_REGULAR);
        } else {
            holder.lineLib.setVisibility(View.VISIBLE);
            if (mainLine.isMenu()) {
                holder.lineLibQte.setVisibility(View.GONE);
                UiUtils.setFont(holder.lineLib, UiUtils.FontsManager.OPENSANS_SEMIBOLD);
                UiUtils.setFont(holder.lineQteValueBarre, UiUtils.FontsManager.OPENSANS_SEMIBOLD);

                // Menus put the quantity inside the main label. The quantity is rounded to 2
                // decimals and its trailing zeros are stripped, so 1.50 gives "1.5" and 2.000
                // gives "2". Zero is written as "0" directly and skips that path.
                String qteLibRes = CommonsCore.getResourceString(context, R.string.libelle_qte,
                        (this.qte.compareTo(BigDecimal.ZERO) != 0 ? this.qte.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() : "0") + " x",
                        mainLine.getLibelle());
                holder.lineLib.setText(qteLibRes);
            } else {
                // Other lines show the quantity in its own view and the plain label beside it.
                holder.lineLibQte.setVisibility(View.VISIBLE);
                UiUtils.setFont(holder.lineLibQte, UiUtils.FontsManager.OPENSANS_SEMIBOLD);
                String qteRes = CommonsCore.getResourceString(context, R.string.qte_x,
                        (this.qte.compareTo(BigDecimal.ZERO) != 0 ? this.qte.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() : "0"));
                holder.lineLibQte.setText(qteRes);
                UiUtils.setFont(holder.lineLib, UiUtils.FontsManager.OPENSANS_REGULAR);
                UiUtils.setFont(holder.lineQteValueBarre, UiUtils.FontsManager.OPENSANS_REGULAR);
                holder.lineLib.setText(mainLine.getLibelle());
            }
        }

        // The price block is shown for header rows and for non-component rows. A component row
        // without a header shows libMenu instead.
        if (hasHeader || !isComp) {
            holder.lineValues.setVisibility(View.VISIBLE);
            holder.libMenu.setVisibility(View.GONE);
            // Only reached with a header on a component. The menu_line text is overwritten just
            // below whenever prices are displayed.
            if (isComp) {
                holder.linePrice.setText(CommonsCore.getResourceString(context, R.string.menu_line));
            }

            holder.linePromo.setVisibility(View.GONE);
            holder.lineQteValueBarre.setVisibility(View.GONE);

            // The unit price comes from the main line. When the article's valorisation is shown,
            // "/" plus its abbreviation is appended, for example "2,50/kg".
            if (isPriceDisplayed) {
                String resQtes = CommonsCore.getResourceString(context, R.string.qte_x,
                        this.qte.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
                holder.lineQtes.setText(resQtes);
                LMBArticlesValorisations valorisation = mainLine.getArticle().getValorisation();
                String priceToDisplay = LMBPriceDisplay.getDisplayablePrice(isDisplayTTC ? mainLine.getPuTtc() : mainLine.getPuHt(), false);
                holder.lineQteValue.setText(valorisation.isShown() ? priceToDisplay + "/" + valorisation.getAbrev() : priceToDisplay);
                // With a discount, the main line's amount before discount is shown, and
                // refreshRemisesLine lists the discounts separately. Without one, the summed amt
                // of all merged lines is shown.
                if (mainLine.haveRemise()) {
                    BigDecimal montantWithoutRemise = isDisplayTTC ?
                            mainLine.getMontantTtcSansRemise() :
                            mainLine.getMontantHtSansRemise();
                    holder.linePrice.setText(LMBPriceDisplay.getDisplayablePrice(montantWithoutRemise, false));
                } else {
                    holder.linePrice.setText(LMBPriceDisplay.getDisplayablePrice(this.amt, false));
                }
            } else {
                holder.lineValues.setVisibility(View.GONE);
            }

            //SUPPLEMENTS PARENTS
            if (mainLine.isMenu()) {
                // For a menu, collects the components of all merged lines that follow the
                // TVA_DISTINCTE or PlusValue rules and adds one view per component. The last one
                // gets no trailing newline.
                List<LMBDocLineStandard.Composant> composants = LMBDocLineStandard.getComposants(doc, ids, Arrays.asList(ArticleComposition.Regle.TVA_DISTINCTE, ArticleComposition.Regle.PlusValue));
                holder.lineSupplements.setVisibility(View.VISIBLE);
                // Clears the views a recycled holder may still hold from another row.
                holder.lineSupplements.removeAllViews();
                for (int i = 0; i < composants.size(); i++) {
                    holder.lineSupplements.addView(generateViewForSupplement(composants.get(i), i == composants.size() - 1));
                }
            } else {
                holder.lineSupplements.removeAllViews();
                holder.lineSupplements.setVisibility(View.GONE);
            }
        } else {
            holder.lineValues.setVisibility(View.GONE);
            holder.libMenu.setVisibility(View.VISIBLE);
            holder.lineSupplements.removeAllViews();
            holder.lineSupplements.setVisibility(View.GONE);
        }

        String comment = mainLine.getComment();
        // A null, empty or whitespace-only comment hides the comment view.
        if (!StringUtils.isNotBlank(comment)) {
            holder.lineCommentaire.setVisibility(View.GONE);
        } else {
            holder.lineCommentaire.setText(comment);
            holder.lineCommentaire.setVisibility(View.VISIBLE);
        }

        // Builds option text from every merged line, skips blank ones and joins them one per line.
        List<String> caracStrs = new ArrayList<>();
        for (LMBDocLineStandard dl : lines) {
            String s = LMBDocLineWithCarac.getStringForOptions(context, dl, false);
            if (StringUtils.isNotBlank(s)) {
                caracStrs.add(s);
            }
        }

        if (caracStrs.size() > 0) {
            holder.lineOptions.setVisibility(View.VISIBLE);
            holder.lineOptions.setText(StringUtils.join(caracStrs, "\n"));
            // Components shown outside on-site mode are greyed.
            if (isComp && !isSurPlace) {
                holder.lineOptions.setTextColor(grisHintColor);
            }
        } else {
            holder.lineOptions.setVisibility(View.GONE);
        }

        // Colours are set in both branches because a recycled holder may still carry grey or black
        // from its last row.
        if (isComp && !isSurPlace) {
            holder.lineLibQte.setTextColor(grisHintColor);
            holder.lineLib.setTextColor(grisHintColor);
            holder.libMenu.setTextColor(grisHintColor);
        } else {
            holder.lineLibQte.setTextColor(noirColor);
            holder.lineLib.setTextColor(noirColor);
            holder.libMenu.setTextColor(noirColor);
        }

        // The row can be tapped for any sale, for a quote still being entered, for any menu line,
        // or for an order when this row's order is above the order's current preparation order or
        // the seller has edit, served-line delete or supervisor rights. Otherwise the tap listener
        // is cleared.
        LMBVendeur vendeur = VendeurHolder.getCurrentVendeur();
        if (doc instanceof LMBVente ||
                (doc instanceof AKCommande && (getOrdre() > ((AKCommande) doc).getOrdrePreparation() ||
                        vendeur.canEditCurrentBdp() ||
                        vendeur.canAdminSupprimerLigneServie() || ActionAccess.getInstance().interventionSuperviseur())) ||
                (doc instanceof LMBDevis && ((LMBDevis) doc).getStatut().equals(LMBDevis.DevisStatut.ensaisie)) ||
                mainLine.isMenu()) {
            // A tap animates the action panel, flips selection, tells the adapter the main key,
            // the new state and the position captured at bind time, and builds the actions when
            // the row becomes selected.
            holder.lineContent.setOnClickListener(v -> {
                AnimationUtils.exOrCol(holder.actionsContainer);
                setSelected(!isSelected());
                panierDragSortAdapter.onLineSelected(mainLine.getKeyValue(), isSelected(), position);
                if (isSelected()) {
                    initOptions(doc, holder);
                }
            });
        } else {
            holder.lineContent.setOnClickListener(null);
        }

        refreshRemisesLine(mainLine, holder);
        // The panel's visibility follows the selection, so recycled holders do not show a stale
        // panel.
        holder.actionsContainer.setVisibility(!isSelected() ? View.GONE : View.VISIBLE);

        // When the order step matching this row's ordre is delivered, every text view turns green,
        // overriding the colours set above.
        if (doc instanceof LMBCommande && ((LMBCommande) doc).orderHasBeenDeliver(ordre)) {
            final int greenColor = CommonsCore.getResourceColor(context, R.color.green_mat);
            holder.lineLibQte.setTextColor(greenColor);
            holder.lineLib.setTextColor(greenColor);
            holder.libMenu.setTextColor(greenColor);
            holder.linePrice.setTextColor(greenColor);
            holder.libMenu.setTextColor(greenColor);
            holder.lineQteValue.setTextColor(greenColor);
            holder.lineQteValueBarre.setTextColor(greenColor);
            holder.lineCommentaire.setTextColor(greenColor);
            holder.linePromo.setTextColor(greenColor);
            holder.lineQtes.setTextColor(greenColor);
            holder.lineOptions.setTextColor(greenColor);
        }
        // Rebuilds the action panel on selected rows so a recycled holder gets listeners for this
        // row.
        if (isSelected()) {
            initOptions(doc, holder);
        }
    }

    /**
     * Inflates one p_remise_line view per discount on the given line. If the inflater service is
     * null, the previous discount views are left in place. Amounts are negated so discounts show
     * as deductions, and they stay empty when prices are hidden.
     */
    private void refreshRemisesLine(LMBDocLineStandard docLine, PanierDoclineAndQteHolder holder) {
        if (docLine.haveRemise()) {
            holder.layoutRemises.setVisibility(View.VISIBLE);
            List<Remise> remises = docLine.getRemises();
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (layoutInflater != null) {
                holder.layoutRemises.removeAllViews();
                for (Remise remise : remises) {
                    // With a null root the layout parameters of the inflated XML root are not
                    // applied.
                    View remiseView = layoutInflater.inflate(R.layout.p_remise_line, null);

                    TextView remiseLib = remiseView.findViewById(R.id.libelle_remise);
                    TextView remiseVal = remiseView.findViewById(R.id.value_remise);
                    UiUtils.setDefaultFont(remiseLib);
                    UiUtils.setDefaultFont(remiseVal);

                    BigDecimal qte = remise.getQte();
                    // Prefixes the integer quantity only when it is above 1, so 3 gives "3x " and
                    // 1 or null gives no prefix. intValue truncates, so 2.5 shows as "2x ".
                    remiseLib.setText((qte != null && qte.compareTo(new BigDecimal(1)) > 0 ? qte.intValue() + "x " : "") + remise.getLib(context));
                    String montant = "";
                    if (panierDragSortAdapter.isPriceDisplayed()) {
                        montant = LMBPriceDisplay.getDisplayablePrice(isDisplayTTC ? remise.getMontantTTC().negate() : remise.getMontantHT().negate(), false);
                    }
                    remiseVal.setText(montant);

                    holder.layoutRemises.addView(remiseView);
                }
            }
        } else {
            holder.layoutRemises.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one supplement row: the rounded quantity, "x ", then the component label, plus a
     * newline unless it is the last row. The price is always the TTC unit price times the
     * quantity, whatever isDisplayTTC says, so a unit price of 1.50 with quantity 2 shows 3.00.
     */
    private View generateViewForSupplement(LMBDocLineStandard.Composant composant, boolean isLast) {
        ConstraintLayout supplementLayout = (ConstraintLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.supplement_line_layout, null, false);
        TextView lineLibTextView;
        TextView linePriceTextView;

        //Supplement Line TextView (quantité + libellé)
        lineLibTextView = supplementLayout.findViewById(R.id.supplement_line_layout_qte_lib_textview);
        String suppStr = composant.docLine.getQuantity().setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
                + "x " + composant.getLibelle(context) + (!isLast ? "\n" : "");
        lineLibTextView.setText(suppStr);

        //Supplement Line Price
        linePriceTextView = supplementLayout.findViewById(R.id.supplement_line_layout_price_textview);
        String price = panierDragSortAdapter.isPriceDisplayed() ? LMBPriceDisplay.getDisplayablePrice(composant.docLine.getPuTtc().multiply(composant.docLine.getQuantity()), false) : "";
        linePriceTextView.setText(price);

        return supplementLayout;
    }

    /**
     * Shows the spinner and the buttons first, then hides or dims each one case by case.
     */
    private void initOptions(LMDocument doc, PanierDoclineAndQteHolder holder) {
        ViewUtils.setViewsVisibility(View.VISIBLE, holder.spinnerQte,
                holder.btnSupprimer, holder.btnPreferences, holder.btnEdit);

        // True when changing the row would touch an order step that is already under way. If its
        // step is delivered, a row whose order is at or below the current preparation order
        // counts. If not, only rows strictly below it count. Example with current order 3: row 3
        // delivered is true, row 3 not delivered is false, row 2 is true either way.
        boolean modifCmdServie = false;
        if (doc instanceof LMBCommande) {
            boolean orderHasBeenDeliver = ((LMBCommande) doc).orderHasBeenDeliver(ordre);
            modifCmdServie = orderHasBeenDeliver ? getOrdre() <= ((AKCommande) doc).getOrdrePreparation() : getOrdre() < ((AKCommande) doc).getOrdrePreparation();
        }

        // Preferences are offered only when the stored article has default sale options or a
        // composition id above 0.
        AKArticle aKArticle = UIFront.getById(new LMBSimpleSelectById(AKArticle.class, mainLine.getArticle().getKeyValue()));
        boolean hasDefaultVentes = false;
        if (aKArticle != null && (!aKArticle.getDefaultVenteCaracs().isEmpty() || aKArticle.getIdArticleComposition() > 0)) {
            if (!modifCmdServie || VendeurHolder.getCurrentVendeur().canEditCurrentBdp()) {
                hasDefaultVentes = true;
                // Blocked actions stay visible at half alpha and show a toast explaining the
                // missing permission, instead of being disabled.
                holder.btnPreferences.setAlpha(1f);
                holder.btnPreferences.setOnClickListener(new PerformedClickListener(Log_User.Element.PANIER_ARTICLE_EXPAND_CLICK_PREFERENCE) {
                    @Override
                    public void performClick(View v) {
                        panierDragSortAdapter.onClickPreferences(PanierDocLineAndQte.this);
                    }
                });
            } else {
                holder.btnPreferences.setAlpha(0.5f);
                holder.btnPreferences.setOnClickListener(onClickNotAllowedEdit);
            }
        } else {
            // Hidden for articles with nothing to configure. The visibility call at the top of the
            // method shows it again on the next bind.
            holder.btnPreferences.setVisibility(View.GONE);
        }

        // Only simple lines get a quantity spinner: not a component, not a menu, no components, no
        // ComposantsSans composition and no default options.
        if (isMenuComponent) {
            ViewUtils.setViewsVisibility(View.GONE, holder.spinnerQte, holder.btnSupprimer, holder.btnPreferences);
        } else if (!mainLine.isMenu() && !mainLine.hasComposants() && mainLine.getDocLineComposition(ArticleComposition.Regle.ComposantsSans) == null && !hasDefaultVentes) {
            // Must be set before setAdapter, whose initial selection event would otherwise count
            // as a quantity change.
            isInitSpinnerQte = true;
            List<String> spinnerArrays = new ArrayList<>();
            positionCurrentQte = -1;
            // Entries are "1" to "9". compareTo ignores scale, so qte 3.00 matches "3" and stores
            // index 2.
            for (int i = 1; i < 10; i++) {
                if (qte.compareTo(new BigDecimal(i)) == 0) {
                    positionCurrentQte = i - 1;
                }
                spinnerArrays.add(GetterUtil.getString(i));
            }

            // A quantity outside 1 to 9, such as 12 or 1.5, goes in as entry 0, which the spinner
            // shows by default. For 12 the entries become "12", "1" to "9", "+".
            if (positionCurrentQte == -1) {
                spinnerArrays.add(0, qte.stripTrailingZeros().toPlainString());
            }

            spinnerArrays.add("+");

            LMBAdvancedSpinnerAdapter<String> spinnerAdapter = new LMBAdvancedSpinnerAdapter<>(spinnerArrays);
            holder.spinnerQte.setAdapter(spinnerAdapter);
            if (positionCurrentQte != -1) {
                holder.spinnerQte.setSelection(positionCurrentQte);
            }

            if (!modifCmdServie || VendeurHolder.getCurrentVendeur().canEditCurrentBdp()) {
                holder.spinnerQte.setEnabled(true);
                holder.spinnerQte.setAlpha(1f);
                holder.spinnerQte.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (isInitSpinnerQte) {
                            isInitSpinnerQte = false;
                        } else {
                            // "+" opens a decimal input popup whose validated value goes to
                            // onQteSelected. Dismissing it puts the spinner back on the previous
                            // index, so "+" does not stay displayed.
                            String sQte = holder.spinnerQte.getSelectedItem().toString();
                            if (sQte.equals("+")) {
                                InputPopupNice inputPopupNice = new InputPopupNice(CommonsCore.getResourceString(PanierDocLineAndQte.this.context, R.string.quantite));
                                inputPopupNice.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                inputPopupNice.setOnValidateListener(input -> {
                                    BigDecimal qte = GetterUtil.getBigDecimal(input);
                                    onQteSelected(qte, holder);
                                });
                                inputPopupNice.setOnDismissListener(view1 -> holder.spinnerQte.setSelection(positionCurrentQte));
                                inputPopupNice.show(PanierDocLineAndQte.this.context);
                            } else {
                                BigDecimal qte = GetterUtil.getBigDecimal(sQte);
                                onQteSelected(qte, holder);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        //Do nothing..
                    }
                });
            } else {
                holder.spinnerQte.setEnabled(false);
                holder.spinnerQte.setAlpha(0.5f);
            }
        } else {
            ViewUtils.setViewsVisibility(View.GONE, holder.spinnerQte);
        }

        // Edit, return and discount share one rule: allowed unless modifCmdServie is true and the
        // seller cannot edit the current preparation order.
        if (!modifCmdServie || VendeurHolder.getCurrentVendeur().canEditCurrentBdp()) {
            holder.btnEdit.setAlpha(1f);
            holder.btnEdit.setOnClickListener(new PerformedClickListener(Log_User.Element.PANIER_ARTICLE_EXPAND_CLICK_EDITER) {
                @Override
                public void performClick(View v) {
                    // Goes through tryToModifyLine so a finished preparation step is checked
                    // before editing.
                    tryToModifyLine(() -> panierDragSortAdapter.onClickEditLine(PanierDocLineAndQte.this));
                }
            });
        } else {
            holder.btnEdit.setAlpha(0.5f);
            holder.btnEdit.setOnClickListener(onClickNotAllowedEdit);
        }

        if (!modifCmdServie || VendeurHolder.getCurrentVendeur().canEditCurrentBdp()) {
            holder.btnRetour.setAlpha(1f);
            holder.btnRetour.setOnClickListener(new PerformedClickListener(Log_User.Element.PANIER_ARTICLE_EXPAND_CLICK_RETOUR) {
                @Override
                public void performClick(View v) {
                    tryToModifyLine(() -> panierDragSortAdapter.onClickRetour(PanierDocLineAndQte.this));
                }
            });
        } else {
            holder.btnRetour.setAlpha(0.5f);
            holder.btnRetour.setOnClickListener(onClickNotAllowedEdit);
        }

        // The discount button exists only when the line discount feature is on.
        if (Fonctionnalites.vente.gestionRemiseLigne.get()) {
            if (!modifCmdServie || VendeurHolder.getCurrentVendeur().canEditCurrentBdp()) {
                holder.btnRemise.setVisibility(View.VISIBLE);
                holder.btnRemise.setAlpha(1f);
                holder.btnRemise.setOnClickListener(new PerformedClickListener(Log_User.Element.PANIER_ARTICLE_EXPAND_CLICK_REMISE) {
                    @Override
                    public void performClick(View v) {
                        tryToModifyLine(() -> panierDragSortAdapter.onClickAddRemise(PanierDocLineAndQte.this));
                    }
                });
            } else {
                holder.btnRemise.setAlpha(0.5f);
                holder.btnRemise.setOnClickListener(onClickNotAllowedEdit);
            }
        } else {
            holder.btnRemise.setVisibility(View.GONE);
        }

        // The free-item button is always hidden in this row.
        holder.btnOffert.setVisibility(View.GONE);

        // Deleting uses its own rule, the served-line delete right or supervisor intervention, and
        // passes true so tryToModifyLine takes the deletion path.
        if (!modifCmdServie || VendeurHolder.getInstance().getCurrent().canAdminSupprimerLigneServie() || ActionAccess.getInstance().interventionSuperviseur()) {
            holder.btnSupprimer.setAlpha(1f);
            holder.btnSupprimer.setOnClickListener(new PerformedClickListener(Log_User.Element.PANIER_ARTICLE_EXPAND_CLICK_SUPPRIMER) {
                @Override
                public void performClick(View v) {
                    tryToModifyLine(() -> panierDragSortAdapter.onRemoveLine(PanierDocLineAndQte.this), true);
                }
            });
        } else {
            holder.btnSupprimer.setAlpha(0.5f);
            holder.btnSupprimer.setOnClickListener(onClickNotAllowedDelete);
        }
    }

    /**
     * The raw value is compared with the current quantity, and an unchanged value does nothing.
     * The value checked by checkQteLine is what reaches the adapter. Example: from 3, choosing 5
     * applies at once, while choosing 2 without the reduce right asks for permission, and a
     * refusal puts the spinner back.
     */
    private void onQteSelected(BigDecimal qte, PanierDoclineAndQteHolder holder) {
        BigDecimal qteConverted = ExpandMenuHolder.checkQteLine(context, qte);
        if (qte.compareTo(this.qte) != 0) {
            if (qte.compareTo(this.qte) < 0 && !VendeurHolder.getCurrentVendeur().canAdminReduireQteLigneVente()) {
                PermissionsManager.getInstance().askPermissionEditLineQte(context, mainLine, (success, vendeur) -> {
                    if (success) {
                        tryToModifyLine(() -> panierDragSortAdapter.onQteModified(mainLine, qteConverted));
                    } else {
                        holder.spinnerQte.setSelection(positionCurrentQte);
                    }
                });
            } else {
                tryToModifyLine(() -> panierDragSortAdapter.onQteModified(mainLine, qteConverted));
            }
        }
    }

    /**
     * Inflates the row layout without attaching it, because RecyclerView attaches holders itself.
     */
    public static PanierDoclineAndQteHolder getPanierDoclineAndQteHolder(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.panier_doc_line_and_qte_line, parent, false);
        return new PanierDoclineAndQteHolder(context, view);
    }

    public void tryToModifyLine(final Runnable modifier) {
        tryToModifyLine(modifier, false);
    }

    /**
     * Only gates the action when the current document is an AKCommande and this row's order equals
     * the order's current preparation order with a known status. For a finished step, a delete
     * goes to handleDeleteServi and an edit runs only with the edit right, otherwise a warning is
     * shown. Every other case reaches the unconditional run at the end.
     */
    public void tryToModifyLine(final Runnable modifier, boolean isDeleteComposite) {
        LMDocument doc = DocHolder.getInstance().getCurrentDoc();
        if (doc instanceof AKCommande && getOrdre() == ((AKCommande) doc).getOrdrePreparation()) {
            AKCommande commande = (AKCommande) doc;
            LMBBonPreparation.BDPStatus s = commande.getBdpStatutForOrdre(getOrdre());

            if (s != null) {
                if (s.equals(LMBBonPreparation.BDPStatus.termine)) {
                    if (isDeleteComposite) {
                        handleDeleteServi(modifier);
                    } else {
                        if (VendeurHolder.getCurrentVendeur().canEditCurrentBdp()) {
                            modifier.run();
                        } else {
                            new MessagePopupNice(
                                    CommonsCore.getResourceString(context, R.string.ligne_deja_servie),
                                    CommonsCore.getResourceString(context, R.string.warning))
                                    .show(context);
                        }
                    }
                    // Returning here keeps the modifier from also running unconditionally below.
                    return;
                } else if (!commande.isEmpty() && isDeleteComposite && doc.getContentList().size() > 1) {
                    // Deleting from an unfinished step of a non-empty order with more than one
                    // content line first cancels that step. The modifier then still runs below.
                    launchCancelCommande(commande);
                }
            }
        }
        modifier.run();
    }

    /**
     * Runs the deletion directly with the served-line delete right. Under supervisor intervention
     * it asks for another seller's approval. Otherwise it only warns.
     */
    private void handleDeleteServi(Runnable modifier) {
        if (VendeurHolder.getInstance().getCurrent().canAdminSupprimerLigneServie()) {
            modifier.run();
        } else if (ActionAccess.getInstance().interventionSuperviseur()) {
            PermissionsManager.getInstance().askPermissionDeleteLineServed(context, vendeur -> {
                // A null seller from the prompt counts as a refusal.
                if (vendeur != null && vendeur.canAdminSupprimerLigneServie()) {
                    modifier.run();
                } else {
                    new MessagePopupNice(
                            CommonsCore.getResourceString(context, R.string.ligne_deja_servie),
                            CommonsCore.getResourceString(context, R.string.warning))
                            .show(context);
                }
            });
        } else {
            new MessagePopupNice(
                    CommonsCore.getResourceString(context, R.string.ligne_deja_servie),
                    CommonsCore.getResourceString(context, R.string.warning))
                    .show(context);
        }
    }

    /**
     * Cancels this row's order step for all merged lines. The callbacks toast when no printer or
     * zone is set, open a print popup for the lines returned, and toast success when done.
     */
    private void launchCancelCommande(AKCommande commande) {
        AKActions_Bridge.cancel(commande, getOrdre(), lines, new AKAction_Core.PrintBdpResult() {
            @Override
            public void onPrintersEmpty() {
                RCToast.makeText(context, CommonsCore.getResourceString(context, R.string.erreur_aucune_imprimante_connectee), Toast.LENGTH_LONG);
            }

            @Override
            public void onZonesEmpty() {
                RCToast.makeText(context, CommonsCore.getResourceString(context, R.string.erreur_aucune_zone_associe), Toast.LENGTH_LONG);
            }

            @Override
            public void linesToPrint(LMBBonPreparation bdp, List<MultiPrintingLine> linesToPrint) {
                new MultiPrintingPopup(context, linesToPrint).show();
            }

            @Override
            public void onDone() {
                RCToast.makeText(context, CommonsCore.getResourceString(context, R.string.success), Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Only changes the flag; the row's look changes at the next bindView.
     */
    public void setHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    /**
     * Caches the row's views by id. ItemTouchHelperViewHolder lets drag-and-drop highlight the row
     * while it is moved.
     */
    static class PanierDoclineAndQteHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        View lineContent;
        TextView lineLibQte;
        TextView lineLib;
        TextView libMenu;
        LinearLayout lineSupplements;
        View lineValues;
        TextView lineQtes;
        TextView lineQteValueBarre;
        TextView lineQteValue;
        TextView linePromo;
        TextView linePrice;
        TextView lineCommentaire;
        TextView lineOptions;
        LinearLayout layoutRemises;
        View actionsContainer;
        View btnRemise;
        View btnEdit;
        View btnRetour;
        Spinner spinnerQte;
        View btnPreferences;
        View btnSupprimer;
        View btnOffert;

        /**
         * Used to resolve the highlight colours in the drag callbacks.
         */
        Context context;

        PanierDoclineAndQteHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            this.lineContent = itemView.findViewById(R.id.line_content);
            this.lineLibQte = itemView.findViewById(R.id.line_lib_qte);
            this.lineLib = itemView.findViewById(R.id.line_lib);
            this.libMenu = itemView.findViewById(R.id.lib_menu);
            this.lineValues = itemView.findViewById(R.id.line_values);
            this.lineQtes = itemView.findViewById(R.id.line_qtes);
            this.lineQteValueBarre = itemView.findViewById(R.id.line_value_qte_barre);
            this.lineQteValue = itemView.findViewById(R.id.line_value_qte);
            this.linePromo = itemView.findViewById(R.id.line_promo);
            this.linePrice = itemView.findViewById(R.id.line_price);
            this.lineCommentaire = itemView.findViewById(R.id.commentaire);
            this.lineOptions = itemView.findViewById(R.id.line_options);
            this.lineSupplements = itemView.findViewById(R.id.line_supplements);
            this.layoutRemises = itemView.findViewById(R.id.layout_remises);
            this.actionsContainer = itemView.findViewById(R.id.vente_liste_option);
            this.btnRemise = itemView.findViewById(R.id.liste_option_objet_add_remise);
            this.btnEdit = itemView.findViewById(R.id.liste_option_objet_img_edit);
            this.btnRetour = itemView.findViewById(R.id.liste_option_objet_img_back);
            this.spinnerQte = itemView.findViewById(R.id.liste_option_objet_spinner_qte);
            this.btnPreferences = itemView.findViewById(R.id.liste_option_objet_img_chef);
            this.btnSupprimer = itemView.findViewById(R.id.liste_option_objet_img_poubelle);
            this.btnOffert = itemView.findViewById(R.id.liste_option_objet_offert);
        }

        @Override
        public void onItemSelected() {
            // Darkens the row while it is dragged. onItemClear makes it transparent again.
            itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent_grey_dark));
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        }
    }
}
