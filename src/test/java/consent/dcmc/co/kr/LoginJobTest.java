package consent.dcmc.co.kr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import consent.dcmc.co.kr.activity.ConsentActivity;
import consent.dcmc.co.kr.activity.LoginActivity;
import consent.dcmc.co.kr.util.ConfigConstants;
import stubs.phone.Phone;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class LoginJobTest {
    private Phone phone;

    @Before
    public void start() throws Exception {
        phone = new Phone().launch();
    }

    @Test
    public void splashLoadsSettingsThenPasswordLoginReachesConsentScreen() {
        assertEquals("30", ConfigConstants.SETTING_DATA.get("SESSION_TIME"));
        assertTrue(phone.top() instanceof LoginActivity);
        phone.tap("certCheck");
        phone.type("etId", "doc01");
        phone.type("etPasswd", "doc01pass");
        phone.tap("btnLogin");
        System.out.println(phone.screen());
        assertTrue(phone.top() instanceof ConsentActivity);
    }
}
