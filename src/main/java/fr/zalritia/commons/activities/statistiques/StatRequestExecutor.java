/*
 * Runs a statistics query off the main thread for the period that the search mode and start date
 * select, then hands the results and the period bounds to the listener on the main thread.
 * doInBackground builds the date list, records its bounds in from and to, and runs the statistics
 * line over the whole list. onPostExecute then reads those bounds, which AsyncTask makes visible
 * after the background step.
 */
package fr.zalritia.commons.activities.statistiques;

import android.os.AsyncTask;

import fr.zalritia.core.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StatRequestExecutor extends AsyncTask<Void, Void, List<StatistiqueData.StatResult>> {
	private StatistiqueData statistiqueData;
	private StatTools.SearchMode searchMode;
	private Date startDate;
	private Date from;
	private Date to;
	private resultListener listener;

	public StatRequestExecutor(StatistiqueData statistiqueData, StatTools.SearchMode searchMode, Date startDate, resultListener listener) {
		this.statistiqueData = statistiqueData;
		this.searchMode = searchMode;
		this.startDate = startDate;
		this.listener = listener;
	}

	@Override
	protected List<StatistiqueData.StatResult> doInBackground(Void... voids) {
		List<Date> dates = getDates();
		from = dates.get(0);
		// The reported end is the second-to-last date, so the list must hold at least two dates.
		// The last date is still passed to the query.
		to = dates.get(dates.size() - 2);
		return statistiqueData.executeForDates(dates);
	}

	@Override
	protected void onPostExecute(List<StatistiqueData.StatResult> results) {
		super.onPostExecute(results);
		this.listener.result(this.from, this.to, results);
	}

	private List<Date> getDates(){
		switch (searchMode){
			case DAY: return DateUtils.getAllDateHoursOfDay(startDate);
			case WEEK: return DateUtils.getAllDaysOfWeekForStats(startDate);
			case MONTH: return DateUtils.getAllDaysOfMonthForStats(startDate);
			case TRIMESTRE: return DateUtils.getAllMonthOfTrimestre(startDate);
			case YEAR: return DateUtils.getAllMonthOfYearForStats(startDate);
		}
		return new ArrayList<>();
	}

	public interface resultListener {
		void result(Date from, Date to, List<StatistiqueData.StatResult> results);
	}
}
