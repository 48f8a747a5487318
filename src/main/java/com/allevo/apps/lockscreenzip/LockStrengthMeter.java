/*
 * Maps pattern length to one of four ratings: under 4 cells is WEAK, 4 or 5 AVERAGE, 6 or 7 GOOD,
 * and 8 or more EXCELLENT, so a 5-cell pattern rates AVERAGE.
 */
package com.allevo.apps.lockscreenzip;

import com.allevo.apps.lockscreenzip.LockPatternView.Cell;

import java.util.List;

/**
 * Rates a pattern by the number of dots it joins.
 */
public class LockStrengthMeter {
    public enum Strength {
        WEAK, AVERAGE, GOOD, EXCELLENT
    }

    public Strength calculateStrength(List<Cell> pattern) {
        int size = pattern.size();
        if (size < 4) {
            return Strength.WEAK;
        } else if (size < 6) {
            return Strength.AVERAGE;
        } else if (size < 8) {
            return Strength.GOOD;
        }
        return Strength.EXCELLENT;
    }
}
