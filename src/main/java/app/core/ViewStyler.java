/*
 * Builds GradientDrawable and StateListDrawable backgrounds from a colour, an alpha and corner
 * radii, and applies them to views through setBackground, often setting the text colour too. Many
 * methods are thin wrappers that fill in defaults for a fuller variant. styleScrollBar instead
 * reaches into the view's private scroll bar state by reflection to colour the thumb.
 */
package app.core;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewStyler {

    /**
     * Each channel is clamped to 16..223 so that the lighter top colour, 32 higher, stays within
     * 255. For colour (250, 10, 100) at alpha 0.5 the gradient runs from (255, 48, 132) to (223,
     * 16, 100), both with alpha 127.
     */
    public static Drawable createRoundedDrawable(View view, int color, float alpha, float[] corners) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        if (red > 223)   red = 223;
        if (red < 16)    red = 16;
        if (green > 223) green = 223;
        if (green < 16)  green = 16;
        if (blue > 223)  blue = 223;
        if (blue < 16)   blue = 16;

        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{
                        Color.argb((int)(alpha * 255.0D), red + 32, green + 32, blue + 32),
                        Color.argb((int)(alpha * 255.0D), red, green, blue)
                }
        );
        // With null corners the gradient keeps square corners.
        if (corners != null) gradient.setCornerRadii(corners);
        return gradient.getConstantState().newDrawable();
    }

    public static void applyOutlinedStyle(TextView view, int fillColor, int strokeColor,
                                           int strokeWidth, int cornerRadius,
                                           float fillAlpha, float strokeAlpha) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(strokeWidth, AppUtils.colorWithAlpha(strokeAlpha, strokeColor));
        // The eight values are x and y radii for top-left, top-right, bottom-right and
        // bottom-left, here all equal.
        drawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius});
        drawable.setColor(AppUtils.colorWithAlpha(fillAlpha, fillColor));
        setBackground(view, drawable);
    }

    @SuppressLint("NewApi")
    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static void applyButtonStyle(Button button, int buttonColor, int textColor, float alpha) {
        applyButtonStyleFull(button, buttonColor, textColor, 0, alpha, false, false, false, false);
    }

    public static void applyButtonStyleFull(Button button, int buttonColor, int textColor,
                                             int unused, float alpha,
                                             boolean unused2, boolean unused3,
                                             boolean unused4, boolean unused5) {
        int red = Color.red(buttonColor);
        int green = Color.green(buttonColor);
        int blue = Color.blue(buttonColor);

        StateListDrawable stateDrawable = new StateListDrawable();
        // Both gradient stops are the same colour, so the fill is flat; corners are 20 px and the
        // border is 2 px in the text colour.
        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{
                        Color.argb((int)(alpha * 255.0D), red, green, blue),
                        Color.argb((int)(alpha * 255.0D), red, green, blue)
                }
        );
        gradient.setCornerRadius(20.0f);
        gradient.setStroke(2, textColor);

        // Only the enabled state has an entry, so a disabled button matches nothing and shows no
        // background.
        stateDrawable.addState(new int[]{android.R.attr.state_enabled}, gradient);
        setBackground(button, stateDrawable.getConstantState().newDrawable());
        button.setTextColor(textColor);
    }

    /**
     * Only the text colour changes; the background is left as it was.
     */
    public static void applyTextButtonStyle(Button button, int buttonColor, int textColor, float alpha) {
        setButtonTextColor(button, buttonColor, textColor, 0, alpha, false, false, false, false);
    }

    public static void setButtonTextColor(Button button, int buttonColor, int textColor, int unused, float unused2,
                                           boolean unused3, boolean unused4, boolean unused5, boolean unused6) {
        button.setTextColor(textColor);
    }

    public static void applyTextStyle(TextView view, int color, int textColor, float alpha) {
        // A radius of 0 gives square corners, so this is a flat fill with the given text colour.
        applyTopRoundedStyle(view, color, textColor, 0, alpha);
    }

    public static void applyTopRoundedStyle(TextView view, int color, int textColor, int cornerRadius, float alpha) {
        GradientDrawable drawable = new GradientDrawable();
        // The first four values round the top-left and top-right corners; the bottom two stay
        // square.
        drawable.setCornerRadii(new float[]{
                cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                0, 0, 0, 0
        });
        drawable.setColor(AppUtils.colorWithAlpha(alpha, color));
        setBackground(view, drawable);
        view.setTextColor(textColor);
    }

    public static void applyRoundedStyle(TextView view, int color, int textColor, int cornerRadius, float alpha) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadii(new float[]{
                cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius
        });
        // The fill is white at the given alpha and the text black, with all four corners rounded.
        drawable.setColor(AppUtils.colorWithAlpha(alpha, Color.WHITE));
        setBackground(view, drawable);
        view.setTextColor(Color.BLACK);
    }

    public static void applyBackground(View view, int color, float alpha) {
        // No corner radii, so the clamped two-tone gradient from createRoundedDrawable has square
        // corners.
        applyBackgroundWithCorners(view, color, alpha, null);
    }

    public static void applyBackgroundWithCorners(View view, int color, float alpha, float[] corners) {
        setBackground(view, createRoundedDrawable(view, color, alpha, corners));
    }

    public static void applyLightStyle(TextView view, int color, int unused, int unused2, float alpha) {
        GradientDrawable drawable = new GradientDrawable();
        // White fill at the given alpha with black text and square corners.
        drawable.setColor(AppUtils.colorWithAlpha(alpha, Color.WHITE));
        setBackground(view, drawable);
        view.setTextColor(Color.BLACK);
    }

    public static void applyPlainStyle(TextView view, int color, int textColor, int unused, float alpha) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(AppUtils.colorWithAlpha(alpha, color));
        setBackground(view, drawable);
        view.setTextColor(textColor);
    }

    @SuppressLint("NewApi")
    public static void styleScrollBar(ScrollView scrollView, int thumbColor) {
        // Fading is off so the bar stays visible, and it is 10 dp wide.
        scrollView.setScrollbarFadingEnabled(false);
        scrollView.setScrollBarSize(AppUtils.dpToPx(scrollView.getContext(), 10));

        // The thumb drawable is only reachable through the view's hidden scroll cache
        try {
            // Each reflective step depends on private framework fields and methods. If any is
            // missing or the cache object is null, the exception is printed and the thumb keeps
            // its default drawable, while the fading and size set above remain.
            Field scrollCacheField = View.class.getDeclaredField("mScrollCache");
            scrollCacheField.setAccessible(true);
            Object scrollCache = scrollCacheField.get(scrollView);

            Field scrollBarField = scrollCache.getClass().getDeclaredField("scrollBar");
            scrollBarField.setAccessible(true);
            Object scrollBar = scrollBarField.get(scrollCache);

            Method setDrawableMethod = scrollBar.getClass()
                    .getDeclaredMethod("setVerticalThumbDrawable", new Class[]{Drawable.class});
            setDrawableMethod.setAccessible(true);

            ColorDrawable colorDrawable = new ColorDrawable();
            colorDrawable.setColor(thumbColor);
            setDrawableMethod.invoke(scrollBar, new Object[]{colorDrawable});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rounds all four corners in the given colour and leaves the text colour alone, so it works on
     * any View.
     */
    public static void applyFilledStyle(View view, int color, int cornerRadius, float alpha) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadii(new float[]{
                cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius
        });
        drawable.setColor(AppUtils.colorWithAlpha(alpha, color));
        setBackground(view, drawable);
    }

    public static void applyPartialRoundedStyle(View view, int color, int cornerRadius, float fillAlpha,
                                                  boolean topRounded, boolean bottomRounded) {
        GradientDrawable drawable = new GradientDrawable();
        // For radius 8 with only topRounded set, the radii are {8,8,8,8,0,0,0,0}: top corners
        // rounded, bottom square.
        drawable.setCornerRadii(new float[]{
                topRounded ? cornerRadius : 0,
                topRounded ? cornerRadius : 0,
                topRounded ? cornerRadius : 0,
                topRounded ? cornerRadius : 0,
                bottomRounded ? cornerRadius : 0,
                bottomRounded ? cornerRadius : 0,
                bottomRounded ? cornerRadius : 0,
                bottomRounded ? cornerRadius : 0
        });
        drawable.setColor(AppUtils.colorWithAlpha(fillAlpha, color));
        setBackground(view, drawable);
    }
}
