/*
 * Drives the page bridge's calendar calls (add, add with replace, check, delete, open the system
 * calendar) against an in-memory calendar provider, then checks the stored rows and the callback
 * sent back to the page. Most tests grant both calendar permissions first. The last test starts
 * without them: each call must return its failure value and request permission with its own
 * request code, and it must complete once onRequestPermissionsResult reports the grant. Event ids
 * count up from 7, so the assertions on ids 7 and 8 depend on the order of inserts within a test.
 */
package com.fentalio.dqt.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CalendarTest extends ActivityTestBase {
    /**
     * Both calendar permissions, in the order replay passes them, matched there by two grant
     * results.
     */
    private static final String[] CALENDAR = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
    private Calendars calendars;

    /** The device's calendar provider, which the host lacks: one calendar, its events and reminders. */
    public static class Calendars extends ContentProvider {
        /**
         * Events keyed by the id that insert returned; the TreeMap yields query rows in ascending
         * id order.
         */
        final Map<Long, ContentValues> events = new TreeMap<>();
        final List<ContentValues> reminders = new ArrayList<>();
        /**
         * First event id in every test, because each test gets a fresh provider: the first added
         * event is 7 and the next is 8.
         */
        long nextId = 7;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Each result has only an _id column, so the code under test sees only which rows
            // exist and their ids.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            // Any calendars query yields one calendar, id 1, whatever the selection.
            if (uri.getPath().startsWith("/calendars")) cursor.addRow(new Object[]{1L});
            for (Long id : events.keySet()) {
                // With no selection args every event matches. With args, the first one is parsed
                // as an id and only that event matches: args {"7"} gives one row after event 7 is
                // added and none after it is deleted, which the check test expects as "1" and then
                // "0".
                if (uri.getPath().startsWith("/events") && (args == null || id == Long.parseLong(args[0]))) cursor.addRow(new Object[]{id});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if (uri.getPath().startsWith("/reminders")) {
                // Reminder ids are 1-based list positions, so the test reads the event link from
                // the stored EVENT_ID value.
                reminders.add(values);
                return ContentUris.withAppendedId(uri, reminders.size());
            }
            // Every insert not under /reminders is stored as an event.
            events.put(nextId, values);
            return ContentUris.withAppendedId(uri, nextId++);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Ignores the selection and removes by the URI's trailing id; it reports 1 row only if
            // that event existed.
            return events.remove(ContentUris.parseId(uri)) != null ? 1 : 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates change nothing and report zero rows.
            return 0;
        }
    }

    @Before
    public void calendarProvider() {
        // Registers under CalendarContract.AUTHORITY so the activity's calendar URIs reach this
        // instance.
        calendars = Robolectric.setupContentProvider(Calendars.class, CalendarContract.AUTHORITY);
    }

    @Test
    public void eventIsAddedWithItsReminder() {
        grant(CALENDAR);
        // The reminder minutes and both times are passed as strings; the seventh argument names
        // the page callback.
        assertEquals("success", bridge.addCalendarEvent("Visit", "Bring samples", "Shop 3", "1700000000000", "1700003600000", "15", "onAdd", null));
        ContentValues event = calendars.events.get(7L);
        assertEquals("Visit", event.getAsString(CalendarContract.Events.TITLE));
        assertEquals(1700003600000L, (long) event.getAsLong(CalendarContract.Events.DTEND));
        assertEquals(15, (int) calendars.reminders.get(0).getAsInteger(CalendarContract.Reminders.MINUTES));
        // The reminder must point at the event just inserted, id 7.
        assertEquals(7L, (long) calendars.reminders.get(0).getAsLong(CalendarContract.Reminders.EVENT_ID));
        assertEquals("onAdd('success')", js());
    }

    @Test
    public void eventExIsReplacedAndItsIdGoesToThePage() {
        grant(CALENDAR);
        // The six-argument form sets up event 7 without a callback.
        bridge.addCalendarEvent("Old", "", "", "1", "2", "5");
        // The trailing "7" names an existing event to replace. Event 7 is removed, the new one
        // gets id 8, and the callback gets the business id "biz-9" and the new id "8".
        assertEquals("success", bridge.addCalendarEventEx("New", "", "", "10", "20", "5", "onAdd", "biz-9", "7"));
        assertFalse(calendars.events.containsKey(7L));
        assertEquals("New", calendars.events.get(8L).getAsString(CalendarContract.Events.TITLE));
        assertTrue(scripts().contains("javascript:onAdd(\"biz-9\",\"8\")"));
    }

    @Test
    public void eventIsCheckedAndDeleted() {
        grant(CALENDAR);
        bridge.addCalendarEvent("Visit", "", "", "1", "2", "5");
        // The check returns "1" for a found id and also hands it to the callback as a quoted
        // string.
        assertEquals("1", bridge.checkCalendarEvent("7", "onCheck"));
        assertEquals("javascript:onCheck(\"1\")", js());
        assertEquals("success", bridge.deleteCalendarEvent("7", "onDelete"));
        assertEquals("onDelete('success')", js());
        assertEquals("0", bridge.checkCalendarEvent("7", "onCheck"));
    }

    @Test
    public void systemCalendarOpensWithTheEventInBothForms() {
        grant(CALENDAR);
        // Expected to start an ACTION_INSERT activity with the event fields as extras and report
        // success.
        assertEquals("success", bridge.openSystemCalender("Visit", "d", "Shop", "1", "2", "onOpen"));
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("Visit", insert.getStringExtra(CalendarContract.Events.TITLE));
        // The end time "2" arrives as a long extra.
        assertEquals(2L, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertEquals("onOpen('success')", js());

        // The seven-argument form also records the business id on the activity.
        assertEquals("success", bridge.openSystemCalender("Visit", "d", "Shop", "1", "2", "onOpenBiz", "biz-1"));
        assertEquals("biz-1", activity.businessId);
        assertEquals("onOpenBiz('success')", js());
    }

    @Test
    public void eachCallIsReplayedOnceThePermissionIsGranted() {
        // Without permission the call fails at once and requests permission under
        // REQUEST_CODE_CALender_Write; the event is only inserted on replay.
        assertEquals("failed", bridge.addCalendarEvent("A", "", "", "1", "2", "5", "onAdd", null));
        replay(MainActivity.REQUEST_CODE_CALender_Write);
        assertEquals("onAdd('success')", js());
        assertTrue(calendars.events.containsKey(7L));

        // Permissions are revoked before each call, so each call fails again and makes a fresh
        // request.
        shadowOf(app).denyPermissions(CALENDAR);
        assertEquals("failed", bridge.addCalendarEventEx("B", "", "", "1", "2", "5", "onAddEx", "biz", "7"));
        replay(MainActivity.REQUEST_CODE_CALender_WriteEx);
        assertEquals("onAddEx('success')", js());
        // Replacing event 7 during the replay leaves one event, id 8.
        assertEquals(1, calendars.events.size());

        shadowOf(app).denyPermissions(CALENDAR);
        // A check without permission returns "0" but still runs after the grant, and then it
        // reports event 8 as present.
        assertEquals("0", bridge.checkCalendarEvent("8", "onCheck"));
        replay(MainActivity.REQUEST_CODE_CALender_Check);
        assertEquals("javascript:onCheck(\"1\")", js());

        shadowOf(app).denyPermissions(CALENDAR);
        assertEquals("failed", bridge.deleteCalendarEvent("8", "onDelete"));
        replay(MainActivity.REQUEST_CODE_CALender_Delete);
        // Deleting event 8 on replay empties the store.
        assertTrue(calendars.events.isEmpty());

        shadowOf(app).denyPermissions(CALENDAR);
        assertEquals("failed", bridge.openSystemCalender("C", "", "", "1", "2", "onOpen"));
        replay(MainActivity.REQUEST_CODE_CALender_Add_System);
        assertEquals(Intent.ACTION_INSERT, shadowOf(activity).getNextStartedActivity().getAction());
    }

    private void replay(int requestCode) {
        // The call must have asked with this exact request code. The grant is applied to the
        // application first so that permission checks pass when the activity's result callback
        // triggers the pending call.
        assertEquals(requestCode, shadowOf(activity).getLastRequestedPermission().requestCode);
        grant(CALENDAR);
        activity.onRequestPermissionsResult(requestCode, CALENDAR, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }
}
