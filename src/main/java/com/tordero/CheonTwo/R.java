package com.tordero.CheonTwo;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class raw {
        public static final int b1=0x7f040000;
        public static final int b2=0x7f040001;
        public static final int b3=0x7f040002;
        public static final int b4=0x7f040003;
        public static final int b5=0x7f040004;
        public static final int b6=0x7f040005;
        public static final int b7=0x7f040006;
        public static final int s1=0x7f040007;
        public static final int s10=0x7f040008;
        public static final int s11=0x7f040009;
        public static final int s12=0x7f04000a;
        public static final int s13=0x7f04000b;
        public static final int s14=0x7f04000c;
        public static final int s15=0x7f04000d;
        public static final int s16=0x7f04000e;
        public static final int s17=0x7f04000f;
        public static final int s18=0x7f040010;
        public static final int s19=0x7f040011;
        public static final int s2=0x7f040012;
        public static final int s20=0x7f040013;
        public static final int s3=0x7f040014;
        public static final int s4=0x7f040015;
        public static final int s5=0x7f040016;
        public static final int s6=0x7f040017;
        public static final int s7=0x7f040018;
        public static final int s8=0x7f040019;
        public static final int s9=0x7f04001a;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
    }
}
