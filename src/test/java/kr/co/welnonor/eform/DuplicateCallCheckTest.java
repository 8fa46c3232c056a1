package kr.co.welnonor.eform;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DuplicateCallCheckTest {
    @Test
    public void secondCallInsideTheWindowIsRefusedAndDoesNotMoveIt() throws Exception {
        DuplicateCallCheck check = DuplicateCallCheck.getInstance();
        Thread.sleep(60);
        check.isDuplicateCall(50);
        assertTrue(check.isDuplicateCall(10_000));
        Thread.sleep(60);
        assertFalse(check.isDuplicateCall(50));
    }
}
