/*
 * Exercises BaseService's shared reply handling, both against the server that ServerTestCase
 * provides and against a small local HttpServer that answers every request with one fixed reply.
 * serve points Config.API_URL at that local server, so every service created after it in the test
 * talks to it. serve also records each request's method, Content-Type and body in the given list.
 * The cases cover a 400's message, a 401 logging the user out, an HTTP 200 whose JSON status is
 * not 200, and how PUT and DELETE are sent.
 */
package com.ixvofen.upsave.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixvofen.upsave.Config;
import com.ixvofen.upsave.ServerTestCase;
import com.ixvofen.upsave.entities.Goal;
import com.ixvofen.upsave.entities.Invite;
import com.ixvofen.upsave.entities.User;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaseServiceTest extends ServerTestCase {

    @Test
    public void a400GivesTheFirstOfItsMessagesOrItsOnlyOne() {
        User user = new User();
        user.email = "no-address";
        user.password = "short";
        Outcome<Object> invalid = new Outcome<>();
        // Both the address and the password are invalid, yet only the address message comes back:
        // the first message of the 400 is the one given.
        new UserService(context).registerAccount(user, invalid);
        assertEquals("failure: Please enter a valid e-mail address.", invalid.get());

        register("ann@example.com");
        user.email = "ann@example.com";
        user.password = "password1";
        Outcome<Object> taken = new Outcome<>();
        // Registering the same address a second time draws a 400 with a single message.
        new UserService(context).registerAccount(user, taken);
        assertEquals("failure: This e-mail address is already registered.", taken.get());
    }

    @Test
    public void a401LogsTheUserOutWithoutACallback() {
        register("ann@example.com");
        // Replacing the stored token with one the server rejects makes the next call answer 401.
        UserService.saveApiToken(context, "expired-token");
        Outcome<String> outcome = new Outcome<>();
        new GoalService(context).getGoalsJSON(outcome);
        // The outcome is never called on a 401, so the wait is on the login flag instead.
        await(() -> !UserService.isLoggedIn(context));
        assertNull(UserService.loadUserCache(context).id);
        // Neither success nor failure was delivered, so the result is still null.
        assertNull(outcome.result.get());
    }

    @Test
    public void anEnvelopeStatusOtherThan200IsAFailureWithItsMessage() throws Exception {
        // The HTTP status is 200 and only the envelope's status field says 422, so the failure
        // must come from reading that field.
        HttpServer http = serve("{\"status\":422,\"message\":\"The goal is locked.\"}", new CopyOnWriteArrayList<>());
        try {
            Outcome<Goal> outcome = new Outcome<>();
            new GoalService(context).getGoal(1, 0, outcome);
            assertEquals("failure: The goal is locked.", outcome.get());
            // The same message is also shown as a toast.
            assertEquals("The goal is locked.", ShadowToast.getTextOfLatestToast());
            // a POST gets no success (nor a crash) after its failure
            Outcome<Long> deleted = new Outcome<>();
            new GoalService(context).deleteGoal(1, deleted);
            assertEquals("failure: The goal is locked.", deleted.get());
            Outcome<Invite> invited = new Outcome<>();
            new GoalService(context).createInvite(1, true, invited);
            assertEquals("failure: The goal is locked.", invited.get());
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void aJsonBodyGoesOutAsJsonUnderItsOwnMethod() throws Exception {
        List<String> requests = new CopyOnWriteArrayList<>();
        HttpServer http = serve("{\"status\":200,\"message\":\"OK\",\"data\":{}}", requests);
        try {
            // The listener does nothing, because only what the server receives is checked.
            BaseService.ResponseListener ignored = new BaseService.ResponseListener() {
                @Override
                public void onResponse(JSONObject data) {
                }

                @Override
                public boolean onError(String message, int code, boolean internetError) {
                    return true;
                }
            };
            new BaseService(context).PUT("/goals/1", new JSONObject().put("name", "Car"), ignored);
            // Each wait lets one request reach the server before the next is sent, which fixes the
            // recorded order.
            await(() -> requests.size() == 1);
            new BaseService(context).DELETE("/goals/1", new JSONObject(), ignored);
            await(() -> requests.size() == 2);
            // The DELETE keeps the JSON content type but arrives with an empty body, although an
            // empty JSONObject was passed.
            assertEquals("[PUT application/json {\"name\":\"Car\"}, DELETE application/json ]", requests.toString());
        } finally {
            http.stop(0);
        }
    }

    /** Points the app at a server that gives every request the reply and notes its method, type and body. */
    private HttpServer serve(String reply, List<String> requests) throws IOException {
        // Port 0 lets the system pick a free port, which is read back when API_URL is built.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // The length comes from the encoded bytes, not the char count, so a reply with
            // multi-byte characters is framed correctly.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        Config.API_URL = "http://127.0.0.1:" + http.getAddress().getPort() + "/api";
        return http;
    }
}
