/*
 * Holds the styleable table for the page indicator view: an array of 16 attribute ids and 16 named
 * index constants, from 0 to 15. The constants give positions within that array. Styled attributes
 * are returned in array order, so an index picks out the value of one attribute.
 */
package com.rd.res;

public final class ResourceIds {
    public static final class PageIndicatorStyleable {
        /**
         * The constants are not listed in index order; for example, orientation is 0 and rtl_mode
         * is 15. Each value must match its attribute's position in the array below.
         */
        public static final int PageIndicatorView_piv_animationDuration = 0x0000000D;
        public static final int PageIndicatorView_piv_animationType = 0x0000000E;
        public static final int PageIndicatorView_piv_autoVisibility = 0x00000009;
        public static final int PageIndicatorView_piv_count = 0x00000003;
        public static final int PageIndicatorView_piv_dynamicCount = 0x00000004;
        public static final int PageIndicatorView_piv_interactiveAnimation = 0x0000000C;
        public static final int PageIndicatorView_piv_orientation = 0x00000000;
        public static final int PageIndicatorView_piv_padding = 0x00000006;
        public static final int PageIndicatorView_piv_radius = 0x00000005;
        public static final int PageIndicatorView_piv_rtl_mode = 0x0000000F;
        public static final int PageIndicatorView_piv_scaleFactor = 0x00000008;
        public static final int PageIndicatorView_piv_select = 0x00000002;
        public static final int PageIndicatorView_piv_selectedColor = 0x0000000B;
        public static final int PageIndicatorView_piv_strokeWidth = 0x00000007;
        public static final int PageIndicatorView_piv_unselectedColor = 0x0000000A;
        public static final int PageIndicatorView_piv_viewPager = 0x00000001;
        /**
         * The entries must stay in this order; moving one changes which attribute each index
         * constant reads.
         */
        public static final int[] PageIndicatorView = new int[]{
                0x7f010125,
                0x7f010126,
                0x7f010127,
                0x7f010128,
                0x7f010129,
                0x7f01012a,
                0x7f01012b,
                0x7f01012c,
                0x7f01012d,
                0x7f01012e,
                0x7f01012f,
                0x7f010130,
                0x7f010131,
                0x7f010132,
                0x7f010133,
                0x7f010134
        };
    }
}
