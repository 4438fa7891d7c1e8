package com.ixvofen.upsave.services;

import static org.junit.Assert.assertEquals;

import com.ixvofen.upsave.ServerTestCase;
import com.ixvofen.upsave.entities.User;

import org.junit.Test;

public class UserServiceTest extends ServerTestCase {

    @Test
    public void registerLogsTheUserIn() {
        User user = register("ann@example.com");
        assertEquals("ann@example.com", user.email);
        assertEquals(true, UserService.isLoggedIn(context));
    }
}
