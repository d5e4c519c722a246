/*
 * Keeps a running count per decimal value inside a caller-supplied JSON object whose entries sit
 * under keys "0", "1", "2" and so on, each holding a value and a count. incrementValue either adds
 * to an existing entry's count or appends a new entry. getValuesByOccurence reads those entries
 * back. The object is held by reference, so changes show through getPrefUser and the caller's own
 * handle.
 */
package fr.zalritia.core.model.payment.journal_user;

import android.util.Pair;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PrefTicketRestaurant
{
    public static final String VALEUR = "valeur";
    public static final String COUNT = "count";

    private JSONObject prefUser;

    public PrefTicketRestaurant(JSONObject prefUser)
    {
        this.prefUser = prefUser;
    }

    /**
     * Matches with BigDecimal.compareTo, so 5 and 5.00 count as the same value, and only the first
     * match is updated. Keys are probed only from "0" up to length() minus one, so entries under
     * other keys are neither matched nor counted.
     */
    public void incrementValue(BigDecimal valTR, int qt)
    {
        for(int i = 0; i<prefUser.length(); i++)
        {
            try
            {
                if (prefUser.has(String.valueOf(i))) {
                    JSONObject currentPrefTr = prefUser.getJSONObject(String.valueOf(i));
                    if (currentPrefTr.has(VALEUR) && new BigDecimal(String.valueOf(currentPrefTr.get(VALEUR))).compareTo(valTR) == 0 && currentPrefTr.has(COUNT)) {
                        int currentCount = currentPrefTr.getInt(COUNT);
                        currentPrefTr.put(COUNT, currentCount+qt);
                        prefUser.put(String.valueOf(i), currentPrefTr);
                        return;
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

        }

        // With no match, the entry is appended under key length(); for example, with keys "0" and
        // "1" it goes under "2".
        JSONObject newValue = new JSONObject();
        try
        {
            newValue.put(VALEUR, valTR);
            newValue.put(COUNT, qt);
            prefUser.put(String.valueOf(prefUser.length()), newValue);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public List<BigDecimal> getValuesByOccurence()
    {
        List<BigDecimal> res = new ArrayList<>();
        List<Pair<BigDecimal, Integer>> currentList = new ArrayList<>();
        for(int i = 0; i<prefUser.length(); i++)
        {
            try
            {
                if (prefUser.has(String.valueOf(i))) {
                    JSONObject currentPrefTr = prefUser.getJSONObject(String.valueOf(i));
                    if (currentPrefTr.has(VALEUR) && currentPrefTr.has(COUNT)) {
                        currentList.add(new Pair<>(new BigDecimal(String.valueOf(currentPrefTr.get(VALEUR))), currentPrefTr.getInt(COUNT)));
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        // Keep the three most used values, then return them in ascending order
        Collections.sort(currentList, (o1, o2) -> Integer.compare(o2.second, o1.second));
        // With fewer than three entries, every entry is kept.
        List<Pair<BigDecimal, Integer>> sub = currentList.subList(0, currentList.size() >= 3 ? 3 : currentList.size());
        for(Pair<BigDecimal, Integer> currentPair : sub)
        {
            res.add(currentPair.first);
        }
        Collections.sort(res, (o1, o2) -> o1.compareTo(o2));
        return res;
    }

    public JSONObject getPrefUser()
    {
        return prefUser;
    }
}
