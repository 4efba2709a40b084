/*
 * Checks the small rules that the SDK's requests and screens depend on, mostly by calling static
 * helpers directly. Covered are how request fields are signed, that each request builder starts
 * from an empty field map, meta-data defaults, phone and name checks, the midnight and
 * relative-time helpers, and the permission list CabbageSDK holds. Only the permission check
 * starts the app. query turns a built request string back into fields, so single values can be
 * compared.
 */
package jedi.cabbagesdk.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;

import com.jedi.cabbagesdk.base.CabbageSDKAPP;

import garmevik.jedigames.platform.GarmeVikFormatCurrentData;
import garmevik.jedigames.platform.GarmeVikPlatformHelper;
import garmevik.jedigames.platform.GarmeVikUtil;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jedi.cabbagesdk.module.http.CabbageClientParams;
import jedi.cabbagesdk.module.util.CabbageMD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdktest.Game;

/** The rules the SDK's requests and screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Splits on & and on the first = only, then URL-decodes each value as UTF-8, keeping insertion
     * order. Every pair must contain =, or kv[1] throws.
     */
    private static Map<String, String> query(String query) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(kv[0], java.net.URLDecoder.decode(kv[1], java.nio.charset.StandardCharsets.UTF_8));
        }
        return fields;
    }

    @Test
    public void signCoversTheSortedFieldsAndTheKey() {
        // Fields are sorted by name, and a null value signs as empty. Pairs are joined with &, the
        // key is appended with no separator, and the result is MD5-hashed: amount, empty, time
        // gives amount=6&empty=&time=100key.
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("time", "100");
        fields.put("amount", "6");
        fields.put("empty", null);
        assertEquals(GarmeVikUtil.md5("amount=6&empty=&time=100key"), CabbageMD5.md5(fields, "key"));
        // abc hashes to the well-known MD5 test vector, so md5 returns plain lowercase hex MD5.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", GarmeVikUtil.md5("abc"));
    }

    @Test
    public void requestsStartFromAClearedMapAndSignWhatCameBefore() {
        CabbageSDKAPP.appKey = "k";
        Bundle pay = new Bundle();
        pay.putString("goods_id", "g1");
        pay.putString("goods_name", "Gem");
        pay.putString("server_name", "S");
        pay.putString("role_name", "R");
        // getPayData lowercases goods_name, so Gem becomes gem.
        Map<String, String> first = query(CabbageClientParams.getPayData(pay));
        assertEquals("gem", first.get("goods_name"));
        // The login request built right after the pay request has no goods_id, so no fields carry
        // over between builders. With an empty bundle, openid and access_token default to 0.
        Map<String, String> login = query(CabbageClientParams.getLoginData(new Bundle()));
        assertFalse(login.containsKey("goods_id"));
        assertEquals("0", login.get("openid"));
        assertEquals("0", login.get("access_token"));
        // sign is the MD5 of every other field of the request with appKey k, by the same rule as
        // above.
        Map<String, Object> signed = new LinkedHashMap<>(login);
        signed.remove("sign");
        assertEquals(CabbageMD5.md5(signed, "k"), login.get("sign"));
        // Without sdk_info in the bundle, the pay-result query leaves that field out instead of
        // sending it empty.
        Bundle noSdkInfo = new Bundle();
        noSdkInfo.putString("jh_trade_no", "JH1");
        Map<String, String> query = query(CabbageClientParams.questPayResult(noSdkInfo));
        assertEquals("JH1", query.get("jh_trade_no"));
        assertFalse(query.containsKey("sdk_info"));
    }

    @Test
    public void metaDataFallsBackToDefault() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A missing key yields default, and so does an app whose meta-data bundle is null; neither
        // case throws.
        assertEquals("default", GarmeVikPlatformHelper.getMetaData(app, "NO_SUCH_KEY"));
        shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        assertEquals("default", GarmeVikPlatformHelper.getMetaData(app, "NO_SUCH_KEY"));
    }

    @Test
    public void phoneAndNameChecks() {
        // Only these cases are shown: 11 digits beginning 13 pass, while a 12 prefix, 10 digits or
        // a letter fail. The first argument may be null.
        assertTrue(GarmeVikUtil.isPhone(null, "13800138000"));
        assertFalse(GarmeVikUtil.isPhone(null, "12800138000"));
        assertFalse(GarmeVikUtil.isPhone(null, "1380013800"));
        assertFalse(GarmeVikUtil.isPhone(null, "1380013800a"));
        // Chinese characters pass, including the middle dot of a joined name; a digit or Latin
        // letters fail.
        assertTrue(GarmeVikUtil.checkNameChese("张三"));
        assertTrue(GarmeVikUtil.checkNameChese("买买提·艾力"));
        assertFalse(GarmeVikUtil.checkNameChese("张3"));
        assertFalse(GarmeVikUtil.checkNameChese("Tom"));
    }

    @Test
    public void comingMidnightAndTimeAgo() {
        // getTimesnight gives the coming midnight: hour, minute and second are all zero, and it is
        // later than now but at most a day ahead.
        long night = GarmeVikUtil.getTimesnight();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(night);
        assertEquals(0, cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE) + cal.get(Calendar.SECOND));
        assertTrue(night > System.currentTimeMillis());
        assertTrue(night - System.currentTimeMillis() <= 24 * 3600 * 1000L);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        long now = System.currentTimeMillis();
        // Each past time is pushed one second further back so the whole unit is surely reached: 5
        // minutes and 1 second gives the five-minute label, not four. The yesterday label passed
        // in comes back as it is.
        assertEquals("刚刚", GarmeVikFormatCurrentData.getTimeRange(format.format(new Date(now))));
        assertEquals("5分钟前", GarmeVikFormatCurrentData.getTimeRange(format.format(new Date(now - 5 * 60_000 - 1000))));
        assertEquals("3小时前", GarmeVikFormatCurrentData.getTimeRange(format.format(new Date(now - 3 * 3_600_000 - 1000))));
        assertEquals("2天前", GarmeVikFormatCurrentData.getTimeRange(format.format(new Date(now - 2 * 86_400_000L - 1000))));
        assertEquals("昨天", GarmeVikFormatCurrentData.getTimeRange("昨天"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void permissionListSwapsLocationForStorage() throws Exception {
        Game.start();
        // mPermissions is a private static list, read by reflection after Game.start has filled
        // it. The expected list holds phone state and then storage twice, with no location
        // permission.
        Field field = CabbageSDK.class.getDeclaredField("mPermissions");
        field.setAccessible(true);
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE), (List<String>) field.get(null));
    }
}
