/*
 * Recipe object that Parser builds from one API hit, that activities pass as a Serializable extra,
 * and that is stored as a BLOB through serialize and deserialize. All fields are set in the
 * constructor, and only the ingredient list grows afterwards. Nutrition values are -1 when Parser
 * found no value for them.
 */
package com.solvonor.armrobot;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class Receta implements Serializable {
    /**
     * A fixed serialVersionUID lets rows saved earlier still deserialize while the class stays
     * compatible; changing it makes deserialize throw InvalidClassException for those rows.
     */
    private static final long serialVersionUID = -6233197382461959642L;
    private String nombre;
    private String url;
    private String image;
    private Bitmap bitmapImage;
    private ArrayList<String> ingredientes;
    private float calories;
    private float weight;
    private float fat;
    private float carbs;
    private float sugar;
    private float fiber;
    private float protein;
    private float colesterol;

    /**
     * Sugar comes before fiber in the parameter order; Parser passes its SUGAR value at index 5
     * before its FIBTG value at index 4 to match.
     */
    public Receta(
            String nombre, String url, String image,
            float cal, float wei, float fat,
            float carbs, float sugar, float fiber,
            float protein, float col
    ) {
        this.nombre = nombre;
        this.url = url;
        this.image = image;
        this.calories = cal;
        this.weight = wei;
        this.fat = fat;
        this.carbs = carbs;
        this.sugar = sugar;
        this.fiber = fiber;
        this.protein = protein;
        this.colesterol = col;
        this.ingredientes = new ArrayList<String>();
    }

    public void addIngredient(String ingredient) {
        // Skips exact duplicate lines, so "1 cup rice" added twice is stored once; the check scans
        // the whole list on each call.
        if (!ingredientes.contains(ingredient)) {
            ingredientes.add(ingredient);
        }
    }

    //---------------------------------------------------------------------------------------
    //------Métodos Getters------
    public String getNombre() {
        return this.nombre;
    }

    public String getUrl() {
        return this.url;
    }

    public String getImage() {
        return this.image;
    }

    public ArrayList<String> getIngredientes() {
        // Returns the list held by the recipe, so a caller's changes to it change this recipe.
        return this.ingredientes;
    }

    public float getCalories() {
        return this.calories;
    }

    public float getWeight() {
        return this.weight;
    }

    public float getFat() {
        return this.fat;
    }

    public float getCarbs() {
        return this.carbs;
    }

    public float getSugar() {
        return this.sugar;
    }

    public float getFiber() {
        return this.fiber;
    }

    public float getProtein() {
        return this.protein;
    }

    public float getColesterol() {
        return this.colesterol;
    }
    //---------------------------------------------------------------------------------------


    public static byte[] serialize(Receta r) throws IOException {
        // Writes r and everything it refers to with Java serialization; the bytes go into the
        // table's object column.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream os = new ObjectOutputStream(out);
        os.writeObject(r);
        return out.toByteArray();
    }
    public static Receta deserialize(byte[] data) throws IOException, ClassNotFoundException {
        // Reads a single object and casts it; corrupt bytes throw IOException and a different type
        // throws ClassCastException, which the callers in the activities catch and log.
        ByteArrayInputStream in =  new ByteArrayInputStream(data);
        ObjectInputStream is = new ObjectInputStream(in);
        return (Receta) is.readObject();
    }

}
