/*
 * Models a savings goal: target amount, amount saved, dates, subgoals and per-user contributions
 * decoded from the server. Amount getters derive remaining and percentage values from total and
 * saved. The date getters measure from the current time to dateTarget through Utils, so their
 * results shift as time passes. The getNeedToSave methods divide the remaining amount by the
 * periods left and fall back to the whole amount when none remain. fromJSON and toJSONObject
 * convert to and from server JSON with amounts in cents, and clone copies a goal by running it
 * through both.
 */
package com.ixvofen.upsave.entities;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixvofen.upsave.Formatter;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.Utils;
import com.ixvofen.upsave.network.Decoder;
import com.ixvofen.upsave.services.UserService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Goal {
    public long id;
    public Date dateCreated;
    public Date dateUpdated;
    public Date dateStart;
    public Date dateTarget;
    public Date dateComplete;
    public String name;
    public String photoUrl;
    public double total;
    public double saved;
    public List<SubGoal> subgoals = new ArrayList<>();
    public List<GoalUser> userSaving = new ArrayList<>();

    /**
     * Neither read by fromJSON nor written by toJSONObject, so a clone always has it null.
     */
    public Bitmap img;


    public List<User> usersInGoal= new ArrayList<>();
    public List<TransactionStats> transactionStats= new ArrayList<>();

    /**
     * Interval codes for getLeft and getNeedToSave; they also index NEED_TO_SAVE_DESC_RES, so they
     * must stay 0 to 4 in this order.
     */
    public static final int DAYS = 0;
    public static final int WEEKS = 1;
    public static final int FORTNIGHTS = 2;
    public static final int MONTHS = 3;
    public static final int YEARS = 4;

    public static final int[] NEED_TO_SAVE_DESC_RES = { R.string.need_to_save_daily,R.string.need_to_save_weekly,R.string.need_to_save_fortnightly,R.string.need_to_save_monthly,R.string.need_to_save_yearly};

    @Override
    public String toString() {
        // Delegates to getName, so a null name shows as "untitled".
        return getName();
    }

    public String getName() {
        if (name == null) {
            return "untitled";
        } else {
            return name;
        }
    }



    public String getUserSavedFormatted(int i, Context context) {
        return Formatter.formatPriceCurrencyShort(userSaving.get(i).saved, UserService.getPreferredCurrency(context));
    }

    public int getUserSavedPercent(int i) {
        // With total 0 the raw saved*100 is returned, so 5 gives 500. Otherwise saved 30 of total
        // 120 gives 25, and the int cast truncates any fraction.
        return (int) (total==0? (userSaving.get(i).saved * 100) : ((userSaving.get(i).saved * 100) / total));

    }

    public String getTotalFormatted(Context context) {
        return Formatter.formatPriceCurrencyShort(total, UserService.getPreferredCurrency(context));
    }

    public String getSavedFormatted(Context context) {
        return Formatter.formatPriceCurrencyShort(saved, UserService.getPreferredCurrency(context));
    }

    public int getSavedPercent() {
        // Same rule as getUserSavedPercent: 45 saved of 60 gives 75, and over-saving exceeds 100.
        return (int) (total==0? (saved * 100) : ((saved * 100) / total));
    }

    public double getLeftAmount() {
        // Clamped so a goal saved past its total never reports a negative remainder.
        if (saved > total) {
            return 0d;
        }
        return total - saved;
    }


    /**
     * Each call measures from a fresh new Date(), so the count can change between calls; an
     * interval outside 0 to 4 returns 0.
     */
    public int getLeft(final int interval) {
        if (dateTarget == null) {
            return 0;
        }

        switch (interval) {
            case DAYS:
                return Utils.daysBetween(new Date(), dateTarget);
            case WEEKS:
                return Utils.weeksBetween(new Date(), dateTarget);
            case FORTNIGHTS:
                return Utils.fortnightsBetween(new Date(), dateTarget);
            case Goal.MONTHS:
                return Utils.monthsBetween(new Date(), dateTarget);
            case Goal.YEARS:
                return Utils.yearsBetween(new Date(), dateTarget);
        }

        return 0;
    }
    public double getNeedToSave(final int interval) {
        // A null target returns 0 here. getNeedToSaveDaily and its siblings instead return the
        // full remainder, because their getters report 0 periods.
        if (dateTarget == null) {
            return 0;
        }
        double leftAmount=getLeftAmount();


        int left=getLeft(interval);
        // With no period left the whole remainder is due now; otherwise 300 left over 4 weeks
        // gives 75 per week.
        if(left==0){
            return leftAmount;
        }
        return leftAmount/left;
    }





    public boolean isExpired() {
        // True only when Utils.daysBetween reports a negative count; a null dateTarget counts as 0
        // days and is never expired.
        return getDaysLeft() < 0;
    }

    public int getDaysLeft() {
        if (dateTarget == null) {
            return 0;
        }
        return Utils.daysBetween(new Date(), dateTarget);
    }

    public int getMonthsLeft() {
        if (dateTarget == null) {
            return 0;
        }
        return Utils.monthsBetween(new Date(), dateTarget);
    }

    public int getWeeksLeft() {
        if (dateTarget == null) {
            return 0;
        }
        return Utils.weeksBetween(new Date(), dateTarget);
    }

    public int getFortnightsLeft() {
        if (dateTarget == null) {
            return 0;
        }
        return Utils.fortnightsBetween(new Date(), dateTarget);
    }

    public int getYearsLeft() {
        if (dateTarget == null) {
            return 0;
        }
        return Utils.yearsBetween(new Date(), dateTarget);
    }

    public int getDaysDone() {
        if (dateStart == null) {
            return 0;
        }
        return Utils.daysBetween(dateStart, new Date());
    }

    public double getNeedToSaveDaily() {
        // Same zero-period fallback as getNeedToSave, which also covers a null dateTarget.
        if (getDaysLeft() == 0) {
            return getLeftAmount();
        }
        return getLeftAmount() / getDaysLeft();
    }

    public double getNeedToSaveWeekly() {
        if (getWeeksLeft() == 0) {
            return getLeftAmount();
        }
        return getLeftAmount() / getWeeksLeft();
    }

    public double getNeedToSaveFortnight() {
        if (getFortnightsLeft() == 0) {
            return getLeftAmount();
        }
        return getLeftAmount() / getFortnightsLeft();
    }

    public double getNeedToSaveMonthly() {
        if (getMonthsLeft() == 0) {
            return getLeftAmount();
        }
        return getLeftAmount() / getMonthsLeft();
    }

    public double getNeedToSaveYearly() {
        if (getYearsLeft() == 0) {
            return getLeftAmount();
        }
        return getLeftAmount() / getYearsLeft();
    }

    public int getDaysTotal() {
        if (dateStart == null) {
            return 0;
        }
        if (dateTarget == null) {
            return 0;
        }
        return Utils.daysBetween(dateStart, dateTarget);
    }

    public String getTargetDateFormatted(Context context) {
        if (dateTarget == null) {
            return "";
        }
        return Formatter.formatDate(dateTarget, context);
    }

    public String getCompleteDateFormatted(Context context) {
        if (dateComplete == null) {
            return "";
        }
        return Formatter.formatDate(dateComplete, context);
    }


    public int getPercentDate() {
        if (dateTarget == null) {
            return 0;
        }
        if (dateStart == null) {
            return 0;
        }
        // Start and target on the same day would divide by zero, so such a goal reads as fully
        // elapsed.
        if (getDaysTotal() == 0) {
            return 100;
        }
        // Integer math: 15 of 60 days gives 25. The result is not clamped, so it passes 100 after
        // the target date.
        return (getDaysDone() * 100) / getDaysTotal();
    }


    /**
     * Same null checks that getPercentDate makes, so callers can tell a real 0 percent from
     * missing dates.
     */
    public boolean isDateCalculationAvailable() {
        if (dateTarget == null) {
            return false;
        }
        if (dateStart == null) {
            return false;
        }
        return true;
    }

    public void fromJSON(JSONObject parent) {
        JSONArray subgoalsJSON;
        try {
            // Fields are assigned in order inside one try, so a JSONException leaves the later
            // fields at their old values.
            this.id = Decoder.getLong(parent,"id");
            this.name = Decoder.getString(parent,"name");
            this.dateCreated= Decoder.getDate(parent,"created_at");
            this.dateUpdated=Decoder.getDate(parent,"updated_at");
            this.dateTarget=Decoder.getDate(parent,"target_date");
            this.dateComplete=Decoder.getDate(parent,"complete_date");
            this.dateStart=Decoder.getDate(parent,"start_date");

            this.total = Decoder.getLong(parent,"total") * 0.01;
            this.saved = Decoder.getLong(parent,"saved") * 0.01;
            this.photoUrl=Decoder.getString(parent,"photo_url");

            // Subgoals, user savings, users and stats are appended to the existing lists, so
            // decoding into a goal that already holds entries adds to them.
            if (parent.has("subgoals")) {
                subgoalsJSON = (JSONArray) parent.get("subgoals");
                for (int i = 0; i < subgoalsJSON.length(); i++) {
                    JSONObject subgoalJSON = subgoalsJSON.getJSONObject(i);
                    SubGoal subGoal = new SubGoal();
                    subGoal.fromJSON(subgoalJSON);
                    // Set after SubGoal.fromJSON, so each subgoal carries this goal's id whatever
                    // its JSON holds.
                    subGoal.goalId = this.id;
                    this.subgoals.add(subGoal);
                }
            }

            //users saving
            if (parent.has("user_saving")) {
                JSONArray allUserSavingJSON = (JSONArray) parent.get("user_saving");
                for (int i = 0; i < allUserSavingJSON.length(); i++) {
                    JSONObject userSavingJSON = allUserSavingJSON.getJSONObject(i);
                    GoalUser userSaving = new GoalUser();
                    userSaving.fromJSON(userSavingJSON);
                    this.userSaving.add(userSaving);
                }
            }

            //users
            if (parent.has("users")) {
                JSONArray allUsersJSON = (JSONArray) parent.get("users");
                for (int i = 0; i < allUsersJSON.length(); i++) {
                    JSONObject userJSON = allUsersJSON.getJSONObject(i);
                    User user = new User();
                    user.fromJSON(userJSON);
                    this.usersInGoal.add(user);
                }
            }

            //stats
            if (parent.has("stats")) {
                JSONArray statsJSON = (JSONArray) parent.get("stats");
                for (int i = 0; i < statsJSON.length(); i++) {
                    JSONObject statJSON = statsJSON.getJSONObject(i);
                    TransactionStats stat = new TransactionStats();
                    stat.fromJSON(statJSON);
                    transactionStats.add(stat);
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only id, name, photo, target and start dates, total and subgoals; saved,
     * dateComplete, user savings, users and stats are left out.
     */
    public JSONObject toJSONObject() {
        JSONObject item = new JSONObject();
        try {
            // The default 0 id of a new Goal is left out.
            if (this.id != 0) {
                item.put("id", this.id);
            }
            // getName sends "untitled" instead of null.
            item.put("name", this.getName());

            item.put("photo_url",this.photoUrl);
            // Null dates are sent as explicit JSON nulls rather than omitted.
            if (dateTarget == null) {
                item.put("target_date", JSONObject.NULL);
            } else {
                item.put("target_date", Decoder.toStringDate(dateTarget));
            }
            if (dateStart == null) {
                item.put("start_date", JSONObject.NULL);
            } else {
                item.put("start_date", Decoder.toStringDate(dateStart));
            }

            // Long cents, rounded to the nearest cent.
            item.put("total", Math.round(this.total * 100));


            //SUBGOALS
            if (subgoals.size() > 0) {
                JSONArray jsonSubGoals = new JSONArray();
                int sortId = 0;
                for (int i = 0; i < subgoals.size(); i++) {
                    // Renumbers sortId from 0 in list order on the live subgoals, so serializing
                    // also changes this goal.
                    subgoals.get(i).sortId = (sortId++);
                    JSONObject subgoal = subgoals.get(i).toJSONObject();
                    jsonSubGoals.put(subgoal);
                }
                item.put("subgoals", jsonSubGoals);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return item;
    }


    @Override
    public Goal clone() {
        Goal newGoal = new Goal();
        // The copy holds only what toJSONObject writes, so saved, user lists, stats and img are
        // not taken from this goal. The call also renumbers this goal's subgoal sortIds.
        newGoal.fromJSON(this.toJSONObject());
        return newGoal;
    }
}
