package com.pelratec.boatwizard;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;

import com.pelratec.boatwizard.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.pelratec.boatwizard.host.HostRunner;

@RunWith(HostRunner.class)
public class SmokeTest {
    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @Test
    public void signIn() {
        Activity login = Host.launch();
        ((EditText) login.findViewById(R.id.userName)).setText("ann");
        ((EditText) login.findViewById(R.id.password)).setText("sail-away");
        login.findViewById(R.id.login).performClick();
        Activity tabs = Host.follow();
        assertTrue(tabs instanceof com.pelratec.boatwizard.activities.TabBarActivity);
    }
}
