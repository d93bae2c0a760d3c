/*
 * Holds one splash ad parsed from JSON: the image address under "pic_url", a link, a type, start
 * and end stamps in seconds, and skip seconds. It keeps a single copy in an internal file named by
 * TAG. saveToDisk writes the toJson output and fromDisk reads it back through parse, so both
 * directions use the same key names. isValidDate decides whether an item is inside its time
 * window, and fromDisk drops items that are not.
 */
package com.wellatro.app.wds.model.ad.splash;

import com.google.gson.annotations.SerializedName;
import com.wellatro.app.wds.App;
import com.wellatro.app.wds.bean.response.Response;
import com.wellatro.app.wds.bean.response.ResponseUtil;
import com.wellatro.app.wds.model.utils.InternalFileUtils;
import com.wellatro.app.wds.model.utils.TextHelper;

import java.util.Calendar;

public class SplashAdItem extends Response {
    private String id;
    private String link;
    @SerializedName("pic_url")
    private String pic;
    private String type;
    private String start_time;
    private String end_time;
    private String second;

    public static final String TAG = SplashAdItem.class.getSimpleName();

    /**
     * Returns null when the file can't be parsed or the stored window doesn't contain the current
     * time, so only an in-window item comes back.
     */
    public static SplashAdItem fromDisk() {
        String json = InternalFileUtils.readFile(TAG, App.getInstance());
        SplashAdItem item = parse(json);

        return (item == null || item.isValidDate() ? item : null);
    }

    public static SplashAdItem parse(String json) {
        SplashAdItem item = null;

        // Any parse exception is swallowed, so a malformed payload yields null rather than an
        // error.
        try {
            item = ResponseUtil.parseObject(json, SplashAdItem.class);
        } catch (Exception e) {
        }

        return item;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getId() {
        return id;
    }

    public String getLink() {
        return link;
    }

    public String getPic() {
        return pic;
    }

    public String getSecond() {
        return second;
    }

    /**
     * Passes 3 as the fallback to TextHelper.parseIntOrDefault; the loader uses this value as its
     * countdown length and error delay.
     */
    public int getSkipSecond() {
        return TextHelper.parseIntOrDefault(second, 3);
    }

    public String getStart_time() {
        return start_time;
    }

    public String getType() {
        return type;
    }

    protected boolean isValidDate() {
        Calendar start = toCalendar(start_time);
        Calendar end = toCalendar(end_time);
        Calendar now = Calendar.getInstance();

        // Both bounds are exclusive, so a current time equal to start or end counts as outside the
        // window.
        return (start == null || end == null ? false : now.after(start) && now.before(end));
    }

    public void saveToDisk() {
        InternalFileUtils.writeFile(TAG, toJson(), App.getInstance());
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setType(String type) {
        this.type = type;
    }

    protected Calendar toCalendar(String timeStamp) {
        Calendar calendar = Calendar.getInstance();
        try {
            // Stamps are seconds, so "60" becomes 60000 ms. A null or non-numeric stamp is logged,
            // and the calendar keeps the moment of the call instead of becoming null.
            calendar.setTimeInMillis(Long.parseLong(timeStamp) * 1000);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return calendar;
    }

    public String toJson() {
        return ResponseUtil.getGson().toJson(this);
    }
}
