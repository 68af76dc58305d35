/*
 * Holds shared enums; MeasurementSystem maps stored integer codes to imperial or metric and to
 * localized labels.
 */
package com.calsavan.sugarwod.model;

import android.content.Context;

import com.calsavan.sugarwod.R;

public class Constants {
    public static enum MeasurementSystem {
        UNDEFINED   (-1),
        IMPERIAL    (0),
        METRIC      (1);

        private int val;
        public static final MeasurementSystem[] values = MeasurementSystem.values();
        private MeasurementSystem(final int value) {
            val = value;
        }
        public boolean isUndefined() {
            return val == -1;
        }
        /**
         * Indexes values by x plus one, so the declaration order must stay UNDEFINED, IMPERIAL,
         * METRIC: 0 gives IMPERIAL, 1 gives METRIC, and 2 or more throws
         * ArrayIndexOutOfBoundsException.
         */
        public static MeasurementSystem fromInteger(final Integer x) {
            if (x == -1) {
                return UNDEFINED;
            } else {
                return values[x+1];
            }
        }
        public Integer toInteger() {
            return val;
        }
        public String toString(final Context context) {
            switch (this) {
            case IMPERIAL:
                return context.getString(R.string.measurement_system_imperial);
            case METRIC:
                return context.getString(R.string.measurement_system_metric);
            case UNDEFINED:
            default:
                return context.getString(R.string.undefined_lowercase);
            }
        }
    }
}
