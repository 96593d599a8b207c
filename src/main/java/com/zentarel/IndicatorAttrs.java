/*
 * Holds styleable attribute tables for two page indicator views. Each int array lists attribute
 * resource ids, and each index constant gives the position of one attribute within its array, for
 * reading values from obtained styled attributes.
 */
package com.zentarel;

public final class IndicatorAttrs {
    public static final class Styleable {
        public static final int FlycoPageIndicaor_fpi_cornerRadius = 0;
        public static final int FlycoPageIndicaor_fpi_gap = 1;
        public static final int FlycoPageIndicaor_fpi_height = 2;
        public static final int FlycoPageIndicaor_fpi_isSnap = 3;
        public static final int FlycoPageIndicaor_fpi_selectColor = 4;
        public static final int FlycoPageIndicaor_fpi_selectRes = 5;
        public static final int FlycoPageIndicaor_fpi_strokeColor = 6;
        public static final int FlycoPageIndicaor_fpi_strokeWidth = 7;
        public static final int FlycoPageIndicaor_fpi_unselectColor = 8;
        public static final int FlycoPageIndicaor_fpi_unselectRes = 9;
        public static final int FlycoPageIndicaor_fpi_width = 10;

        /**
         * Entry order must match the index constants above: constant 0 through 10 address these
         * eleven ids in declaration order.
         */
        public static final int[] FlycoPageIndicaor = {
                2130968802, 2130968803, 2130968804,
                2130968805, 2130968806, 2130968807,
                2130968808, 2130968809,
                2130968810, 2130968811,
                2130968812
        };

        /**
         * These indices address the second array, which has no select or unselect resource
         * attributes, so its stroke and unselect entries sit at lower positions than in the first
         * table.
         */
        public static final int RoundCornerIndicaor_rci_cornerRadius = 0;
        public static final int RoundCornerIndicaor_rci_gap = 1;
        public static final int RoundCornerIndicaor_rci_height = 2;
        public static final int RoundCornerIndicaor_rci_isSnap = 3;
        public static final int RoundCornerIndicaor_rci_selectColor = 4;
        public static final int RoundCornerIndicaor_rci_strokeColor = 5;
        public static final int RoundCornerIndicaor_rci_strokeWidth = 6;
        public static final int RoundCornerIndicaor_rci_unselectColor = 7;
        public static final int RoundCornerIndicaor_rci_width = 8;

        /**
         * Nine ids, one for each index constant 0 through 8.
         */
        public static final int[] RoundCornerIndicaor = {
                2130969023, 2130969024, 2130969025,
                2130969026, 2130969027, 2130969028,
                2130969029, 2130969030, 2130969031
        };
    }
}
