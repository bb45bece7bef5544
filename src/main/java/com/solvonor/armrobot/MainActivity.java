/*
 * Main screen that turns a spoken phrase into ingredient words and then starts a recipe search, or
 * opens the list of saved recipes. The record button starts and stops the SpeechRecognizer. In
 * listener.onResults the best result is split on spaces, words found in invalidTokens are dropped,
 * the rest go into palabras, and Next is enabled if any remain. Next hands palabras to
 * Parser.getInfo with a ResponseHandler, whose data or error restores the Next listener and the
 * sendingSearchRequest flag and, on data, opens ListActivity with the recipes. The favourites
 * button reads the recetas table, deserializes each BLOB into a Receta and opens ListActivity in
 * favourites mode.
 */
package com.solvonor.armrobot;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.solvonor.armrobot.Database.DBHelper;
import com.solvonor.armrobot.Database.Tabla;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ExecutionException;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Created in onCreate with a listener attached; onClick starts and stops it, and onError
     * cancels it on some error codes.
     */
    private SpeechRecognizer sr;
    private static final String TAG = "MyStt3Activity";
    private Button btnClickEvent;
    /**
     * Decides whether the next tap on the record button starts or stops recognition; onResults and
     * onError both clear it so the tap after a result or an error starts again.
     */
    private boolean isListening = false;
    /**
     * Replaced in ResponseHandler.data by the list Parser built for the latest search.
     */
    private ArrayList<Receta> recetas = new ArrayList<Receta>();
    /**
     * Set to the recognition intent on every tap of the record button.
     */
    private Intent lastIntent;
    /**
     * Filtered words of the latest result, cleared at the start of each onResults; Next passes it
     * to Parser.getInfo, which reads its first element and so needs at least one word.
     */
    private ArrayList<String> palabras = new ArrayList<String>();
    private Button btnNext;
    private ProgressBar progressBar;
    /**
     * Kept in a field because a search removes it from Next and ResponseHandler has to attach the
     * same instance again.
     */
    private OnClickListener listenerNextButton;
    private TextView recognizedText;
    /**
     * Words dropped from the recognized phrase; HashSet.contains matches exactly and
     * case-sensitively, which is why both "I" and "i" are listed. Example: "quiero pollo y arroz"
     * leaves palabras as ["pollo", "arroz"].
     */
    private HashSet<String> invalidTokens = new HashSet<String>() {{
        // Tokens en español...
        add("y");
        add("con");
        add("hazme");
        add("tengo");
        add("quiero");
        add("que");
        add("puedo");
        add("hacer");
        add("un");
        add("poco");
        add("mucho");
        add("algo");
        add("una");
        add("uno");
        add("dos");
        add("pocas");
        add("pocos");
        add("mucho");
        // Tokens en inglés....
        add("some");
        add("of");
        add("one");
        add("two");
        add("few");
        add("lot");
        add("many");
        add("and");
        add("want");
        add("give");
        add("me");
        add("do");
        add("make");
        add("prepare");
        add("can");
        add("I");
        add("have");
        add("got");
        add("i");
        add("me");
        add("you");
    }};

    /**
     * True while a search is in flight. It is set in the Next listener and cleared in
     * ResponseHandler.data or ResponseHandler.error.
     */
    private boolean sendingSearchRequest = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        cargarAnuncios();

        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);

        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(this.getString(R.string.color_azul_oscuro)));
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar2);
        ImageView iv = (ImageView) findViewById(R.id.logo_icon);
        // The logo and the progress bar stay hidden until a search starts and are hidden again by
        // ResponseHandler.
        iv.setVisibility(View.INVISIBLE);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.INVISIBLE);

        // Se obtiene el botón de grabación  y se asigna el ClickListener para poder gestionar traducir voz a texto
        // o para detener la traducción.
        btnClickEvent = (Button) findViewById(R.id.buttonRecord);
        // The activity itself handles this click; its onClick checks the view id.
        btnClickEvent.setOnClickListener(this);

        recognizedText = (TextView) findViewById(R.id.recognizedText);
        //Se instancia el reconocimiento de voz para que guarde las acciones en el listener
        sr = SpeechRecognizer.createSpeechRecognizer(this);
        sr.setRecognitionListener(new listener());

        btnNext = (Button) findViewById(R.id.next);
        // Next stays disabled until onResults leaves at least one word, because getInfo needs a
        // word in palabras.
        btnNext.setEnabled(false);
        listenerNextButton = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a search is running this branch is skipped, so extra taps start nothing.
                if (!sendingSearchRequest) {
                    progressBar.setVisibility(View.VISIBLE);
                    ImageView iv = (ImageView) findViewById(R.id.logo_icon);
                    iv.setVisibility(View.VISIBLE);
                    // Removing the listener and setting sendingSearchRequest together block a
                    // second search until ResponseHandler.data or error restores both.
                    btnNext.setOnClickListener(null);
                    sendingSearchRequest = true;
                    // doInBackground only builds and queues the Volley request and returns null;
                    // the recipes arrive later through ResponseHandler, not as this task's result.
                    AsyncTask<Void, Void, ArrayList<Receta>> task = new AsyncTask<Void, Void, ArrayList<Receta>>() {
                        @Override
                        protected ArrayList<Receta> doInBackground(Void... params) {
                                Parser.getInstance().getInfo(new ResponseHandler(), palabras, MainActivity.this);
                            return null;
                        }
                    };
                    try {
                        // get() makes the click wait until getInfo has queued the request; the
                        // search itself ends later in data or error.
                        task.execute().get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        Button botonFavoritos = (Button) findViewById(R.id.savedRecipes);
        botonFavoritos.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads every row of the table, sorted by recipe name in descending order; each
                // row's object column holds a Receta written by Receta.serialize.
                DBHelper dbHelper = new DBHelper(MainActivity.this.getApplicationContext());
                SQLiteDatabase db = dbHelper.getReadableDatabase();

                String[] columnas = {Tabla.COLUMN_NAME_OBJECT,Tabla.COLUMN_NAME_RECIPE_NAME};
                String sortOrder = Tabla.COLUMN_NAME_RECIPE_NAME + " DESC";

                Cursor c = db.query(Tabla.TABLE_NAME,columnas,null,null,null,null,sortOrder);
                c.moveToFirst();
                ArrayList<Receta> array = new ArrayList<Receta>();
                // A row whose BLOB cannot be deserialized is logged and skipped, so the list holds
                // only the recipes that were read back.
                do {
                    try {
                        // Se recupera el byte array correspondiente al objeto Receta y se deserializa.
                        Receta recipe = Receta.deserialize(c.getBlob(c.getColumnIndex(Tabla.COLUMN_NAME_OBJECT)));
                        array.add(recipe);
                    } catch (Exception e) {
                        Log.e("Error",e.getMessage());
                    }
                } while (c.moveToNext());
                c.close();
                db.close();

                // ListActivity reads the list under the same key; the true flag gives it the
                // favourites title and makes it query the table again in onRestart.
                Intent intent = new Intent(MainActivity.this,ListActivity.class);
                intent.putExtra("com.app.Food.Array",array);
                intent.putExtra("com.app.Food.isFavouritesList",true);
                progressBar.setVisibility(View.INVISIBLE);
                MainActivity.this.startActivity(intent);
            }
        });
        // Attached here because listenerNextButton is built earlier in onCreate; ResponseHandler
        // attaches it again after each search.
        btnNext.setOnClickListener(listenerNextButton);
    }

    //Se divide el mensaje del click general por casos para cada uno de los botones
    public void onClick(View v) {
        if (v.getId() == R.id.buttonRecord) {
            // free_form asks for unrestricted speech, and at most 2 candidates come back, of which
            // onResults uses only the first.
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    "free_form");

            intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                    "voice.recognition.test");

            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 2);
            lastIntent = intent;
            // isListening is set before any result arrives, so a second tap stops the session even
            // if no callback has run yet.
            if (!isListening) {
                int permissionCheck = ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.RECORD_AUDIO);
                // The permission dialog is requested whenever the permission is missing, also after
                // a refusal. startListening runs right after without waiting for the answer, and a
                // refusal reaches onError as ERROR_INSUFFICIENT_PERMISSIONS.
                if (permissionCheck !=
                        PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECORD_AUDIO}, 1225);
                }
                isListening = true;
                sr.startListening(intent);
            } else {
                sr.stopListening();
                isListening = false;
            }
        }
    }

    private void cargarAnuncios(){
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    //-------------------------------------------------------------------------------------------

    private class listener implements RecognitionListener {

        /**
         * Red "listening" text marks an open session; onResults switches the text to black when it
         * shows the phrase.
         */
        public void onReadyForSpeech(Bundle params) {
            recognizedText.setText(getString(R.string.listnening));
            recognizedText.setTextColor(Color.RED);
            Log.d(TAG, "onReadyForSpeech");
        }
        public void onBeginningOfSpeech() {
            Log.d(TAG, "onBeginningOfSpeech");
        }
        public void onRmsChanged(float rmsdB) {
            Log.d(TAG, "onRmsChanged");
        }
        public void onBufferReceived(byte[] buffer) {
            Log.d(TAG, "onBufferReceived");
        }
        public void onEndOfSpeech() {
            Log.d(TAG, "onEndofSpeech");
        }
        /**
         * Client and audio errors only cancel and log; no match and missing permission show a
         * message. Every branch clears isListening, so the next tap starts a new session.
         */
        public void onError(int error) {
            if (error == SpeechRecognizer.ERROR_CLIENT || error == SpeechRecognizer.ERROR_AUDIO) {
                Log.e("[SPEECH RECOG.]", "ERROR CODE : " + error);
                sr.cancel();
            } else if (error == SpeechRecognizer.ERROR_NO_MATCH) {
                recognizedText.setText(getString(R.string.nothing_said_error));
                sr.stopListening();
            } else if (error == SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS) {
                recognizedText.setText(getString(R.string.permissions_error));
                sr.stopListening();
            } else {
                recognizedText.setText(getString(R.string.other_error));
                sr.cancel();
                sr.stopListening();
            }
            isListening = false;
        }

        /**
         * palabras is cleared first, so a result leaves only its own words for the next search.
         */
        public void onResults(Bundle results) {
            palabras.clear();
            isListening = false;
            ArrayList data = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            // Index 0 is the recognizer's best candidate; the second one requested is ignored.
            String text = data.get(0).toString();

            recognizedText.setText(text);
            recognizedText.setTextColor(Color.BLACK);

            // Words are split on single spaces, and each word is checked against invalidTokens as
            // written.
            String[] palabrasReconocidas = text.split(" ");
            for(String s : palabrasReconocidas) {
                //Si no es uno de los tokens descartados
                if (!invalidTokens.contains(s)) {
                    palabras.add(s);
                }
            }

            // Re-enables recording. Next follows palabras, so a phrase made only of filtered
            // words, such as "quiero algo", leaves Next disabled.
            btnClickEvent.setEnabled(true);
            // If every word was filtered out, Next is disabled until a phrase leaves a word.
            btnNext.setEnabled(!palabras.isEmpty());
        }
        public void onPartialResults(Bundle partialResults) {
            Log.d(TAG, "onPartialResults");
        }
        public void onEvent(int eventType, Bundle params) {
            Log.d(TAG, "onEvent "+eventType);
        }
    }

    /**
     * Parser calls data with the parsed recipes or error when the Volley request fails. Both
     * restore the Next listener and clear sendingSearchRequest so another search can start.
     */
    private class ResponseHandler implements Parser.CallBack {
        @Override
        public void data(ArrayList<Receta> array) {
            btnNext.setOnClickListener(listenerNextButton);
            sendingSearchRequest = false;
            // array is the list that Parser built for this search.
            recetas = array;
            // The words of the finished search stay in palabras, so Next stays enabled for the
            // same phrase.
            btnNext.setEnabled(!palabras.isEmpty());
            Intent intent = new Intent(MainActivity.this, ListActivity.class);
            intent.putExtra("com.app.Food.Array",array);
            // false gives the normal search title, and ListActivity does not query the table again
            // in onRestart.
            intent.putExtra("com.app.Food.isFavouritesList",false);
            progressBar.setVisibility(View.INVISIBLE);
            ImageView iv = (ImageView) findViewById(R.id.logo_icon);
            iv.setVisibility(View.INVISIBLE);
            MainActivity.this.startActivity(intent);
        }

        @Override
        public void error() {
            btnNext.setOnClickListener(listenerNextButton);
            sendingSearchRequest = false;
            progressBar.setVisibility(View.INVISIBLE);
            findViewById(R.id.logo_icon).setVisibility(View.INVISIBLE);
            Toast.makeText(MainActivity.this, getString(R.string.search_error), Toast.LENGTH_SHORT).show();
        }
    }
}
