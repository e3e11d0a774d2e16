/*
 * Checks FavDbHelper's favourites store on the Robolectric application context. findFavoriteId
 * answers -1 for a path that is not stored, and addFavorite returns an id other than -1.
 * getFavorites is expected to list paths in the order they were added.
 */
package com.calteza.whatswallwtsappchatbg.extra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FavDbHelperTest {

    @Test
    public void addFindListAndRemove() {
        FavDbHelper store = new FavDbHelper(RuntimeEnvironment.getApplication());
        assertEquals(-1, store.findFavoriteId("/w/a.webp"));

        int first = store.addFavorite("/w/a.webp");
        assertNotEquals(-1, first);
        store.addFavorite("/w/b.webp");
        // The same path twice is stored twice; find gives the first row.
        store.addFavorite("/w/a.webp");
        assertEquals(first, store.findFavoriteId("/w/a.webp"));
        // The expected order is insertion order, with the duplicate last.
        assertEquals(Arrays.asList("/w/a.webp", "/w/b.webp", "/w/a.webp"), store.getFavorites());

        // Removing a path removes all its rows.
        store.removeFavorite("/w/a.webp");
        assertEquals(-1, store.findFavoriteId("/w/a.webp"));
        assertEquals(Collections.singletonList("/w/b.webp"), store.getFavorites());
    }
}
