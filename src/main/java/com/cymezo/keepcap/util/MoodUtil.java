/*
 * Turns age, gender and smile values from the face engine into indices of string-array sections.
 * band counts how many bounds a value exceeds, and the gender rules pick an offset into one flat
 * list of noun sections.
 */
package com.cymezo.keepcap.util;

import com.gallenia.YuMeiRenMain;

/**
 * Maps a face's attributes to the index of its section in R.array.mood_noun, mood_adj and
 * mood_sentence_single.
 */
public class MoodUtil {

    // Below this gender confidence (percent) the gender counts as uncertain.
    private static final int CONFIDENT_GENDER = 60;

    // Upper bounds of the age bands 1 to 5; band 6 is everything above.
    private static final int[] AGE_BANDS = {12, 17, 24, 34, 49};

    // Smile (percent) bounds of sections 1 and 2; section 3 is everything above.
    private static final int[] SMILE_BANDS = {20, 60};

    /**
     * Bounds are inclusive upper limits: age 12 is band 0, 13 is band 1, and 50 is band 5.
     */
    private static int band(int value, int[] bounds) {
        int band = 0;
        while (band < bounds.length && value > bounds[band]) {
            band++;
        }
        return band;
    }

    /**
     * mood_noun lists noun_section_1_1 to 1_6 (certain male, by age band), 2_4 (uncertain male),
     * 3_1 to 3_4 (certain female, bands 4 to 6 sharing 3_4) and 4_3, 4_4 (uncertain female, up to
     * band 3 and above it).
     */
    public static int getNounSection(int age, int gender, int genderConf) {
        int ageBand = band(age, AGE_BANDS);
        // A confidence of exactly 60 counts as certain.
        boolean certain = genderConf >= CONFIDENT_GENDER;
        // Any gender other than GENDER_MALE takes the female rules.
        if (gender == YuMeiRenMain.GENDER_MALE) {
            // Every uncertain male shares index 6, whatever the age.
            return certain ? ageBand : 6;
        }
        if (certain) {
            // Certain females start at index 7, and age bands 3 to 5 all map to 10.
            return 7 + Math.min(ageBand, 3);
        }
        // Uncertain females aged 24 or less get 11, older ones 12.
        return ageBand <= 2 ? 11 : 12;
    }

    // mood_adj lists adj_section_1 to 3, from a straight face to a broad smile.
    public static int getAdjSection(int smile) {
        // Smile 20 is section 0, 21 is section 1, and 61 is section 2.
        return band(smile, SMILE_BANDS);
    }

    // mood_sentence_single lists mood_sentence_single_section_1 to 3 by the same smile bands.
    public static int getSentenceSection(int smile) {
        return band(smile, SMILE_BANDS);
    }
}
