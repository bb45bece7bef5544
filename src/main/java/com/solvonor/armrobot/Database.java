package com.solvonor.armrobot;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * Holds only the schema and helper classes used to reach the recipes table.
 */
public final class Database {
    // Para evitar instanciamientos accidentales...
    private Database() {}

    // Clase que modeliza la tabla con su esquema.
    public static class Tabla implements BaseColumns {
        // Nombre de la tabla...
        public static final String TABLE_NAME = "recetas";

        // Columnas de la tabla...
        public static final String COLUMN_NAME_URL = "url";
        /**
         * Rows are keyed by url (TEXT PRIMARY KEY in CREATE_TABLE), so each recipe URL can be
         * stored only once.
         */
        public static final String COLUMN_NAME_RECIPE_NAME = "name";
        /**
         * Holds the bytes from Receta.serialize; reading them back needs Receta.deserialize and a
         * compatible serialVersionUID.
         */
        public static final String COLUMN_NAME_OBJECT = "object";

        // Separador de las valores a guardar...
        public static final String SEPARATOR_COMA = ",";

        // Creación y borrado de la tabla...
        public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME +
                                                  " (" + COLUMN_NAME_URL +
                                                 " TEXT PRIMARY KEY, "+ COLUMN_NAME_RECIPE_NAME +
                                                 " VARCHAR(150), "+ COLUMN_NAME_OBJECT +" BLOB)";

        public static final String DROP_TABLE = "DROP TABLE IF EXISTS "+Tabla.TABLE_NAME;

    }

    // Clase empleada por el SDK de Android para poder tener una instancia de la base de datos...
    public static class DBHelper extends SQLiteOpenHelper {
        // Los campos que manejamos en la clase son:
        // - Versión de la base de datos...
        public static final int DATABASE_VERSION = 1;
        // - El nombre de la base de datos en el sistema de archivos...
        public static final String DATABASE_NAME = "RecetasDB.db";

        /**
         * Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade on existing files, not
         * onCreate, and onUpgrade here leaves the table as it is.
         */
        public DBHelper(Context ctx){
            super(ctx,DATABASE_NAME,null,DATABASE_VERSION);
        }
        // Se define el comportamiento a realizar cuando la base de datos aún no exista en el dispositivo...
        @Override public void onCreate(SQLiteDatabase db) {
            // Se borra la tabla si ya existe y se crea de nuevo...
            db.execSQL(Tabla.DROP_TABLE);
            // onCreate only runs when the database file is new, so the DROP above normally has
            // nothing to remove.
            db.execSQL(Tabla.CREATE_TABLE);
        }
        // Se define el comportamiento a realizar cuando se requiere hacer un cambio en el esquema de la tabla...
        @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Habitualmente se repliegan las operaciones del método de la creación incluyendo los cambios en el esquema
            // Además de adaptar los datos al cambio en el esquema de la tabla (si es necesario)
        }
    }
}
