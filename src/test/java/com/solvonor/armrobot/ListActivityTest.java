/*
 * Drives ListActivity through Robolectric in both of its modes, which a boolean extra selects: a
 * search-results list fed a serializable ArrayList of Receta, and a favourites list read from
 * stored recipes. Favourites are created by clicking the star on screens opened with
 * RecipeScreenTest.open, so these tests depend on what that screen stores being visible to
 * ListActivity within the same test.
 */
package com.solvonor.armrobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {
    /**
     * The URL is derived from the name with spaces turned into hyphens, e.g. "Pollo al ajillo"
     * gives .../recetas/Pollo-al-ajillo; the numeric fields are arbitrary fixed values, since only
     * names are checked here.
     */
    private static Receta receta(String nombre) {
        return new Receta(nombre, "https://www.example.com/recetas/" + nombre.replace(' ', '-'),
                "http://localhost/image.png", 100f, 200f, 1f, 2f, 3f, 4f, 5f, 6f);
    }

    /**
     * Reads the rows back through the ListView's adapter and casts each item to String, so it
     * relies on the adapter holding recipe names rather than Receta objects.
     */
    private static List<String> names(ListActivity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.lista)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); ++i) {
            names.add((String) adapter.getItem(i));
        }
        return names;
    }

    /** Opens the favourites list as MainActivity's saved-recipes button does. */
    private static ActivityController<ListActivity> openFavourites() {
        // Going through MainActivity's button checks that it really sets the favourites flag,
        // instead of building that intent by hand.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.savedRecipes).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("com.app.Food.isFavouritesList", false));
        return Robolectric.buildActivity(ListActivity.class, intent).setup();
    }

    @Test
    public void tappingASearchResultOpensItsRecipe() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListActivity.class);
        // With the favourites flag false, the list must show exactly the passed recipes, in the
        // given order, under the search-results title.
        intent.putExtra("com.app.Food.Array", new ArrayList<>(Arrays.asList(receta("Pollo al ajillo"), receta("Arroz a la cubana"))));
        intent.putExtra("com.app.Food.isFavouritesList", false);
        ListActivity activity = Robolectric.buildActivity(ListActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.title_activity_list_screen),
                ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(Arrays.asList("Pollo al ajillo", "Arroz a la cubana"), names(activity));

        // Clicking position 1, the second row, must start RecipeScreen with "Arroz a la cubana",
        // which shows that a row's position is mapped to the matching Receta.
        shadowOf((ListView) activity.findViewById(R.id.lista)).performItemClick(1);
        Intent recipe = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecipeScreen.class.getName(), recipe.getComponent().getClassName());
        assertEquals("Arroz a la cubana", ((Receta) recipe.getSerializableExtra("com.food.receta")).getNombre());
    }

    @Test
    public void favouritesListShowsStoredRecipesFromZToAAndReloadsOnReturn() {
        // The first open comes before any star is clicked, so the list starts empty.
        assertEquals(Arrays.asList(), names(openFavourites().get()));

        // Stored as Arroz then Pollo, yet listed as Pollo then Arroz: P sorts after A, so names
        // are ordered descending.
        RecipeScreenTest.open(receta("Arroz a la cubana")).findViewById(R.id.fab).performClick();
        RecipeScreenTest.open(receta("Pollo al ajillo")).findViewById(R.id.fab).performClick();
        ActivityController<ListActivity> favourites = openFavourites();
        ListActivity activity = favourites.get();
        assertEquals(activity.getString(R.string.title_activity_favourites_screen),
                ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(Arrays.asList("Pollo al ajillo", "Arroz a la cubana"), names(activity));

        // While the list is stopped, another screen's star click removes Pollo; the restart, start
        // and resume sequence must re-query storage, because the same activity instance then lists
        // only Arroz.
        favourites.pause().stop();
        RecipeScreenTest.open(receta("Pollo al ajillo")).findViewById(R.id.fab).performClick();
        favourites.restart().start().resume();
        assertEquals(Arrays.asList("Arroz a la cubana"), names(activity));
    }
}
