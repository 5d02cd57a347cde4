/*
 * Checks editing the profile from the profile/wallet screen and setting its photo through the
 * image cropper. Edited fields must survive a reopen and reach the server. A cropped picture must
 * be uploaded under the member's idagen, kept as a URL in SessionPrefs, and served back byte for
 * byte. A crop result whose file is absent must only produce a toast.
 */
package calrilor.com.app.member;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import calrilor.com.app.AppTest;
import calrilor.com.app.FormEditProfile;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.widget.ProfileWallet;
import stubserver.Member;

/** The profile and its photo, from the profile/wallet screen. */
public class ProfileTest extends AppTest {

    private void openEditProfile() {
        signIn("budi", "rahasia");
        phone.click("menu_profile");
        phone.current(ProfileWallet.class);
        phone.click("menu_edit_profile");
        phone.current(FormEditProfile.class);
    }

    @Test
    public void savedProfileComesBackOnTheNextOpen() {
        openEditProfile();
        assertEquals("Budi Santoso", phone.text("nama"));
        assertEquals("BCA", phone.text("bank"));
        phone.type("nama", "Budi S. Wijaya");
        phone.type("phone", "081200001111");
        phone.type("email", "budi.w@example.com");
        phone.type("alamat", "Jl. Asia Afrika 8, Bandung");
        // The done menu item sends all four edited fields; the toast confirms the server accepted
        // them.
        phone.menu("done");
        assertEquals("Edit profile berhasil.", phone.latestToast());
        phone.up();
        // Going up and opening the form again reloads it, so the values below come from the saved
        // profile.
        phone.click("menu_edit_profile");

        assertEquals("Budi S. Wijaya", phone.text("nama"));
        assertEquals("081200001111", phone.text("phone"));
        assertEquals("budi.w@example.com", phone.text("email"));
        assertEquals("Jl. Asia Afrika 8, Bandung", phone.text("alamat"));
        assertEquals("Budi S. Wijaya", server.store().memberByUid("budi").nama);
    }

    @Test
    public void croppedPhotoIsUploadedAndItsUrlKept() throws Exception {
        openEditProfile();
        phone.click("addfoto");
        phone.current(CropImageActivity.class);
        phone.pickPicture(null);
        // Finishing the cropper must return to the edit form, where the picture is uploaded.
        phone.current(FormEditProfile.class);

        Member budi = server.store().memberByUid("budi");
        // The expected address is the base URL, then img_profile/, then the member's idagen and
        // the _acme.jpg suffix.
        String url = server.baseUrl() + "img_profile/" + budi.idagen + "_acme.jpg";
        assertEquals(url, SessionPrefs.getFotoProfile(phone.app()));
        byte[] stored = server.store().section("member", stubserver.MemberData.class).photos.get(budi.idagen + "_acme.jpg");
        assertNotNull(stored);
        try (InputStream in = new URL(url).openStream()) {
            // Reading the URL back must give exactly the bytes the server stored under that file
            // name.
            assertArrayEquals(stored, in.readAllBytes());
        }
    }

    @Test
    public void noPictureFromTheCropperIsToldSo() {
        openEditProfile();
        // The crop result is built by hand and points at gone.jpg in the cache directory, a file
        // this test never writes.
        Intent result = new Intent().putExtra("CROP_IMAGE_EXTRA_RESULT",
                new CropImage.ActivityResult(Uri.fromFile(new File(phone.app().getCacheDir(), "gone.jpg")), null));
        phone.deliverResult(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, Activity.RESULT_OK, result);

        assertEquals("Belum memilih foto profile", phone.latestToast());
        // No upload may happen, so nothing is stored under that photo name.
        assertEquals(null, server.store().section("member", stubserver.MemberData.class).photos.get("10001_acme.jpg"));
    }
}
