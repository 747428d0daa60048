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
    public static int a(Context context, SQLiteDatabase database, String assetName) throws IOException {
        return a(context, database, assetName, true);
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
    public static int a(Context context, SQLiteDatabase database, String assetName, boolean useTransaction) throws IOException {
        final byte[] assetBytes = a(context, assetName);
        final String asset = new String(assetBytes, StringDecoder.decode(new byte[]{}, 50));
        String[] split = asset.split(StringDecoder.decode(new byte[]{}, 6));
        int statements;
        if (useTransaction) {
            statements = a(database, split);
        } else {
            statements = b(database, split);
        }
        DaoLog.c(StringDecoder.decode(new byte[]{}, 149) + statements + ByteStringDecoder.decode(new byte[]{}, 28) + assetName + ByteStringDecoder.decode(new byte[]{}, 205));
        return statements;
    }

    public static int a(SQLiteDatabase database, String[] split) {
        database.beginTransaction();
        try {
            int statements = b(database, split);
            database.setTransactionSuccessful();
            return statements;
        } finally {
            database.endTransaction();
        }
    }

    public static int a(InputStream inputStream, OutputStream outputStream) throws IOException {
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

    public static void a(SQLiteDatabase database, String tableName) {
        String[] columns = null;
        String selection = null;
        String[] selectionArg = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;
        final Cursor c = database.query(tableName, columns, selection, selectionArg, groupBy, having, orderBy);
        try {
            final String s = DatabaseUtils.dumpCursorToString(c);
            DaoLog.b(s);
        } finally {
            c.close();
        }
    }

    public static byte[] a(Context context, String assetName) throws IOException {
        final InputStream stream = context.getResources().getAssets().open(assetName);
        try {
            return a(stream);
        } finally {
            stream.close();
        }
    }

    public static byte[] a(InputStream inputStream) throws IOException {
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        a(inputStream, outputStream);
        return outputStream.toByteArray();
    }

    public static int b(SQLiteDatabase database, String[] statements) {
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
