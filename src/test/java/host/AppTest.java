/*
 * Gives each Robolectric test a freshly started app in s and closes its activity afterwards;
 * steps() feeds several script lines to that same Start.
 */
package host;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test starts the app as the start does, and closes it after. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Start s;

    @Before
    public void up() throws Exception {
        s = Start.up();
    }

    @After
    public void down() throws Exception {
        // down leaves an already destroyed activity alone, as after a destroy step.
        s.down();
    }

    /** Plays the steps in order, as a script would. */
    protected void steps(String... lines) throws Exception {
        for (String line : lines) s.step(line);
    }
}
