/*
 * Supplies the app-specific answers that the shared RCCommons.AppTheme base asks for: the app
 * name, the activity, popup and date-picker styles, color resources, and the bar-menu and header
 * themes. Beyond these values it defines two default demos and narrows the full permission enum by
 * removing seven entries. It also builds the category icon catalogue and hands it to
 * LMBCategArticle.LMBCategIcon.init. When the language becomes Spanish or French, it rewrites
 * localized labels already stored in the database. The class keeps no fields, so each override
 * works on its own, drawing only on resources, enum constants and the database.
 */
package fr.zalritia.airkitchen;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;

import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.phone.LMBPhoneActivity;
import fr.zalritia.commons.graphics.componants.BarMenuSelector;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.demoManager.DemoSystem;
import fr.zalritia.core.display.RoverCashLanguage;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Concrete theme with no instance state. Only the two activity initializers, initCategsIconsBDD
 * and updateBDDLanguage have side effects; every other override just builds or returns a value.
 */
public class AKTheme extends RCCommons.AppTheme {
    @Override
    public String getAppName(Context context){
        // The name is looked up through CommonsCore.getResourceString with the caller's context on
        // every call rather than cached, so it reflects whatever that context resolves for the
        // string resource.
        return CommonsCore.getResourceString(context, R.string.airkitchen);
    }

    /**
     * Activity.setTheme only affects views inflated after it runs, so this must be called before
     * the activity sets its content view. Calling it later leaves existing views styled by the
     * previous theme.
     */
    @Override
    public void initializeForActivity(Activity activity){
        activity.setTheme(R.style.Theme_Airkitchen);
    }

    /**
     * Same contract as initializeForActivity but with the popup style; the caller picks one of the
     * two, and it too must run before any content is inflated.
     */
    @Override
    public void initializeForPopup(Activity activity){
        activity.setTheme(R.style.Theme_Popup_Airkitchen);
    }

    /**
     * Returns two demos keyed "restaurante" and "bar". Only their display names come from
     * resources; the third argument is empty, and both carry the Spanish locale's toString form
     * regardless of the current language. Arrays.asList gives a fixed-size list, so callers can
     * replace elements, but add or remove throws UnsupportedOperationException.
     */
    @Override
    public List<DemoSystem> getDefaultDemos(Context context){
        return Arrays.asList(new DemoSystem("restaurante", CommonsCore.getResourceString(context, R.string.demo_name_restaurante), "", RoverCashLanguage.ROVERCASH_LANGUAGES.SPANISH.getLocale().toString()),new DemoSystem("bar", CommonsCore.getResourceString(context, R.string.demo_name_bar), "", RoverCashLanguage.ROVERCASH_LANGUAGES.SPANISH.getLocale().toString()));
    }

    /**
     * Starts from every Permission constant and strips seven of them, returning the rest in enum
     * declaration order.
     */
    @Override
    public LMBPermission.Permission[] getVendeurPermissions(){
        // values() hands back a fresh array on each call, and ArrayUtils.removeElement returns a
        // new array without the first matching element, so the enum itself is never altered. Each
        // constant occurs once in values(), so each line removes exactly one entry; with, say, 40
        // constants the result has 33. Removing an element that is not present just yields an
        // unchanged copy.
        LMBPermission.Permission[] perms = LMBPermission.Permission.values();
        perms = ArrayUtils.removeElement(perms, LMBPermission.Permission.perm_mise_en_attente_vente);
        perms = ArrayUtils.removeElement(perms, LMBPermission.Permission.perm_edit_vendeur_ligne_vente);
        perms = ArrayUtils.removeElement(perms, LMBPermission.Permission.perm_degrade_use_avoir_client);
        perms = ArrayUtils.removeElement(perms, LMBPermission.Permission.perm_acces_etat_stocks);
        perms = ArrayUtils.removeElement(perms, LMBPermission.Permission.perm_enregistrer_retour);
        perms = ArrayUtils.removeElement(perms, LMBPermission.Permission.perm_enregistrer_retour_degrade);
        perms = ArrayUtils.removeElement(perms, LMBPermission.Permission.perm_enregistrer_retour_hors_delai);
        // Nothing here depends on the caller, so repeated calls give equal arrays, each a new
        // instance the caller may modify without affecting later calls.
        return perms;
    }

