package com.db.circularcounter;

public final class R {
    public static final class attr {
        public static final int metricSize=0x7f0100a0;
        public static final int metricText=0x7f0100a1;
        public static final int range=0x7f0100a2;
        public static final int textColor=0x7f01009d;
        public static final int textSize=0x7f01009e;
        public static final int typeface=0x7f01009f;
    }
    public static final class dimen {
        public static final int metricPaddingY=0x7f080022;
        public static final int metricSize=0x7f080021;
        public static final int textSize=0x7f080020;
        public static final int width=0x7f08001f;
    }
    public static final class styleable {
        public static final int[] CircularMeter={
            0x7f01009d, 0x7f01009e, 0x7f01009f, 0x7f0100a0,
            0x7f0100a1, 0x7f0100a2
        };
        public static final int CircularMeter_metricSize=3;
        public static final int CircularMeter_metricText=4;
        public static final int CircularMeter_range=5;
        public static final int CircularMeter_textColor=0;
        public static final int CircularMeter_textSize=1;
        public static final int CircularMeter_typeface=2;
    }
}
