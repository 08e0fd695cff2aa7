package com.obrilio.batak.constants;

/**
 * Score ranges of the 12 levels (Er ... Mareşal, BaseActivity.getLevelName): row i is {min, max} of
 * level i + 1, both inclusive. The ranges follow each other from 0, and each is wider than the one
 * before; above 1000069 the level stays 12.
 */
public class ScoreConstants {

    public static final int[][] levelPoints = {
            {0, 69},
            {70, 269},
            {270, 769},
            {770, 1769},
            {1770, 4269},
            {4270, 9269},
            {9270, 19269},
            {19270, 49269},
            {49270, 99269},
            {99270, 249269},
            {249270, 500069},
            {500070, 1000069}
    };
}
