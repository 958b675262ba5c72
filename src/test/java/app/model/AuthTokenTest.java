package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthTokenTest {

    @Test
    public void loginReplyFillsTheTokenAndKeepsDefaultsForAbsentKeys() {
        AuthToken token = new Gson().fromJson("{\"access_token\":\"abc\",\"expires_in\":3600,"
                + "\"jti\":\"j-1\",\"userUniqueCode\":\"U1\",\"businessUnitUid\":\"B1\","
                + "\"token_type\":null}", AuthToken.class);
        assertEquals("abc", token.accessToken);
        assertEquals(3600, token.expiresIn);
        assertEquals("j-1", token.jti);
        assertEquals("U1", token.userUniqueCode);
        assertEquals("B1", token.businessUnitUid);
        assertNull(token.tokenType);
        assertEquals(null, token.scope);
    }
}
