/*
 * Integer constants for Android resources: index positions and attribute id arrays for font
 * families, plus view ids. Nothing here is computed. Each index constant names a position in the
 * array whose name it starts with, so indices and arrays must change together.
 */
package com.zentarel;

public final class ResourceIds { 
	/**
	 * Each array lists attribute ids, and each constant prefixed with the array's name is an index
	 * into that array.
	 */
	public static final class FontFamilyAttrs { 
		// indices into FontFamilyFont
		public static final int FontFamilyFont_android_font = 0;
		/**
		 * The indices do not follow declaration order: fontWeight is 1 and fontStyle is 2. So
		 * FontFamilyFont[2] holds the android fontStyle entry.
		 */
		public static final int FontFamilyFont_android_fontStyle = 2;
		public static final int FontFamilyFont_android_fontWeight = 1;
		public static final int FontFamilyFont_font = 3;
		public static final int FontFamilyFont_fontStyle = 4;
		public static final int FontFamilyFont_fontWeight = 5;
		// indices into FontFamily
		public static final int FontFamily_fontProviderAuthority = 0;
		public static final int FontFamily_fontProviderCerts = 1;
		public static final int FontFamily_fontProviderFetchStrategy = 2;
		public static final int FontFamily_fontProviderFetchTimeout = 3;
		public static final int FontFamily_fontProviderPackage = 4;
		public static final int FontFamily_fontProviderQuery = 5;

		/**
		 * Six entries, one for each index from FontFamily_fontProviderAuthority (0) to
		 * FontFamily_fontProviderQuery (5).
		 */
		public static final int[] FontFamily = {
				2130968787, 2130968788, 2130968789, 2130968790,
				2130968791, 2130968792
		};
		/**
		 * Six entries. The android-prefixed indices 0 to 2 read the first three, and the
		 * unprefixed font, fontStyle and fontWeight indices 3 to 5 read the last three.
		 */
		public static final int[] FontFamilyFont = {
				16844082, 16844083, 16844095, 2130968785,
				2130968793, 2130968794
		}; 
	};

	/**
	 * Standalone view id constants; none of them index the font arrays above.
	 */
	public static final class ViewIds { 
		public static final int action_container = 2131361814;
		public static final int action_divider = 2131361816;
		public static final int action_image = 2131361817;
		public static final int action_text = 2131361829;
		public static final int actions = 2131361830;
		public static final int async = 2131361860;
		public static final int blocking = 2131361876;
		public static final int chronometer = 2131361923;
		public static final int forever = 2131362148;
		public static final int icon = 2131362204;
		public static final int icon_group = 2131362205;
		public static final int info = 2131362225;
		public static final int italic = 2131362228;
		public static final int line1 = 2131362250;
		public static final int line3 = 2131362251;
		public static final int normal = 2131362320;
		public static final int notification_background = 2131362322;
		public static final int notification_main_column = 2131362324;
		public static final int notification_main_column_container = 2131362325;
		public static final int right_icon = 2131362399;
		public static final int right_side = 2131362400;
		public static final int tag_transition_group = 2131362506;
		public static final int text = 2131362516;
		public static final int text2 = 2131362517;
		public static final int time = 2131362526;
		public static final int title = 2131362533;
	}; 
}
