/*
 * Checks that AppBase settings survive a save and reload through sys.txt in the cache folder. A
 * file that holds only the first two lines restores those two fields, and the later fields come
 * back as Default mode, a 3000 interval and proximity off. A second test checks that loading
 * throws when external storage is not mounted.
 */
package com.obvania.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.obvania.location.LocationOptions.LocationMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class AppBaseTest {

    @Test
    public void savedSettingsLoadBackAndAShortFileOverridesItsLinesOnly() throws Exception {
        // InitSys needs mounted external storage; initSysNeedsExternalStorage shows it throws
        // otherwise. The shadow state is set before the first call.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppBase app = new AppBase();
        app.InitSys();
        // Each field gets a value that differs from the defaults read back later, so every
        // assertion proves the file round trip rather than a leftover static.
        AppBase.Sys_ServerUrl = "http://host/MobileApp/Android/";
        AppBase.Sys_MaxDistance = 8;
        AppBase.Sys_LocationMode = LocationMode.Hight;
        AppBase.Sys_LocationInterval = 5000;
        AppBase.Sys_LocationBufferTime = 2000;
        AppBase.Sys_AlgorithmScale = true;
        AppBase.Sys_AlgorithmProximity = true;
        app.SetSys();
        // Only these fields are cleared, so only the file can restore them. Interval, buffer time
        // and proximity keep their values, and their assertions just show the reload leaves them
        // unchanged.
        AppBase.Sys_ServerUrl = "";
        AppBase.Sys_MaxDistance = 0;
        AppBase.Sys_LocationMode = LocationMode.Default;
        AppBase.Sys_AlgorithmScale = false;
        app.InitSys();
        assertEquals("http://host/MobileApp/Android/", AppBase.Sys_ServerUrl);
        assertEquals(8, AppBase.Sys_MaxDistance);
        assertEquals(LocationMode.Hight, AppBase.Sys_LocationMode);
        assertEquals(5000, AppBase.Sys_LocationInterval);
        assertEquals(2000, AppBase.Sys_LocationBufferTime);
        assertTrue(AppBase.Sys_AlgorithmScale);
        assertTrue(AppBase.Sys_AlgorithmProximity);

        // Writing through AppBase.Sys_CacheFolder hits the same file SetSys wrote. CRLF separates
        // the two lines: the URL, then the maximum distance.
        Files.write(Paths.get(AppBase.Sys_CacheFolder, "sys.txt"), "http://other/\r\n7".getBytes(StandardCharsets.UTF_8));
        app.InitSys();
        assertEquals("http://other/", AppBase.Sys_ServerUrl);
        assertEquals(7, AppBase.Sys_MaxDistance);
        // These fields lie past the two lines written, and they do not keep the Hight, 5000 and
        // true values loaded just before.
        assertEquals(LocationMode.Default, AppBase.Sys_LocationMode);
        assertEquals(3000, AppBase.Sys_LocationInterval);
        assertFalse(AppBase.Sys_AlgorithmProximity);
    }

    @Test
    public void initSysNeedsExternalStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // assertThrows(Exception.class) accepts any exception subtype, so only the fact that
        // InitSys fails is checked.
        assertThrows(Exception.class, () -> new AppBase().InitSys());
    }
}
