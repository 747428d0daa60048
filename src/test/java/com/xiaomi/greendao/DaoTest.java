/*
 * Runs greenDAO's DbUtils and Property on a fresh in-memory SQLite database for each test.
 * Statement batches are checked with and without a transaction, to show what a failure leaves
 * behind. Asset and stream readers are checked on a bundled test script and a 10000-byte buffer,
 * and table dumps through the log. Each Property condition factory is cast to PropertyCondition
 * and checked to hold the same property and its values in argument order.
 */
package com.xiaomi.greendao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.xiaomi.greendao.query.WhereCondition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private SQLiteDatabase db;

    @Before
    public void open() {
        // create(null) opens an in-memory database, so every test starts empty and nothing
        // survives the close after it.
        db = SQLiteDatabase.create(null);
    }

    @After
    public void close() {
        db.close();
    }

    private long count(String table) {
        return DatabaseUtils.queryNumEntries(db, table);
    }

    private boolean hasTable(String table) {
        // Looks the name up in sqlite_master, so a table's existence is checked without querying
        // the table itself.
        return DatabaseUtils.longForQuery(db, "SELECT count(*) FROM sqlite_master WHERE name = ?",
                new String[]{table}) == 1;
    }

    @Test
    public void executesStatementsInATransactionOrWithout() {
        // The blank and empty entries are skipped: of the four entries two are executed, and that
        // count is returned.
        String[] script = {"CREATE TABLE t (x)", "  ", "INSERT INTO t VALUES (1)", ""};
        assertEquals(2, DbUtils.executeSqlStatementsInTx(db, script));
        assertEquals(1, count("t"));

        String[] failing = {"CREATE TABLE u (x)", "INSERT INTO u VALUES (1)", "INSERT INTO missing VALUES (1)"};
        // The third statement fails inside the transaction, so the whole batch rolls back and u is
        // never created.
        assertThrows(SQLException.class, () -> DbUtils.executeSqlStatementsInTx(db, failing));
        assertTrue(!hasTable("u"));
        // Without a transaction, the statements before the failure stay applied: u exists and
        // holds its one row.
        assertThrows(SQLException.class, () -> DbUtils.executeSqlStatements(db, failing));
        assertEquals(1, count("u"));
    }

    @Test
    public void readsAssetsAndStreams() throws IOException {
        // dao_script.sql is bundled with the tests; a missing asset throws IOException.
        byte[] script = DbUtils.readAsset(context, "dao_script.sql");
        assertTrue(new String(script).startsWith("CREATE TABLE player"));
        assertThrows(IOException.class, () -> DbUtils.readAsset(context, "missing.sql"));

        byte[] data = new byte[10000];
        Arrays.fill(data, (byte) 7);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // copyAllBytes returns the number of bytes copied, 10000 here, and the copy matches byte
        // for byte.
        assertEquals(10000, DbUtils.copyAllBytes(new ByteArrayInputStream(data), out));
        assertArrayEquals(data, out.toByteArray());
        assertArrayEquals(data, DbUtils.readAllBytes(new ByteArrayInputStream(data)));
    }

    @Test
    public void scriptFromAnAsset() {
        // the script's charset is a hidden string, unknown here: the script is read but not decoded
        assertThrows(UnsupportedEncodingException.class, () -> DbUtils.executeSqlScript(context, db, "dao_script.sql"));
        assertThrows(UnsupportedEncodingException.class, () -> DbUtils.executeSqlScript(context, db, "dao_script.sql", false));
        // The failure comes before any statement runs, so the player table is not created.
        assertTrue(!hasTable("player"));
        // A missing asset fails with IOException before any decoding is tried.
        assertThrows(IOException.class, () -> DbUtils.executeSqlScript(context, db, "missing.sql"));
    }

    @Test
    public void runsItsOwnStatementOnTheGivenDatabase() {
        // its SQL is a hidden string: only where it goes is seen here
        db.close();
        // Closing first makes any use of db throw IllegalStateException.
        assertThrows(IllegalStateException.class, () -> DbUtils.a(db));
    }

    @Test
    public void dumpsATableToTheLog() {
        DbUtils.executeSqlStatements(db, new String[]{"CREATE TABLE player (name)", "INSERT INTO player VALUES ('dumped')"});
        DbUtils.logTableDump(db, "player");
        // The dump goes to the greenDAO log tag as column=value text.
        assertTrue(ShadowLog.getLogsForTag("greenDAO").get(0).msg.contains("name=dumped"));
    }

    @Test
    public void propertyConditionsHoldThePropertyAndItsValues() {
        Property name = new Property(1, String.class, "name", false, "NAME");
        // The forms without a value argument hold no values, which the empty varargs in check
        // compare against.
        check(name.a(), name);
        check(name.b(), name);
        check(name.a((Object) "x"), name, "x");
        check(name.b((Object) "x"), name, "x");
        check(name.a(1, 5), name, 1, 5);
        check(name.a("m%"), name, "m%");
        check(name.c(3), name, 3);
        check(name.d(3), name, 3);
        check(name.e(3), name, 3);
        check(name.f(3), name, 3);

        WhereCondition.PropertyCondition in = check(name.a(new Object[]{1, 2, 3}), name, 1, 2, 3);
        // The condition's op ends with one placeholder per element, three here, and then the
        // closing parenthesis.
        assertTrue(in.op.endsWith("?,?,?)"));
        in = check(name.a(Arrays.asList(4, 5)), name, 4, 5);
        assertTrue(in.op.endsWith("?,?)"));
        WhereCondition.PropertyCondition notIn = check(name.b(new Object[]{"a"}), name, "a");
        // A single element gives a single placeholder.
        assertTrue(notIn.op.endsWith("?)"));
        notIn = check(name.b(Arrays.asList("a", "b", "c", "d")), name, "a", "b", "c", "d");
        assertTrue(notIn.op.endsWith("?,?,?,?)"));
    }

    /**
     * The cast fails the test with a ClassCastException for any other kind of condition; the
     * values are compared as arrays, so order and count must both match.
     */
    private static WhereCondition.PropertyCondition check(WhereCondition condition, Property property, Object... values) {
        WhereCondition.PropertyCondition pc = (WhereCondition.PropertyCondition) condition;
        assertSame(property, pc.property);
        assertArrayEquals(values, pc.values);
        return pc;
    }
}
