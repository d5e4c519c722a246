/*
 * Gives static access to the theme the application installed. setAppTheme stores one AppTheme, and
 * every getter forwards to it. Each flavour subclasses AppTheme, supplying the abstract colours,
 * styles and name and inheriting neutral defaults for the rest. setAppTheme must run before any
 * getter other than getAppTheme, because the others dereference the stored theme without a null
 * check.
 */
package fr.zalritia.commons;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import fr.zalritia.commons.activities.phone.LMBPhoneActivity;
import fr.zalritia.commons.graphics.componants.BarMenuSelector;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.demoManager.DemoSystem;
import fr.zalritia.core.display.RoverCashLanguage;
import fr.zalritia.core.model.LMBPermission;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry point to the theme the application installed (AbstractApplication.getAppTheme): colours,
 * styles, app name and default demos of the flavour.
 */
public class RCCommons {

    /**
     * Shared by all callers; stays null until setAppTheme is called, and getAppTheme is the only
     * accessor that then returns null instead of failing.
     */
    private static AppTheme appTheme;

    public static void setAppTheme(AppTheme theme) {
        appTheme = theme;
    }

    public static AppTheme getAppTheme() {
        return appTheme;
    }

    public static String getAppName(Context context) {
        return appTheme.getAppName(context);
    }

    public static int getColor() {
        return appTheme.getColor();
    }

    public static int getColorFonce() {
        return appTheme.getColorFonce();
    }

    public static int getPaleColor() {
        return appTheme.getPaleColor();
    }

    public static int getThemeDefault() {
        return appTheme.getThemeDefault();
    }

    public static boolean isAirKitchen() {
        return appTheme.isAirKitchen();
    }

    public static boolean isRoverCash() {
        return appTheme.isRoverCash();
    }

    public static List<DemoSystem> getDefaultDemos(Context context) {
        return appTheme.getDefaultDemos(context);
    }

    public static BarMenuSelector.BarMenuTheme getBarMenuTheme() {
        return appTheme.getBarMenuTheme();
    }

    public static LMBPhoneActivity.IMAGE_RIGHT_HEADER_THEME getHeaderRightThemePlus() {
        return appTheme.getHeaderRightThemePlus();
    }

    public static int getDatePickerStyle() {
        return appTheme.getDatePickerStyle();
    }

    /**
     * The drawable tinted with the theme's main colour.
     */
    public static Drawable getColoredDrawable(Context context, int drawableRes) {
        // Tints the resource with the same value getColor returns.
        return CommonsCore.getDrawableColored(context, drawableRes, appTheme.getColor());
    }

    /**
     * Rounded button background in the theme's colour.
     */
    public static int getArrondiRounded(Context context) {
        // Forwards to the theme; the context is not used.
        return appTheme.getArrondiRounded();
    }

    /**
     * What each flavour supplies. Overridden by the application's theme (AKTheme ...).
     */
    public abstract static class AppTheme {

        public abstract String getAppName(Context context);

        public abstract void initializeForActivity(Activity activity);

        public abstract void initializeForPopup(Activity activity);

        /**
         * Default: no demos, as a fresh modifiable list on each call.
         */
        public List<DemoSystem> getDefaultDemos(Context context) {
            return new ArrayList<>();
        }

        /**
         * Default: every permission constant the enum declares.
         */
        public LMBPermission.Permission[] getVendeurPermissions() {
            return LMBPermission.Permission.values();
        }

        /**
         * No-op by default, for flavours with nothing to set up.
         */
        public void initCategsIconsBDD() {
        }

        public void updateBDDLanguage(Context context, RoverCashLanguage.ROVERCASH_LANGUAGES language) {
        }

        /**
         * Both flavour flags default to false, so a theme overrides at most the one that matches
         * it.
         */
        public boolean isAirKitchen() {
            return false;
        }

        public boolean isRoverCash() {
            return false;
        }

        public abstract int getColor();

        public abstract int getColorFonce();

        public abstract int getPaleColor();

        public abstract BarMenuSelector.BarMenuTheme getBarMenuTheme();

        public abstract LMBPhoneActivity.IMAGE_RIGHT_HEADER_THEME getHeaderRightThemePlus();

        /**
         * Default 0, meaning no selector resource.
         */
        public int getAnnuaireLineSelector() {
            return 0;
        }

        public abstract int getDatePickerStyle();

        public abstract int getThemeDefault();

        /**
         * Default background drawable, used unless a flavour overrides it.
         */
        public int getArrondiRounded() {
            return R.drawable.dr_arrondi_rounded;
        }
    }
}
