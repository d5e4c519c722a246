/*
 * Fills a bar chart with one bar per statistics result for the chosen period, or shows the
 * no-result view instead when all results add up to zero. The constructor does all the work. It
 * first derives the quarter's starting month from the selected date, then builds the entries, the
 * average line, an optional objective line and the axis setup. The inner formatters read the outer
 * search mode, quarter index and selected line, so the X labels depend on the period type: hours,
 * weekdays, day numbers or month names.
 */
package fr.zalritia.commons.activities.statistiques;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.charting.charts.BarChart;
import fr.zalritia.commons.charting.components.AxisBase;
import fr.zalritia.commons.charting.components.Description;
import fr.zalritia.commons.charting.components.LimitLine;
import fr.zalritia.commons.charting.components.XAxis;
import fr.zalritia.commons.charting.components.YAxis;
import fr.zalritia.commons.charting.data.BarData;
import fr.zalritia.commons.charting.data.BarDataSet;
import fr.zalritia.commons.charting.data.BarEntry;
import fr.zalritia.commons.charting.data.Entry;
import fr.zalritia.commons.charting.formatter.IAxisValueFormatter;
import fr.zalritia.commons.charting.formatter.IValueFormatter;
import fr.zalritia.commons.charting.interfaces.datasets.IBarDataSet;
import fr.zalritia.commons.charting.utils.ViewPortHandler;
import fr.zalritia.core.display.LMBNumberDisplay;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.utils.DateUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class BarChartHelper {
	private BarChart barChart;
	private Context context;
	private View noResult;
	private StatTools.SearchMode searchMode;
	private List<StatistiqueData.StatResult> results;
	private Date selectedDate;
	/**
	 * Zero-based first month of the selected date's quarter, read by the quarter axis labels.
	 */
	private int index;
	private StatistiqueData selectedLine;

	BarChartHelper(Context context, StatistiqueData selectedLine, BarChart barChart, View noResult, StatTools.SearchMode searchMode, List<StatistiqueData.StatResult> results, Date selectedDate) {
		this.context = context;
		this.selectedLine = selectedLine;
		this.barChart = barChart;
		this.searchMode = searchMode;
		this.results = results;
		this.selectedDate = selectedDate;
		this.noResult = noResult;
		// Must be set before init, because init installs the axis formatter that reads it.
		this.index = getIndexToAdd();
		init();
	}

	private void init() {
		List<BarEntry> entrys = new ArrayList<>();
		float totalCA = 0;
		float max = 0;
		for (int i = 0; i < results.size(); i++) {
			// Uses the amount or the count depending on the line's data type; each bar's X
			// position is its index in results.
			float resultValue = this.results.get(i).getResult(this.selectedLine.dataType == StatTools.DataType.AMT);
			totalCA += resultValue;
			entrys.add(new BarEntry((float) i, resultValue));
			if (resultValue > max)
				max = resultValue;
		}
		// A total of zero hides the chart, including when values of opposite sign cancel out.
		if (totalCA == 0) {
			noResult.setVisibility(View.VISIBLE);
			barChart.setVisibility(View.GONE);
			return;
		} else {
			noResult.setVisibility(View.GONE);
			barChart.setVisibility(View.VISIBLE);
		}


		// The average is taken over every result, empty ones included. For example, 0, 10 and 20
		// give 10.00 after rounding half up to two decimals. The size is never zero here, since
		// the total was non-zero.
		float avg = totalCA / this.results.size();
		Description description = new Description();
		description.setText("");
		description.setEnabled(false);
		barChart.getAxisRight().setDrawLabels(false);
		barChart.getLegend().setEnabled(false);
		barChart.setDescription(description);

		YAxis leftAxis = barChart.getAxisLeft();
		// Cleared first so that building again on the same chart does not stack lines from an
		// earlier build.
		leftAxis.removeAllLimitLines();
		LimitLine avgLimitLine = getAvgLine(new BigDecimal(avg).setScale(2, BigDecimal.ROUND_HALF_UP));

		leftAxis.addLimitLine(avgLimitLine);
		// The objective line is drawn only when a day objective exists and the value derived for
		// the search mode is not zero.
		if (selectedLine.dayObjective != null) {
			BigDecimal objectif = StatTools.getObjectiveValue(selectedLine, this.searchMode);
			if (objectif.compareTo(BigDecimal.ZERO) != 0) {
				leftAxis.addLimitLine(getObjectiveLine(objectif));
			}
		}

		XAxis xAxis = barChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);
		xAxis.setGranularity(1f);
		xAxis.setLabelCount(7);
		xAxis.setValueFormatter(new mAxisValueFormatter(context));
		// Leaves one empty slot on each side of bars 0 to size-1. Position -1 gets no quarter
		// label.
		xAxis.setAxisMinimum(-1f);
		xAxis.setAxisMaximum(this.results.size());

		BarDataSet set1 = new BarDataSet(entrys, "");
		set1.setColor(ContextCompat.getColor(context, RCCommons.getColor()));
		ArrayList<IBarDataSet> dataSets = new ArrayList<>();
		dataSets.add(set1);
		BarData data = new BarData(dataSets);
		data.setValueFormatter(new BarDataFormatter());
		data.setValueTextSize(14f);
		barChart.animateY(1000);
		barChart.setData(data);
		barChart.invalidate();
	}

	private LimitLine getAvgLine(BigDecimal decimal) {
		String value = LMBNumberDisplay.getDisplayableNumber(decimal.toPlainString());
		String newValue = context.getResources().getString(R.string.stat_activity_avg, value);
		LimitLine limitLine = new LimitLine(decimal.floatValue(), newValue);
		limitLine.setLineWidth(1f);
		limitLine.setTextColor(context.getResources().getColor(R.color.gris_clair_fonce));
		limitLine.enableDashedLine(10f, 7f, 0f);
		limitLine.setLineColor(context.getResources().getColor(R.color.gris_clair_fonce));
		limitLine.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
		limitLine.setTextSize(10f);
		return limitLine;
	}

	private LimitLine getObjectiveLine(BigDecimal decimal) {
		String value = LMBNumberDisplay.getDisplayableNumber(decimal.toPlainString());
		String newValue = context.getResources().getString(R.string.stat_activity_goal, value);
		LimitLine limitLine = new LimitLine(decimal.floatValue(), newValue);
		limitLine.setLineWidth(1f);
		limitLine.setTextColor(context.getResources().getColor(R.color.red));
		limitLine.enableDashedLine(10f, 7f, 0f);
		limitLine.setLineColor(context.getResources().getColor(R.color.red));
		limitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
		limitLine.setTextSize(10f);
		return limitLine;
	}

	private class mAxisValueFormatter implements IAxisValueFormatter {
		private Context context;

		mAxisValueFormatter(Context context) {
			this.context = context;
		}

		@Override
		public String getFormattedValue(float value, AxisBase axisBase) {
			// The float axis position is truncated to a bar index.
			int v = (int) value;
			try {
				if (searchMode == StatTools.SearchMode.DAY) {
					return v + "h";
				} else if (searchMode == StatTools.SearchMode.WEEK) {
					// Wraps into the seven day names; for example, index 8 reads name 1.
					int correctIndex = v % 7;
					return context.getResources().getString(StatTools.mDays[correctIndex]);
				} else if (searchMode == StatTools.SearchMode.MONTH) {
					// Bars start at index 0, so the day of the month is the index plus one.
					return v + 1 + "";
				} else if (searchMode == StatTools.SearchMode.TRIMESTRE && v < 3 && v != -1) {
					return context.getResources().getString(StatTools.mMonths[v + index]);
				} else if (searchMode == StatTools.SearchMode.YEAR) {
					return context.getResources().getString(StatTools.mMonths[v]);
				}
			} catch (IndexOutOfBoundsException e) {
				return "";
			}
			return "";
		}
	}

	private class BarDataFormatter implements IValueFormatter {
		@Override
		public String getFormattedValue(BigDecimal value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
			// Bars with a zero value carry no value label.
			if (value.compareTo(BigDecimal.ZERO) == 0) {
				return "";
			}
			if (selectedLine.dataType == StatTools.DataType.COUNT) {
				// Counts are shown without decimals; amounts use the current currency's number of
				// decimals.
				return LMBNumberDisplay.getDisplayableNumber(String.format(Locale.FRENCH, "%.0f", value.floatValue()));
			}
			return LMBNumberDisplay.getDisplayableNumber(value.toPlainString(), DeviseHolder.getInstance().getCurrentDevise().getNbDecimals());
		}
	}

	private int getIndexToAdd() {
		// For example, month 7 minus (7 mod 3) gives 6, the first month of its quarter.
		int month = DateUtils.getCalendarForFisrtHourOfTheDay(selectedDate).get(Calendar.MONTH);
		return  month - (month % 3);
	}
}
