/*
 * Exercises MainActivity's voice search. record presses the record button and returns the intent
 * that the latest shadow SpeechRecognizer was started with, and say delivers a single recognition
 * result. Next then sends the words to the local RecipeServer, and ListActivity is started with
 * the parsed recipes. Volley delivers on the main looper, so every check after a request waits
 * through Waits.until. Each test builds a fresh activity with the microphone permission granted
 * and the server running; because start returns early once the server is up, one server serves all
 * tests.
 */
package com.solvonor.armrobot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import recipeapi.RecipeServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        RecipeServer.start();
        // Granted before the activity is built, so pressing record starts listening rather than
        // asking for the permission; the refusal test revokes it afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Intent record() {
        activity.findViewById(R.id.buttonRecord).performClick();
        // The returned intent tells whether a press began a new listening session (a new intent)
        // or stopped one (the previous intent is still the latest).
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent();
    }

    private void say(String text) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
    }

    @Test
    public void launchesWithNextDisabled() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SolvoNor);
        assertFalse(activity.findViewById(R.id.next).isEnabled());
        assertTrue(((Button) activity.findViewById(R.id.buttonRecord)).isShown());
        assertTrue(((Button) activity.findViewById(R.id.savedRecipes)).isShown());
    }

    @Test
    public void spokenIngredientsOpenTheRecipesThatTheServerFound() throws Exception {
        record();
        // Words naming ingredients enable Next as soon as the result arrives, before any search
        // has run.
        say("quiero pollo con arroz");
        Button next = activity.findViewById(R.id.next);
        assertTrue(next.isEnabled());
        next.performClick();
        // The search goes over HTTP, so ListActivity is started only after the response has been
        // handled on the main looper.
        Waits.until(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), list.getComponent().getClassName());
        assertFalse(list.getBooleanExtra("com.app.Food.isFavouritesList", true));
        @SuppressWarnings("unchecked")
        ArrayList<Receta> recetas = (ArrayList<Receta>) list.getSerializableExtra("com.app.Food.Array");
        assertEquals(2, recetas.size());
        Receta arroz = recetas.get(0);
        assertEquals("Arroz con pollo", arroz.getNombre());
        // 2150.5 checks that fractional calories survive parsing into the float field.
        assertEquals(2150.5f, arroz.getCalories(), 0.01f);
        assertEquals(14f, arroz.getSugar(), 0f);
        assertEquals(9f, arroz.getFiber(), 0f);
        assertEquals(410f, arroz.getColesterol(), 0f);
        assertEquals(Arrays.asList("1 pollo troceado", "300 g de arroz", "1 pimiento rojo", "2 dientes de ajo"),
                arroz.getIngredientes());
        Receta paella = recetas.get(1);
        assertEquals("Paella de pollo y verduras", paella.getNombre());
        // The paella's cholesterol is -1, the same value that RecipeScreenTest shows is displayed
        // as N/A.
        assertEquals(-1f, paella.getColesterol(), 0f);
        assertEquals(160f, paella.getProtein(), 0f);
    }

    @Test
    public void accentedWordsReachTheServer() throws Exception {
        record();
        // "judías" has an accented letter, so it reaches the server intact only if the query is
        // percent-encoded as UTF-8, which is how the server decodes it.
        say("quiero judías");
        activity.findViewById(R.id.next).performClick();
        Waits.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        @SuppressWarnings("unchecked")
        ArrayList<Receta> recetas = (ArrayList<Receta>) shadowOf(activity).getNextStartedActivity().getSerializableExtra("com.app.Food.Array");
        assertEquals(1, recetas.size());
        assertEquals("Paella de pollo y verduras", recetas.get(0).getNombre());
    }

    @Test
    public void failedSearchShowsAnErrorAndNextSearchesAgain() throws Exception {
        // With the server stopped the request fails; the finally block restarts the server even if
        // an assertion throws, so later tests still find it running.
        RecipeServer.stop();
        try {
            record();
            say("pollo");
            activity.findViewById(R.id.next).performClick();
            Waits.until(() -> activity.getString(R.string.search_error).equals(ShadowToast.getTextOfLatestToast()));
            // The progress bar must be hidden again once the failure is reported.
            assertFalse(activity.findViewById(R.id.progressBar2).isShown());
        } finally {
            RecipeServer.start();
        }
        // Next stays usable after the error, and a second press repeats the search, now against
        // the restarted server.
        activity.findViewById(R.id.next).performClick();
        Waits.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
    }

    @Test
    public void recordAsksForTheMicrophoneAgainAfterARefusal() {
        // Denying the permission and asking for a rationale models a user who refused before;
        // pressing record must then request RECORD_AUDIO again instead of listening.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.RECORD_AUDIO);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(android.Manifest.permission.RECORD_AUDIO, true);
        record();
        assertArrayEquals(new String[]{android.Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void fillerOnlyPhraseLeavesNextDisabledAndSecondPressStopsListening() {
        Intent first = record();
        // Only filler words are recognized, so the text is shown but Next stays disabled; saying
        // "pollo" and then the filler phrase shows that a later result replaces an earlier one
        // rather than adding to it.
        say("quiero algo con");
        assertEquals("quiero algo con", ((TextView) activity.findViewById(R.id.recognizedText)).getText().toString());
        assertFalse(activity.findViewById(R.id.next).isEnabled());
        say("pollo");
        say("quiero algo con");
        assertFalse(activity.findViewById(R.id.next).isEnabled());

        // A fresh press starts a session with a new intent, the next press stops it so the latest
        // intent stays the same, and a third press starts again.
        Intent listening = record();
        assertNotSame(first, listening);
        assertSame(listening, record());
        assertNotSame(listening, record());
    }

    @Test
    public void speechErrorsShowTheirMessageAndRecordingStartsAgain() {
        // Errors and expected messages are paired by index; ERROR_NETWORK exercises the fallback
        // other_error message.
        int[] errors = {SpeechRecognizer.ERROR_NO_MATCH, SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS,
                SpeechRecognizer.ERROR_NETWORK};
        int[] messages = {R.string.nothing_said_error, R.string.permissions_error, R.string.other_error};
        for (int i = 0; i < errors.length; ++i) {
            Intent listening = record();
            shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(errors[i]);
            assertEquals(activity.getString(messages[i]),
                    ((TextView) activity.findViewById(R.id.recognizedText)).getText().toString());
            // After an error the next press starts listening anew, and the extra record() stops
            // that session, so each iteration begins idle.
            assertNotSame(listening, record());
            record();
        }
    }
}
