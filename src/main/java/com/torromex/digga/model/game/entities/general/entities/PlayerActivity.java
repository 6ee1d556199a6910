/*
 * Keeps the player's score for each recent day, newest at index 0, and reports how much it grew
 * over about the last six days. A score is the current depth in kilometres plus a tower bonus, and
 * days come from the anti-cheat app timer. updateActivity records today's score and shifts older
 * entries toward the end once days have passed.
 */
package com.torromex.digga.model.game.entities.general.entities;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torromex.common.DateUtils;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.level.Level;
import com.torromex.mtg.model.MTGPlatform;
import com.torromex.mtg.model.config.MTGConfiguration;
import com.torromex.mtg.model.tower.Tower;

import java.io.IOException;

public class PlayerActivity {
    private static final int COUNT_DAY = 6;

    public static class DayToScore {
        public long day;
        public BBNumber score = NumberFactory.ZERO;
    }

    @JsonProperty
    private DayToScore [] days;

    /**
     * Fills every slot with today's day and current score, so a new history starts with a change
     * of zero.
     */
    public PlayerActivity(int dayCount) {
        days = new DayToScore[dayCount];
        fillWithActual(0, dayCount);
    }

    /**
     * Used by Jackson; days stays null until JSON fills it, and the other methods need it set and
     * non-empty.
     */
    public PlayerActivity() {

    }

    /**
     * Subtracts a baseline from today's score. If the oldest entry lies within six days of today,
     * it is the baseline; otherwise the loop keeps the last, that is oldest, entry inside the
     * window, and returns zero if none is found or its score is zero. For example, on day 20 with
     * entries for days 20, 18 and 10, the baseline is day 18.
     */
    @JsonIgnore
    public BBNumber getScoreChange() {
        long actualDay = getActualDay();
        BBNumber result = NumberFactory.ZERO;

        if(days[days.length - 1].day < actualDay - COUNT_DAY) {
            for (DayToScore dayToScore : days) {
                if(dayToScore.day >= actualDay - COUNT_DAY) {
                    result = dayToScore.score;
                }
            }
            if(result.compareTo(NumberFactory.ZERO) == 0) {
                return result;
            }
        } else {
            result = days[days.length - 1].score;
        }
        return days[0].score.subtract(result);
    }

    /**
     * When days have passed, entries move toward the end by that count, the oldest drop off and
     * the freed slots get today's day and current score; then index 0 takes the given score. For
     * example, with newest day 100 and today 102 the shift is 2.
     */
    @JsonIgnore
    public void setTodayScore(BBNumber score) {
        long actualDay = getActualDay();

        if(days[0].day < actualDay) {
            int shift = (int) (actualDay - days[0].day);
            shiftFor(shift);
            fillWithActual(0, shift);
        }
        days[0].score = score;
    }

    public void updateActivity() {
        setTodayScore(getActualScore());
    }

    /**
     * Runs from the end so each entry is copied before its slot is overwritten; a shift at least
     * as large as the array clears every slot.
     */
    private void shiftFor(int shift) {
        if (shift < 0) return;
        for (int i = days.length - 1; i >= 0; i--) {
            int newPosition = i + shift;

            if (newPosition < days.length) {
                days[newPosition] = days[i];
            }

            if (i < shift) {
                days[i] = null;
            }
        }
    }

    private void fillWithActual(int first, int last) {
        if (first >= last) {
            return;
        }

        BBNumber score = getActualScore();
        long day = getActualDay();

        if (last > days.length) {
            last = days.length;
        }

        for (int i = first; i < last; i++) {
            days[i] = new DayToScore();
            days[i].day = day;
            days[i].score = score;
        }
    }

    private long getActualDay() {
        return DateUtils.diffFromZero(CoreManager.getInstance().getAntiCheatManager().getAppTimer().getActualTime()).
                totalDays;
    }

    /**
     * Kilometres plus dug metres divided by 1000, so 12 km and 350 m gives 12.35, or 0 with no
     * level; when the tower platform is initialized and has a tower, tower level times the bonus
     * is added.
     */
    private BBNumber getActualScore() {
        Level currentLevel = CoreManager.getInstance().getGameManager().getState().getMine().getCurrentLevel();

        long actualLevel = ((currentLevel != null) ? currentLevel.getLevelData().getKilometers() : 0);
        BBNumber score = NumberFactory.fromDouble(actualLevel + (actualLevel >= 0 && currentLevel != null ?
                currentLevel.getDiggedMeters() : 0.0) / 1000.0);

        if (MTGPlatform.isInitialized() && MTGPlatform.getInstance().getTowerManager() != null) {
            Tower tower = MTGPlatform.getInstance().getTowerManager().getState().getTower();

            if (tower != null) {
                float scoreBonus = MTGConfiguration.getInstance().getBonusByLevel();

                score = score.add(NumberFactory.fromDouble(tower.getLevel() * scoreBonus));
            }
        }

        return score;
    }

    /**
     * Prints the stack trace and returns null when the JSON cannot be read.
     */
    public static PlayerActivity fromJson(String json) {
        ObjectMapper mapper = DiggerGame.getObjectMapper();
        mapper.enable(JsonGenerator.Feature.IGNORE_UNKNOWN);

        try {
            return mapper.readValue(json, PlayerActivity.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
