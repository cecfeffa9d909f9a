/*
 * Drives the mail and Redis endpoints over HTTP through the ApiTestSupport helpers loginAdmin and
 * post, then checks what arrived. One GreenMail SMTP server, held in a static field, is started
 * before all tests of the class and stopped after them, so mail the application sends lands there
 * and can be read back in arrival order. The mail test checks subject, sender, HTML body, the last
 * part of an attachment mail, a missing-field code and a bad-address failure. The Redis test
 * writes and reads a value, runs the lock endpoint and checks how lock names are built.
 */
package com.dalsavio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalsavio.common.redis.lock.IRedisLockService;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class MailRedisTest extends ApiTestSupport {

    @Autowired
    private IRedisLockService redisLockService;

    /** GreenMail on loopback at spring.mail.port (3025). */
    private static GreenMail greenMail;

    @BeforeAll
    static void startSmtp() {
        // Static because JUnit requires @BeforeAll methods to be static under the default
        // per-method lifecycle; the instance test methods read the field afterwards.
        greenMail = new GreenMail(ServerSetupTest.SMTP);
        greenMail.start();
    }

    @AfterAll
    static void stopSmtp() {
        greenMail.stop();
    }

    @Test
    void mailIsDeliveredAsHtmlAndWithAttachment() throws Exception {
        String token = loginAdmin();
        assertEquals("邮件发送成功", post("/sys/mail/send", token, "to", "user@localhost", "subject", "hello", "content", "<b>hi</b>").get("msg"));
        // Read at once without waiting, so index 0 relies on the send having finished by the time
        // the response came back, and on this being the first mail the shared server got.
        MimeMessage message = greenMail.getReceivedMessages()[0];
        assertEquals("hello", message.getSubject());
        assertEquals("dalsavio@localhost", message.getFrom()[0].toString());
        assertTrue(GreenMailUtil.getBody(message).contains("<b>hi</b>"));

        assertEquals("邮件已经发送", post("/sys/mail/sendByAttachment", token, "to", "user@localhost", "subject", "file",
                "content", "see file", "file", StorageTest.file("note.txt", "attached")).get("msg"));
        // Waits up to 5000 ms until two messages in total have arrived, so a delivery that
        // finishes after the response is still there before index 1 is read.
        assertTrue(greenMail.waitForIncomingEmail(5000, 2));
        MimeMultipart multipart = (MimeMultipart) greenMail.getReceivedMessages()[1].getContent();
        // The attachment is taken to be the last body part, and its text may come back plain or
        // transfer-encoded, so the next check accepts either form.
        String attachment = GreenMailUtil.getBody(multipart.getBodyPart(multipart.getCount() - 1));
        assertTrue(attachment.contains("attached") || attachment.contains("YXR0YWNoZWQ"), attachment);
        // Sending only a recipient, with no subject or content, is answered with code 20003
        // instead of a delivery.
        assertEquals("20003", post("/sys/mail/send", token, "to", "user@localhost").get("code"));
        // A recipient that is not an address makes the send fail, and the endpoint answers with
        // its failure message.
        assertEquals("邮件发送失败", post("/sys/mail/send", token, "to", "no address", "subject", "hello", "content", "hi").get("msg"));
    }

    @Test
    void redisStoresValuesAndLocks() {
        String token = loginAdmin();
        // The nanoTime suffix keeps the key unique across runs against the same Redis.
        String key = "key" + System.nanoTime();
        // The value is stored with a time of 1 and read back right after, before it can lapse.
        assertEquals("00000", post("/sys/redis/set", token, "key", key, "value", "v1", "time", "1").get("code"));
        assertEquals("v1", post("/sys/redis/get", token, "key", key).get("data"));
        // Repeating the tags parameter sends a list; the answer reports the lock as held at the
        // start and released at the end.
        assertEquals("开始：锁状态[true]，结束：锁状态[false]", post("/sys/redis/lock/test", token, "tags", "a", "tags", "b").get("data"));
        assertEquals("20003", post("/sys/redis/lock/test", token).get("code"));
        // The lock name joins a fixed prefix, the dev segment and the tags in the order given,
        // separated by colons.
        assertEquals("redisson:lock:dev:a:b", redisLockService.getLock("a", "b").getName());
    }
}
