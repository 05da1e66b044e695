/*
 * Robolectric checks of the first start to HomeActivity. The book grid shows all 66 books, and its
 * three tabs filter it to 39, 27 and 66 books. The bundled database is copied to "bible.db", and
 * its book count is stored under "bookTotal" in the "BiblePreferences" file. Fresh.reset() runs
 * before each test.
 */
package jalrevio.suara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        Fresh.reset();
    }

    @Test
    public void launcherOpensHomeWithAllBooks() throws Exception {
        HomeActivity home = StartApp.startTo(HomeActivity.class);
        GridView grid = home.findViewById(R.id.sditumNeger);
        assertEquals(66, grid.getCount());
    }

    @Test
    public void eachTabListsItsTestament() throws Exception {
        HomeActivity home = StartApp.startTo(HomeActivity.class);
        GridView grid = home.findViewById(R.id.sditumNeger);
        // Tabs and expected counts are paired by index. Each count is read only after idling,
        // because the grid update runs on the main looper.
        int[] tabs = {R.id.oseolahMadunya, R.id.zkeselaBertam, R.id.bmenyusCqhob};
        int[] counts = {39, 27, 66};
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            StartApp.idle();
            assertEquals(counts[i], grid.getCount());
        }
    }

    @Test
    public void firstStartCopiesTheDatabase() throws Exception {
        StartApp.startTo(HomeActivity.class);
        // The path points into the app's databases folder; the file exists only after the copy has
        // finished.
        File db = RuntimeEnvironment.getApplication().getDatabasePath("bible.db");
        assertTrue(db.exists());
        // The book total is counted from the copied file once it is ready.
        assertEquals(66, RuntimeEnvironment.getApplication()
                .getSharedPreferences("BiblePreferences", 0).getInt("bookTotal", 0));
    }
}
