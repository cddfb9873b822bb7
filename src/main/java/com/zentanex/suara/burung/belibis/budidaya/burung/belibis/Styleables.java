package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

/**
 * Attribute sets of the app's own views, as declared in res/values/attrs.xml.
 */
final class Styleables {

	static final class Attrs {
		/**
		 * Index 0 mode, 1 ratio view id, 2 width ratio, 3 height ratio.
		 */
		static final int[] AspectRatioImageView = R.styleable.AspectRatioImageView;
	}
}
