package com.ixvofen.upsave.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixvofen.upsave.Config;
import com.ixvofen.upsave.ServerTestCase;
import com.ixvofen.upsave.entities.Goal;
import com.ixvofen.upsave.entities.User;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class BaseServiceTest extends ServerTestCase {

    @Test
    public void a400GivesTheFirstOfItsMessagesOrItsOnlyOne() {
        User user = new User();
        user.email = "no-address";
        user.password = "short";
        Outcome<Object> invalid = new Outcome<>();
        new UserService(context).registerAccount(user, invalid);
        assertEquals("failure: Please enter a valid e-mail address.", invalid.get());

        register("ann@example.com");
        user.email = "ann@example.com";
        user.password = "password1";
        Outcome<Object> taken = new Outcome<>();
        new UserService(context).registerAccount(user, taken);
        assertEquals("failure: This e-mail address is already registered.", taken.get());
    }

    @Test
    public void a401LogsTheUserOutWithoutACallback() {
        register("ann@example.com");
        UserService.saveApiToken(context, "expired-token");
        Outcome<String> outcome = new Outcome<>();
        new GoalService(context).getGoalsJSON(outcome);
        await(() -> !UserService.isLoggedIn(context));
        assertNull(UserService.loadUserCache(context).id);
        assertNull(outcome.result.get());
    }

    @Test
    public void anEnvelopeStatusOtherThan200IsAFailureWithItsMessage() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            byte[] body = "{\"status\":422,\"message\":\"The goal is locked.\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        try {
            Config.API_URL = "http://127.0.0.1:" + http.getAddress().getPort() + "/api";
            Outcome<Goal> outcome = new Outcome<>();
            new GoalService(context).getGoal(1, 0, outcome);
            assertEquals("failure: The goal is locked.", outcome.get());
            assertEquals("The goal is locked.", ShadowToast.getTextOfLatestToast());
        } finally {
            http.stop(0);
        }
    }
}
