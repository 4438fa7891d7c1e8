/*
 * Lists and searches icons through IconRepository, the way the icon picker does. search keeps the
 * first non-null list the callback gives and waits for it. An empty keyword returns all icons,
 * which must include both premium and free ones, while "Coffee" must match exactly one icon.
 */
package com.ixvofen.upsave.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvofen.upsave.ServerTestCase;
import com.ixvofen.upsave.entities.Icon;
import com.ixvofen.upsave.repositories.IconRepository;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class IconServiceTest extends ServerTestCase {

    /** Searches as the icon picker does; the loading states give null. */
    private List<Icon> search(IconRepository icons, String keyword) {
        // The AtomicReference lets the callback hand its list over to the waiting test even if it
        // runs on another thread.
        AtomicReference<List<Icon>> found = new AtomicReference<>();
        icons.getIconsSearch(keyword, list -> {
            if (list != null)
                found.set(list);
        });
        await(() -> found.get() != null);
        return found.get();
    }

    @Test
    public void theIconsAreListedAndSearched() {
        register("ann@example.com");
        IconRepository icons = new IconRepository(RuntimeEnvironment.getApplication());
        List<Icon> all = search(icons, "");
        assertTrue(all.stream().anyMatch(icon -> icon.isPremium));
        assertTrue(all.stream().anyMatch(icon -> !icon.isPremium));

        List<Icon> coffee = search(icons, "Coffee");
        assertEquals(1, coffee.size());
        assertEquals("food/coffee.svg", coffee.get(0).imgUrl);
    }
}
