/*
 * Shows one recipe that arrives in the launching Intent as a Serializable extra under
 * "com.food.receta". onCreate stores it in r, loads its image through a Volley queue, and fills
 * the title, ingredient list and nutrition labels. The floating button adds the recipe to, or
 * removes it from, the SQLite table "recetas", where rows are matched by url. The page button
 * opens WebActivity and the menu shares the url. isInFavourites reads r, so r must be set before
 * it is called; rq is created in onCreate and stopped in onDestroy.
 */
package com.solvonor.armrobot;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class RecipeScreen extends AppCompatActivity {

    /**
     * Recipe shown by this screen; isInFavourites, the click handlers and the share menu all read
     * it after onCreate has set it.
     */
    private Receta r;
    /**
     * Kept as a field so that onDestroy can stop the same queue that onCreate started.
     */
    private RequestQueue rq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_screen);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Must run after setContentView, since it looks up the ad view in the inflated layout.
        cargarAnuncios();

        Intent in = getIntent();
        final Receta receta = (Receta)in.getSerializableExtra("com.food.receta");
        this.r = receta;


        boolean isFromFavourites = isInFavourites();

        // The button keeps the layout's icon unless a matching row already exists, in which case
        // it shows the filled star.
        if(isFromFavourites){
            ((FloatingActionButton)findViewById(R.id.fab)).setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_star_black_24dp));
            // The tint is set after the drawable is replaced, because it applies to the drawable
            // the button holds at that moment.
            DrawableCompat.setTint(((FloatingActionButton)findViewById(R.id.fab)).getDrawable(), Color.WHITE);
        }

        // Width and height of 0 ask Volley for the image at its decoded size, and RGB_565 stores
        // each pixel in 2 bytes with no alpha. No error listener is given.
        ImageRequest ir = new ImageRequest(receta.getImage(), new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                Log.i("[DOWNLOAD IV]", "Descargada Imagen");
                ((ImageView) findViewById(R.id.imageView)).setImageBitmap(response);
            }
        }, 0, 0, ImageView.ScaleType.CENTER, Bitmap.Config.RGB_565, null);

        rq = Volley.newRequestQueue(this);
        rq.add(ir);
        rq.start();

        setTitle(receta.getNombre());

        // Builds one dash-prefixed line per ingredient, so ["egg", "milk"] gives "- egg\n-
        // milk\n". An empty list leaves the text empty.
        String ingredientes = "";

        for (String ing : receta.getIngredientes()) {
            ingredientes += "- " + ing + "\n";
        }

        ((TextView)findViewById(R.id.ingredientes)).setText(ingredientes);


        // Each nutrient below follows the same rule: a negative value means it is unknown and
        // shows "N/A", while zero is still shown as a number, e.g. 0 calories gives the label plus
        // "0 KCal".
        if(receta.getCalories() >= 0){
            ((TextView)findViewById(R.id.calorias)).setText(getString(R.string.calories) + receta.getCalories() + " KCal");
        } else {
            ((TextView)findViewById(R.id.calorias)).setText(getString(R.string.calories) + "N/A");
        }

        if(receta.getCarbs() >= 0){
            ((TextView)findViewById(R.id.hidratos)).setText(getString(R.string.carbs) + receta.getCarbs() + " g");
        } else {
            ((TextView)findViewById(R.id.hidratos)).setText(getString(R.string.carbs) + "N/A");
        }

        if(receta.getProtein() >= 0){
            ((TextView)findViewById(R.id.proteinas)).setText(getString(R.string.proteins) + receta.getProtein() + " g");
        } else {
            ((TextView)findViewById(R.id.proteinas)).setText(getString(R.string.proteins) + "N/A");
        }

        if(receta.getFiber() >= 0){
            ((TextView)findViewById(R.id.fibra)).setText(getString(R.string.fiber) + receta.getFiber() + " g");
        } else {
            ((TextView)findViewById(R.id.fibra)).setText(getString(R.string.fiber) + "N/A");
        }

        if(receta.getSugar() >= 0){
            ((TextView)findViewById(R.id.azucar)).setText(getString(R.string.sugar) + receta.getSugar() + " g");
        } else {
            ((TextView)findViewById(R.id.azucar)).setText(getString(R.string.sugar) + "N/A");
        }

        if(receta.getFat() >= 0){
            ((TextView)findViewById(R.id.grasa)).setText(getString(R.string.fat) + receta.getFat() + " g");
        } else {
            ((TextView)findViewById(R.id.grasa)).setText(getString(R.string.fat) + "N/A");
        }

        // Cholesterol is the only nutrient shown in milligrams; the others use grams.
        if(receta.getColesterol() >= 0){
            ((TextView)findViewById(R.id.colesterol)).setText(getString(R.string.colesterol) + receta.getColesterol() + " mg");
        } else {
            ((TextView)findViewById(R.id.colesterol)).setText(getString(R.string.colesterol) + "N/A");
        }

        if(receta.getWeight() >= 0){
            ((TextView)findViewById(R.id.peso)).setText(getString(R.string.weight) + receta.getWeight() + " g");
        } else {
            ((TextView)findViewById(R.id.peso)).setText(getString(R.string.weight) + "N/A");
        }




        //"Añadir a favoritos", method
        ((FloatingActionButton)findViewById(R.id.fab)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The table is queried again on every click, so the choice follows the stored rows
                // rather than the current icon.
                if(!isInFavourites()) {


                    try {
                        // If serialization or any later step throws, the catch below shows the
                        // error toast. The icon changes only after the insert has run.
                        byte recetaObj[] = Receta.serialize(receta);

                        Database.DBHelper helper = new Database.DBHelper(getApplicationContext());
                        SQLiteDatabase db = helper.getWritableDatabase();

                        ContentValues values = new ContentValues();
                        // The url column is the key that isInFavourites and the delete branch
                        // match on.
                        values.put("url", receta.getUrl());
                        values.put("object", recetaObj);
                        values.put("name", receta.getNombre());

                        db.insert("recetas", null, values);

                        ((FloatingActionButton) findViewById(R.id.fab)).setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_star_black_24dp));
                        DrawableCompat.setTint(((FloatingActionButton) findViewById(R.id.fab)).getDrawable(), Color.WHITE);

                        db.close();

                        Toast.makeText(getApplicationContext(), getString(R.string.added_to_fav), Toast.LENGTH_SHORT).show();
                    } catch (Exception e){
                        // Catches any exception from the whole add path, including opening the
                        // database.
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getString(R.string.added_to_fav_error), Toast.LENGTH_SHORT).show();
                    }
                } else {

                    // Deletes every row with this url, whatever name it was saved under.
                    String selection = "url = ?";

                    String[] selectionArgs = {r.getUrl()};

                    Database.DBHelper helper = new Database.DBHelper(getApplicationContext());
                    SQLiteDatabase db = helper.getWritableDatabase();

                    db.delete("recetas", selection, selectionArgs);

                    ((FloatingActionButton)findViewById(R.id.fab)).setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_star_border_black_24dp));
                    DrawableCompat.setTint(((FloatingActionButton) findViewById(R.id.fab)).getDrawable(), Color.WHITE);

                    Toast.makeText(getApplicationContext(), getString(R.string.deleted_from_fav), Toast.LENGTH_SHORT).show();

                    db.close();
                }
            }
        });


        //"Ir a página" method
        ((Button)findViewById(R.id.buttonGoTopage)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // WebActivity receives the recipe url under the extra key "URL".
                Intent in = new Intent(RecipeScreen.this, WebActivity.class);
                in.putExtra("URL", receta.getUrl());
                startActivity(in);
            }
        });
    }

    /**
     * Returns true only when a row with r's url exists and the first such row, in descending name
     * order, has exactly r's name. For example, rows named "B" and "A" under the same url with r
     * named "A" give "B" first, so the result is false.
     */
    private boolean isInFavourites() {
        Database.DBHelper helper = new Database.DBHelper(getApplicationContext());
        SQLiteDatabase db = helper.getReadableDatabase();

// Define a projection that specifies which columns from the database
// you will actually use after this query.
        String[] projection = {"name"};

        String selection = "url = ?";
        String[] selectionArgs = { r.getUrl() };

// How you want the results sorted in the resulting Cursor
        String sortOrder =
                "name DESC";

        Cursor c = db.query("recetas", projection, selection,
                                    selectionArgs, null, null, sortOrder);

        // The count check below guards the read, since an empty cursor has no first row to read
        // from.
        c.moveToFirst();

        if(c.getCount() > 0){

            String name = c.getString(c.getColumnIndex("name"));

            if(name.equals(r.getNombre())){
                c.close();
                db.close();
                return true;

            } else {
                c.close();
                db.close();
                return false;
            }
        }

        c.close();
        db.close();
        return false;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_recipe_screen, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        String url;
        String urlTw;
        // Each share case formats a string resource with the recipe url.
        switch (item.getItemId()) {

            case R.id.action_shareTwitter:
                // The formatted text is parsed as a URI and opened with ACTION_VIEW, so whichever
                // app handles that URI takes over.
                urlTw = String.format(getString(R.string.share_tw_txt), r.getUrl());
                Intent inTw = new Intent(Intent.ACTION_VIEW);
                inTw.setData(Uri.parse(urlTw));
                startActivity(inTw);
                break;

            case R.id.action_shareFace:
                url = String.format(getString(R.string.share_fa_txt), r.getUrl());
                Intent in = new Intent(Intent.ACTION_VIEW);
                in.setData(Uri.parse(url));
                startActivity(in);
                break;


            case R.id.action_shareWhatsapp:

                // A plain-text send limited to one app package. When that app is not installed,
                // startActivity throws ActivityNotFoundException and the toast below is shown
                // instead.
                Intent inWa = new Intent(Intent.ACTION_SEND);
                inWa.setType("text/plain");
                inWa.setPackage("com.whatsapp");
                inWa.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.share_wa_txt), r.getUrl()));

                try {
                    startActivity(inWa);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(this, getString(R.string.share_wa_err), Toast.LENGTH_SHORT).show();
                }

                break;



        }

        // Every case breaks out to here, so the result always comes from the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers, so no more requests from this screen's queue are
        // processed once it is destroyed.
        rq.stop();
    }

    private void cargarAnuncios() {
        AdView mAdView = (AdView) findViewById(R.id.adView);
        // A default request with no extra targeting options.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }
}
