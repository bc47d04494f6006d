/*
 * Tests adding, editing, saving and uploading stores through the portal and editor screens, with
 * accounts and uploads held in server.data. Before each test, newUser resets first-run data, sets
 * a default city, puts account USER on the server and grants the location permissions. Tests then
 * log in through home's gated button (openGated) or directly, and pending saves uploads through
 * the app's own data layer. Screens are built from the intents the previous screen queued, and
 * results go back through receiveResult. Camera, media store and location come from Robolectric
 * shadows and the provider class declared here, and find, click, fill and openEditor act out the
 * user's taps.
 */
package com.jalledor.lami.components.ui.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalledor.lami.AppTestBase;
import com.jalledor.lami.components.G;
import com.jalledor.lami.components.R;
import com.jalledor.lami.components.data.struct.SImageSet;
import com.jalledor.lami.components.data.struct.SLocation;
import com.jalledor.lami.components.data.struct.SStoreUpload;
import com.jalledor.lami.components.ui.HomeActivity;
import com.jalledor.lami.components.ui.map.MapLocationActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import standin.StandInData;
import standin.StandInServer;

public class StoreUploadTest extends AppTestBase {

    /**
     * The account id that newUser puts on the server and that pending and several tests log in
     * with, so the local user and the server's account match.
     */
    static final String USER = "900";

    @Before
    public void user() {
        // Runs before each test, so each test starts from fresh first-run data with the account on
        // the server.
        newUser(server);
    }

