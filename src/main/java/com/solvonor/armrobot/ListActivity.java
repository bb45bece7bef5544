package com.solvonor.armrobot;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.solvonor.armrobot.Database.DBHelper;
import com.solvonor.armrobot.Database.Tabla;

import java.util.ArrayList;

/**
 * Shows a list of recipe names and opens RecipeScreen with the Receta at the tapped position. It
 * has two modes, search results or favourites, chosen by an Intent extra.
 */
public class ListActivity extends AppCompatActivity {
    // Dado que este es el activity encargado de gestionar el mostrar la información de la búsqueda.
    private ListView list;
    private ArrayList<Receta> recetas;
    private boolean isFavouritesList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        cargarAnuncios();

        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView tv = (TextView) findViewById(R.id.toolbar_title);
        tv.setText(this.getString(R.string.title_activity_list_screen));

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(this.getString(R.string.color_azul_oscuro)));
        }

        // Obtenemos el ListView para poder mostrar los resultados obtenidos de la petición...
        list = (ListView) findViewById(R.id.lista);

        // Recuperamos el Intent para poder recuperar el ArrayList de RECETAS.
        Intent intent = getIntent();

        // La información de la petición serán un ArrayList de recetas, que contendrán toda
        // la información relativa a la misma.
        recetas = (ArrayList<Receta>) intent.getSerializableExtra("com.app.Food.Array");

        // Both extras must be present. A missing isFavouritesList extra unboxes null and throws,
        // and a missing array fails in the loop below. Both callers in MainActivity set both
        // extras.
        isFavouritesList = (boolean) intent.getSerializableExtra("com.app.Food.isFavouritesList");

        if (isFavouritesList) {
            tv.setText(this.getString(R.string.title_activity_favourites_screen));
        }
        //Generamos una lista con todos los nombres de las recetas para poder crear
        //el ArrayAdapter y, de esta manera, mostrar los datos que queremos al usuario.
        ArrayList<String> names = new ArrayList<String>();
        // names is built in the same order as recetas, so a list position is also an index into
        // recetas.
        for(Receta r : recetas) {
            names.add(r.getNombre());
        }

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
        list.setAdapter(arrayAdapter);

        // Se añade la funcionalidad del click de una opción de la lista para poder
        // recuperar la información de la receta en cuestión.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the field at click time, so it sees the list that onRestart assigns later.
                Receta r = recetas.get(position);
                Intent intent = new Intent(ListActivity.this, RecipeScreen.class);

                intent.putExtra("com.food.receta",r);
                intent.putExtra("com.Food.fromFavourites", isFavouritesList);
                ListActivity.this.startActivity(intent);
            }
        });

    }

    @Override
    protected void onRestart() {
        /*  Al volver a esta pantalla, si se muestra la lista de favoritos, se realiza de
         *  nuevo la consulta a la base de datos de las recetas con el fin de mostrar
         *  siempre al usuario el estado actual de la misma.
         */
        super.onRestart();
        // Search results are not reloaded and keep the list that came in the Intent.
        if (isFavouritesList) {
            DBHelper dbHelper = new DBHelper(this.getApplicationContext());
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            String[] columnas = {Tabla.COLUMN_NAME_OBJECT, Tabla.COLUMN_NAME_RECIPE_NAME};
            // DESC orders names from Z to A, the same order MainActivity uses when it opens the
            // favourites list.
            String sortOrder = Tabla.COLUMN_NAME_RECIPE_NAME + " DESC";

            Cursor c = db.query(Tabla.TABLE_NAME, columnas, null, null, null, null, sortOrder);
            c.moveToFirst();
            ArrayList<Receta> array = new ArrayList<Receta>();
            // The body runs once even when the query returns no rows. That first read then fails
            // inside the try, so the list ends up empty.
            do {
                try {
                    // Se recupera el byte array correspondiente al objeto Receta y se deserializa.
                    Receta recipe = Receta.deserialize(c.getBlob(c.getColumnIndex(Tabla.COLUMN_NAME_OBJECT)));
                    // A row that fails to deserialize is logged and skipped, so array can be
                    // shorter than the cursor.
                    array.add(recipe);
                } catch (Exception e) {
                    Log.e("Error", e.getMessage());
                }
            } while (c.moveToNext());

            c.close();
            db.close();

            // names is built from array, not from the cursor, so skipped rows cannot shift
            // positions against recetas.
            ArrayList<String> names = new ArrayList<String>();
            for(Receta r : array) {
                names.add(r.getNombre());
            }
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
            list.setAdapter(arrayAdapter);
            recetas = array;
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Receta r = recetas.get(position);
                    Intent intent = new Intent(ListActivity.this, RecipeScreen.class);
                    intent.putExtra("com.food.receta",r);
                    intent.putExtra("com.Food.fromFavourites", isFavouritesList);
                    ListActivity.this.startActivity(intent);
                }
            });
        }
    }

    private void cargarAnuncios(){
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

}
