/*
 * Tests the favourite-numbers list opened from the pulsa form's add button: filtering it by typed
 * text, tapping a row into the form's number field, and deleting long-pressed rows both on the
 * server and in the list.
 */
package calrilor.com.app.ppob;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import calrilor.com.app.newppob.NomorFavorit;
import stubserver.PpobData;

public class FavoritesTest extends PpobTest {

    private void openFavorites() {
        openForm("pulsa1");
        phone.click("fab_add");
        phone.click("favorite");
        phone.current(NomorFavorit.class);
    }

    @Test
    public void aFavouriteIsSearchedAndPickedIntoTheForm() {
        openFavorites();
        // Three rows at first; typing "ani" and waiting as typeNumber does leaves one.
        assertEquals(3, rows("recyclerView"));
        phone.type("et_search", "ani");
        phone.waitFor(1300);
        assertEquals(1, rows("recyclerView"));
        phone.item("recyclerView", 0, false);

        assertEquals("081311112222", phone.text("txt_phone_number"));
    }

    @Test
    public void longPressedFavouritesAreDeleted() {
        openFavorites();
        phone.item("recyclerView", 0, true);
        phone.item("recyclerView", 2, true);
        phone.click("action_delete");

        List<Integer> left = new ArrayList<>();
        // Collects the favourite ids the server still holds for budi; after the delete only id 2
        // may be left.
        for (PpobData.Favorite favorite : server.store().section("ppob", PpobData.class).favorites) {
            if (favorite.uid.equals("budi")) {
                left.add(favorite.id);
            }
        }
        assertEquals(List.of(2), left);
        assertEquals(1, rows("recyclerView"));
    }
}