    /**
     * Builds the whole icon catalogue in a local list and registers it in one call; the list is
     * rebuilt from scratch on every invocation.
     */
    @Override
    public void initCategsIconsBDD(){
        // Each entry pairs a string key with a drawable resource id. The key, not the drawable's
        // name, is what goes to LMBCategIcon, and the two need not match: "ASPARGUS" maps to
        // R.drawable.asparagus and "DAYLISPECIALS" to daily_specials_board. Changing a key's
        // spelling changes the value handed to init even when the drawable stays the same.
        List<LMBCategArticle.LMBCategIcon> iconList = new ArrayList<>();
        // These first five entries use drawables with the airkitchen suffix. The block that
        // follows is ordered mostly alphabetically by key, so new general icons are easiest to
        // find when inserted in that order.
        iconList.add(new LMBCategArticle.LMBCategIcon("SALAD", R.drawable.salad_airkitchen));
        iconList.add(new LMBCategArticle.LMBCategIcon("FOOD", R.drawable.food_airkitchen));
        iconList.add(new LMBCategArticle.LMBCategIcon("ICECREAMAK", R.drawable.ice_cream_airkitchen));
        iconList.add(new LMBCategArticle.LMBCategIcon("WINEAK", R.drawable.wine_airkitchen));
        iconList.add(new LMBCategArticle.LMBCategIcon("MENUAK", R.drawable.menu_airkitchen));

        iconList.add(new LMBCategArticle.LMBCategIcon("APPLE", R.drawable.apple));
        iconList.add(new LMBCategArticle.LMBCategIcon("APPLE_1", R.drawable.apple_1));
        iconList.add(new LMBCategArticle.LMBCategIcon("APRON", R.drawable.apron));
        iconList.add(new LMBCategArticle.LMBCategIcon("ASPARGUS", R.drawable.asparagus));
        iconList.add(new LMBCategArticle.LMBCategIcon("AUBERGINE", R.drawable.aubergine));
        iconList.add(new LMBCategArticle.LMBCategIcon("AVOCADO", R.drawable.avocado));
        iconList.add(new LMBCategArticle.LMBCategIcon("BACON", R.drawable.bacon));
        iconList.add(new LMBCategArticle.LMBCategIcon("BAGUETTE", R.drawable.baguette));
        iconList.add(new LMBCategArticle.LMBCategIcon("BANANA", R.drawable.banana));
        iconList.add(new LMBCategArticle.LMBCategIcon("BAR", R.drawable.bar));
        iconList.add(new LMBCategArticle.LMBCategIcon("BARBECUE", R.drawable.barbecue));
        iconList.add(new LMBCategArticle.LMBCategIcon("BARMAN", R.drawable.barman));
        iconList.add(new LMBCategArticle.LMBCategIcon("BEANS", R.drawable.beans));
        iconList.add(new LMBCategArticle.LMBCategIcon("BEEF", R.drawable.beef));
        iconList.add(new LMBCategArticle.LMBCategIcon("BEER", R.drawable.beer));
        iconList.add(new LMBCategArticle.LMBCategIcon("BEER1", R.drawable.beer_1));
        iconList.add(new LMBCategArticle.LMBCategIcon("BEER2", R.drawable.beer_2));
        iconList.add(new LMBCategArticle.LMBCategIcon("BELL", R.drawable.bell));
        iconList.add(new LMBCategArticle.LMBCategIcon("BISCUIT", R.drawable.biscuit));
        iconList.add(new LMBCategArticle.LMBCategIcon("BISCUIT1", R.drawable.biscuit_1));
        iconList.add(new LMBCategArticle.LMBCategIcon("BLUEBERRIES", R.drawable.blueberries));
        iconList.add(new LMBCategArticle.LMBCategIcon("BOARD", R.drawable.board));
        iconList.add(new LMBCategArticle.LMBCategIcon("BOILED", R.drawable.boiled));
        iconList.add(new LMBCategArticle.LMBCategIcon("BOTTLES", R.drawable.bottles));
        iconList.add(new LMBCategArticle.LMBCategIcon("BOWL", R.drawable.bowl));
        iconList.add(new LMBCategArticle.LMBCategIcon("BOWL_1", R.drawable.bowl_1));
        iconList.add(new LMBCategArticle.LMBCategIcon("BREAD", R.drawable.bread));
        iconList.add(new LMBCategArticle.LMBCategIcon("BREAD_1", R.drawable.bread_1));
        iconList.add(new LMBCategArticle.LMBCategIcon("BREAD_2", R.drawable.bread_2));
        iconList.add(new LMBCategArticle.LMBCategIcon("BREAKFAST", R.drawable.breakfast));
        iconList.add(new LMBCategArticle.LMBCategIcon("BROCCOLI", R.drawable.broccoli));
        iconList.add(new LMBCategArticle.LMBCategIcon("BROCHETTE", R.drawable.brochette));
        iconList.add(new LMBCategArticle.LMBCategIcon("BROWSER", R.drawable.browser));
        iconList.add(new LMBCategArticle.LMBCategIcon("BUTCHER", R.drawable.butcher));
        iconList.add(new LMBCategArticle.LMBCategIcon("BUTTER", R.drawable.butter));
        iconList.add(new LMBCategArticle.LMBCategIcon("CABBAGE", R.drawable.cabbage));
        iconList.add(new LMBCategArticle.LMBCategIcon("CAKE", R.drawable.cake));
        iconList.add(new LMBCategArticle.LMBCategIcon("CAKE1", R.drawable.cake_1));
        iconList.add(new LMBCategArticle.LMBCategIcon("CAKE2", R.drawable.cake_2));
        iconList.add(new LMBCategArticle.LMBCategIcon("CAN", R.drawable.can));
        iconList.add(new LMBCategArticle.LMBCategIcon("CANDLES", R.drawable.candles));
        iconList.add(new LMBCategArticle.LMBCategIcon("CANDY", R.drawable.candy));
        iconList.add(new LMBCategArticle.LMBCategIcon("CAN_1", R.drawable.can_1));
        iconList.add(new LMBCategArticle.LMBCategIcon("CAN_2", R.drawable.can_2));
        iconList.add(new LMBCategArticle.LMBCategIcon("CAPPUCCINO", R.drawable.cappuccino));
        iconList.add(new LMBCategArticle.LMBCategIcon("CARROT", R.drawable.carrot));
        iconList.add(new LMBCategArticle.LMBCategIcon("CHAMPAGNE", R.drawable.champagne));
        iconList.add(new LMBCategArticle.LMBCategIcon("CHEERS", R.drawable.cheers));
        iconList.add(new LMBCategArticle.LMBCategIcon("CHEESE", R.drawable.cheese));
        iconList.add(new LMBCategArticle.LMBCategIcon("CHEFHAT", R.drawable.chef_hat));
        iconList.add(new LMBCategArticle.LMBCategIcon("CHICKEN", R.drawable.chicken));
        iconList.add(new LMBCategArticle.LMBCategIcon("CHICKEN1", R.drawable.chicken_1));
        iconList.add(new LMBCategArticle.LMBCategIcon("CHICKEN2", R.drawable.chicken_2));
        iconList.add(new LMBCategArticle.LMBCategIcon("CHICKEN3", R.drawable.chicken_3));
        iconList.add(new LMBCategArticle.LMBCategIcon("CHICKEN4", R.drawable.chicken_4));
        iconList.add(new LMBCategArticle.LMBCategIcon("CHICKEN5", R.drawable.chicken_5));
        iconList.add(new LMBCategArticle.LMBCategIcon("CHOCOLATE", R.drawable.chocolate));
        iconList.add(new LMBCategArticle.LMBCategIcon("CLIPBOARD", R.drawable.clipboard));
        iconList.add(new LMBCategArticle.LMBCategIcon("CLOSED", R.drawable.closed));
        iconList.add(new LMBCategArticle.LMBCategIcon("COCKTAIL", R.drawable.cocktail));
        iconList.add(new LMBCategArticle.LMBCategIcon("COCKTAIL1", R.drawable.cocktail_1));
        iconList.add(new LMBCategArticle.LMBCategIcon("COFFEE", R.drawable.coffee));
        iconList.add(new LMBCategArticle.LMBCategIcon("COFFEE1", R.drawable.coffee_1));
        iconList.add(new LMBCategArticle.LMBCategIcon("COFFEECUP", R.drawable.coffee_cup));
        iconList.add(new LMBCategArticle.LMBCategIcon("COFFEEMAKER", R.drawable.coffee_maker));
        iconList.add(new LMBCategArticle.LMBCategIcon("COLD", R.drawable.cold));
        iconList.add(new LMBCategArticle.LMBCategIcon("COOKBOOK", R.drawable.cookbook));
        iconList.add(new LMBCategArticle.LMBCategIcon("COOKER", R.drawable.cooker));
        iconList.add(new LMBCategArticle.LMBCategIcon("CORKSCREW", R.drawable.corkscrew));
        // Some keys map to drawables with extra suffixes such as _icon, as here; read the drawable
        // name in R.drawable rather than deriving it from the key.
        iconList.add(new LMBCategArticle.LMBCategIcon("CREDITCARD", R.drawable.credit_card_icon));
        iconList.add(new LMBCategArticle.LMBCategIcon("CROISSANT", R.drawable.croissant));
        iconList.add(new LMBCategArticle.LMBCategIcon("CROISSANT1", R.drawable.croissant_1));
        iconList.add(new LMBCategArticle.LMBCategIcon("CUPCAKE", R.drawable.cupcake));
        iconList.add(new LMBCategArticle.LMBCategIcon("CUPCAKE1", R.drawable.cupcake_1));
        iconList.add(new LMBCategArticle.LMBCategIcon("CUTLERY", R.drawable.cutlery));
        iconList.add(new LMBCategArticle.LMBCategIcon("CUTLERY1", R.drawable.cutlery_1));
        iconList.add(new LMBCategArticle.LMBCategIcon("CUTLERY2", R.drawable.cutlery_2));
        iconList.add(new LMBCategArticle.LMBCategIcon("CUTLERY3", R.drawable.cutlery_3));
        iconList.add(new LMBCategArticle.LMBCategIcon("DAYLISPECIALS", R.drawable.daily_specials_board));
        iconList.add(new LMBCategArticle.LMBCategIcon("DELIVERY", R.drawable.delivery));
        iconList.add(new LMBCategArticle.LMBCategIcon("DESSERT", R.drawable.dessert));
        iconList.add(new LMBCategArticle.LMBCategIcon("DESSERT1", R.drawable.dessert_1));
        iconList.add(new LMBCategArticle.LMBCategIcon("DESSERT2", R.drawable.dessert_2));
        iconList.add(new LMBCategArticle.LMBCategIcon("DESSERT3", R.drawable.dessert_3));
        iconList.add(new LMBCategArticle.LMBCategIcon("DESSERT4", R.drawable.dessert_4));
        iconList.add(new LMBCategArticle.LMBCategIcon("DINNER", R.drawable.dinner_1));
        iconList.add(new LMBCategArticle.LMBCategIcon("DINNER", R.drawable.dinner_icon));
        iconList.add(new LMBCategArticle.LMBCategIcon("DISCOUNT", R.drawable.discount));
        iconList.add(new LMBCategArticle.LMBCategIcon("DISH", R.drawable.dish));
        iconList.add(new LMBCategArticle.LMBCategIcon("DISH1", R.drawable.dish_1));
        iconList.add(new LMBCategArticle.LMBCategIcon("DISHES", R.drawable.dishes));
        iconList.add(new LMBCategArticle.LMBCategIcon("DOUGHNUT1", R.drawable.doughnut));
        iconList.add(new LMBCategArticle.LMBCategIcon("DRINK", R.drawable.drink));
        iconList.add(new LMBCategArticle.LMBCategIcon("EGG", R.drawable.egg));
        iconList.add(new LMBCategArticle.LMBCategIcon("FASTFOOD", R.drawable.fast_food));
        iconList.add(new LMBCategArticle.LMBCategIcon("FASTFOOD1", R.drawable.fast_food_1));
        // FAVORITE reuses the star_empty drawable instead of a dedicated image, so this category
        // icon shows whatever star_empty currently looks like.
        iconList.add(new LMBCategArticle.LMBCategIcon("FAVORITE", R.drawable.star_empty));
        iconList.add(new LMBCategArticle.LMBCategIcon("FISH", R.drawable.fish));
        iconList.add(new LMBCategArticle.LMBCategIcon("FISH1", R.drawable.fish_1));
        iconList.add(new LMBCategArticle.LMBCategIcon("FISH2", R.drawable.fish_2));
        iconList.add(new LMBCategArticle.LMBCategIcon("FISH3", R.drawable.fish_3));
        iconList.add(new LMBCategArticle.LMBCategIcon("FLOWER", R.drawable.flower));
        iconList.add(new LMBCategArticle.LMBCategIcon("FOOD1", R.drawable.food_1));
        iconList.add(new LMBCategArticle.LMBCategIcon("FOOD2", R.drawable.food_2));
        iconList.add(new LMBCategArticle.LMBCategIcon("FORK", R.drawable.fork));
        iconList.add(new LMBCategArticle.LMBCategIcon("FRAPPE", R.drawable.frappe));
        iconList.add(new LMBCategArticle.LMBCategIcon("FRIES", R.drawable.fries));
        iconList.add(new LMBCategArticle.LMBCategIcon("FRUIT", R.drawable.fruit));
        iconList.add(new LMBCategArticle.LMBCategIcon("FRUIT1", R.drawable.fruit_1));
        iconList.add(new LMBCategArticle.LMBCategIcon("GLASS", R.drawable.glass));
        iconList.add(new LMBCategArticle.LMBCategIcon("GLASS1", R.drawable.glass_1));
        iconList.add(new LMBCategArticle.LMBCategIcon("HAMBURGER", R.drawable.hamburger));
        iconList.add(new LMBCategArticle.LMBCategIcon("HAMBURGER1", R.drawable.hamburger_1));
        iconList.add(new LMBCategArticle.LMBCategIcon("HOTDOG", R.drawable.hot_dog));
        iconList.add(new LMBCategArticle.LMBCategIcon("HOTPEPPER", R.drawable.hot_pepper));
        iconList.add(new LMBCategArticle.LMBCategIcon("ICECREAM", R.drawable.ice_cream_icon));
        iconList.add(new LMBCategArticle.LMBCategIcon("ICECREAM1", R.drawable.ice_cream_1));
        iconList.add(new LMBCategArticle.LMBCategIcon("ICECREAM2", R.drawable.ice_cream_2));
        iconList.add(new LMBCategArticle.LMBCategIcon("ICECREAM3", R.drawable.ice_cream_3));
        iconList.add(new LMBCategArticle.LMBCategIcon("ICECREAM4", R.drawable.ice_cream_4));
        iconList.add(new LMBCategArticle.LMBCategIcon("ICEDCOFFEE", R.drawable.iced_coffee));
        iconList.add(new LMBCategArticle.LMBCategIcon("INGREDIENTS", R.drawable.ingredients));
        iconList.add(new LMBCategArticle.LMBCategIcon("INVOICE", R.drawable.invoice));
        iconList.add(new LMBCategArticle.LMBCategIcon("JAR", R.drawable.jar));
        iconList.add(new LMBCategArticle.LMBCategIcon("JUICE", R.drawable.juice));
        iconList.add(new LMBCategArticle.LMBCategIcon("JUNKFOOD", R.drawable.junk_food));
        iconList.add(new LMBCategArticle.LMBCategIcon("KEBAB", R.drawable.kebab));
        iconList.add(new LMBCategArticle.LMBCategIcon("KEBAB1", R.drawable.kebab_1));
        iconList.add(new LMBCategArticle.LMBCategIcon("KETCHUP", R.drawable.ketchup));
        iconList.add(new LMBCategArticle.LMBCategIcon("KITCHEN", R.drawable.kitchen_1));
        iconList.add(new LMBCategArticle.LMBCategIcon("KNIFE", R.drawable.knife));
        iconList.add(new LMBCategArticle.LMBCategIcon("LADLE", R.drawable.ladle));
        iconList.add(new LMBCategArticle.LMBCategIcon("LIBRA", R.drawable.libra));
        iconList.add(new LMBCategArticle.LMBCategIcon("LOBSTER", R.drawable.lobster));
        iconList.add(new LMBCategArticle.LMBCategIcon("LOLLIPOP", R.drawable.lollipop));
        iconList.add(new LMBCategArticle.LMBCategIcon("LUNCH", R.drawable.lunch));
        iconList.add(new LMBCategArticle.LMBCategIcon("MEAT", R.drawable.meat));
        iconList.add(new LMBCategArticle.LMBCategIcon("MENU", R.drawable.menu));
        iconList.add(new LMBCategArticle.LMBCategIcon("MENU1", R.drawable.menu_1));
        iconList.add(new LMBCategArticle.LMBCategIcon("MENU2", R.drawable.menu_2));
        iconList.add(new LMBCategArticle.LMBCategIcon("MICROWAVE", R.drawable.microwave_oven));
        iconList.add(new LMBCategArticle.LMBCategIcon("MILK", R.drawable.milk));
        iconList.add(new LMBCategArticle.LMBCategIcon("MILK1", R.drawable.milk_1));
        iconList.add(new LMBCategArticle.LMBCategIcon("MILK2", R.drawable.milk_2));
        iconList.add(new LMBCategArticle.LMBCategIcon("MILKSHAKE", R.drawable.milk_shake));
        iconList.add(new LMBCategArticle.LMBCategIcon("MILL", R.drawable.mill));
        iconList.add(new LMBCategArticle.LMBCategIcon("MIXER", R.drawable.mixer));
        iconList.add(new LMBCategArticle.LMBCategIcon("NOODLES", R.drawable.noodles));
        iconList.add(new LMBCategArticle.LMBCategIcon("NOODLES1", R.drawable.noodles_1));
        iconList.add(new LMBCategArticle.LMBCategIcon("NOSMOCKING", R.drawable.no_smoking));
        iconList.add(new LMBCategArticle.LMBCategIcon("OPEN", R.drawable.open));
        iconList.add(new LMBCategArticle.LMBCategIcon("ORGANIC", R.drawable.organic));
        iconList.add(new LMBCategArticle.LMBCategIcon("PADDLE", R.drawable.paddle));
        iconList.add(new LMBCategArticle.LMBCategIcon("PADNOTE", R.drawable.padnote));
        iconList.add(new LMBCategArticle.LMBCategIcon("PANCAKE", R.drawable.pancake));
        iconList.add(new LMBCategArticle.LMBCategIcon("PASTA", R.drawable.pasta));
        iconList.add(new LMBCategArticle.LMBCategIcon("PINEAPPLE", R.drawable.pineapple));
        iconList.add(new LMBCategArticle.LMBCategIcon("PIZZA", R.drawable.pizza));
        iconList.add(new LMBCategArticle.LMBCategIcon("PIZZA1", R.drawable.pizza_1));
        iconList.add(new LMBCategArticle.LMBCategIcon("PIZZA2", R.drawable.pizza_2));
        iconList.add(new LMBCategArticle.LMBCategIcon("PIZZA3", R.drawable.pizza_3));
        iconList.add(new LMBCategArticle.LMBCategIcon("PLACEHOLDER", R.drawable.placeholder));
        iconList.add(new LMBCategArticle.LMBCategIcon("POINTOFSERVICE", R.drawable.point_of_service));
        iconList.add(new LMBCategArticle.LMBCategIcon("POPCORN", R.drawable.popcorn));
        iconList.add(new LMBCategArticle.LMBCategIcon("POT", R.drawable.pot));
        iconList.add(new LMBCategArticle.LMBCategIcon("POT1", R.drawable.pot_1));
        iconList.add(new LMBCategArticle.LMBCategIcon("PRETZEL", R.drawable.pretzel));
        iconList.add(new LMBCategArticle.LMBCategIcon("REFRIGERATOR", R.drawable.refrigerator));
        iconList.add(new LMBCategArticle.LMBCategIcon("RESERVED", R.drawable.reserved));
        iconList.add(new LMBCategArticle.LMBCategIcon("RESTAURANT", R.drawable.restaurant));
        iconList.add(new LMBCategArticle.LMBCategIcon("RESTAURANTCARD", R.drawable.restaurant_card));
        iconList.add(new LMBCategArticle.LMBCategIcon("RESTAURANTMENU", R.drawable.restaurant_menu));
        iconList.add(new LMBCategArticle.LMBCategIcon("RICE", R.drawable.rice));
        iconList.add(new LMBCategArticle.LMBCategIcon("RICE1", R.drawable.rice_1));
        iconList.add(new LMBCategArticle.LMBCategIcon("RISOTTO", R.drawable.risotto));
        iconList.add(new LMBCategArticle.LMBCategIcon("ROLLINGPIN", R.drawable.rolling_pin));
        iconList.add(new LMBCategArticle.LMBCategIcon("SALAD1", R.drawable.salad_1));
        iconList.add(new LMBCategArticle.LMBCategIcon("SALAD2", R.drawable.salad_2));
        iconList.add(new LMBCategArticle.LMBCategIcon("SALAD3", R.drawable.salad_3));
        iconList.add(new LMBCategArticle.LMBCategIcon("SALAD4", R.drawable.salad_4));
        iconList.add(new LMBCategArticle.LMBCategIcon("SALMON", R.drawable.salmon));
        iconList.add(new LMBCategArticle.LMBCategIcon("SALTANDPEPPER", R.drawable.salt_and_pepper));
        iconList.add(new LMBCategArticle.LMBCategIcon("SALVER", R.drawable.salver));
        iconList.add(new LMBCategArticle.LMBCategIcon("SANDWICH", R.drawable.sandwich));
        iconList.add(new LMBCategArticle.LMBCategIcon("SANDWICH1", R.drawable.sandwich_1));
        iconList.add(new LMBCategArticle.LMBCategIcon("SAUCES", R.drawable.sauces));
        iconList.add(new LMBCategArticle.LMBCategIcon("SAUSAGES", R.drawable.sausages));
        iconList.add(new LMBCategArticle.LMBCategIcon("SAUSAGES1", R.drawable.sausages_1));
        iconList.add(new LMBCategArticle.LMBCategIcon("SCOOTER", R.drawable.scooter));
        iconList.add(new LMBCategArticle.LMBCategIcon("SHAKER", R.drawable.shaker));
        iconList.add(new LMBCategArticle.LMBCategIcon("SHRIMP", R.drawable.shrimp));
        iconList.add(new LMBCategArticle.LMBCategIcon("SIGNBOARD", R.drawable.signboard));
        iconList.add(new LMBCategArticle.LMBCategIcon("SKEWER", R.drawable.skewer));
        iconList.add(new LMBCategArticle.LMBCategIcon("SMARTPHONE", R.drawable.smartphone));
        iconList.add(new LMBCategArticle.LMBCategIcon("SNACK", R.drawable.snack));
        iconList.add(new LMBCategArticle.LMBCategIcon("SODA", R.drawable.soda));
        iconList.add(new LMBCategArticle.LMBCategIcon("SOUP", R.drawable.soup));
        iconList.add(new LMBCategArticle.LMBCategIcon("SOUP1", R.drawable.soup_1));
        iconList.add(new LMBCategArticle.LMBCategIcon("SPAGHETTI", R.drawable.spaghetti));
        iconList.add(new LMBCategArticle.LMBCategIcon("SPAGHETTI1", R.drawable.spaghetti_1));
        iconList.add(new LMBCategArticle.LMBCategIcon("SPAGHETTI2", R.drawable.spaghetti_2));
        iconList.add(new LMBCategArticle.LMBCategIcon("SPAGHETTI3", R.drawable.spaghetti_3));
        iconList.add(new LMBCategArticle.LMBCategIcon("SPATULA", R.drawable.spatula));
        iconList.add(new LMBCategArticle.LMBCategIcon("SPATULA1", R.drawable.spatula_1));
        iconList.add(new LMBCategArticle.LMBCategIcon("SPICY_FOOD", R.drawable.spicy_food));
        iconList.add(new LMBCategArticle.LMBCategIcon("SPOON", R.drawable.spoon));
        iconList.add(new LMBCategArticle.LMBCategIcon("STEAK", R.drawable.steak));
        iconList.add(new LMBCategArticle.LMBCategIcon("SUMMER", R.drawable.summer));
        iconList.add(new LMBCategArticle.LMBCategIcon("SUMMER1", R.drawable.summer_1));
        iconList.add(new LMBCategArticle.LMBCategIcon("SUSHI", R.drawable.sushi));
        iconList.add(new LMBCategArticle.LMBCategIcon("SUSHI1", R.drawable.sushi_1));
        iconList.add(new LMBCategArticle.LMBCategIcon("SUSHI2", R.drawable.sushi_2));
        iconList.add(new LMBCategArticle.LMBCategIcon("SUSHI3", R.drawable.sushi_3));
        iconList.add(new LMBCategArticle.LMBCategIcon("SUSHI4", R.drawable.sushi_4));
        iconList.add(new LMBCategArticle.LMBCategIcon("SWEET", R.drawable.sweet));
        iconList.add(new LMBCategArticle.LMBCategIcon("SWEET", R.drawable.sweet_1));
        iconList.add(new LMBCategArticle.LMBCategIcon("TACO", R.drawable.taco));
        iconList.add(new LMBCategArticle.LMBCategIcon("TACO1", R.drawable.taco_1));
        iconList.add(new LMBCategArticle.LMBCategIcon("TAKEAWAY", R.drawable.take_away));
        iconList.add(new LMBCategArticle.LMBCategIcon("TEA", R.drawable.tea));
        iconList.add(new LMBCategArticle.LMBCategIcon("TEA1", R.drawable.tea_1));
        iconList.add(new LMBCategArticle.LMBCategIcon("TEA2", R.drawable.tea_2));
        iconList.add(new LMBCategArticle.LMBCategIcon("TEA3", R.drawable.tea_3));
        iconList.add(new LMBCategArticle.LMBCategIcon("TERRACE", R.drawable.terrace));
        iconList.add(new LMBCategArticle.LMBCategIcon("TOAST", R.drawable.toast));
        iconList.add(new LMBCategArticle.LMBCategIcon("TREE", R.drawable.tree));
        iconList.add(new LMBCategArticle.LMBCategIcon("VEGAN", R.drawable.vegan));
        iconList.add(new LMBCategArticle.LMBCategIcon("VEGETARIANFOOD", R.drawable.vegetarian_food));
        iconList.add(new LMBCategArticle.LMBCategIcon("WAFFLE", R.drawable.waffle));
        iconList.add(new LMBCategArticle.LMBCategIcon("WAITER", R.drawable.waiter));
        iconList.add(new LMBCategArticle.LMBCategIcon("WALLET", R.drawable.wallet));
        iconList.add(new LMBCategArticle.LMBCategIcon("WATER", R.drawable.water));
        iconList.add(new LMBCategArticle.LMBCategIcon("WATER1", R.drawable.water_1));
        iconList.add(new LMBCategArticle.LMBCategIcon("WC", R.drawable.wc));
        iconList.add(new LMBCategArticle.LMBCategIcon("WIFI", R.drawable.wifi_icon));
        iconList.add(new LMBCategArticle.LMBCategIcon("WINE", R.drawable.wine));
        iconList.add(new LMBCategArticle.LMBCategIcon("WINE1", R.drawable.wine_1));
        iconList.add(new LMBCategArticle.LMBCategIcon("WINE2", R.drawable.wine_2));
        iconList.add(new LMBCategArticle.LMBCategIcon("WINEBOTTLE", R.drawable.wine_bottle));
        iconList.add(new LMBCategArticle.LMBCategIcon("WINEMENU", R.drawable.wine_menu));

        // Called only after every add, so init receives the complete list in insertion order;
        // nothing else in this method reads iconList afterwards.
        LMBCategArticle.LMBCategIcon.init(iconList);
    }

