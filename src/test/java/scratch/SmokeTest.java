package scratch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import de.lorvenix.gba.AppRun;
import de.lorvenix.gba.navigation.MainActivity4;
@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
  @Test public void all() throws Exception {
    AppRun app = new AppRun();
    MainActivity4 main = app.start();
    for (int i = 0; i < main.getNavigationItems().size(); i++) {
      String n = main.getNavigationItems().get(i).getName();
      try {
        final int p = i;
        org.robolectric.Shadows.shadowOf((android.widget.ListView) main.findViewById(de.lorvenix.R.id.main_navigation)).performItemClick(p);
        AppRun.waitFor(() -> false, 1500);
        System.out.println("SMOKE OK " + n + " -> " + main.getFragmentManager().findFragmentById(de.lorvenix.R.id.main_content));
      } catch (Throwable t) {
        System.out.println("SMOKE FAIL " + n + ": " + t);
        Throwable c = t; while (c.getCause() != null) c = c.getCause();
        System.out.println("   cause: " + c);
        for (StackTraceElement e : c.getStackTrace()) if (e.getClassName().startsWith("de.lorvenix")) { System.out.println("   at " + e); break; }
      }
    }
    app.stop();
  }
}
