/*
 * Opens the local SQLite file ordersmanager.db at schema version 3 and defines its six tables.
 * onConfigure turns on foreign-key enforcement for writable connections and onCreate builds the
 * tables. onUpgrade drops them all and calls onCreate again, so any version change loses the
 * stored rows. OrdersDbOps creates a new one of these for each operation.
 */
package app.orders.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class OrdersDbHelper extends SQLiteOpenHelper {
   OrdersDbHelper(Context context) {
      super(context, "ordersmanager.db", null, 3);
   }

   @Override
   public void onConfigure(SQLiteDatabase database) {
      super.onConfigure(database);
      if (!database.isReadOnly()) {
         // Enforcement is what makes the ON DELETE CASCADE clauses in portata and bevanda remove
         // rows when the type row they reference is deleted.
         database.setForeignKeyConstraintsEnabled(true);
      }

   }

   @Override
   public void onCreate(SQLiteDatabase database) {
      // Every table keys its rows by a text Id and carries DataUltimaModifica, the two columns
      // OrdersDbOps.loadRecords reads back.
      database.execSQL("CREATE TABLE tavolo(Id TEXT PRIMARY KEY NOT NULL,IdUtente TEXT NOT NULL,Nome TEXT,NumeroTavolo INTEGER NOT NULL,Attivo bit NOT NULL,DataUltimaModifica datetime NOT NULL)");
      database.execSQL("CREATE TABLE tipoportata(Id TEXT PRIMARY KEY NOT NULL,IdUtente TEXT NOT NULL,Descrizione TEXT,DataUltimaModifica datetime NOT NULL)");
      database.execSQL("CREATE TABLE portata(Id TEXT PRIMARY KEY NOT NULL,IdUtente TEXT NOT NULL,IdTipoPortata TEXT NOT NULL REFERENCES tipoportata(Id) ON DELETE CASCADE,Nome TEXT,Descrizione TEXT,Foto BLOB,Costo REAL,GestisciInMagazzino BIT NOT NULL,GiacenzaMagazzino INTEGER NOT NULL,SogliaAlertMagazzino INTEGER NOT NULL,DataUltimaModifica datetime NOT NULL,VisibileACliente bit NOT NULL,Attivo bit NOT NULL)");
      database.execSQL("CREATE TABLE tipobevanda(Id TEXT PRIMARY KEY NOT NULL,IdUtente TEXT NOT NULL,Descrizione TEXT,DataUltimaModifica datetime NOT NULL)");
      database.execSQL("CREATE TABLE bevanda(Id TEXT PRIMARY KEY NOT NULL,IdUtente TEXT NOT NULL,IdTipoBevanda TEXT NOT NULL REFERENCES tipobevanda(Id) ON DELETE CASCADE,Nome TEXT,Descrizione TEXT,Foto BLOB,Costo REAL,GestisciInMagazzino BIT NOT NULL,GiacenzaMagazzino INTEGER NOT NULL,SogliaAlertMagazzino INTEGER NOT NULL,DataUltimaModifica datetime NOT NULL,VisibileACliente bit NOT NULL,Attivo bit NOT NULL)");
      database.execSQL("CREATE TABLE ingrediente(Id TEXT PRIMARY KEY NOT NULL,IdUtente TEXT NOT NULL,Descrizione TEXT,Foto BLOB,Costo REAL,DataUltimaModifica datetime NOT NULL,VisibileACliente bit NOT NULL,Attivo bit NOT NULL)");
   }

   @Override
   public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
      // The referencing tables bevanda and portata are dropped before the type tables they point
      // to, so no parent is dropped while child rows still refer to it.
      database.execSQL("DROP TABLE IF EXISTS tavolo");
      database.execSQL("DROP TABLE IF EXISTS bevanda");
      database.execSQL("DROP TABLE IF EXISTS tipobevanda");
      database.execSQL("DROP TABLE IF EXISTS portata");
      database.execSQL("DROP TABLE IF EXISTS tipoportata");
      database.execSQL("DROP TABLE IF EXISTS ingrediente");
      this.onCreate(database);
   }
}
