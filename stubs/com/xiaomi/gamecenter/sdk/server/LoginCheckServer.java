/*
 * Stand-in for the Mi platform's login check server, which is not rebuilt: a plain HTTP server
 * on 127.0.0.1 that checks the form's signature with the app's secret and answers the player's
 * age group. Set MiAgent.verifySessionUrl to url().
 */
package com.xiaomi.gamecenter.sdk.server;

import com.brilavan.pay.MiUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class LoginCheckServer {
    private final String appSecret;
    private final HttpServer server;
    /** The answer's adult code: 407 adult, 408 minor, 409 not verified. */
    public volatile int adult = 407;
    public volatile int age = 0;

    public LoginCheckServer(String appSecret) throws IOException {
        this.appSecret = appSecret;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                byte[] answer = check(body).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/biz/service/loginvalidate";
    }

    public void stop() {
        server.stop(0);
    }

    private String check(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String signature = form.remove("signature");
        try {
            if (signature == null || !signature.equals(MiUtil.getSign(form, appSecret))) {
                return "{\"errcode\":1525}";
            }
        } catch (Exception e) {
            return "{\"errcode\":1515}";
        }
        return "{\"errcode\":200,\"adult\":" + adult + ",\"age\":" + age + "}";
    }
}
