/*
 * Opens RecipeScreen with a Receta in the "com.food.receta" extra and checks what it shows: the
 * star that adds the recipe to the recetas table and removes it, the page button and the share
 * menu. open is package-visible because ListActivityTest reuses it to store favourites. The image
 * URL points at RecipeServer's /image.png, so the server must be running for the image to load.
 */
package com.solvonor.armrobot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.support.design.widget.FloatingActionButton;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import recipeapi.RecipeServer;

@RunWith(RobolectricTestRunner.class)
public class RecipeScreenTest {
    private Receta receta;

    @Before
    public void setUp() throws Exception {
        RecipeServer.start();
        // A cholesterol of -1 drives the N/A text, while the other values check number formatting,
        // e.g. 14f printed as "14.0" and 2150.5 kept as is.
        receta = new Receta("Arroz con pollo", "https://www.example.com/recetas/arroz-con-pollo",
                "http://localhost:" + RecipeServer.PORT + "/image.png", 2150.5f, 1420f, 64f, 250f, 14f, 9f, 150f, -1f);
        receta.addIngredient("1 pollo troceado");
        receta.addIngredient("300 g de arroz");
    }

    static RecipeScreen open(Receta r) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipeScreen.class);
        intent.putExtra("com.food.receta", r);
        // setup runs create, start and resume, so the returned screen has already read its extra
        // and set its star.
        return Robolectric.buildActivity(RecipeScreen.class, intent).setup().get();
    }

    private static String text(RecipeScreen activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int star(RecipeScreen activity) {
        // The star's state is read from the drawable resource the button's image was created from:
        // the outlined star means not stored and the filled star means stored.
        return shadowOf(((FloatingActionButton) activity.findViewById(R.id.fab)).getDrawable()).getCreatedFromResId();
    }

    private static long storedRows() {
        // Counts rows directly through a new DBHelper, so the result does not depend on what the
        // activity believes is stored.
        return DatabaseUtils.queryNumEntries(
                new Database.DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase(), "recetas");
    }

    @Test
    public void showsTheRecipe() throws Exception {
        RecipeScreen activity = open(receta);
        assertEquals("Arroz con pollo", activity.getTitle().toString());
        // Every ingredient gets a "- " prefix and a trailing newline, the last one included.
        assertEquals("- 1 pollo troceado\n- 300 g de arroz\n", text(activity, R.id.ingredientes));
        assertEquals("Calorías: 2150.5 KCal", text(activity, R.id.calorias));
        assertEquals("Azúcar: 14.0 g", text(activity, R.id.azucar));
        assertEquals("Fibra: 9.0 g", text(activity, R.id.fibra));
        assertEquals("Colesterol: N/A", text(activity, R.id.colesterol));
        ImageView image = activity.findViewById(R.id.imageView);
        // The image is fetched asynchronously, so the test waits for it instead of asserting at
        // once.
        Waits.until(() -> image.getDrawable() != null);
    }

    @Test
    public void starStoresAndRemovesTheRecipe() {
        RecipeScreen activity = open(receta);
        assertEquals(R.drawable.ic_star_border_black_24dp, star(activity));

        activity.findViewById(R.id.fab).performClick();
        assertEquals(1, storedRows());
        assertEquals(activity.getString(R.string.added_to_fav), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_star_black_24dp, star(activity));

        // A second screen for the same recipe must find it already stored and start with the
        // filled star; clicking there deletes the row.
        RecipeScreen again = open(receta);
        assertEquals(R.drawable.ic_star_black_24dp, star(again));
        again.findViewById(R.id.fab).performClick();
        assertEquals(0, storedRows());
        assertEquals(activity.getString(R.string.deleted_from_fav), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_star_border_black_24dp, star(again));
    }

    @Test
    public void goToPageLoadsTheRecipeUrl() {
        RecipeScreen activity = open(receta);
        activity.findViewById(R.id.buttonGoTopage).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());

        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        // WebActivity sets the WebView itself as its content, so it is the first child of
        // android.R.id.content.
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(receta.getUrl(), shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void sharesTheRecipeUrl() {
        RecipeScreen activity = open(receta);
        shadowOf(activity).clickMenuItem(R.id.action_shareTwitter);
        Intent twitter = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, twitter.getAction());
        // Twitter and Facebook shares are VIEW intents whose data is the formatted share string
        // parsed as a Uri; WhatsApp instead gets a SEND intent carrying plain text and limited to
        // the com.whatsapp package.
        assertEquals(Uri.parse(activity.getString(R.string.share_tw_txt, receta.getUrl())), twitter.getData());

        shadowOf(activity).clickMenuItem(R.id.action_shareFace);
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.share_fa_txt, receta.getUrl())), facebook.getData());

        shadowOf(activity).clickMenuItem(R.id.action_shareWhatsapp);
        Intent whatsapp = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, whatsapp.getAction());
        assertEquals("text/plain", whatsapp.getType());
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals(activity.getString(R.string.share_wa_txt, receta.getUrl()),
                whatsapp.getStringExtra(Intent.EXTRA_TEXT));

        // checkActivities makes startActivity throw when no activity resolves the intent, and with
        // WhatsApp absent the screen must show share_wa_err instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.action_shareWhatsapp);
        assertEquals(activity.getString(R.string.share_wa_err), ShadowToast.getTextOfLatestToast());
    }
}