    /**
     * Relabels seeded rows in tables_salles, catalogue_categories, taxes and caracs so they follow
     * the target language. Only Spanish and French are handled, each assumed to be replacing the
     * other. Any other language leaves the database untouched, and a null language throws
     * NullPointerException at the first equals call.
     */
    @Override
    public void updateBDDLanguage(Context context, RoverCashLanguage.ROVERCASH_LANGUAGES language){
        if (language.equals(RoverCashLanguage.ROVERCASH_LANGUAGES.SPANISH) || language.equals(RoverCashLanguage.ROVERCASH_LANGUAGES.FRENCH)){
            // oldLocal is the other of the two languages: for SPANISH the rows are assumed to hold
            // French text, and vice versa. The outer condition guarantees that one branch runs, so
            // oldLocal is set before any query uses it.
            Locale oldLocal = null;
            if (language.equals(RoverCashLanguage.ROVERCASH_LANGUAGES.SPANISH)) {
                oldLocal = RoverCashLanguage.ROVERCASH_LANGUAGES.FRENCH.getLocale();
            }else if (language.equals(RoverCashLanguage.ROVERCASH_LANGUAGES.FRENCH)){
                oldLocal = RoverCashLanguage.ROVERCASH_LANGUAGES.SPANISH.getLocale();
            }

            // Room labels are matched on their exact old-locale text. The three-argument
            // getResourceString call with oldLocal gives the label being replaced, and the
            // two-argument call gives the text written in. A room whose name differs from the old
            // resource text does not match and keeps its name. sqlEscapeString wraps each value in
            // single quotes and doubles inner quotes, so it's becomes 'it''s'.
            QueryExecutor.rawQuery("UPDATE tables_salles SET lib = "+DatabaseUtils.sqlEscapeString(CommonsCore.getResourceString(context, R.string.salle))+" WHERE lib = "+DatabaseUtils.sqlEscapeString(CommonsCore.getResourceString(context, R.string.salle, oldLocal)));
            // Same exact-match rule for the terrasse and bar resource pairs. Each update stands
            // alone, and an UPDATE that matches no row simply changes nothing.
            QueryExecutor.rawQuery("UPDATE tables_salles SET lib = "+DatabaseUtils.sqlEscapeString(CommonsCore.getResourceString(context, R.string.terrasse))+" WHERE lib = "+DatabaseUtils.sqlEscapeString(CommonsCore.getResourceString(context, R.string.terrasse, oldLocal)));
            QueryExecutor.rawQuery("UPDATE tables_salles SET lib = "+DatabaseUtils.sqlEscapeString(CommonsCore.getResourceString(context, R.string.bar))+" WHERE lib = "+DatabaseUtils.sqlEscapeString(CommonsCore.getResourceString(context, R.string.bar, oldLocal)));

            // Categories are found by their fixed ref_system keys rather than by their old label.
            // These five rows are therefore relabeled whatever their current lib says, including
            // text a user typed, while rows with other keys are never touched.
            QueryExecutor.rawQuery("UPDATE catalogue_categories SET lib = "+DatabaseUtils.sqlEscapeString(CommonsCore.getResourceString(context, R.string.entrees))+" WHERE ref_system = "+DatabaseUtils.sqlEscapeString("ak_entrees"));
            QueryExecutor.rawQuery("UPDATE catalogue_categories SET lib = "+DatabaseUtils.sqlEscapeString(CommonsCore.getResourceString(context, R.string.plat))+" WHERE ref_system = "+DatabaseUtils.sqlEscapeString("ak_plats"));
            QueryExecutor.rawQuery("UPDATE catalogue_categories SET lib = "+DatabaseUtils.sqlEscapeString(CommonsCore.getResourceString(context, R.string.desserts))+" WHERE ref_system = "+DatabaseUtils.sqlEscapeString("ak_desserts"));
            QueryExecutor.rawQuery("UPDATE catalogue_categories SET lib = "+DatabaseUtils.sqlEscapeString(CommonsCore.getResourceString(context, R.string.menu))+" WHERE ref_system = "+DatabaseUtils.sqlEscapeString("ak_menus"));
            QueryExecutor.rawQuery("UPDATE catalogue_categories SET lib = "+DatabaseUtils.sqlEscapeString(CommonsCore.getResourceString(context, R.string.boissons))+" WHERE ref_system = "+DatabaseUtils.sqlEscapeString("ak_boissons"));

            // Tax rows in famille 'TVA' use SQLite's replace(), which substitutes every occurrence
            // of the old-locale tva text inside lib instead of requiring an exact match. With old
            // text AB and new text CD, a lib of "AB 10%" becomes "CD 10%", and a lib that does not
            // contain AB stays as it is.
            QueryExecutor.rawQuery("UPDATE taxes SET lib = replace(lib, "+DatabaseUtils.sqlEscapeString(CommonsCore.getResourceString(context, R.string.tva, oldLocal))+", "+DatabaseUtils.sqlEscapeString(CommonsCore.getResourceString(context, R.string.tva))+") WHERE famille = "+DatabaseUtils.sqlEscapeString("TVA"));
            // The same substitution on ref_taxe must run before the next statement, which looks
            // rows up by the new tva text followed by "0". With new text CD it matches ref_taxe
            // CD0, which a row still holding the old prefix would not match until this line
            // rewrites it.
            QueryExecutor.rawQuery("UPDATE taxes SET ref_taxe = replace(ref_taxe, "+DatabaseUtils.sqlEscapeString(CommonsCore.getResourceString(context, R.string.tva, oldLocal))+", "+DatabaseUtils.sqlEscapeString(CommonsCore.getResourceString(context, R.string.tva))+") WHERE famille = "+DatabaseUtils.sqlEscapeString("TVA"));
            QueryExecutor.rawQuery("UPDATE taxes SET lib = "+DatabaseUtils.sqlEscapeString(CommonsCore.getResourceString(context, R.string.aucune_TVA))+" WHERE ref_taxe = "+DatabaseUtils.sqlEscapeString(CommonsCore.getResourceString(context, R.string.tva)+"0"));

            // The characteristic keyed ak_cuisson is located by its fixed ref_carac, so its label
            // is replaced whatever it currently says.
            QueryExecutor.rawQuery("UPDATE caracs SET lib = "+DatabaseUtils.sqlEscapeString(CommonsCore.getResourceString(context, R.string.cuisson))+" WHERE ref_carac = "+DatabaseUtils.sqlEscapeString("ak_cuisson"));
            // The whole parametre value is overwritten with a JSON object built by concatenation:
            // multiple set to 1 and a valeurs array of four translated strings in fixed order. Any
            // other content stored in parametre for this row is lost. sqlEscapeString quotes the
            // finished JSON text once, as a single SQL literal.
            QueryExecutor.rawQuery("UPDATE caracs SET parametre = "+DatabaseUtils.sqlEscapeString("{\"multiple\":1,\"valeurs\":[\""+CommonsCore.getResourceString(context, R.string.bleu)+"\",\""+CommonsCore.getResourceString(context, R.string.saignant)+"\",\""+CommonsCore.getResourceString(context, R.string.a_point)+"\",\""+CommonsCore.getResourceString(context, R.string.bien_cuit)+"\"]}")+" WHERE ref_carac = "+DatabaseUtils.sqlEscapeString("ak_cuisson"));

        }
    }

