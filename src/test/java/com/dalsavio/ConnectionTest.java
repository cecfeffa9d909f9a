/*
 * Exercises the program's connection features against the running instance. It covers the Netty
 * TCP server, whose decoding and replies come from the two components declared below, and
 * WebSocket clients at /ws/{id} that exchange notices and messages. It also covers the cloud
 * client, which resolves "selfservice" to this same server through the server list that
 * ApiTestSupport sets. The Netty test follows NettyStateHandler's connection count, and waitFor
 * polls for it because the server updates that count on its own threads.
 */
package com.dalsavio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalsavio.common.cloud.ICloudClientService;
import com.dalsavio.common.netty.decode.INettyByteToMessageDecoder;
import com.dalsavio.common.netty.handler.INettyChannelHandler;
import com.dalsavio.common.netty.handler.impl.NettyStateHandler;
import com.dalsavio.common.util.StringUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.websocket.ClientEndpointConfig;
import javax.websocket.ContainerProvider;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;
import javax.websocket.Session;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

class ConnectionTest extends ApiTestSupport {

    @Value("${netty.server.port}")
    private int nettyPort;

    @Value("${local.server.port}")
    private int port;

    @Autowired
    private ICloudClientService cloudClientService;

    /**
     * Polls the condition every 50 ms, at most 100 times (about five seconds), and returns either
     * way; the assertion after each call reports a timeout.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    void nettyAnswersEachLineThroughTheHandlers() throws Exception {
        // Other connections may already be counted, so the test compares against the value taken
        // before connecting.
        int before = NettyStateHandler.getCount();
        try (Socket socket = new Socket("127.0.0.1", nettyPort)) {
            socket.setSoTimeout(5000);
            OutputStream out = socket.getOutputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            // Two newline-ended lines come back as two uppercased lines, decoded to text by
            // TextDecoder and answered by UpperCaseHandler.
            out.write("hello\nnetty\n".getBytes(StandardCharsets.UTF_8));
            assertEquals("HELLO", in.readLine());
            assertEquals("NETTY", in.readLine());
            waitFor(() -> NettyStateHandler.getCount() == before + 1);
            assertEquals(before + 1, NettyStateHandler.getCount());

            // A 100-character line is longer than the 64-byte fragment size set in ApiTestSupport,
            // so the server closes the connection and readLine sees the end of the stream.
            out.write((StringUtils.repeat('x', 100) + "\n").getBytes(StandardCharsets.UTF_8));
            assertEquals(null, in.readLine());
        }
        // Once the socket is closed, the count drops back to its starting value.
        waitFor(() -> NettyStateHandler.getCount() == before);
        assertEquals(before, NettyStateHandler.getCount());
    }

    /**
     * Opens a WebSocket to /ws/{id} and queues every text message, parsed from JSON into a map, so
     * the test can wait for it with a timed poll.
     */
    private Session connect(String id, BlockingQueue<Map<String, Object>> received) throws Exception {
        return ContainerProvider.getWebSocketContainer().connectToServer(new Endpoint() {
            @Override
            public void onOpen(Session session, EndpointConfig config) {
                session.addMessageHandler(String.class, (MessageHandler.Whole<String>) message ->
                        received.add((Map<String, Object>) StringUtils.fromJson(message, Map.class)));
            }
        }, ClientEndpointConfig.Builder.create().build(), URI.create("ws://localhost:" + port + "/ws/" + id));
    }

    @Test
    void webSocketClientsGetNoticesAndMessages() throws Exception {
        BlockingQueue<Map<String, Object>> toA = new LinkedBlockingQueue<>();
        BlockingQueue<Map<String, Object>> toB = new LinkedBlockingQueue<>();
        Session a = connect("a", toA);
        // A connecting client is sent type "1". The notice that b receives lists "a" as online,
        // and a is told about b through fromId.
        assertEquals("1", toA.poll(5, TimeUnit.SECONDS).get("type"));
        Session b = connect("b", toB);
        Map<String, Object> online = toB.poll(5, TimeUnit.SECONDS);
        assertEquals("1", online.get("type"));
        assertTrue(((java.util.List<?>) online.get("onlineList")).contains("a"));
        assertEquals("b", toA.poll(5, TimeUnit.SECONDS).get("fromId"));

        // A type "3" message addressed by toId reaches b, tagged with the sender as fromId.
        a.getBasicRemote().sendText("{\"toId\":\"b\",\"type\":\"3\",\"message\":\"hi\"}");
        Map<String, Object> message = toB.poll(5, TimeUnit.SECONDS);
        assertEquals("hi", message.get("message"));
        assertEquals("a", message.get("fromId"));

        // Closing b sends a with a type "2" notice from b.
        b.close();
        Map<String, Object> offline = toA.poll(5, TimeUnit.SECONDS);
        assertEquals("2", offline.get("type"));
        assertEquals("b", offline.get("fromId"));

        // "a" connects again before its first connection closes; the new connection stays in the pool
        BlockingQueue<Map<String, Object>> toNewA = new LinkedBlockingQueue<>();
        Session newA = connect("a", toNewA);
        assertEquals("1", toNewA.poll(5, TimeUnit.SECONDS).get("type"));
        // The old session of "a" closes after the new one has opened, and the new session still
        // receives the notice about "c".
        a.close();
        Session c = connect("c", new LinkedBlockingQueue<>());
        assertEquals("c", toNewA.poll(5, TimeUnit.SECONDS).get("fromId"));
        c.close();
        newA.close();
    }

    @Test
    void cloudClientCallsTheChosenInstance() {
        // ApiTestSupport lists only this server for "selfservice", so the chosen instance has the
        // test's port. A call without a token reaches the protected role page and answers 10001,
        // whether the path is passed whole or as "sys" plus the rest.
        assertEquals(port, cloudClientService.chooseServiceInstance("selfservice").getPort());
        assertTrue(cloudClientService.callService("selfservice", "sys/account/role/queryByPage").contains("\"code\":\"10001\""));
        assertTrue(cloudClientService.callService("selfservice", "sys", "/account/role/queryByPage").contains("\"code\":\"10001\""));
    }
}

/** The extension points that a program built on the framework hands in (a nested class would not be scanned). */
@Component
class TextDecoder implements INettyByteToMessageDecoder {
    @Override
    public Object decode(byte[] data) {
        // Turns each received byte array into UTF-8 text for the handler.
        return new String(data, StandardCharsets.UTF_8);
    }
}

@Component
class UpperCaseHandler implements INettyChannelHandler {
    @Override
    public byte[] channelRead(String address, Object obj) {
        // Appends a newline so that each reply is exactly one line for the client's readLine.
        return (obj.toString().toUpperCase() + "\n").getBytes(StandardCharsets.UTF_8);
    }
}
