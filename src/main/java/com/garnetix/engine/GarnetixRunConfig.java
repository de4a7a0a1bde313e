/*
 * Loads the SDK's settings in one pass from an XML asset. initFromXML opens the asset, pull-parses
 * it into a new instance and returns it; I/O and XML errors are logged and rethrown as
 * RuntimeException. parse sends each start tag one of four ways. A tracker or platform tag opens a
 * group that param tags fill and the matching end tag closes into a TrackerConfig or
 * ThirdPlatformConfig. An extra tag goes into a map, and any other tag except the root is read as
 * text and handed to setValue, which sets the matching field.
 */
package com.garnetix.engine;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Xml;

import com.garnetix.engine.thirdplatform.ThirdPlatformConfig;
import com.garnetix.engine.track.TrackerConfig;
import com.garnetix.utils.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The SDK's settings, read from the XML file CONFIG_FILE in the game's assets.
 *
 * <pre>
 * &lt;garnetix_config&gt;
 *     &lt;app_id&gt;...&lt;/app_id&gt;  &lt;app_key&gt;...&lt;/app_key&gt;  &lt;channel_id&gt;...&lt;/channel_id&gt;
 *     &lt;debug&gt;true|false&lt;/debug&gt;  &lt;sdk_version&gt;...&lt;/sdk_version&gt;
 *     &lt;screen_orientation&gt;landscape|portrait&lt;/screen_orientation&gt;
 *     &lt;switch_user&gt;..&lt;/switch_user&gt;  &lt;register&gt;..&lt;/register&gt;  &lt;check_version&gt;..&lt;/check_version&gt;
 *     &lt;locale&gt;&lt;/locale&gt;  (empty: the device's locale)
 *     &lt;extra name="..." value="..."/&gt;
 *     &lt;tracker name="Adjust"&gt; &lt;param name="..." value="..."/&gt; ... &lt;/tracker&gt;
 *     &lt;platform name="Facebook"&gt; &lt;param name="..." value="..."/&gt; ... &lt;/platform&gt;
 * &lt;/garnetix_config&gt;
 * </pre>
 */
public final class GarnetixRunConfig {

    public static final String CONFIG_FILE = "garnetix_config.xml";

    private Context context;
    private boolean debug;
    private String appId;
    private String appKey;
    private String channelId;
    private boolean switchUser;
    private boolean register;
    private boolean checkVersion;
    /**
     * Stays ORIENTATION_UNDEFINED when the file has no screen_orientation tag, or when its text is
     * neither landscape nor portrait.
     */
    private int screenOrientation = Configuration.ORIENTATION_UNDEFINED;
    private Locale locale;
    private String sdkVersion;
    /**
     * The collections are created up front, so their getters return empty collections rather than
     * null when the file has no such tags.
     */
    private Map<String, String> extraAttributeMap = new HashMap<String, String>();
    private List<TrackerConfig> trackerList = new ArrayList<TrackerConfig>();
    private List<ThirdPlatformConfig> thirdPlatformList = new ArrayList<ThirdPlatformConfig>();

    private GarnetixRunConfig(Context context) {
        this.context = context;
    }

    /**
     * Reads CONFIG_FILE from the assets of the context. A missing or unreadable file throws.
     */
    public static GarnetixRunConfig initFromXML(Context context) {
        GarnetixRunConfig config = new GarnetixRunConfig(context);
        InputStream in = null;
        try {
            in = context.getAssets().open(CONFIG_FILE);
            XmlPullParser parser = Xml.newPullParser();
            // The stream is decoded as UTF-8.
            parser.setInput(in, "UTF-8");
            config.parse(parser);
        } catch (IOException e) {
            Logger.logException(e);
            // Both failure kinds end here or just below, so callers never receive a config object
            // that was only partly filled.
            throw new RuntimeException("Cannot read SDK config assets/" + CONFIG_FILE, e);
        } catch (XmlPullParserException e) {
            Logger.logException(e);
            throw new RuntimeException("Cannot parse SDK config assets/" + CONFIG_FILE, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
        return config;
    }

    private void parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        // These two variables hold the currently open tracker or platform between its start and
        // end tags. Null means no group is open, and both kinds share this one pair.
        String groupName = null;
        Map<String, String> groupParams = null;

        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            if (type == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                if ("tracker".equals(tag) || "platform".equals(tag)) {
                    groupName = parser.getAttributeValue(null, "name");
                    groupParams = new HashMap<String, String>();
                } else if ("param".equals(tag)) {
                    // A param that appears outside any tracker or platform group is dropped.
                    if (groupParams != null) {
                        // A missing name or value attribute stores null, and a repeated name keeps
                        // the last value.
                        groupParams.put(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
                    }
                } else if ("extra".equals(tag)) {
                    extraAttributeMap.put(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
                } else if (!"garnetix_config".equals(tag)) {
                    // nextText reads the element's text and leaves the parser on its end tag, so
                    // the loop's next() moves past it. An element that contains child tags throws
                    // XmlPullParserException. For example, <debug> true </debug> reaches setValue
                    // as "true".
                    setValue(tag, parser.nextText().trim());
                }
            } else if (type == XmlPullParser.END_TAG) {
                String tag = parser.getName();
                if ("tracker".equals(tag)) {
                    // The group is stored at its end tag with the params gathered since its start.
                    // A group without a name attribute is stored with a null name.
                    trackerList.add(new TrackerConfig(groupName, groupParams));
                    groupName = null;
                    groupParams = null;
                } else if ("platform".equals(tag)) {
                    thirdPlatformList.add(new ThirdPlatformConfig(groupName, groupParams));
                    groupName = null;
                    groupParams = null;
                }
            }
        }
    }

    /**
     * Boolean entries go through Boolean.parseBoolean, so only "true" in any case gives true, and
     * "yes" or "1" give false. Unknown tags are only logged, so a misspelled entry leaves its
     * field at the default.
     */
    private void setValue(String tag, String value) {
        if ("app_id".equals(tag)) {
            appId = value;
        } else if ("app_key".equals(tag)) {
            appKey = value;
        } else if ("channel_id".equals(tag)) {
            channelId = value;
        } else if ("debug".equals(tag)) {
            debug = Boolean.parseBoolean(value);
        } else if ("sdk_version".equals(tag)) {
            sdkVersion = value;
        } else if ("screen_orientation".equals(tag)) {
            // The match ignores case, so "Landscape" and "LANDSCAPE" both give
            // ORIENTATION_LANDSCAPE.
            if ("landscape".equalsIgnoreCase(value)) {
                screenOrientation = Configuration.ORIENTATION_LANDSCAPE;
            } else if ("portrait".equalsIgnoreCase(value)) {
                screenOrientation = Configuration.ORIENTATION_PORTRAIT;
            } else {
                screenOrientation = Configuration.ORIENTATION_UNDEFINED;
            }
        } else if ("switch_user".equals(tag)) {
            switchUser = Boolean.parseBoolean(value);
        } else if ("register".equals(tag)) {
            register = Boolean.parseBoolean(value);
        } else if ("check_version".equals(tag)) {
            checkVersion = Boolean.parseBoolean(value);
        } else if ("locale".equals(tag)) {
            locale = toLocale(value);
        } else {
            Logger.logWarnTagged("GarnetixRunConfig", "Unknown config entry : " + tag);
        }
    }

    /**
     * "en" or "zh_CN" / "zh-CN"; an empty value gives null.
     */
    private static Locale toLocale(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        // Splits on either _ or -. For example, "zh_CN" and "zh-CN" give language zh with country
        // CN, and "en" gives a language only. Any parts after the second are ignored.
        String[] parts = value.split("[_-]");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    public Context getContext() {
        return context;
    }

    public boolean isDebug() {
        return debug;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getChannelId() {
        return channelId;
    }

    public boolean isSwitchUser() {
        return switchUser;
    }

    public boolean isRegister() {
        return register;
    }

    /**
     * Configuration.ORIENTATION_PORTRAIT, ORIENTATION_LANDSCAPE or ORIENTATION_UNDEFINED.
     */
    public int getScreenOrientation() {
        return screenOrientation;
    }

    /**
     * This is the live map the parser filled, so changes made through it are seen by
     * getExtraAttribute.
     */
    public Map<String, String> getExtraAttributeMap() {
        return extraAttributeMap;
    }

    public String getExtraAttribute(String key) {
        return extraAttributeMap.get(key);
    }

    /**
     * The configured locale, or null to use the device's.
     */
    public Locale getLocale() {
        return locale;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * This is the live list, with trackers in the order their end tags appear in the file.
     */
    public List<TrackerConfig> getTrackerList() {
        return trackerList;
    }

    public List<ThirdPlatformConfig> getThirdPlatformList() {
        return thirdPlatformList;
    }

    /**
     * Reflects the check_version entry and defaults to false when the entry is absent.
     */
    public boolean enableCheckVersion() {
        return checkVersion;
    }
}
