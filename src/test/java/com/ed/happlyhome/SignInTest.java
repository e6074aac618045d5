package com.ed.happlyhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ed.happlyhome.activity.MainActivity;
import com.ed.happlyhome.application.GlobalApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class SignInTest {
    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    @Test
    public void signInOpensHomeWithTheServersUser() throws Exception {
        MainActivity home = Session.signIn("alice@example.com", "secret1");
        assertNotNull(home);
        assertEquals("alice@example.com", GlobalApplication.getInstance().user.getAccount());
    }
}