    /**
     * isAirKitchen and isRoverCash are constant and opposite for this theme, true and false, so
     * their answers never change while the process runs.
     */
    @Override
    public boolean isAirKitchen(){
        return true;
    }

    @Override
    public boolean isRoverCash(){
        return false;
    }

    /**
     * The color getters return resource ids, not ARGB values, so callers must resolve them against
     * a Context. getColor and getColorFonce return the same id here, so both map to one shade;
     * getPaleColor supplies the only other color.
     */
    @Override
    public int getColor(){
        return R.color.ak_red;
    }

    @Override
    public int getColorFonce(){
        return R.color.ak_red;
    }

    @Override
    public int getPaleColor(){
        return R.color.ak_pale_red;
    }

    /**
     * A fixed BarMenuSelector constant for this theme; changing it swaps the bar menu styling
     * wherever this theme is consulted.
     */
    @Override
    public BarMenuSelector.BarMenuTheme getBarMenuTheme(){
        return BarMenuSelector.BarMenuTheme.NAV_BOT_RED_AND_BLACK;
    }

    /**
     * Like getBarMenuTheme, this returns an enum constant rather than a resource id, so it needs
     * no Context to resolve.
     */
    @Override
    public LMBPhoneActivity.IMAGE_RIGHT_HEADER_THEME getHeaderRightThemePlus(){
        return LMBPhoneActivity.IMAGE_RIGHT_HEADER_THEME.PLUS_RED;
    }

    /**
     * Returns 0, which Android never assigns as a resource id, so this theme supplies no selector
     * and callers receive the no-resource value rather than a real id.
     */
    @Override
    public int getAnnuaireLineSelector(){
        return 0;
    }

    /**
     * Returns the date-picker style resource id, which is separate from the activity and popup
     * styles.
     */
    @Override
    public int getDatePickerStyle(){
        return R.style.Theme_DatePicker_AirKitchen;
    }

    /**
     * Returns the same style that initializeForActivity applies, so change both together to keep
     * the default theme and the applied theme consistent.
     */
    @Override
    public int getThemeDefault(){
        return R.style.Theme_Airkitchen;
    }
}
