package com.xiaomi.greendao;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import obfuscation.runtime.strings.codec.impl.ByteStringDecoder;
import obfuscation.runtime.strings.codec.impl.StringDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utilities for dealing with the DB
 */
public class DbUtils {

    /**
     * Executes the SQL statements of an asset file inside a transaction.
     *
     * @param context   used to access the assets
     * @param database  to execute the script on
     * @param assetName the file name in the assets
     * @return the number of statements executed
     * @throws IOException if the script cannot be read
     */
    public static int executeSqlScript(Context context, SQLiteDatabase database, String assetName) throws IOException {
        return executeSqlScript(context, database, assetName, true);
    }

    /**
     * Executes the SQL statements of an asset file.
     *
     * @param context        used to access the assets
     * @param database       to execute the script on
     * @param assetName      the file name in the assets
     * @param useTransaction whether the statements run inside a transaction
     * @return the number of statements executed
     * @throws IOException if the script cannot be read
     */
    public static int executeSqlScript(Context context, SQLiteDatabase database, String assetName, boolean useTransaction) throws IOException {
        final byte[] assetBytes = readAsset(context, assetName);
        final String asset = new String(assetBytes, StringDecoder.decode(new byte[]{}, 50));
        String[] split = asset.split(StringDecoder.decode(new byte[]{}, 6));
        int statements;
        if (useTransaction) {
            statements = executeSqlStatementsInTx(database, split);
        } else {
            statements = executeSqlStatements(database, split);
        }
        DaoLog.i(StringDecoder.decode(new byte[]{}, 149) + statements + ByteStringDecoder.decode(new byte[]{}, 28) + assetName + ByteStringDecoder.decode(new byte[]{}, 205));
        return statements;
    }

    public static int executeSqlStatementsInTx(SQLiteDatabase database, String[] split) {
        database.beginTransaction();
        try {
            int statements = executeSqlStatements(database, split);
            database.setTransactionSuccessful();
            return statements;
        } finally {
            database.endTransaction();
        }
    }

    public static int copyAllBytes(InputStream inputStream, OutputStream outputStream) throws IOException {
        int count = 0;
        byte[] buffer = new byte[4096];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
            count += read;
        }
        return count;
    }

    public static void a(SQLiteDatabase database) {
        database.execSQL(StringDecoder.decode(new byte[]{}, 220));
    }

    public static void logTableDump(SQLiteDatabase database, String tableName) {
        final Cursor c = database.query(tableName, null, null, null, null, null, null);
        try {
            DaoLog.d(DatabaseUtils.dumpCursorToString(c));
        } finally {
            c.close();
        }
    }

    public static byte[] readAsset(Context context, String assetName) throws IOException {
        final InputStream stream = context.getResources().getAssets().open(assetName);
        try {
            return readAllBytes(stream);
        } finally {
            stream.close();
        }
    }

    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        copyAllBytes(inputStream, outputStream);
        return outputStream.toByteArray();
    }

    public static int executeSqlStatements(SQLiteDatabase database, String[] statements) {
        int count = 0;
        for (String s : statements) {
            // no need to execute empty statements
            s = s.trim();
            if (s.length() > 0) {
                database.execSQL(s);
                count++;
            }
        }
        return count;
    }

}
