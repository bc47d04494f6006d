/*
 * Exercises the data layer directly, with a plain Application and LAMIProperties whose data
 * directory is the external files directory and whose work directory is "work". Each test builds
 * ComponentsData anew through data(), so a second instance over the same files checks what was
 * persisted. The persisted data covers the agent file, saved locations, reading history, per-user
 * store uploads and their status changes. The tests also check the query parameters a
 * StoreSelector builds from filter JSON, and that a picture that fails to decode leaves no output
 * and keeps its source.
 */
package com.jalledor.lami.components.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;

import com.jalledor.lami.components.data.service.LAMIFieldMap;
import com.jalledor.lami.components.data.struct.SPoi;
import com.jalledor.lami.components.data.struct.SStoreUpload;
import com.jalledor.lami.components.data.struct.SSiteDescBean;
import com.jalledor.lami.components.data.struct.StoreSelector;
import com.jalledor.lami.components.data.workspace.LAMIWorkspace;
import com.jalledor.lami.components.shared.ImageUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataLayerTest {

    /**
     * Shared by every ComponentsData made within one test, so all instances read and write the
     * same files.
     */
    private LAMIProperties props;

    @Before
    public void setUp() {
        props = new LAMIProperties();
        props.workdir = "work";
        props.DATA_DIR = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
    }

    /**
     * Returns a new instance on each call, so it reads back what an earlier instance wrote.
     */
    private ComponentsData data() {
        return new ComponentsData(RuntimeEnvironment.getApplication(), props);
    }

    @Test
    public void agentFileIsMadeOnceAndReadBack() {
        ComponentsData first = data();
        // The agent ID is created on first access and must be the same in a second instance.
        String id = first.agent().getAgentID();
        assertNotNull(id);
        // A fresh agent has no user type until setDefaultUser has been called.
        assertFalse(first.hasUserType());
        first.setDefaultUser("310100", "上海", "31.2304,121.4737", "1");
        first.agent().setUser("u1");

        ComponentsData again = data();
        assertEquals(id, again.agent().getAgentID());
        assertTrue(again.hasUserType());
        assertEquals("310100", again.agent().pref().getCityCode());
        assertEquals("u1", again.agent().getUserID());
        // The agent is kept as JSON at work/objects/agent.json under DATA_DIR.
        assertTrue(new File(props.DATA_DIR, "work/objects/agent.json").exists());

        // logout on one instance is persisted: a third instance sees no login.
        again.agent().logout();
        assertFalse(data().agent().hasLoggedIn());
    }

    @Test
    public void locationsWithNoPoiOrNoLocationAreKept() throws Exception {
        ComponentsData d = data();
        SSiteDescBean withPoi = bean("L1", SSiteDescBean.TYPE_LOCATION, null);
        withPoi.setLocation("31.23,121.47");
        withPoi.setAddress("南京路1号");
        SPoi poi = new SPoi();
        poi.setAddress("南京路1号");
        withPoi.setPoi(poi);
        SSiteDescBean noPoi = bean("L2", SSiteDescBean.TYPE_LOCATION, null);
        noPoi.setLocation("31.24,121.48");
        noPoi.setAddress("南京路2号");
        // One bean has a POI and the other has none; both must be saved and read back in the same
        // order.
        d.agent().saveLocationList(Arrays.asList(withPoi, noPoi));

        List<SSiteDescBean> saved = data().agent().getLocationList();
        assertEquals(2, saved.size());
        assertEquals("L2", saved.get(1).id);
        // The bean without a POI comes back with a null POI instead of being dropped.
        assertNull(saved.get(1).getPoi());

        // A null location in server JSON must parse to a null SLocation instead of failing. The
        // single-quoted JSON is accepted because Gson's fromJson reads leniently.
        SSiteDescBean fromServer = d.gson().fromJson("{'id':'7','location':null,'title':'店'}", SSiteDescBean.class);
        assertNull(fromServer.getSLocation());
        assertEquals("店", fromServer.title);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureThatCannotBeDecodedIsNotSavedAndItsSourceStays() throws Exception {
        LAMIWorkspace ws = data().ws();
        File src = ws.tempPictureFile();
        src.getParentFile().mkdirs();
        Files.write(src.toPath(), "no image".getBytes("UTF-8"));
        File out = new File(src.getParentFile(), "out.jpg");
        // compressTo does not throw here and writes no output file.
        ImageUtils.compressTo(Uri.fromFile(src), out);
        assertFalse(out.exists());
        try {
            // saveNewPicture throws IllegalStateException instead, and the source file must still
            // exist afterwards.
            ws.saveNewPicture(Uri.fromFile(src));
            fail();
        } catch (IllegalStateException expected) {
        }
        assertTrue(src.exists());
    }

    /**
     * Builds a bean with only id, type and title set, the fields that the history and location
     * tests use.
     */
    private SSiteDescBean bean(String id, int type, String title) {
        SSiteDescBean b = new SSiteDescBean();
        b.id = id;
        b.type = type;
        b.title = title;
        return b;
    }

    @Test
    public void readingHistoryKeepsOneRowPerItemAndIsClearedByType() {
        AgentAccess agent = data().agent();
        agent.addHistoryItem(bean("7", SSiteDescBean.TYPE_STORE, "old"));
        // Adding the same id and type twice keeps one row, which holds the latest title. The same
        // id with another type makes a separate row.
        agent.addHistoryItem(bean("7", SSiteDescBean.TYPE_STORE, "new"));
        agent.addHistoryItem(bean("7", SSiteDescBean.TYPE_BC, "mall"));

        List<SSiteDescBean> stores = agent.getHistory(SSiteDescBean.TYPE_STORE);
        assertEquals(1, stores.size());
        assertEquals("new", stores.get(0).title);

        // clearHistory removes rows of the given type only.
        agent.clearHistory(SSiteDescBean.TYPE_STORE);
        assertTrue(agent.getHistory(SSiteDescBean.TYPE_STORE).isEmpty());
        assertEquals(1, agent.getHistory(SSiteDescBean.TYPE_BC).size());
    }

    @Test
    public void storeUploadsBelongToTheirUserAndFollowTheirStatus() throws Exception {
        ComponentsData d = data();
        // login sets the user that d.user() then returns.
        d.login("u1");
        UserAccess u1 = d.user();
        SStoreUpload su = u1.newStoreUpload();
        su.json().put("address", "南京路1号");
        u1.addStoreUpload(su);
        // Two uploads are added, the second with empty JSON; STATUS_ALL returns both.
        u1.addStoreUpload(u1.newStoreUpload());

        List<ContentValues> all = u1.findStoreUploadsByStatus(SStoreUpload.STATUS_ALL);
        assertEquals(2, all.size());
        // The first row's id is the key for findStoreUploadByID, which returns the JSON that was
        // saved.
        int id = all.get(0).getAsInteger("id");
        assertEquals("南京路1号", u1.findStoreUploadByID(id).json().optString("address"));

        // A UserAccess for another user on the same workspace and database must not see u1's
        // upload by its id.
        UserAccess other = new UserAccess("u2");
        other.setWorkspace(d.ws());
        other.setDB(d.db());
        assertNull(other.findStoreUploadByID(id));

        // setStoreUploadsUploaded links the local row to the server id s-9 and moves it to
        // STATUS_UPLOADED. That leaves only the empty upload in STATUS_CREATED.
        u1.setStoreUploadsUploaded(id, "s-9");
        assertEquals(1, u1.findStoreUploadsByStatus(SStoreUpload.STATUS_CREATED).size());
        assertEquals(SStoreUpload.STATUS_UPLOADED, u1.findStoreUploadByID(id).getStatus());

        // Later status updates find the row by its server id; the rejection text is stored in
        // status_message.
        u1.updateStoreUploadStatus("s-9", SStoreUpload.STATUS_REJECTED, "照片不清楚");
        ContentValues rejected = u1.findStoreUploadsByStatus(SStoreUpload.STATUS_REJECTED).get(0);
        assertEquals(id, (int) rejected.getAsInteger("id"));
        assertEquals("照片不清楚", rejected.getAsString("status_message"));
    }

    @Test
    public void storeSelectorSendsOnlyTheChosenFilters() throws Exception {
        // Each filter in the JSON names the request param it fills and lists options with codes.
        // Districts carry a second param for their own options.
        StoreSelector s = StoreSelector.storeSelector(new JSONObject("{"
                + "'by_keyword':{'placeholder':'搜索','param':'keyword'},"
                + "'by_type':{'name':'类型','param':'type','options':[{'code':'0','name':'不限'},{'code':'t1','name':'餐饮'}]},"
                + "'by_area':{'name':'面积','param':'area','options':[{'code':'a0','name':'50以下'},{'code':'a1','name':'50以上'}]},"
                + "'order_by':{'name':'排序','param':'order','desc_param':'desc','options':[{'code':'rent','name':'租金'}]},"
                + "'by_districts':{'param':'district','param2':'block','districts':["
                + "{'code':'d1','name':'黄浦','options':[{'code':'0','name':'全部'},{'code':'b1','name':'外滩'}]},"
                + "{'code':'d2','name':'静安'}]}}"));

        // An option with code "0" counts as no filter, so type is left out, while area's first
        // option "a0" is sent.
        s.TYPE.getSelector().selectWithIndex(0);
        s.AREA.getSelector().selectWithIndex(0);
        LAMIFieldMap p = s.queryParams();
        assertFalse(p.containsKey("type"));
        assertEquals("a0", p.get("area"));

        s.TYPE.getSelector().selectWithIndex(1);
        s.KEYWORD.setKeyword("咖啡");
        // A district is chosen first, then one of its own options, which gives both district and
        // block.
        s.selectDistrict(0);
        s.getDistrictSelector(0).selectWithIndex(1);
        s.ORDER_BY.getSelector().selectWithIndex(0);
        // Descending order adds desc=true next to order.
        s.ORDER_BY.setDescOrder(true);
        p = s.queryParams();
        assertEquals("t1", p.get("type"));
        assertEquals("咖啡", p.get("keyword"));
        assertEquals("d1", p.get("district"));
        assertEquals("b1", p.get("block"));
        assertEquals("rent", p.get("order"));
        assertEquals("true", p.get("desc"));

        // District d2 has no options, so no block is sent; clearDistrict then removes district as
        // well.
        s.selectDistrict(1);
        assertTrue(s.getQuery().contains("district=d2"));
        assertFalse(s.getQuery().contains("block="));
        s.clearDistrict();
        assertFalse(s.getQuery().contains("district="));
    }
}
