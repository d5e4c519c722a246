/*
 * Turns statistics results into a pie chart split by root article category, client category or
 * brand, chosen from the type of the statistics line. Each entry builder looks up the record
 * behind a result id, keeps only positive results, sets thereIsValues when at least one slice
 * remains, and hands the slices to initPieChart. initPieChart either shows the no-result view or
 * styles and draws the chart, its slices and its legend; slice values are shown as prices through
 * PriceFormatter. A statistics line of any other type builds nothing, so neither the chart nor the
 * no-result view is touched.
 */
package fr.zalritia.commons.activities.statistiques;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import fr.zalritia.commons.R;
import fr.zalritia.commons.charting.charts.PieChart;
import fr.zalritia.commons.charting.components.AxisBase;
import fr.zalritia.commons.charting.components.Description;
import fr.zalritia.commons.charting.components.Legend;
import fr.zalritia.commons.charting.data.Entry;
import fr.zalritia.commons.charting.data.PieData;
import fr.zalritia.commons.charting.data.PieDataSet;
import fr.zalritia.commons.charting.data.PieEntry;
import fr.zalritia.commons.charting.formatter.IAxisValueFormatter;
import fr.zalritia.commons.charting.formatter.IValueFormatter;
import fr.zalritia.commons.charting.utils.ViewPortHandler;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.MetaFilter.LMBConstructeur;
import fr.zalritia.core.model.clients.LMBClientCategorie;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Classe utilitaire permettant de détailler les élements d'un PieChart.
 */
public class PieChartHepler {
	private List<StatistiqueData.StatResult> results;
	private PieChart pieChart;
	/**
	 * Set by the entry builders before initPieChart reads it to choose between the chart and the
	 * no-result view.
	 */
	private boolean thereIsValues;
	private Context context;
	private StatistiqueData statLine;
	private View noResult;

	public PieChartHepler(Context context, PieChart pieChart, StatistiqueData statLine, List<StatistiqueData.StatResult> results, View noResult) {
		this.context = context;
		this.pieChart = pieChart;
		this.statLine = statLine;
		this.results = results;
		this.noResult = noResult;
		this.thereIsValues = false;
		initEntries();
	}

	private void initEntries() {
		if (this.statLine instanceof StatistiqueData.StatCACateg) {
			initCategArticleEntries();
		} else if (this.statLine instanceof StatistiqueData.StatCAClients) {
			initCategClientEntries();
		} else if (this.statLine instanceof StatistiqueData.StatCAMarques) {
			initBrandEntries();
		}
	}

	/**
	 * Initialise les éléments du PieChart en fonction des catégories d'articles.
	 */
	private void initCategArticleEntries() {
		List<PieEntry> entries = new ArrayList<>();
		HashMap categValues = new HashMap<>();
		for (int i = 0; i < this.results.size(); i++) {
			// A result whose article category is not found is skipped rather than labelled.
			LMBCategArticle categArticle = (LMBCategArticle) UIFront.getById(new LMBSimpleSelectById(LMBCategArticle.class, this.results.get(i).id));
			if (categArticle != null && this.results.get(i).getResult() > 0) {
				// Sub-categories are merged into their root and keyed by the root's label. For
				// example, two children worth 5 and 3 under the same root give one slice of 8. Two
				// roots with the same label also end up in one slice.
				categArticle = categArticle.getParentRacine();
				categValues.put(categArticle.getLibelle(this.context), GetterUtil.getFloat(categValues, categArticle.getLibelle(this.context), 0f) + this.results.get(i).getResult());
			}
		}

		if (!categValues.isEmpty()) {
			this.thereIsValues = true;
			for (String key : (Set<String>) categValues.keySet()) {
				entries.add(new PieEntry(((Float) categValues.get(key)).floatValue(), key));
			}
		}
		initPieChart(entries);
	}

	/**
	 * Initialise les éléments du PieChart en fonction des catégories de clients.
	 */
	private void initCategClientEntries() {
		List<PieEntry> entries = new ArrayList<>();
		for (int i = 0; i < this.results.size(); i++) {
			StatistiqueData.StatResult result = this.results.get(i);
			if (result.getResult(false) > 0) {
				LMBClientCategorie categClient = (LMBClientCategorie) UIFront.getById(new LMBSimpleSelectById(LMBClientCategorie.class, result.id));
				// A client category that is not found still gets a slice, under the undefined
				// label, instead of being dropped.
				entries.add(new PieEntry(result.getResult(), categClient != null ? categClient.getLib() : this.context.getResources().getString(R.string.undefined)));
			}
		}
		if (entries.size() > 0) {
			this.thereIsValues = true;
		}
		initPieChart(entries);
	}

