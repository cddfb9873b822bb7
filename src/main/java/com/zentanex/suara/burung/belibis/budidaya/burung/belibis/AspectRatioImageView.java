/*
 * Image view that measures itself from its drawable's intrinsic proportions. The constructor reads
 * the adjust mask, an optional ancestor view id and two scale ratios from XML into final fields.
 * onMeasure takes the content space as the incoming specs minus padding and may shrink it to a
 * fraction of that ancestor's size. It then hands ImageView exact specs scaled to the drawable.
 * With no drawable, no adjust flag or no usable intrinsic size, it passes the original specs
 * through.
 */
package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {
    private static final int ADJUST_WIDTH = 1;
    private static final int ADJUST_HEIGHT = 2;

    private final boolean adjustWidth;
    private final boolean adjustHeight;
    /**
     * Resource id of the ancestor whose size bounds this view; -1, the default, turns the lookup
     * off.
     */
    private final int ratioViewId;
    /**
     * Fractions applied to the ancestor's width and height; both default to 1.0, and leaving both
     * at 1.0 also turns the lookup off.
     */
    private final double widthRatio;
    private final double heightRatio;

    public AspectRatioImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle, 0);
        // The adjust attribute is a bit mask: 1 adjusts width, 2 adjusts height, 3 adjusts both.
        adjustWidth = (ta.getInt(R.styleable.AspectRatioImageView_adjust, 0) & ADJUST_WIDTH) == ADJUST_WIDTH;
        adjustHeight = (ta.getInt(R.styleable.AspectRatioImageView_adjust, 0) & ADJUST_HEIGHT) == ADJUST_HEIGHT;
        ratioViewId = ta.getResourceId(R.styleable.AspectRatioImageView_ratioView, -1);
        widthRatio = ta.getFloat(R.styleable.AspectRatioImageView_widthRatio, 1.0f);
        heightRatio = ta.getFloat(R.styleable.AspectRatioImageView_heightRatio, 1.0f);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Horizontal and vertical padding
        int widthConstraint = getPaddingLeft() + getPaddingRight();
        // Content space below is the spec size minus this padding, whatever the spec mode; e.g. a
        // 500 px spec with 10 px padding on each side leaves 480.
        int heightConstraint = getPaddingTop() + getPaddingBottom();

        // Check for views which specify aspect ratio
        double specifiedWidthConstraint = MeasureSpec.getSize(widthMeasureSpec) - widthConstraint;
        double specifiedHeightConstraint = MeasureSpec.getSize(heightMeasureSpec) - heightConstraint;
        if ((ratioViewId != -1) && ((widthRatio != 1.0f) || (heightRatio != 1.0f))) {
            ViewParent parent = getParent();
            while (parent != null) {
                View v = (View) parent;
                // The first ancestor with the matching id is used and the walk stops there; if
                // none matches, the constraints stay as computed from the specs.
                if (v.getId() == ratioViewId) {
                    ViewGroup.LayoutParams params = v.getLayoutParams();
                    if (params != null) {
                        // A positive layout width is a fixed pixel size and is preferred;
                        // match_parent and wrap_content are negative, so the measured width is
                        // used instead. E.g. width 600, ratio 0.5 and padding 20 give 280.
                        double tempWidthConstraint = (params.width > 0) ? params.width * widthRatio - widthConstraint : v.getMeasuredWidth() * widthRatio - widthConstraint;
                        double tempHeightConstraint = (params.height > 0) ? params.height * heightRatio - heightConstraint : v.getMeasuredHeight() * heightRatio - heightConstraint;
                        // The ancestor value can only shrink a constraint: 280 replaces 480, but a
                        // larger or non-positive value is ignored.
                        specifiedHeightConstraint = ((tempHeightConstraint > 0) && (specifiedHeightConstraint > tempHeightConstraint)) ? tempHeightConstraint : specifiedHeightConstraint;
                        specifiedWidthConstraint = ((tempWidthConstraint > 0) && (specifiedWidthConstraint > tempWidthConstraint)) ? tempWidthConstraint : specifiedWidthConstraint;
                    }
                    break;
                }
                parent = v.getParent();
            }
        }

        // Attempt to adjust width/height accordingly
        final Drawable drawable = getDrawable();
        if (drawable != null) {
            if (adjustWidth && adjustHeight) {
                final double intrinsicWidth = drawable.getIntrinsicWidth();
                final double intrinsicHeight = drawable.getIntrinsicHeight();
                // Drawables without an intrinsic size report -1, which falls through to the plain
                // measure.
                if ((intrinsicWidth > 0)
                    && (intrinsicHeight > 0)) {
                    // One scale fits both limits: content of 300 by 400 and a 100 by 200 drawable
                    // give ratios 3 and 2, so 2 is used and the view becomes 200 by 400 plus
                    // padding.
                    final double ratio = Math.min(
                        Math.abs(specifiedWidthConstraint / intrinsicWidth),
                        Math.abs(specifiedHeightConstraint / intrinsicHeight));
                    // Adding 0.5 before the int cast rounds to the nearest pixel; padding is added
                    // back because the scale applied to the content only.
                    super.onMeasure(
                        MeasureSpec.makeMeasureSpec((int) (intrinsicWidth * ratio + 0.5) + widthConstraint, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec((int) (intrinsicHeight * ratio + 0.5) + heightConstraint, MeasureSpec.EXACTLY));
                } else {
                    // Width and height can't be determined from the drawable ...
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            }
            else if (adjustWidth) {
                double intrinsicWidth = drawable.getIntrinsicWidth();
                if (intrinsicWidth > 0) {
                    // With only the width flag set, the incoming width spec is kept and an exact
                    // height is derived: content width 300 and a 150 by 100 drawable give ratio 2
                    // and a height of 200 plus padding.
                    double ratio = specifiedWidthConstraint / intrinsicWidth;
                    super.onMeasure(
                        widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(
                            (int) (drawable.getIntrinsicHeight() * ratio + 0.5) + heightConstraint,
                            MeasureSpec.EXACTLY));
                } else {
                    // Width can't be determined from the drawable ...
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            }
            else if (adjustHeight) {
                double intrinsicHeight = drawable.getIntrinsicHeight();
                if (intrinsicHeight > 0) {
                    // The height flag mirrors this: it keeps the height spec and derives an exact
                    // width from it.
                    double ratio = specifiedHeightConstraint / intrinsicHeight;
                    super.onMeasure(
                        MeasureSpec.makeMeasureSpec(
                            (int) (drawable.getIntrinsicWidth() * ratio + 0.5) + widthConstraint,
                            MeasureSpec.EXACTLY),
                        heightMeasureSpec);
                } else {
                    // Height can't be determined from the drawable ...
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            }
            else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            // No drawable ... use configured width & height
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
