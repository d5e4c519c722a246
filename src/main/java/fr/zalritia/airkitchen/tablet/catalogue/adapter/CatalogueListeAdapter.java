/*
 * Builds the rows of a paged article catalogue list. Each map row from the paging base adapter
 * becomes an LMBArticle with its tariff and promo data, is copied into an AKArticle, and is bound
 * into a recycled view holder by initContent. initContent sets image, name, price, reference,
 * stock and cart button from display settings and from two tariff flags read in the constructor;
 * getIdImageDrawable walks up category parents to pick a fallback icon. Row clicks, long clicks
 * and cart taps go to the OnArticleSelectedListener given at construction, and the constructor
 * assigns every field before it asks for the first page.
 */
package fr.zalritia.airkitchen.tablet.catalogue.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchencore.AKDocHolder;
import fr.zalritia.airkitchencore.modele.AKTarifs;
import fr.zalritia.airkitchencore.modele.article.AKArticle;
import fr.zalritia.airkitchencore.modele.article.AKArticleImage;
import fr.zalritia.airkitchencore.util.AKDisplayUtils;
import fr.zalritia.commons.activities.catalogue.CatalogueAffichageParams;
import fr.zalritia.commons.graphics.componants.PriceTextView;
import fr.zalritia.commons.graphics.typeface.ImageViewColored;
import fr.zalritia.commons.ui.ArticleTarifPromoLoader;
import fr.zalritia.commons.ui.adapter.ArticlePagingListAdapter;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.commons.utils.RCPicasso;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.display.LMBNumberDisplay;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.articles.EncaissementLibre;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBArticlesValorisations;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.SearchEngine;
import fr.zalritia.core.query.UniqueValuable;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.ViewUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CatalogueListeAdapter extends ArticlePagingListAdapter {

	/**
	 * Callbacks from a row: onClick gets the bound article on a row tap, onLongClick only its key
	 * value on a long press, and onAddArticle the article when its cart button is tapped.
	 */
	public interface OnArticleSelectedListener {
		void onClick(AKArticle article);
		void onLongClick(long idArticle);
		void onAddArticle(AKArticle article);
	}
	
	/**
	 * Caches the views of one inflated row; it is stored as the row's tag so a recycled row skips
	 * the findViewById lookups.
	 */
	private class ArticleHolder{

		LinearLayout layoutDefaut;
		ImageViewColored imgDefaut;
		ImageView imgArticle;
		TextView txtNomArticle;
		View layoutPrix;
		PriceTextView txtPrixArticle;
		PriceTextView txtPrixArticleBarre;
		TextView txtPrixArticleSurPlace;
		TextView txtPrixArticleEmporte;
		TextView txtRef;
		View cart;
		TextView txtStock;
	}
	
	private Activity activity;
	private OnArticleSelectedListener onArticleSelectedListener;
	/**
	 * Whether special tariffs are managed; read once in the constructor and used on every bind.
	 */
	private boolean gestionTarifSpecial;
	/**
	 * Double display is computed for the tariff current when the adapter is built, while prices in
	 * initContent read the current tariff id again on each bind.
	 */
	private boolean tarifDoubleAffichage;

	public CatalogueListeAdapter(Activity context, AbsListView viewListener, String filtreRecherche, View footer, boolean withEncaissementLibre, OnArticleSelectedListener onArticleSelectedListener) {
		// Pages hold 30 rows; with withEncaissementLibre the data of the free-payment item is
		// handed to the base adapter, otherwise null.
		super(context, viewListener, footer, filtreRecherche, 30,
				withEncaissementLibre ? EncaissementLibre.ENCAISSEMENT_LIBRE.getAllDatas() : null);
		this.activity = context;
		this.onArticleSelectedListener = onArticleSelectedListener;

		gestionTarifSpecial = AKTarifs.isGestionTarifSpecial();
		tarifDoubleAffichage = AKTarifs.isDoubleAffichage(AKDocHolder.getInstance().getCurrentIdTarif());

		// Requested last so the listener and both tariff flags are already set when rows are
		// produced.
		getNextPage();
	}

	/**
	 * Rebuilds a new article from the raw row map on each call; nothing is cached between calls.
	 */
	public LMBArticle getArticle(int position) {
		return ArticleTarifPromoLoader.loadArticle((HashMap<String, Object>) getItem(position));
	}

	@Override
	public View generateLine(HashMap<String, Object> hash, int position, View convertView, ViewGroup parent) {
		ArticleHolder vHolder = null;

		LMBArticle article = ArticleTarifPromoLoader.loadArticle(hash);

		AKArticle akArticle = new AKArticle(article.getAllDatas());
		akArticle.setTarifsManager(article.getTarifsManager());

		// Inflate and look up the views only for a new row; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			vHolder = new ArticleHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.catalogue_liste_objet, parent, false);
			vHolder.layoutDefaut = (LinearLayout) convertView.findViewById(R.id.catalogue_liste_object_layout_defaut);
			vHolder.imgDefaut = (ImageViewColored) convertView.findViewById(R.id.catalogue_liste_objet_img_defaut);
			vHolder.imgArticle = (ImageView) convertView.findViewById(R.id.catalogue_liste_objet_img);
			vHolder.txtNomArticle = (TextView) convertView.findViewById(R.id.catalogue_liste_objet_txt_nom);
			vHolder.layoutPrix = convertView.findViewById(R.id.catalogue_liste_objet_layout_price);
			vHolder.txtPrixArticle = (PriceTextView) convertView.findViewById(R.id.catalogue_liste_objet_txt_prix);
			vHolder.txtPrixArticleBarre = (PriceTextView) convertView.findViewById(R.id.catalogue_liste_objet_txt_prix_barre);
			vHolder.txtPrixArticleSurPlace = (TextView) convertView.findViewById(R.id.catalogue_liste_objet_txt_prix_surplace);
			vHolder.txtPrixArticleEmporte = (TextView) convertView.findViewById(R.id.catalogue_liste_objet_txt_prix_emporte);
			vHolder.txtRef = (TextView) convertView.findViewById(R.id.catalogue_liste_objet_ref);
			vHolder.txtStock = (TextView) convertView.findViewById(R.id.catalogue_stock_article);
			vHolder.cart = convertView.findViewById(R.id.catalogue_liste_objet_catalogue_cart);
			// The ripple effect uses the light red colour for the row and the cart view.
			DisplayUtils.addRippleEffect(R.color.ak_light_red, convertView, vHolder.cart);
			convertView.setTag(vHolder);


		} else {
			vHolder = (ArticleHolder) convertView.getTag();
		}


		// Listeners are set again on every bind because a recycled view must call back with the
		// article of its current position, not the one it first showed.
		initContent(vHolder, akArticle);
		convertView.setOnClickListener(new PerformedClickListener(Log_User.Element.CATALOGUE_CLICK_FICHE_ARTICLE) {
			@Override
			public void performClick(View view) {
				onArticleSelectedListener.onClick(akArticle);
			}
		});

		convertView.setOnLongClickListener(view -> {
			onArticleSelectedListener.onLongClick(akArticle.getKeyValue());
			// The long press is reported as not consumed, so the view's default long-click
			// handling still runs after the callback.
			return false;
		});
		return convertView;
	}



	/**
	 * Binds one article into a holder; every visibility is set in each branch so a recycled row
	 * never keeps state from a previous article.
	 */
	private void initContent(ArticleHolder vHolder, AKArticle article){
		SearchEngine se = new SearchEngine();
		// Filter restricting the photo query to rows whose id_article equals this article's key.
		se.addFilter(new ColumnFilter("articles_photos", "id_article", new UniqueValuable(String.valueOf(article.getKeyValue()))));

		/*
		 * Affichage des images
		 * */
		ViewUtils.setViewsVisibleOnCondition((CatalogueAffichageParams.getCatalogueItemSize() == CatalogueAffichageParams.CatalogueItemSize.NO_IMAGE), View.GONE, View.VISIBLE,
				vHolder.imgArticle, vHolder.layoutDefaut);

		if (CatalogueAffichageParams.getCatalogueItemSize() != CatalogueAffichageParams.CatalogueItemSize.NO_IMAGE) {

			// Runs a database query each time a row is bound; only the first result is used.
			List<AKArticleImage> images = UIFront.getListOf(new LMBSimpleSelect<>(AKArticleImage.class, se.generateWhereClause()));
			if (images.size() > 0) {
				vHolder.imgArticle.setVisibility(View.VISIBLE);
				vHolder.layoutDefaut.setVisibility(View.GONE);

				// In VERY_SMALL mode the image height is forced to the computed item size instead
				// of the layout value.
				if (CatalogueAffichageParams.getCatalogueItemSize() == CatalogueAffichageParams.CatalogueItemSize.VERY_SMALL) {
					ViewGroup.LayoutParams params = vHolder.imgArticle.getLayoutParams();
					params.height = CatalogueAffichageParams.getItemSize(activity);
					vHolder.imgArticle.setLayoutParams(params);
				}

				// Loads the first photo's miniature from local storage as a file URI, scaled to
				// fit the view and center-cropped.
				RCPicasso.get().load("file://" + images.get(0).getMiniSizeImgPath()).fit().centerCrop().into(vHolder.imgArticle);
			} else {
				vHolder.imgArticle.setVisibility(View.GONE);
				vHolder.layoutDefaut.setVisibility(View.VISIBLE);
				LMBCategArticle categ = article.getCateg();
				if (CatalogueAffichageParams.getCatalogueItemSize() == CatalogueAffichageParams.CatalogueItemSize.VERY_SMALL) {
					ViewGroup.LayoutParams params = vHolder.layoutDefaut.getLayoutParams();
					params.height = CatalogueAffichageParams.getItemSize(activity);
					vHolder.layoutDefaut.setLayoutParams(params);

					params = vHolder.imgDefaut.getLayoutParams();
					// The placeholder icon takes half the item height, so an item size of 120
					// gives an icon of 60.
					params.height = CatalogueAffichageParams.getItemSize(activity) / 2;
					vHolder.imgDefaut.setLayoutParams(params);
				}
				if (categ != null){
					vHolder.imgDefaut.setImageDrawable(ContextCompat.getDrawable(activity, getIdImageDrawable(categ)));
					// A category colour of -1 means none is set, so the icon falls back to red.
					if (categ.getColor() != -1) {
						vHolder.imgDefaut.setColor(new ColorDrawable(categ.getColor()).getColor());
					} else {
						vHolder.imgDefaut.setColorId(R.color.ak_red);
					}
				}else{
					// Without a category the id from the article data is logged and the default
					// image with red tint is shown.
					Log_Dev.article.w(CatalogueListeAdapter.class, "initContent", "categ null, id categ "+article.getDataAsString("id_catalogue_categorie"));
					vHolder.imgDefaut.setImageDrawable(ContextCompat.getDrawable(activity, AKDisplayUtils.getIdDefautImage(null)));
					vHolder.imgDefaut.setColorId(R.color.ak_red);
				}

			}
		}

		vHolder.txtNomArticle.setText(article.getLibelle());
		int nbligne = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ARTICLE_LIBELLE_NUM_LIGN).intValue();
		// Fixes the name height to line height times the configured line count, e.g. 20 px lines
		// and 2 lines give 40 px, so rows stay the same height whatever the name length.
		vHolder.txtNomArticle.setHeight(vHolder.txtNomArticle.getLineHeight() * nbligne);
		vHolder.txtNomArticle.setMaxLines(nbligne);

		// Only this exact setting value, compared case-insensitively, gives middle truncation; any
		// other value truncates at the end.
		if (StringUtils.equalsIgnoreCase(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ARTICLE_LIBELLE_TRUNCATE), "rovercash_article_libelle_truncate_middle")) {
			vHolder.txtNomArticle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		} else {
			vHolder.txtNomArticle.setEllipsize(TextUtils.TruncateAt.END);
		}


		// The free-payment row shows no price; in double-display mode the tariff lines stay
		// INVISIBLE to keep their space, otherwise the main price layout stays INVISIBLE, so the
		// row keeps the height of the active layout.
		if (article.getKeyValue() == EncaissementLibre.ENCAISSEMENT_LIBRE.getKeyValue()) {
			if (gestionTarifSpecial && tarifDoubleAffichage) {
				vHolder.layoutPrix.setVisibility(View.GONE);

				vHolder.txtPrixArticleSurPlace.setVisibility(View.INVISIBLE);
				vHolder.txtPrixArticleEmporte.setVisibility(View.INVISIBLE);
			} else {
				vHolder.layoutPrix.setVisibility(View.INVISIBLE);
				vHolder.txtPrixArticleSurPlace.setVisibility(View.GONE);
				vHolder.txtPrixArticleEmporte.setVisibility(View.GONE);
			}
		} else {

			if (gestionTarifSpecial) {
				// Double display shows two grey lines, each price with its tariff abbreviation:
				// one for the current tariff and one for the tariff configured for catalogue
				// display.
				if (tarifDoubleAffichage) {
					vHolder.layoutPrix.setVisibility(View.GONE);
					vHolder.txtPrixArticleSurPlace.setVisibility(View.VISIBLE);
					vHolder.txtPrixArticleSurPlace.setText(CommonsCore.getResourceString(activity, R.string.prix_tarif_and_abrev, article
									.getPriceDisplay(Long.valueOf(AKDocHolder.getInstance().getCurrentIdTarif())).toPlainString(),
							AKTarifs.getAbrevTarif(AKDocHolder.getInstance().getCurrentIdTarif())));
					vHolder.txtPrixArticleSurPlace.setTextColor(ContextCompat.getColor(activity, R.color.gris));

					vHolder.txtPrixArticleEmporte.setVisibility(View.VISIBLE);
					// The configured tariff id is read as an int and widened to long.
					long idTarif = RoverCashVariableInstance.DISPLAY_TARIF_CATALOGUE.get().intValue();
					vHolder.txtPrixArticleEmporte.setText(CommonsCore.getResourceString(activity, R.string.prix_tarif_and_abrev, article
									.getPriceDisplay(Long.valueOf(idTarif)).toPlainString(), AKTarifs.getAbrevTarif(idTarif)));
					vHolder.txtPrixArticleEmporte.setTextColor(ContextCompat.getColor(activity, R.color.gris));
				} else {
					vHolder.layoutPrix.setVisibility(View.VISIBLE);
					vHolder.txtPrixArticle.setPriceArticle(article, AKDocHolder.getInstance().getCurrentIdTarif());

					// With a promo on the current tariff, the value from getNativePuProm is shown
					// struck through in grey and the main price turns red; otherwise the struck
					// view is hidden and the price is grey.
					if (article.hasPromo(AKDocHolder.getInstance().getCurrentIdTarif())) {
						vHolder.txtPrixArticleBarre.setVisibility(View.VISIBLE);
						vHolder.txtPrixArticleBarre.setTextColor(ContextCompat.getColor(activity, R.color.grey));
						// The struck view copies the main price view's paint flags and adds
						// strike-through.
						vHolder.txtPrixArticleBarre.setPaintFlags(vHolder.txtPrixArticle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						vHolder.txtPrixArticleBarre.setText(article.getNativePuProm(AKDocHolder.getInstance().getCurrentIdTarif()).toPlainString());
						vHolder.txtPrixArticle.setTextColor(ContextCompat.getColor(activity, R.color.red));
					} else {
						vHolder.txtPrixArticleBarre.setVisibility(View.GONE);
						vHolder.txtPrixArticle.setTextColor(ContextCompat.getColor(activity, R.color.gris));
					}

				}
			} else if (article.hasPromo()) {
				vHolder.layoutPrix.setVisibility(View.VISIBLE);
				vHolder.txtPrixArticleBarre.setVisibility(View.VISIBLE);
				vHolder.txtPrixArticleBarre.setText(article, true, true);
				vHolder.txtPrixArticleBarre.setTextColor(ContextCompat.getColor(activity, R.color.grey));
				vHolder.txtPrixArticle.setPriceArticle(article, AKDocHolder.getInstance().getCurrentIdTarif());
				vHolder.txtPrixArticle.setTextColor(ContextCompat.getColor(activity, R.color.red));
				vHolder.txtPrixArticleBarre.setPaintFlags(vHolder.txtPrixArticle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

			} else {
				// Plain price: the struck view is hidden and the price is set without a tariff id.
				vHolder.layoutPrix.setVisibility(View.VISIBLE);
				vHolder.txtPrixArticle.setVisibility(View.VISIBLE);
				vHolder.txtPrixArticleBarre.setVisibility(View.GONE);
				vHolder.txtPrixArticle.setPriceArticle(article);
				vHolder.txtPrixArticle.setTextColor(ContextCompat.getColor(activity, R.color.gris));
			}
		}


		// The reference mode setting both hides the reference (none) and, for any other value,
		// selects which reference getRefDependingOnConfig returns.
		if (MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_AFFICHAGE_REFERENCE_MODE).equals("rovercash_affichage_reference_none")) {
			vHolder.txtRef.setVisibility(View.GONE);
		} else {
			vHolder.txtRef.setVisibility(View.VISIBLE);
			vHolder.txtRef.setText(article.getRefDependingOnConfig(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_AFFICHAGE_REFERENCE_MODE)));
		}

		if (RoverCashVariableInstance.ROVERCASH_ARTICLE_DISPLAY_STOCK_ACTIVE.get()) {
			if (article.haveGestionStock()) {
				vHolder.txtStock.setVisibility(View.VISIBLE);
				BigDecimal stock = article.getStock();

				LMBArticlesValorisations valorisation = article.getValorisation();

				// Text is the stock label, the quantity formatted with the article's decimal
				// count, then the valuation abbreviation when that valuation is shown.
				vHolder.txtStock.setText(CommonsCore.getResourceString(activity, R.string.stock)
						+ " : " + LMBNumberDisplay.getDisplayableNumber(stock, article.getQteNbDecimales()) + ((valorisation.isShown()) ? " " + valorisation.getAbrev() : ""));
				// A stock of zero or more is grey; a negative stock such as -2 is red.
				vHolder.txtStock.setTextColor(ContextCompat.getColor(activity, (stock.compareTo(BigDecimal.ZERO) >= 0) ? R.color.gris : R.color.red));

			} else {
				vHolder.txtStock.setVisibility(View.GONE);
			}
		} else {
			vHolder.txtStock.setVisibility(View.GONE);
		}

		// Reset on every bind so the cart adds the article currently shown in this row.
		vHolder.cart.setOnClickListener(new PerformedClickListener(Log_User.Element.CATALOGUE_CLICK_AJOUTER_ARTICLE) {
			@Override
			public void performClick(View view) {
				onArticleSelectedListener.onAddArticle(article);
			}
		});

		vHolder.cart.setVisibility(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ARTICLE_DISPLAY_ADD_TO_CART_ACTIVE) ? View.VISIBLE : View.GONE);

	}


	/**
	 * Returns the category's own icon when it is not -1; otherwise, while the parent id is above
	 * zero and the parent is found, it recurses on the parent. When no ancestor has an icon, the
	 * default image comes from the last category reached, or from null if a parent lookup failed.
	 */
	private int getIdImageDrawable(LMBCategArticle categArticle){
		if(categArticle.getIconResID() != -1){
			return categArticle.getIconResID();
		} else {
			if(categArticle.getCategParentId() > 0) {
				categArticle = categArticle.getDirectParent();
				if(categArticle != null){
					return getIdImageDrawable(categArticle);
				}
			}
		}
		return AKDisplayUtils.getIdDefautImage(categArticle);
	}
}