	/**
	 * Initialise les éléments du PieChart en fonction des marques.
	 */
	private void initBrandEntries() {
		List<PieEntry> entries = new ArrayList<>();
		for (int i = 0; i < this.results.size(); i++) {
			StatistiqueData.StatResult result = this.results.get(i);
			if (result.getResult() > 0) {
				LMBConstructeur categClient = (LMBConstructeur) UIFront.getById(new LMBSimpleSelectById(LMBConstructeur.class, result.id));
				// A brand that is not found is likewise labelled undefined.
				entries.add(new PieEntry(result.getResult(), categClient != null ? categClient.getLibelle() : this.context.getResources().getString(R.string.undefined)));
			}
		}
		if (entries.size() > 0) {
			this.thereIsValues = true;
		}
		initPieChart(entries);
	}

	/**
	 * Initialise le Pie Chart, applique le style et les paramètres.
	 *
	 * @param entries les éléments à afficher dans le PieChart
	 */
	private void initPieChart(List<PieEntry> entries) {
		// With no slices, the chart is hidden, the no-result view is shown and all styling is
		// skipped.
		if (!this.thereIsValues) {
			this.noResult.setVisibility(View.VISIBLE);
			this.pieChart.setVisibility(View.GONE);
			return;
		} else {
			noResult.setVisibility(View.GONE);
			pieChart.setVisibility(View.VISIBLE);
		}
		// Slices show raw values formatted as prices, not percentages.
		pieChart.setUsePercentValues(false);

		Description description = new Description();
		description.setText("");
		pieChart.setDescription(description);

		pieChart.setExtraOffsets(5, 10, 5, 5);

		pieChart.setDragDecelerationFrictionCoef(0.95f);

		PieDataSet dataSet = new PieDataSet(entries, "");

		dataSet.setSliceSpace(3f);
		dataSet.setSelectionShift(5f);
		dataSet.setDrawValues(true);

		ArrayList<Integer> colors = new ArrayList<>();

		// The fixed colour table is handed to the data set in its declared order.
		for (int c : RC_COLORS)
			colors.add(c);

		dataSet.setColors(colors);
		PieData data = new PieData(dataSet);
		data.setValueFormatter(new PriceFormatter());
		data.setValueTextSize(21f);
		data.setValueTextColor(Color.WHITE);
		pieChart.setData(data);

		pieChart.setDrawHoleEnabled(true);
		pieChart.setHoleColor(Color.WHITE);

		pieChart.setTransparentCircleColor(Color.WHITE);
		pieChart.setTransparentCircleAlpha(110);

		pieChart.setHoleRadius(58f);
		pieChart.setTransparentCircleRadius(61f);

		pieChart.animateXY(700, 700);

		pieChart.setDrawCenterText(true);

		Legend legend = pieChart.getLegend();
		legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
		legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
		legend.setXEntrySpace(12f);
		legend.setYEntrySpace(0f);
		legend.setTextSize(17f);
		legend.setYOffset(0f);

		pieChart.setRotationAngle(0);
		pieChart.setRotationEnabled(true);
		pieChart.setHighlightPerTapEnabled(true);

		// Slice names are left to the legend, so only the values are drawn on the slices.
		pieChart.setDrawEntryLabels(false);

		// Clears any highlight left over from an earlier data set.
		pieChart.highlightValues(null);

		pieChart.invalidate();
	}

	/**
	 * Serves both as a value formatter and as an axis formatter; a zero value gets no text in
	 * either case.
	 */
	public class PriceFormatter implements IValueFormatter, IAxisValueFormatter {
		@Override
		public String getFormattedValue(float value, AxisBase axisBase) {
			if (value == 0) {
				return "";
			}
			return LMBPriceDisplay.getDisplayablePriceWithDevise(new BigDecimal(value));
		}

		@Override
		public String getFormattedValue(BigDecimal value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
			if (value.compareTo(BigDecimal.ZERO) == 0) {
				return "";
			}
			return LMBPriceDisplay.getDisplayablePriceWithDevise(value);
		}
	}

	public static final int[] RC_COLORS = new int[]{
			Color.rgb(238, 108, 77),
			Color.rgb(51, 49, 46),
			Color.rgb(1, 177, 154),
			Color.rgb(243, 141, 104),
			Color.rgb(102, 44, 145),
	};
}
