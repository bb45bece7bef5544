package com.solvonor.armrobot;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that builds the search URL from the words and sends it with Volley. It turns each hit
 * into a Receta and passes the list to the callback.
 */
public class Parser {
    private static final Parser parser = new Parser();
    /**
     * A new list at the start of each getInfo, handed to the callback itself, not as a copy.
     */
    private ArrayList<Receta> lastRequest;
    private boolean finished;
    private VolleySingleton volley = new VolleySingleton();
    /**
     * Sent as the upper bound of the result range, as "&from=0&to=70".
     */
    private final int LIMIT_RESULTS = 70;

    private Parser(){
        finished = false;
        lastRequest = new ArrayList<Receta>();
    }

    /*
        El siguiente método realiza una llamada a la API de recetas. Internamente realizará el
        parsing del JSON generado de la petición al servidor de dicha API.
     */
    public void getInfo(final CallBack callback, ArrayList<String> palabras, final Context context) {
        String urlRequest = context.getString(R.string.api_addr);
        // Replaced when the request is built, so a list handed to an earlier callback stays intact.
        lastRequest = new ArrayList<Receta>();
        // palabras must hold at least one word, because get(0) throws on an empty list. Words are
        // URL-encoded and joined by commas: "pollo" and "arroz" append "pollo,arroz&from=0&to=70"
        // to api_addr.
        urlRequest += Uri.encode(palabras.get(0));

        for(int i = 1; i < palabras.size(); ++i) {
            urlRequest+=","+Uri.encode(palabras.get(i));
        }
        urlRequest+="&from=0&to="+ LIMIT_RESULTS;
        final JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST,urlRequest,null,new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                System.out.println("Llega la respuesta");
                                System.out.println("Response: " + response.toString());
                                //Se recorre para realizar el parsing
                                try {
                                    JSONArray hits = response.getJSONArray("hits");

                                    for(int i = 0; i < hits.length(); ++i){
                                        //Nos recorremos las recetas una por una para recuperar
                                        //los ingredientes y la información nutricional.
                                        JSONObject hit = hits.getJSONObject(i);

                                        JSONObject recipe = hit.getJSONObject("recipe");

                                        //Se define array de información nutrición
                                        String[] nutritionInfoLabels = new String[] {
                                                "calories", "totalWeight", "FAT", "CHOCDF",
                                                "FIBTG", "SUGAR", "PROCNT", "CHOLE"};

                                        // -1 marks a value that was absent from the JSON, and
                                        // Receta stores it unchanged.
                                        float[] values = new float[nutritionInfoLabels.length];
                                        //Valores a -1 por si no vienen en el JSON por defecto
                                        for(int k = 0; k < values.length; ++k) {
                                            values[k] = -1;
                                        }
                                        JSONObject nutritionData = recipe.getJSONObject("totalNutrients");
                                        //values[0] -> calories
                                        try {
                                            // calories and totalWeight are read from the recipe
                                            // object itself; the other labels are read from
                                            // totalNutrients.
                                            values[0] = Float.parseFloat(recipe.getString(
                                                    nutritionInfoLabels[0]));
                                        } catch (Exception e) {
                                            // Campo no definido: se mantiene -1
                                        }
                                        //values[1] -> totalWeight
                                        try {
                                            values[1] = Float.parseFloat(recipe.getString(
                                                    nutritionInfoLabels[1]));
                                        } catch (Exception e) {
                                            // Campo no definido: se mantiene -1
                                        }
                                        // Starts at 2 because indexes 0 and 1 were already read
                                        // from recipe above.
                                        for(int z = 2; z < nutritionInfoLabels.length; ++z) {
                                            try {
                                                // getDouble keeps the fraction, so a quantity of 12.7
                                                // is stored as 12.7, as calories and totalWeight are.
                                                values[z] = (float) nutritionData.getJSONObject(nutritionInfoLabels[z]).getDouble("quantity");
                                            } catch (Exception e) {
                                                // A missing nutrient is logged and keeps its -1.
                                                Log.e("[ERROR PARSER]", e.getLocalizedMessage());
                                            }
                                        }
                                        // Indexes 5 and 4 are swapped because the constructor
                                        // takes sugar before fiber, while the labels list FIBTG
                                        // before SUGAR.
                                        Receta receta = new Receta(
                                                recipe.getString("label"),
                                                recipe.getString("url"),
                                                recipe.getString("image"),
                                                values[0], values[1], values[2], values[3],
                                                values[5], values[4], values[6], values[7]
                                        );

                                        //Se añaden los ingredientes a la receta.
                                        JSONArray ingredients = recipe.getJSONArray("ingredients");

                                        // Receta.addIngredient drops exact repeats of an
                                        // ingredient line.
                                        for (int j = 0; j < ingredients.length(); ++j) {

                                            JSONObject ingredient = ingredients.getJSONObject(j);

                                            //ingredient.getString("text") -> Devuelve el nombre del ingrediente
                                            //y la cantidad que se necesita del mismo
                                            receta.addIngredient(ingredient.getString("text"));
                                        }
                                        lastRequest.add(receta);
                                        //Se procede a añádir cada una de las recetas con sus datos
                                        // a la lista de recetas dentro de lastRequest

                                    }
                                    //Imprimir solo para comprobar las recetas obtenidas.
                                    for (Receta r : lastRequest) {
                                        System.out.println("Recetas: "+r.getNombre());
                                    }
                                    // Runs only if every hit parsed. A JSONException in any hit,
                                    // such as a missing label, skips the callback for the whole
                                    // response.
                                    callback.data(lastRequest);
                                } catch(JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.error();
                    }
                });
        volley.addRequest(jsObjRequest);
        volley.getQueue().start();
    }

    /*
        El uso del método getInstance es para recuperar la instancia del Singleton con el fin de poder
        realizar la petición a la API.
     */
    public static Parser getInstance() {
        return parser;
    }

    /*
        La interfaz CallBack se define con el objetivo de poder contestar a la Activity que lanzó la petición
        si ya están todos los parámetros necesarios para poder realizar la misma (CUANDO ya se han obtenido y
        procesado todos los datos).
     */
    interface CallBack {
        void data(ArrayList<Receta> array);

        void error();
    }

}