    /** A user with an account on the server and a city; the location permissions granted. */
    static StandInData.Account newUser(StandInServer server) {
        G.data().onFirstRun();
        G.data().setDefaultUser("310100", "上海", "31.2304,121.4737", "3");
        StandInData.Account a = new StandInData.Account();
        a.id = USER;
        a.mobile = "13800000000";
        a.password = "secret1";
        // server.data is shared with the server side, so the account is added under its lock.
        synchronized (server.data) {
            server.data.accounts.put(a.id, a);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return a;
    }

    /** Home's gated button while logged out: logs in through the login fragment; returns the screen the job resumes with. */
    static Intent openGated(int button) throws Exception {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(button).performClick();
        // Idling runs the main-looper work that shows the login fragment, so its fields exist
        // before they are filled.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) home.findViewById(R.id.login_mobile)).setText("13800000000");
        ((EditText) home.findViewById(R.id.login_password)).setText("secret1");
        // The mobile and password typed here are the ones newUser gives the account.
        home.findViewById(R.id.login_btn).performClick();
        // A one-element array lets the lambda keep the intent it polls for, because a lambda can
        // capture only effectively final locals.
        final Intent[] next = new Intent[1];
        // Polls until login finishes and home starts the screen that the gated button asked for.
        waitUntil(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The view showing this text, as the user finds a button that has no id. */
    static View find(Activity act, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText collects every view in the window whose text contains the given text,
        // ignoring case.
        act.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first match in traversal order. With no match this throws
        // IndexOutOfBoundsException.
        return found.get(0);
    }

    static void click(Activity act, String text) {
        find(act, text).performClick();
    }

    /** A small photo, as the camera writes it. */
    static void jpeg(File f) throws Exception {
        // The picture folder may not exist yet, so it is created first.
        f.getParentFile().mkdirs();
        // Writes an 8 by 8 black RGB image; the camera test checks that the shown bitmap is 8
        // pixels wide.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", f);
    }

    /** A pending upload saved by the app's own store upload code, with a photo or none. */
    static void pending(boolean photo) throws Exception {
        // Uses the default phone; the first upload test passes "123" for its second row instead.
        pending(photo, "13900000000");
    }

    static void pending(boolean photo, String phone) throws Exception {
        // Logs in as USER so that the upload is created for that user.
        G.data().login(USER);
        SStoreUpload su = G.user().newStoreUpload();
        // Only address, phone and location are set here.
        su.json().put("address", "南京路1号").put("phone", phone).put("location", "31.2304,121.4737");
        SImageSet[] sides = {su.getFrontImages(), su.getLeftImages(), su.getRightImages(), su.getDoorwayImages()};
        // With photo false the loop never runs and every side is left without an image. With true,
        // side i gets image ref "p"+i+".jpg" in slot 0 (p0.jpg for the front, p3.jpg for the
        // doorway), and a JPEG is written wherever the app resolves that name.
        for (int i = 0; photo && i < sides.length; i++) {
            sides[i].putImageRef(0, "p" + i + ".jpg");
            jpeg(G.ws().getPictureFile("p" + i + ".jpg"));
        }
        // The tests later find this row among findStoreUploadsByStatus(1).
        G.user().addStoreUpload(su);
    }

    /** The upload button of the pending tab, confirmed as the app asks when not on Wi-Fi. */
    static void uploadAll(AddStorePortalActivity portal, String toast) throws Exception {
        ((TabLayout) portal.findViewById(R.id.top_tab)).getTabAt(1).select();
        // Tab 1 is the pending tab. The upload button asks for confirmation, and the positive
        // button starts sending.
        portal.findViewById(R.id.aasp_btn_upload).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for the exact toast text of the expected outcome; the failure tests pass the
        // failure text.
        waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    static int status() {
        // Reads the status column of the first row that findStoreUploadsByStatus(0) returns. After
        // a failed upload the tests expect 1, the same value pending rows are found by.
        return G.user().findStoreUploadsByStatus(0).get(0).getAsInteger("status");
    }

    /** Types every field the editor asks for. */
    static void fill(StoreInfoEditActivity edit) {
        // fields and values are parallel arrays of ten entries, and field i gets value i, so both
        // must keep the same length and order.
        int[] fields = {R.id.text_address, R.id.asie_person_contact, R.id.asie_phone, R.id.floor, R.id.doorWidth,
                R.id.doorStreet, R.id.streetWith, R.id.pu_tranfer_fee, R.id.pu_size, R.id.pu_rent_fee_month};
        // This address differs from the one pending saves, so a saved row shows whether the
        // editor's values were kept.
        String[] values = {"南京路2号", "王先生", "13900000000", "1", "5", "3", "4", "10", "80", "9000"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) edit.findViewById(fields[i])).setText(values[i]);
        }
    }

    static StoreInfoEditActivity openEditor(AddStorePortalActivity portal) {
        // The portal starts the editor for a result, and the intent it queued, with its extras,
        // builds the editor.
        Intent edit = shadowOf(portal).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(StoreInfoEditActivity.class, edit).setup().get();
    }

    @Test
    public void pendingUploadsAreSentAndTheirReviewRefreshed() throws Exception {
        // Logged out, the add-store button leads through login; the returned intent is the portal
        // that the job resumes with.
        Intent intent = openGated(R.id.fsp_add_store);
        assertEquals(AddStorePortalActivity.class.getName(), intent.getComponent().getClassName());
        // Two pending uploads with photos, differing only by phone.
        pending(true);
        pending(true, "123");
        AddStorePortalActivity portal = Robolectric.buildActivity(AddStorePortalActivity.class, intent).setup().get();
        final ListView list = (ListView) portal.findViewById(R.id.aasp_list);
        // Both rows show in the portal's default tab.
        assertEquals(2, list.getAdapter().getCount());

        // Both are sent, and the pending tab shown by uploadAll empties.
        uploadAll(portal, "成功上传2个商铺");
        assertEquals(0, list.getAdapter().getCount());
        // An upload reached the server with its four photos and its JSON address.
        StandInData.Upload up = server.data.uploads.values().iterator().next();
        assertEquals(4, up.photos);
        assertEquals("南京路1号", up.json.get("address").getAsString());

        ((TabLayout) portal.findViewById(R.id.top_tab)).getTabAt(2).select();
        assertEquals(0, list.getAdapter().getCount());
        click(portal, "刷新状态");
        waitUntil(() -> list.getAdapter().getCount() == 1);
        // After the refresh, the two sent uploads split between tabs 2 and 3 by their review
        // outcome, and tab 0 lists both in that order.
        assertEquals("审核通过", AnalysisTest.row(list, 0, R.id.sitedesc_status));
        ((TabLayout) portal.findViewById(R.id.top_tab)).getTabAt(3).select();
        assertEquals("审核未通过", AnalysisTest.row(list, 0, R.id.sitedesc_status));
        ((TabLayout) portal.findViewById(R.id.top_tab)).getTabAt(0).select();
        assertEquals("审核通过审核未通过", AnalysisTest.row(list, 0, R.id.sitedesc_status) + AnalysisTest.row(list, 1, R.id.sitedesc_status));
    }

    /** The device's media store, which scans the camera's output file for an app targeting SDK 23. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Returns the path passed in arg as a file Uri under EXTRA_STREAM, whatever the method
         * name.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return b;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }

    /**
     * Native graphics decode the JPEGs into real bitmaps, so the shown image keeps the file's
     * 8-pixel width.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNewUploadIsPhotographedLocatedAndSaved() throws Exception {
        G.data().login(USER);
        // A resolvable activity for ACTION_IMAGE_CAPTURE, so the editor finds a camera to start.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Shoot";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Registers the provider above under the media store's authority, so calls to it get an
        // answer.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        AddStorePortalActivity portal = Robolectric.buildActivity(AddStorePortalActivity.class).setup().get();
        click(portal, "添加");
        final StoreInfoEditActivity edit = openEditor(portal);
        ShadowActivity shadow = shadowOf(edit);

        // For each of the four sides: tap its first slot, write a photo to the capture intent's
        // EXTRA_OUTPUT path, and return RESULT_OK with no data. Then check that the slot got a tag
        // and, once loaded, shows the 8-pixel bitmap.
        for (int id : new int[]{R.id.img_front_0, R.id.img_left_0, R.id.img_right_0, R.id.img_doorway_0}) {
            edit.findViewById(id).performClick();
            ShadowActivity.IntentForResult shot = shadow.getNextStartedActivityForResult();
            jpeg(new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
            shadow.receiveResult(shot.intent, Activity.RESULT_OK, null);
            assertNotNull(edit.findViewById(id).getTag(R.integer.img_tag));
            final ImageView shown = (ImageView) edit.findViewById(id);
            waitUntil(() -> shown.getDrawable() instanceof BitmapDrawable);
            assertEquals(8, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        }
        // img01 gets its click listener only some time after the photos are taken, so the test
        // waits before the tap that opens a popup window.
        waitUntil(() -> edit.findViewById(R.id.img01).hasOnClickListeners());
        edit.findViewById(R.id.img01).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        fill(edit);
        // The GPS button starts location updates. The simulated position at 31.23, 121.47 reaches
        // them once the main looper runs, and the status text then begins with that latitude.
        edit.findViewById(R.id.asie_gps_location).performClick();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        shadowOf((LocationManager) edit.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) edit.findViewById(R.id.asie_isPositioning)).getText().toString().startsWith("位置:31.23"));

        // Saving finishes the editor with RESULT_OK and stores a row among
        // findStoreUploadsByStatus(1), with the address typed by fill and all four images.
        click(edit, "保存");
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        ContentValues row = G.user().findStoreUploadsByStatus(1).get(0);
        assertEquals("南京路2号", row.getAsString("address"));
        assertEquals("是", G.user().findStoreUploadByID(row.getAsInteger("id")).json().getString("isCross"));
        assertEquals(4, G.user().findStoreUploadByID(row.getAsInteger("id")).getAllImages().length);
        // Handing the editor's result to the portal makes it list the new row.
        shadowOf(portal).receiveResult(edit.getIntent(), Activity.RESULT_OK, null);
        assertEquals(1, ((ListView) portal.findViewById(R.id.aasp_list)).getAdapter().getCount());
    }

    @Test
    public void theMapPicksTheLocationAtItsCentre() throws Exception {
        G.data().login(USER);
        AddStorePortalActivity portal = Robolectric.buildActivity(AddStorePortalActivity.class).setup().get();
        click(portal, "添加");
        StoreInfoEditActivity edit = openEditor(portal);
        // The map button starts the map screen for a result, and that queued intent builds the map
        // screen.
        edit.findViewById(R.id.asie_map_location).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        MapLocationActivity map = Robolectric.buildActivity(MapLocationActivity.class, pick.intent).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        // A position at 31.2, 121.5 centres the map there, and the confirm button returns the
        // centre.
        shadowOf((LocationManager) map.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        map.findViewById(R.id.aml_sure).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        Intent result = shadowOf(map).getResultIntent();
        // getLocation reads the picked point back from the result intent, which matches the
        // simulated position within 1e-4.
        SLocation loc = MapLocationActivity.getLocation(result);
        assertEquals(31.2, loc.lat(), 1e-4);
        assertEquals(121.5, loc.lng(), 1e-4);
        // Delivering the map's result sets the editor's position text to "位置:" followed by the
        // location's string form.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, result);
        assertEquals("位置:" + loc, ((TextView) edit.findViewById(R.id.asie_isPositioning)).getText().toString());
        // a picked location is an edit: back asks to save it instead of dropping it
        edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(edit.isFinishing());
    }

    @Test
    public void leavingTheMapWithBackStopsTheLocation() throws Exception {
        // setup() runs create through resume, which leaves location listeners registered.
        ActivityController<MapLocationActivity> map = Robolectric.buildActivity(MapLocationActivity.class).setup();
        ShadowLocationManager lm = shadowOf((LocationManager) map.get().getSystemService(Activity.LOCATION_SERVICE));
        assertFalse(lm.getLocationUpdateListeners().isEmpty());
        // After back and the rest of the lifecycle down to destroy, no listener remains.
        map.get().onBackPressed();
        map.pause().stop().destroy();
        assertTrue(lm.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void anEditKeepsTheLocationTypeTheUploadHas() throws Exception {
        pending(true);
        int id = G.user().findStoreUploadsByStatus(1).get(0).getAsInteger("id");
        SStoreUpload su = G.user().findStoreUploadByID(id);
        // Marks the stored location as picked on the map, the type that the edit must keep.
        su.setLocation(SLocation.fromString("31.2304,121.4737"), SStoreUpload.LOCATION_TYPE_MAP);
        G.user().updateStoreUpload(su);
        AddStorePortalActivity portal = Robolectric.buildActivity(AddStorePortalActivity.class).setup().get();
        ListView list = (ListView) portal.findViewById(R.id.aasp_list);
        // The row view is taken straight from the adapter, because the list has not been laid out
        // yet.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        StoreInfoEditActivity edit = openEditor(portal);
        // fill leaves the location untouched, so the saved type is whatever the editor carries
        // over from the upload.
        fill(edit);
        click(edit, "保存");
        assertTrue(edit.isFinishing());
        assertEquals(SStoreUpload.LOCATION_TYPE_MAP, G.user().findStoreUploadByID(id).json().getInt("location_type"));
    }

    @Test
    public void anEditMissingARequiredFieldIsRefused() throws Exception {
        pending(true);
        AddStorePortalActivity portal = Robolectric.buildActivity(AddStorePortalActivity.class).setup().get();
        ListView list = (ListView) portal.findViewById(R.id.aasp_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        StoreInfoEditActivity edit = openEditor(portal);
        ((EditText) edit.findViewById(R.id.text_address)).setText("");
        // Saving with an empty address shows a toast, keeps the editor open and leaves the stored
        // row's address as pending saved it.
        click(edit, "保存");
        assertEquals("地址不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals("南京路1号", G.user().findStoreUploadsByStatus(1).get(0).getAsString("address"));
    }

    @Test
    public void anUploadWithoutPhotosIsNotSent() throws Exception {
        pending(false);
        AddStorePortalActivity portal = Robolectric.buildActivity(AddStorePortalActivity.class).setup().get();
        // With no photo the upload fails, nothing lands in the server's uploads, and the row keeps
        // status 1.
        uploadAll(portal, "上传商铺失败,请稍后重试!");
        assertTrue(server.data.uploads.isEmpty());
        assertEquals(1, status());
    }

    @Test
    public void anUploadStaysPendingUnlessTheServerTakesIt() throws Exception {
        pending(true);
        AddStorePortalActivity portal = Robolectric.buildActivity(AddStorePortalActivity.class).setup().get();
        // Stopping the server makes the send fail; the row keeps status 1 and gets no upload_id.
        server.stop();
        uploadAll(portal, "上传商铺失败,请稍后重试!");
        assertEquals(1, status());
        assertNull(G.user().findStoreUploadsByStatus(0).get(0).getAsString("upload_id"));
    }
}
