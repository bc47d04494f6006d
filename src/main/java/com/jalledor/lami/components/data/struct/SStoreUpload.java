/*
 * A store upload record. Its fields live in a backing JSONObject, alongside four two-slot image
 * sets (front, left, right, doorway), a local id and a status. Create it through
 * createEmptyStoreUpload or fromJSON, or call setJSON, before jsonData, setLocation or
 * setAutoLocation, because those write into the JSON object. jsonData copies the image sets into
 * the JSON under the keys that fromJSON reads back.
 */
package com.jalledor.lami.components.data.struct;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SStoreUpload {
    /**
     * Slots per image set. fromJSON drops any refs beyond the first 2.
     */
    public static final int IMAGESET_SIZE = 2;

    /**
     * Values for _status. A new empty upload starts at STATUS_CREATED.
     */
    public static final int STATUS_ALL = 0;
    public static final int STATUS_CREATED = 1;
    public static final int STATUS_UPLOADED = 2;
    public static final int STATUS_ACCEPTED = 3;
    public static final int STATUS_REJECTED = 4;

    /**
     * Values passed as the type argument of setLocation and setAutoLocation.
     */
    public static final int LOCATION_TYPE_GPS = 1;
    public static final int LOCATION_TYPE_NETWORK = 2;
    public static final int LOCATION_TYPE_MAP = 3;

    /**
     * The JSON starts with only user_id, and all four image sets start empty.
     */
    public static SStoreUpload createEmptyStoreUpload(String userAccount) {
        SStoreUpload su = new SStoreUpload();
        JSONObject obj = new JSONObject();
        try {
            obj.put("user_id", userAccount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        su.setJSON(obj);
        su.setStatus(STATUS_CREATED);
        su.setFrontImages(new SImageSet(IMAGESET_SIZE));
        su.setLeftImages(new SImageSet(IMAGESET_SIZE));
        su.setRightImages(new SImageSet(IMAGESET_SIZE));
        su.setDoorwayImages(new SImageSet(IMAGESET_SIZE));

        return su;
    }

    /**
     * Throws when the text is not a JSON object or any of the four image arrays is missing. _id
     * and _status are not read from the JSON and stay 0 until set.
     */
    public static SStoreUpload fromJSON(String jsonData) throws Exception {
        SStoreUpload su = new SStoreUpload();
        JSONObject obj = new JSONObject(jsonData);
        su.setJSON(obj);

        su.setFrontImages(SImageSet.fromJSONArray(IMAGESET_SIZE, obj.getJSONArray("front_images")));
        su.setLeftImages(SImageSet.fromJSONArray(IMAGESET_SIZE, obj.getJSONArray("left_images")));
        su.setRightImages(SImageSet.fromJSONArray(IMAGESET_SIZE, obj.getJSONArray("right_images")));
        su.setDoorwayImages(SImageSet.fromJSONArray(IMAGESET_SIZE, obj.getJSONArray("doorway_images")));

        return su;
    }

    /**
     * Backing object shared by json(), jsonData and the location setters. It is changed in place,
     * not copied.
     */
    public JSONObject  _json;
    public int         _id;
    public int         _status;
    public String      _status_msg;

    public SImageSet   _frontImages;
    public SImageSet   _leftImages;
    public SImageSet   _rightImages;
    public SImageSet   _doorwayImages;

    public SStoreUpload() {
    }

    public void setJSON(JSONObject json) {
        _json = json;
    }

    public JSONObject json() {
        return _json;
    }

    /**
     * Rewrites the four image keys on every call so the JSON matches the current sets. All four
     * sets must be non-null, as both factories ensure. Empty slots are dropped, so a ref held only
     * in slot 1 returns in slot 0 after fromJSON.
     */
    public String jsonData() {
        try {
            _json.put("front_images", getFrontImages().toJSON());
            _json.put("left_images", getLeftImages().toJSON());
            _json.put("right_images", getRightImages().toJSON());
            _json.put("doorway_images", getDoorwayImages().toJSON());
        } catch (JSONException e) {
            // ignore errors
        }

        return _json.toString();
    }

    /**
     * Boxed from the int field, so the result is never null.
     */
    public Integer getID() {
        return _id;
    }

    public void setID(int id) {
        _id = id;
    }

    public int getStatus() {
        return _status;
    }

    public void setStatus(int status) {
        _status = status;
    }

    public SImageSet setFrontImages(SImageSet imageSet) {
        _frontImages = imageSet;
        return _frontImages;
    }

    public SImageSet setLeftImages(SImageSet imageSet) {
        _leftImages = imageSet;
        return _leftImages;
    }

    public SImageSet setRightImages(SImageSet imageSet) {
        _rightImages = imageSet;
        return _rightImages;
    }

    public SImageSet setDoorwayImages(SImageSet imageSet) {
        _doorwayImages = imageSet;
        return _doorwayImages;
    }

    public SImageSet getFrontImages() {
        return _frontImages;
    }

    public SImageSet getLeftImages() {
        return _leftImages;
    }

    public SImageSet getRightImages() {
        return _rightImages;
    }

    public SImageSet getDoorwayImages() {
        return _doorwayImages;
    }

    /**
     * Stores the location as "lat,lng" together with its type. loc must not be null.
     */
    public void setLocation(SLocation loc, int type) {
        try {
            _json.put("location", loc.toString());
            _json.put("location_type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses separate keys from setLocation, so an automatic location and a set location can both be
     * stored.
     */
    public void setAutoLocation(SLocation loc, int type) {
        try {
            _json.put("auto_location", loc.toString());
            _json.put("auto_location_type", type);
        } catch (JSONException e) {
            // ignore errors
        }
    }

    /**
     * Collects refs in the order front, left, right, doorway, skipping null and empty ones. For
     * example, one front image plus two doorway images gives 3 strings.
     */
    public String[] getAllImages() {

        List<String> images = new ArrayList<String>();
        addImageSet(images, _frontImages);
        addImageSet(images, _leftImages);
        addImageSet(images, _rightImages);
        addImageSet(images, _doorwayImages);

        return images.toArray(new String[images.size()]);
    }

    private void addImageSet(List<String> images, SImageSet set) {
        if (set != null) {
            for (int i = 0; i < set.size(); i++) {
                String ref = set.getImageRef(i);
                if (ref != null && ref.length() > 0) {
                    images.add(ref);
                }
            }
        }
    }

    /**
     * Returns slot 0 of the front set, which can be null even when slot 1 is filled.
     */
    public String getMainPhoto() {
        return _frontImages != null && _frontImages.size() > 0
                ? _frontImages.getImageRef(0) : null;
    }
}
