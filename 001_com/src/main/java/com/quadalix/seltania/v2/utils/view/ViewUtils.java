/*
 * Static helpers for Android views, grouped into a few concerns: layout and device checks (tablet,
 * landscape, action bar height, overlap and hit tests), showing and hiding the soft keyboard, and
 * placing compound drawables on the start or end side based on isRtl. It also builds cached
 * single-colour ColorStateLists, runs cross-fade and layout-change animations, and tints scroll
 * edge glows by reflection. The only shared state is the colour cache, which getColorStateList
 * fills and reads.
 */
package com.quadalix.seltania.v2.utils.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EdgeEffect;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ViewUtils {
    /**
     * Keyed by the ARGB colour value. Entries are only added, never removed, and the concurrent
     * map lets UI and background threads read it together.
     */
    private static final Map<Integer, ColorStateList> colorStateListCache = new ConcurrentHashMap<>();

    public static void setParentsClipEnabled(View view, boolean enabled) {
        // Climbs one ancestor per pass and stops at the first parent that is not a ViewGroup, such
        // as the window root. The starting view's own clipping is left as it is.
        while (view.getParent() != null && view.getParent() instanceof ViewGroup) {
            ViewGroup parent = ((ViewGroup) view.getParent());
            view = parent;
            parent.setClipChildren(enabled);
            parent.setClipToPadding(enabled);
        }
    }

    /**
     * Enables or disables the group and every view inside it (a bar that must take no taps while
     * another mode is active).
     */
    public static void setEnabledState(ViewGroup group, boolean enabled) {
        group.setEnabled(enabled);
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Nested groups recurse, so the whole subtree gets the same flag and not just the
            // direct children.
            if (child instanceof ViewGroup)
                setEnabledState((ViewGroup) child, enabled);
            else
                child.setEnabled(enabled);
        }
    }

    public static int getActionBarHeight(Context context) {
        // Resolves the theme's actionBarSize attribute and falls back to 0 when the theme does not
        // define it. recycle is required because TypedArray instances are pooled.
        final TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                new int[]{R.attr.actionBarSize});
        int actionBarSize = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();
        return actionBarSize;
    }

    public static boolean isTabletLayout(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        // Orientation here comes from the raw display pixels, not the configuration that
        // isLandscape reads.
        boolean isLandscape = metrics.widthPixels > metrics.heightPixels;

        if (isLandscape) {
            float minWidth = context.getResources().getDimension(R.dimen.tablet_right_panel_min_width);

            // A landscape display only counts as tablet layout when it is at least 2.5 right-panel
            // widths wide. With a 400 px minimum, 1000 px or more qualifies and 900 px does not.
            if (metrics.widthPixels < (minWidth * 2.5)) {
                isLandscape = false;
            }
        }
        return isLandscape;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isTabletVersion(Context c) {
        if (c == null) {
            // A null context falls back to the application context. The boolean resource itself is
            // picked by resource qualifiers.
            c = A2DOApplication.getContext();
        }
        return c.getResources().getBoolean(R.bool.isTabletVersion);
    }

    /**
     * True when the activity's manifest entry names a theme of its own.
     */
    public static boolean hasCustomTheme(Activity activity) {
        try {
            // A theme value of 0 means the manifest entry sets no theme attribute; a missing
            // component also returns false.
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).theme != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns false for a null context or view. Otherwise it returns the result of the last forced
     * showSoftInput request, and that request is repeated once when it reports failure.
     */
    public static boolean showSoftKeyboard(Context context, View v) {
        if ((context == null) || (v == null)) {
            return false;
        }
        InputMethodManager imm = getInputMethodManager(context);
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(v,
                InputMethodManager.SHOW_FORCED);
        boolean result = imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
        if (!result) {
            result = ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(v,
                    InputMethodManager.SHOW_FORCED);
        }
        return result;
    }

    public static boolean isHorizontallyOverlapping(View view1, View view2) {
        int[] view1Pos = new int[2];
        int[] view2Pos = new int[2];
        // measure(0, 0) uses unspecified specs, so the width is the content's natural width and
        // not its laid-out width.
        view1.measure(0, 0);
        view1.getLocationOnScreen(view1Pos);
        view2.getLocationOnScreen(view2Pos);
        int view1X = view1Pos[0] + view1.getMeasuredWidth();
        int view2X = view2Pos[0];
        // The views overlap when view1's right edge on screen reaches or passes view2's left edge.
        // For example, view1 at x=100 with width 150 ends at 250, so it overlaps view2 at 240. An
        // edge at 0, such as a view not yet placed, counts as no overlap.
        if (view1X < view2X || view1X == 0 || view2X == 0) {
            return false;
        }
        return true;
    }

    public static boolean containsPoint(View childView, int x, int y) {
        // Translation is rounded by adding 0.5 before truncating, so 2.6 becomes 3. The bounds
        // stay in parent coordinates, so x and y must be in the parent's coordinates too.
        int translationX = (int) (ViewCompat.getTranslationX(childView) + 0.5f);
        int translationY = (int) (ViewCompat.getTranslationY(childView) + 0.5f);
        final int childViewLeft = childView.getLeft() + translationX;
        final int childViewRight = childView.getRight() + translationX;
        final int childViewTop = childView.getTop() + translationY;
        final int childViewBottom = childView.getBottom() + translationY;
        // Both edges are inclusive, so a point exactly on the right or bottom border still counts
        // as inside.
        return x >= childViewLeft && x <= childViewRight && y >= childViewTop && y <= childViewBottom;
    }

    public static void setStartDrawable(TextView view, @DrawableRes int res) {
        // In right-to-left layouts the start side is the right, so the drawable goes into the
        // third (right) slot.
        if (isRtl(view)) {
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, res, 0);
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
        }
    }

    public static void setStartDrawable(TextView view, Drawable d) {
        if (isRtl(view)) {
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        }
    }

    public static ColorStateList getColorStateList(Context context, @ColorRes int colorRes) {
        Resources resources = context.getResources();
        // Resolves the resource to a single colour and reuses the cached list for that value.
        return getColorStateList(resources.getColor(colorRes));
    }

    public static void setStartDrawable(SwitchCompat view, @DrawableRes int res) {
        if (isRtl(view)) {
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, res, 0);
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
        }
    }

    public static ColorStateList getColorStateList(@ColorInt int color) {
        if (!colorStateListCache.containsKey(color)) {
            // All five state sets map to the same colour, so the list shows one constant colour in
            // every state, including disabled. The cache stops repeat calls from allocating a new
            // list.
            ColorStateList cs = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_enabled},
                            new int[]{android.R.attr.state_focused, android.R.attr.state_pressed},
                            new int[]{-android.R.attr.state_enabled},
                            new int[]{}
                    },
                    new int[]{
                            color,
                            color,
                            color,
                            color,
                            color
                    }
            );
            colorStateListCache.put(color, cs);
        }
        return colorStateListCache.get(color);
    }

    public static void setStartDrawable(SwitchCompat view, Drawable d) {
        if (isRtl(view)) {
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        }
    }

    /**
     * setColor on EdgeEffect needs API 21, which the annotation declares.
     */
    @TargetApi(21)
    public static void setEdgeGlowColor(View listView, int color) {
        String[] glows = { "mEdgeGlowTop", "mEdgeGlowBottom", "mEdgeGlowLeft", "mEdgeGlowRight"};

        // Look up each private edge glow field through the class hierarchy until one is found
        for(String singleGlow : glows)
        {
            // The field may be declared on a superclass, so the search walks up from the runtime
            // class. Any failure, such as a missing field or a null glow object, moves one class
            // higher. The search ends silently once it passes the root class.
            Class<?> clazz = listView.getClass();
            while (clazz != null) {
                try {
                    Field glowField = clazz.getDeclaredField(singleGlow);
                    glowField.setAccessible(true);
                    EdgeEffect edgeGlow = (EdgeEffect) glowField.get(listView);
                    edgeGlow.setColor(color);
                    // The break leaves only the inner search, so each of the four field names is
                    // still tried in turn.
                    break;
                } catch (Exception ex) {
                    clazz = clazz.getSuperclass();
                }
            }
        }
    }

    public static void animateCrossFade(final View hiddenView, final View visibleView, final int setViewVisibilityOnComplete) {
        // Skips the fade when the views are already in the end state: the hidden view is not
        // visible and the other view is.
        if ((hiddenView.getVisibility() != View.VISIBLE) && (visibleView.getVisibility() == View.VISIBLE)) return;
        // Pending animations on both views are cancelled, so the new fades start from each view's
        // current alpha.
        hiddenView.clearAnimation();
        hiddenView.animate().cancel();
        visibleView.clearAnimation();
        visibleView.animate().cancel();

        // The incoming view is made visible at alpha 0 so that it fades in from fully transparent.
        visibleView.setAlpha(0);
        visibleView.setVisibility(View.VISIBLE);
        // The duration comes from the platform's short animation time, so both fades take the same
        // time.
        int animationTime =
                visibleView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);

        visibleView.animate()
                .alpha(1)
                .setDuration(animationTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        visibleView.setAlpha(1);
                    }
                });

        hiddenView.animate()
                .alpha(0)
                .setDuration(animationTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The outgoing view gets the requested visibility, such as GONE or
                        // INVISIBLE. Its alpha is reset to 1 so it appears opaque if it is later
                        // shown without an animation.
                        hiddenView.setVisibility(setViewVisibilityOnComplete);
                        hiddenView.setAlpha(1);
                    }
                });
    }


    public static float dpToPixels(Context context, float dp) {
        if (context == null) {
            return 0;
        }
        // Scales by densityDpi relative to the 160 dpi baseline; at 480 dpi, 10 dp gives 30 px. A
        // null context returns 0.
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    private static InputMethodManager getInputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void focusInputForDialog(Dialog d, View v) {
        if ((d == null) || (v == null)) {
            return;
        }
        // Asks the window to show the keyboard and pan the content. requestFocusFromTouch lets the
        // view take focus even while the window is in touch mode.
        d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        v.requestFocus();
        v.requestFocusFromTouch();
    }

    public static boolean hideKeyboard(AppCompatActivity activity) {
        // Uses the view that currently has focus as the source of the window token; returns false
        // when nothing is focused.
        View view = activity.getCurrentFocus();
        if (view != null) {
            return hideSoftKeyboard(activity, view);
        }
        return false;
    }

    public static boolean hideSoftKeyboard(Context context, View v) {
        if ((context == null) || (v == null)) {
            return false;
        }
        boolean ok = false;
        InputMethodManager imm = getInputMethodManager(context);
        if ((v != null) && (imm != null)) {
            // Returns the input method manager's report of whether the keyboard was actually
            // hidden.
            ok = imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        return ok;
    }

    public static void setLayoutTransitionEnabled(ViewGroup v, boolean enabled) {
        LayoutTransition layoutTransition = null;
        if (enabled) {
            // CHANGING is off by default and is switched on here, so size changes of existing
            // children animate as well. The zero start delays make all transition types run
            // together within 200 ms.
            layoutTransition = new LayoutTransition();
            layoutTransition.setDuration(200);
            layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
            layoutTransition.setStartDelay(LayoutTransition.CHANGING, 0);
            layoutTransition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
            layoutTransition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
            layoutTransition.addTransitionListener(new LayoutTransition.TransitionListener() {
                @Override
                public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {

                }

                @Override
                public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {

                }
            });
        }
        if (v != null) {
            // When disabled, the transition is null, which removes any earlier transition; a null
            // group is ignored.
            v.setLayoutTransition(layoutTransition);
        }
    }

    /**
     * Shows or hides the toolbar's navigation action (the back arrow of a project view), which
     * covering sheets hide while they are open. The menu's actions stay as they are.
     */
    public static void setToolbarActionsVisible(Toolbar toolbar, boolean visible) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Only direct children are checked, so image buttons inside nested groups keep their
            // visibility.
            View child = toolbar.getChildAt(i);
            if (child instanceof android.widget.ImageButton)
                child.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static boolean isRtl(@Nullable View view) {
        // Direction comes from the context's configuration, not from the view's own
        // layoutDirection setting. A null view falls back to the application context.
        Context context = view == null ? A2DOApplication.getContext() : view.getContext();
        int dir = context.getResources().getConfiguration().getLayoutDirection();
        return dir == View.LAYOUT_DIRECTION_RTL;
    }

    public static void setEndDrawable(TextView view, @DrawableRes int res) {
        // Mirror of setStartDrawable: in right-to-left layouts the end side is the left, so the
        // drawable goes into the first slot.
        if (isRtl(view)) {
            view.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, res, 0);
        }
    }

    public static void setEndDrawable(TextView view, Drawable d) {
        if (isRtl(view)) {
            view.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
        }
    }

    public static void setEndDrawable(SwitchCompat view, @DrawableRes int res) {
        if (isRtl(view)) {
            view.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, res, 0);
        }
    }

    public static void setEndDrawable(SwitchCompat view, Drawable d) {
        if (isRtl(view)) {
            view.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
        }
    }
}
