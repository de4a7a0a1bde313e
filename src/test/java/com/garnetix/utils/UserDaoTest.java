/*
 * Tests the user store that the controller hands out. It keeps at most five accounts, updates a
 * known name in place, and drops the account with the oldest login when a new name arrives. It
 * deletes accounts by name or by type and reports how many rows it removed. Every test starts an
 * initialised host first, so the controller singleton has a store to return.
 */
package com.garnetix.utils;

import static org.junit.Assert.assertEquals;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.testing.HostTestSupport;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class UserDaoTest extends HostTestSupport {

    /**
     * Compares names as a set, so the order getAllUsernames returns them in does not matter.
     */
    private static HashSet<String> names(UserDao store) {
        return new HashSet<String>(Arrays.asList(store.getAllUsernames()));
    }

    @Test
    public void keepsFiveAccountsAndDropsTheOldestLogin() {
        startInitedHost();
        UserDao store = GarnetixController.getInstance().getUserDao();
        // Every login is a small offset from one base time. That keeps each time distinct and
        // their order fixed, whatever the clock reads.
        long base = System.currentTimeMillis() - 60000L;
        String[] users = {"anna", "ben", "cara", "dan", "eve"};
        // Ben holds the oldest login (base + 1), and the list's order differs from the login
        // order, so the later check can tell oldest from first.
        long[] logins = {base + 3, base + 1, base + 5, base + 2, base + 4};
        for (int i = 0; i < users.length; i++) {
            store.saveUser(users[i], "pw" + i, "id" + i, users[i], "tok" + i, "garnetix", logins[i], 1);
        }
        assertEquals(5, store.getAllUsernames().length);

        // a known name is updated in place, nobody is dropped
        store.saveUser("dan", "newpw", "id3", "dan", "tok9", "garnetix", base + 6, 1);
        assertEquals(5, store.getAllUsernames().length);
        assertEquals("newpw", store.getPassword("dan"));
        // Dan's new login (base + 6) is now the newest, so dan is the last-login user.
        assertEquals("dan", store.getLastLoginUsername());

        // a sixth name pushes out the oldest login (ben), not the first row
        store.saveUser("finn", "pw5", "id5", "finn", "tok5", "facebook", base + 7, 1);
        // Before finn, the logins ran ben +1, anna +3, eve +4, cara +5, dan +6. Adding finn at +7
        // removes ben, the lowest.
        assertEquals(new HashSet<String>(Arrays.asList("anna", "cara", "dan", "eve", "finn")), names(store));
        assertEquals("finn", store.getLastLoginUsername());
        assertEquals("facebook", store.getUserType("finn"));
    }

    @Test
    public void deletesByNameOrTypeAndAnswersLookups() {
        startInitedHost();
        UserDao store = GarnetixController.getInstance().getUserDao();
        long now = System.currentTimeMillis();
        store.saveUser("guest42", "gpw", "g42", "guest42", "tg", "garnetix_guest", now - 3, 1);
        store.saveUser("anna", "apw", "a1", "anna", "ta", "garnetix", now - 2, 1);
        store.saveUser("fbuser", "", "f1", "fbuser", "tf", "facebook", now - 1, 1);

        assertEquals("apw", store.getPassword("anna"));
        assertEquals("garnetix_guest", store.getUserType("guest42"));
        // An unknown name gives an empty string, not null, for both password and type.
        assertEquals("", store.getPassword("nobody"));
        assertEquals("", store.getUserType("nobody"));

        // The delete methods return the number of rows removed: one guest row here.
        assertEquals(1, store.deleteByUserType("garnetix_guest"));
        assertEquals(new HashSet<String>(Arrays.asList("anna", "fbuser")), names(store));
        assertEquals(1, store.deleteByUsername("fbuser"));
        assertEquals(new HashSet<String>(Arrays.asList("anna")), names(store));
        // After the deletes, anna is the only account left, so she is the last-login user.
        assertEquals("anna", store.getLastLoginUsername());
    }
}
